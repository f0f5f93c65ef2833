/*
 * Wires the AppsFlyer library into the app and records install attribution as readable text. A
 * lazily created singleton holds a conversion listener, and initAppsFlyer registers that listener
 * and starts tracking, after which the library calls back whenever it has results. Install
 * conversion callbacks log every attribute and hand the map to saveInstallInfo, which appends a
 * fixed set of fields to the shared static installInfo string once, guarded by the
 * installDataLoaded counter. App-open attribution and the two failure callbacks only log.
 */
package analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.Map;

public class AttributionTracker {
    private static AttributionTracker instance = null;
    /**
     * Multi-line text built by saveInstallInfo; it stays empty until the first install conversion
     * callback arrives.
     */
    public static String installInfo = "";
    /**
     * Stays 0 until install data has been appended, then becomes 1, so later callbacks leave
     * installInfo unchanged.
     */
    public static int installDataLoaded = 0;

    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()){
                Log.d("AppsFlyer_4.8.13", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            saveInstallInfo(conversionData);
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.13", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet()){
                Log.d("AppsFlyer_4.8.13", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyer_4.8.13", "error onAttributionFailure : " + errorMessage);
        }
    };

    private AttributionTracker(){
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static AttributionTracker getInstance(){
        if (instance == null){
            synchronized (AttributionTracker.class){
                if (instance == null){
                    instance = new AttributionTracker();
                }
            }
        }
        return instance;
    }

    public void initAppsFlyer(){
        // The listener goes to init ahead of startTracking, so conversion callbacks have a
        // receiver once tracking begins.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, ContextUtil.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(ContextUtil.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        SDKLoggerUtil.getLogger().i("******* AppsFlyerLib init is OK *******");
        // Library debug logging follows the SDK's own debug flag as it stands at init time.
        AppsFlyerLib.getInstance().setDebugLog(YRGameSDKManager.isIsDebugModel());
    }

    public static void saveInstallInfo(Map<String, String> conversionData){
        if (installDataLoaded == 0){
            // A missing key is concatenated as the text "null", e.g. no click_time gives "Click
            // Time(GMT): null".
            installInfo += "Install Type: " + conversionData.get("af_status") + "\n";
            installInfo += "Media Source: " + conversionData.get("media_source") + "\n";
            installInfo += "Install Time(GMT): " + conversionData.get("install_time") + "\n";
            installInfo += "Click Time(GMT): " + conversionData.get("click_time") + "\n";
            installInfo += "Is First Launch: " + conversionData.get("is_first_launch") + "\n";
            installDataLoaded += 1;
        }
    }
}
