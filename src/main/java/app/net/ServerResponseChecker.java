/*
 * Reads the status field of the JSON body as a string, so a numeric 0 and the text "0" both count
 * as success. On an empty body the reason comes from ErrorMessages by code, and falls back to the
 * given message when no entry exists.
 */
package app.net;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import errors.ErrorMessages;

/**
 * Checks a server answer: true when a body arrived with status 0; otherwise the user is told why.
 */
public class ServerResponseChecker {
    private static final String TAG = ServerResponseChecker.class.getSimpleName();

    public static boolean isSuccess(String result, int code, String errMsg) {
        String why;
        // A null or empty body means the request itself failed, so the reason is looked up by code
        // instead of read from the body.
        if (Utility.isNullOrEmpty(result)) {
            why = ErrorMessages.getErrorMessage(code, errMsg);
            if (why == null) {
                why = errMsg;
            }
        } else {
            JSONObject jsonObject = JSON.parseObject(result);
            // fastjson's getString turns a numeric 0 into "0" as well; a missing status gives null
            // and counts as failure.
            if ("0".equals(jsonObject.getString("status"))) {
                return true;
            }
            why = jsonObject.getString("msg");
        }
        SDKLoggerUtil.getLogger().e(TAG, "request failed, code:%s msg:%s", code, why);
        // An empty reason is still logged, but no toast is shown.
        if (!Utility.isNullOrEmpty(why)) {
            Toast.makeText(ContextUtil.getApplicationContext(), why, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
