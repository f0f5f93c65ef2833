/*
 * Turns an HTTP status, or -1 paired with an exception text, into a localized message from the
 * app's string resources.
 */
package errors;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.ContextUtil;

public class ErrorMessages {

    public static String getErrorMessage(int status, String error){

        String errorMsg = null;
        switch (status){
            case 400:
            case 403:
            case 404:
            case 500:
                errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_busy);
                break;
            case 502:
                errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_without_links);
                break;
            // Status -1 carries no HTTP code, so the exception text's prefix chooses: null or a
            // connection failure gives the network-busy string, an illegal argument the
            // parameter-error string, anything else the generic busy text.
            case -1:
                if (error == null){
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_networkbusy);
                }else if (error.startsWith("java.net.ConnectException:")){
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_networkbusy);
                }else if (error.startsWith("java.lang.IllegalArgumentException:")){
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_paramerror);
                }else {
                    errorMsg = ContextUtil.getApplicationContext().getString(R.string.yr_sdk_net_busy);
                }
                break;
        }

        // A status with no case, e.g. 401 or 200, returns null.
        return errorMsg;
    }
}
