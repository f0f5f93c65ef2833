package http;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.yr.gamesdk.utils.ContextUtil;

import java.util.Map;

/**
 * Callbacks of one request; each does nothing unless overridden.
 */
public class HttpCallback {
    public void onStart() {
    }

    public void onCancel() {
    }

    public void onBytes(byte[] bytes) {
    }

    public void onSuccess(String response) {
    }

    public void onFailure(int errorCode, String strMsg) {
    }

    public void onFinish() {
    }

    public void onLoaded(Map<String, String> headers, Bitmap bitmap) {
    }

    /**
     * For a request stopped before it was sent: tells the user why, then fails and finishes.
     */
    public void onInterceptedFailure(int errorCode, String strMsg, String interceptMsg) {
        Toast.makeText(ContextUtil.getApplicationContext(), interceptMsg, Toast.LENGTH_SHORT).show();
        onFailure(errorCode, strMsg);
        onFinish();
    }
}
