/*
 * Bridges the HTTP library's HttpCallback lifecycle to a HttpResultListener while driving a
 * loading dialog. The constructor copies state from a RequestBuilder at the moment it is built:
 * its dialog, flags, params, tag and activity. onStart shows the dialog, onSuccess and onFailure
 * hand the body or error plus the flags to the listener, and onFinish dismisses the dialog.
 */
package app.net;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import http.HttpCallback;
import http.HttpResultListener;
import http.HttpParams;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DialogHttpCallback extends HttpCallback {
    private HttpResultListener callback;
    private String url;
    private String[] flags;
    private boolean dialogEnabled;
    private String tag;
    HttpParams params;
    private String callbackClass;
    private String method;

    private final Activity activity;

    public DialogHttpCallback(RequestBuilder builder, String method, HttpResultListener callback, String url) {
        // Held weakly, so every use re-checks get() for null.
        this.dialogRef = new WeakReference<Dialog>(builder.getDialog());
        this.callback = callback;
        this.flags = builder.getParams();
        this.url = url;
        // Both the process-wide flag and the builder's cancelable setting must be true for onStart
        // to show the dialog; otherwise onStart dismisses any dialog still showing.
        this.dialogEnabled = RequestBuilder.isEnabledFlag() && builder.isCancelable();
        this.tag = builder.getTag();
        this.params = builder.getRequestParams();
        this.callbackClass = callback.getClass().getName();
        this.method = method;
        this.activity = builder.getActivity();
    }

    private WeakReference<Dialog> dialogRef;

    @Override
    public void onStart() {
        super.onStart();
        if (dialogEnabled && null != dialogRef.get()) {
            if (null == activity || activity.isFinishing()) {
                return;
            }
            //如果activity已经被杀死，则不再执行该操作
            dialogRef.get().show();
        } else {
            if (null != dialogRef.get() && dialogRef.get().isShowing()) {
                dialogRef.get().dismiss();
            }
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onBytes(byte[] bytes) {
        super.onBytes(bytes);
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        // A null or empty body reaches neither branch, so the listener gets no call at all.
        if (!TextUtils.isEmpty(response)) {
            SDKLoggerUtil.getLogger().printJson("net-success-flag:" + flags[0], response);
            if (callback != null) {
                // Success is reported with code -1 and a null message; failures pass a null body
                // instead, which is how a listener can tell the two apart.
                callback.onHttpResult(response, -1, flags, null);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String strMsg) {
        super.onFailure(errorCode, strMsg);
        // flags[0] is read unconditionally, so the builder's params(...) must have set at least
        // one flag.
        SDKLoggerUtil.getLogger().e("request onFailure-flag:" + flags[0]);
        if (callback != null) {
            callback.onHttpResult(null, errorCode, flags, strMsg);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Dismisses whether or not onStart showed the dialog.
        if (null != dialogRef.get()) {
            dialogRef.get().dismiss();
        }
    }

    @Override
    public void onLoaded(Map<String, String> headers, Bitmap bitmap) {
        super.onLoaded(headers, bitmap);
    }
}
