package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's billing service (stubs/): Google Play can't be had here. It sells the
 * products given to it, signs its purchase data with its own key pair and tells its public key.
 * It answers unpaid: a buy ends as cancelled by the user, unless payNext() was called for it. What
 * the buy screen returns for the last buy is left in resultCode and resultData, for the caller to
 * hand to the Activity that started it.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final KeyPair keyPair;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean payNext;
    private int orders;

    public int resultCode;
    public Intent resultData;

    public PlayBillingStandIn(Context context) throws GeneralSecurityException {
        this.context = context;
        keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    public String publicKey() {
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public void addProduct(String sku, long priceMicros, String currency) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
    }

    /**
     * The next buy is paid.
     */
    public void payNext() {
        payNext = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type inapp gives 0 here; Google Play also answers 0 for later
        // API versions and for subs.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // A product that is owned and not yet consumed can be bought again here, where Google Play
        // refuses it with code 7.
        if (!products.containsKey(sku)) {
            return response(4);
        }
        resultData = new Intent();
        if (payNext) {
            payNext = false;
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject().put("orderId", "GPA." + (++orders) + "-" + token.substring(0, 8))
                        .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keyPair.getPrivate());
                signer.update(data.getBytes());
                String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                owned.put(token, new String[]{data, signature});
                resultCode = Activity.RESULT_OK;
                resultData.putExtra("RESPONSE_CODE", 0);
                resultData.putExtra("INAPP_PURCHASE_DATA", data);
                resultData.putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        } else {
            resultCode = Activity.RESULT_CANCELED;
            resultData.putExtra("RESPONSE_CODE", 1);
        }
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
