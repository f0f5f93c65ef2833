/*
 * Builds the request signature from HttpParams. The entries are copied into a TreeMap, so keys
 * come out in natural String order. Any existing signature entry is dropped, and the app key from
 * GameSDKConfig is appended last before hashing.
 */
package app.net;

import com.yr.gamesdk.config.GameSDKConfig;

import http.HttpParams;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

/**
 * Request signature: MD5 of "k1=v1&k2=v2&...&key=appKey" over every entry but the signature
 * itself, sorted by key.
 */
public class SignUtil {

    public static String sign(HttpParams params) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>(params.getJsonObject());
        // Removed so that signing a request that already carries a signature gives the same result
        // as signing it before the signature was added.
        sorted.remove(ApiUrls.SIGN_PARAM);
        StringBuilder content = new StringBuilder();
        for (String key : sorted.keySet()) {
            content.append(key).append('=').append(sorted.get(key)).append('&');
        }
        content.append("key=").append(GameSDKConfig.getInstance().getAppKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
            // whose first byte is 0x0a still prints as 0a followed by 30 more lowercase hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
