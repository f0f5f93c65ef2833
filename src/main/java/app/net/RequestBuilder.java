/*
 * Collects the pieces of one HTTP request (flags, HttpParams, an optional body, a loading dialog)
 * through chained setters and dispatches it as GET or POST via HttpRequest.Builder. The listener
 * entry points wrap the listener in a DialogHttpCallback, which copies this builder's state when
 * constructed, so params(...), requestParams(...) and showDialog... must come before
 * get/postWithListener. Before sending, a sign parameter is added when signing is on and
 * connectivity is checked; without an active connection the callback receives
 * onInterceptedFailure(502, ...) and no request is made.
 */
package app.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.widget.LoadingDialog;

import http.HttpCallback;
import http.HttpResultListener;
import http.HttpParams;
import errors.HttpRequest;
import errors.RetryPolicy;

public class RequestBuilder {

    private static final String TAG = RequestBuilder.class.getSimpleName();
    /**
     * Milliseconds: 300 s in debug mode, 15 s otherwise, passed as the first RetryPolicy argument
     * of each POST.
     */
    private static final int DEBUG_TIMEOUT = 300 * 1000;
    private static final int RELEASE_TIMEOUT = 15 * 1000;

    /**
     * Static, so switching it affects every later request from every builder.
     */
    private static boolean signEnabled = true;
    /**
     * Static switch read by each DialogHttpCallback when it is created; false suppresses the
     * loading dialog for all requests.
     */
    private static boolean enabledFlag = true;

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public static boolean isSignEnabled() {
        return signEnabled;
    }

    public static void setSignEnabled(boolean signEnabled) {
        RequestBuilder.signEnabled = signEnabled;
    }

    private boolean cancelable = true;

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public static boolean isEnabledFlag() {
        return enabledFlag;
    }

    public static void setEnabledFlag(boolean enabledFlag) {
        RequestBuilder.enabledFlag = enabledFlag;
    }

    /**
     * Flags handed back to the listener with each result; element 0 also labels log lines and
     * becomes the POST tag.
     */
    private String[] params;

    private HttpParams requestParams;

    public String[] getParams() {
        return params;
    }

    public HttpParams getRequestParams() {
        return requestParams;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public RequestBuilder params(String... params) {
        this.params = params;
        return this;
    }

    public RequestBuilder requestParams(HttpParams requestParams) {
        this.requestParams = requestParams;
        return this;
    }


    /**
     * Static and public, so only one loading dialog is tracked at a time; each showDialog call
     * dismisses the previous one before creating its own.
     */
    public static Dialog dialog;
    private Activity activity;

    /**
     * With a null activity the old dialog is still dismissed and none is created, leaving dialog
     * null so no dialog is shown.
     */
    public RequestBuilder showDialogWithTitle(Activity activity, String title, boolean cancelable) {
        dismissDialog();
        if (null != activity && activity instanceof Activity) {
            this.activity = activity;
            dialog = new LoadingDialog(activity);
            dialog.setCancelable(cancelable);
            dialog.setTitle(title);
        }
        return this;
    }

    public RequestBuilder showDialog(Activity activity, boolean cancelable) {
        dismissDialog();
        if (null != activity && activity instanceof Activity) {
            this.activity = activity;
            dialog = new LoadingDialog(activity);
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public static void dismissDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared so a DialogHttpCallback built afterwards sees no dialog unless a new one is
            // created.
            dialog = null;
        }
    }

    /**
     * Replaces the shared dialog without dismissing the old one and without setting activity; with
     * activity null, DialogHttpCallback.onStart returns before showing it.
     */
    public RequestBuilder setDialog(Dialog dialog) {
        RequestBuilder.dialog = dialog;
        return this;
    }

    /**
     * Passed to HttpRequest as the body; when null, the listener methods use the listener itself
     * and the callback methods use the url.
     */
    private Object body;

    public RequestBuilder setBody(Object body) {
        this.body = body;
        return this;
    }


    public void getWithListener(final String url, final HttpResultListener callback) {
        if (null == body) {
            body = callback;
        }
        getWithCallback(url, new DialogHttpCallback(this, "get", callback, url));
    }

    public void postWithListener(final String url, final HttpResultListener callback) {
        if (null == body) {
            body = callback;
        }
        postWithCallback(url, new DialogHttpCallback(this, "post", callback, url));
    }

    public void getWithCallback(final String url, HttpCallback callback) {
        // Order matters: checkParams swaps a null requestParams for an empty HttpParams on this
        // builder, so addSign then writes the sign into the object that is actually sent.
        checkParams(url, requestParams);
        addSign(requestParams);

        if (isNetworkAvailable(ContextUtil.getApplicationContext())) {
            // GET sets no retry policy, retry count or tag, leaving those to HttpRequest's
            // defaults.
            new HttpRequest.Builder()
                    .url(url)
                    .params(requestParams != null ? requestParams : new HttpParams())
                    .body(body != null ? body : url)
                    .callback(callback)
                    .build();
        } else {
            callback.onInterceptedFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }
    }


    public void postWithCallback(final String url, HttpCallback callback) {
        checkParams(url, requestParams);
        addSign(requestParams);
        if (isNetworkAvailable(ContextUtil.getApplicationContext())) {
            // Throws if params(...) was never called or was given no values.
            String tag = getParams()[0];
            new HttpRequest.Builder()
                    .url(url)
                    .retryPolicy(new RetryPolicy(YRGameSDKManager.isIsDebugModel() ? DEBUG_TIMEOUT : RELEASE_TIMEOUT, 0, 1.0F))
                    .params(requestParams != null ? requestParams : new HttpParams())
                    .retryCount(1)
                    .tag(Utility.isNullOrEmpty(tag) ? "" : tag)
                    .body(body != null ? body : url)
                    .callback(callback)
                    .build();
        } else {
            callback.onInterceptedFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }

    }

    /**
     * Sends the given requestParams as they are: unlike postWithCallback it runs neither
     * checkParams nor addSign, so no sign is added. The DialogHttpCallback still copies the
     * builder's own requestParams, not this argument.
     */
    public void postWithParams(final String url, HttpParams requestParams, final HttpResultListener callback) {
        if (null == body) {
            body = callback;
        }
        DialogHttpCallback dialogCallback = new DialogHttpCallback(this, "post", callback, url);
        SDKLoggerUtil.getLogger().e(TAG, requestParams == null ? "" : requestParams.toLogString());
        if (isNetworkAvailable(ContextUtil.getApplicationContext())) {
            String tag = getParams()[0];
            new HttpRequest.Builder()
                    .url(url)
                    .retryPolicy(new RetryPolicy(YRGameSDKManager.isIsDebugModel() ? DEBUG_TIMEOUT : RELEASE_TIMEOUT, 0, 1.0F))
                    .params(requestParams == null ? new HttpParams() : requestParams)
                    .retryCount(1)
                    .tag(Utility.isNullOrEmpty(tag) ? "" : tag)
                    .body(body != null ? body : url)
                    .callback(dialogCallback)
                    .build();
        } else {
            dialogCallback.onInterceptedFailure(502, ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links),
                    ContextUtil.getApplicationContext().getString(R.string.yr_sdk_network_without_links_intercept));
        }
    }

    /**
     * The signature is computed before the sign entry is put, so it covers only the other
     * parameters. Given null, the sign goes into a new local HttpParams the caller never sees.
     */
    public static void addSign(HttpParams requestParams) {
        if (signEnabled) {
            String sign = SignUtil.sign(requestParams);
            if (null == requestParams) {
                requestParams = new HttpParams();
            }
            requestParams.put(ApiUrls.SIGN_PARAM, sign);
        }
    }

    public void checkParams(String url, HttpParams requestParams) {
        if (null == requestParams) {
            this.requestParams = new HttpParams();
        }
    }

    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null when none is active.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
