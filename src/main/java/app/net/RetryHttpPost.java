/*
 * Posts a JSON string over HttpURLConnection, retrying on failure by calling itself with a
 * decremented iteration count and a 3 s pause between attempts. Results reach the HttpCallback as
 * onSuccess or onFailure posted to the SDK's main handler, while onFinish is called directly in
 * every attempt's finally block. The calling thread blocks for the network I/O and for each pause.
 */
package app.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import http.HttpCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetryHttpPost {
    public static InputStream post(final String urlPath, String content, HttpCallback callback) {
        // Starting at 1, a failed attempt pauses, retries once with 0, and a second failure is
        // reported through notifyFailure; a non-"0" status is not retried, because that branch
        // needs a count above 1.
        int iterCount = 1;
        return postWithRetry(urlPath, content, iterCount, callback);
    }
    public static InputStream postWithRetry(final String urlPath, String content, int iterCount, HttpCallback callback) {
        SDKLoggerUtil.getLogger().i("----iteration:" + iterCount);
        String lastResponse = "";
        InputStream inputStream = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Connecting and reading the response each time out after 10 s.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            // With null or empty content nothing is written; otherwise the string is encoded with
            // the default charset.
            if (content != null && !TextUtils.isEmpty(content)) {
                os.write(content.getBytes());
                os.flush();
                os.close();
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String line;
                // Every line of the body is kept, so a multi-line body parses whole.
                while ((line = reader.readLine()) != null) {
                    lastResponse += line;
                }
                // A body that is not valid JSON makes fastjson throw, which lands in the catch
                // block and is retried like a connection error.
                JSONObject jsonObject = JSON.parseObject(lastResponse);
                if (jsonObject.containsKey("status")) {
                    String status = jsonObject.getString("status");
                    // Status "0" ends the loop at once; any other status with the count above 1 is
                    // posted again.
                    if ((!status.equals("0") && iterCount > 1)) {
                        try {
                            Thread.sleep(3000);
                            SDKLoggerUtil.getLogger().e("-----KEY_STATUS iteration:%s-----", iterCount);
                            // At count 3 a success is reported before retrying, so a caller
                            // starting at 3 whose status never becomes "0" gets onSuccess twice:
                            // once at 3 and once when the count reaches 1.
                            if (iterCount == 3) {
                                notifySuccess(callback, lastResponse);
                            }
                            postWithRetry(urlPath, content, --iterCount, callback);
                        } catch (InterruptedException e) {
                            String msg = getString(R.string.yr_sdk_networkbusy);
                            SDKLoggerUtil.getLogger().e(msg);
                            notifySuccess(callback, lastResponse);
                            e.printStackTrace();
                        }

                    } else {
                        notifySuccess(callback, lastResponse);
                    }
                } else {
                    notifySuccess(callback, lastResponse);
                }
            } else {
                // The count only reaches 0 after a retry, so this is the final attempt; any count
                // of 1 or more sleeps and retries instead.
                if (iterCount < 1) {
                    String msg = getString(R.string.yr_sdk_errornet);
                    SDKLoggerUtil.getLogger().e("code:502 msg:" + msg);
                    notifyFailure(callback, msg);
                } else {
                    try {
                        Thread.sleep(3000);
                        SDKLoggerUtil.getLogger().e("-----exception iteration:%s-----", iterCount);
                        // Starting at 3, a persistent non-200 reply is reported twice: here at 3,
                        // then again when the count reaches 0 after attempts at 2 and 1.
                        if (iterCount == 3) {
                            notifyFailure(callback, "net connection fail ");
                        }
                        postWithRetry(urlPath, content, --iterCount, callback);
                    } catch (InterruptedException e) {
                        String msg = getString(R.string.yr_sdk_networkbusy);
                        SDKLoggerUtil.getLogger().e(msg);
                        notifyFailure(callback, msg);
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions, including connect and read timeouts, follow the same count rules as a
            // non-200 reply.
            if (iterCount < 1) {
                notifyFailure(callback, getString(R.string.yr_sdk_errornet));
            } else {
                try {
                    Thread.sleep(3000);
                    SDKLoggerUtil.getLogger().e("-----exception iteration:%s-----", iterCount);
                    if (iterCount == 3) {
                        notifyFailure(callback, "net connection fail ");
                    }
                    postWithRetry(urlPath, content, --iterCount, callback);
                } catch (InterruptedException e1) {
                    String msg = getString(R.string.yr_sdk_networkbusy);
                    SDKLoggerUtil.getLogger().e(msg);
                    notifyFailure(callback, msg);
                    e1.printStackTrace();
                }
            }
        } finally {
            // Runs on the calling thread, not through the main handler, and once for each nested
            // attempt, so a retried post calls onFinish more than once.
            callback.onFinish();
        }
        // Only this attempt's stream is returned; it is null when this attempt did not get HTTP
        // 200.
        return inputStream;
    }

    /**
     * Posted to the main handler so listeners run on the UI thread, with this call's own response.
     */
    private static void notifySuccess(final HttpCallback callback, final String lastResponse) {
        YRGameSDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(lastResponse);
            }
        });
    }

    /**
     * Failures from this method always carry code 0, with the message prefixed by " msg:".
     */
    private static void notifyFailure(final HttpCallback callback, final String msg) {
        YRGameSDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    SDKLoggerUtil.getLogger().e("call back fail msg:" + msg);
                    callback.onFailure(0, " msg:" + msg);
                }
            }
        });
    }

    /**
     * Resolved through the application context, so it works without an Activity.
     */
    public static String getString(int stringId) {
        return ContextUtil.getApplicationContext().getResources().getString(stringId);
    }
}
