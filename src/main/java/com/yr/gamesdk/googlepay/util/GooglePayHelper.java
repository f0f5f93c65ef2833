/*
 * Wraps the in-app billing AIDL service. startSetup binds the service and reports whether it is
 * supported. queryInventoryAsync and consumeAsync run service calls on a new thread and post their
 * results back through a main-looper Handler. launchPurchaseFlow starts the buy screen, whose
 * result must be fed to handleActivityResult. Every outcome is a GooglePayResult carrying either a
 * billing response code or one of the negative local codes; setup must have connected before the
 * other calls, since they use the service field it sets.
 */
package com.yr.gamesdk.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app purchases through Google Play's billing service (API version 3). Listeners run on the
 * main thread.
 */
public class GooglePayHelper {
    private static final String TAG = GooglePayHelper.class.getSimpleName();

    /**
     * Codes 0, 1 and 3 are those the billing service returns; the negative codes are set here for
     * failures found locally.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int VERIFICATION_FAILED = -1003;
    static final int USER_CANCELLED = -1005;
    static final int MISSING_PURCHASE_DATA = -1008;

    /**
     * Billing API level passed on every service call; isBillingSupported checks support at this
     * level.
     */
    private static final int API_VERSION = 3;
    /**
     * Only in-app items are checked, queried, bought and consumed here; no other item type is
     * passed to the service.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and Intent extra key under which the service puts its response code.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface SetupFinishedListener {
        void onIabSetupFinished(GooglePayResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(GooglePayResult result, ProductInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(GooglePayResult result, GooglePayPurchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(GooglePayPurchase purchase, GooglePayResult result);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Bound to the main looper, so listener callbacks started from the worker threads run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; it is null until setup
     * connects.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLogging;
    /**
     * True while a query, consume or purchase flow is under way; the methods here set and clear it
     * but do not check it.
     */
    private boolean asyncInProgress;
    /**
     * Stored by launchPurchaseFlow so that handleActivityResult can recognize the matching result
     * and notify that flow's listener.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public GooglePayHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Logs at error level, and only after enableDebugLogging(true) has been called.
     */
    private void log(String msg) {
        if (debugLogging) {
            SDKLoggerUtil.getLogger().e(TAG, msg);
        }
    }

    /**
     * Maps a code to a short text: 1 is the service's cancel code and -1005 the local one; any
     * other value, such as 7, gives Unknown error.
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case 1:
                return "User canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case REMOTE_EXCEPTION:
                return "Remote exception";
            case BAD_RESPONSE:
                return "Bad response received";
            case VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case USER_CANCELLED:
                return "User cancelled";
            case MISSING_PURCHASE_DATA:
                return "Purchase data missing";
            default:
                return "Unknown error";
        }
    }

    /**
     * Binds Google Play's billing service and reports whether it supports in-app items.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Each call creates a new connection object that replaces the previous one; dispose later
        // unbinds whichever is stored.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The support check runs inside this callback, so the listener only hears back
                // once the connection exists.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A remote failure is reported as -1001 instead of throwing out of the
                    // connection callback.
                    response = REMOTE_EXCEPTION;
                }
                log("billing supported: " + response);
                // The raw service code is passed on: for example, 0 means in-app billing is
                // supported at API 3, and 3 means it is unavailable.
                listener.onIabSetupFinished(new GooglePayResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package restricts the bind intent to the service in the Play Store app's
        // package.
        intent.setPackage("com.android.vending");
        // When bindService returns false, the listener is told right here that billing is
        // unavailable instead of waiting for a connection callback.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new GooglePayResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Setup"));
        }
    }

    public IInAppBillingService getBillingService() {
        return service;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void dispose() {
        // unbindService is called only while a connection object exists and the service is
        // connected; both fields are then cleared in every case.
        if (serviceConnection != null && service != null) {
            context.unbindService(serviceConnection);
        }
        service = null;
        serviceConnection = null;
    }

    /**
     * Fills an inventory with the owned purchases whose signature holds and, when asked, their SKU
     * details.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // Raised on the caller's thread before the worker starts, and lowered on the main thread
        // just before the listener runs.
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ProductInventory inventory = new ProductInventory();
                GooglePayResult result;
                try {
                    // SKU details are fetched only when the purchase query succeeded and details
                    // were requested; otherwise the purchase query's result is final.
                    result = queryPurchases(inventory);
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inventory);
                    }
                } catch (RemoteException | JSONException e) {
                    // Both remote and JSON parsing failures are reported as -1001, with the
                    // exception text as the message.
                    result = new GooglePayResult(REMOTE_EXCEPTION, e.toString());
                }
                // Copied into a final local so that the posted Runnable can capture it.
                final GooglePayResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncInProgress = false;
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private GooglePayResult queryPurchases(ProductInventory inventory) throws RemoteException, JSONException {
        // A null continuation token asks for the first page, and no further page is requested
        // here.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // A service error code is returned as is, before the lists are looked at.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new GooglePayResult(response, "Query purchases");
        }
        // A success code without both lists is treated as a bad response, -1002.
        if (purchases == null || signatures == null) {
            return new GooglePayResult(BAD_RESPONSE, "Query purchases");
        }
        // Data and signature lists are paired by index. A purchase whose signature fails is logged
        // and left out, and the overall result still stays OK.
        for (int i = 0; i < purchases.size(); i++) {
            if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                inventory.addPurchase(new GooglePayPurchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
            } else {
                log("purchase signature does not match: " + purchases.get(i));
            }
        }
        return new GooglePayResult(BILLING_RESPONSE_RESULT_OK, "Query purchases");
    }

    private GooglePayResult querySkuDetails(ProductInventory inventory) throws RemoteException, JSONException {
        // Details are requested only for SKUs already in the inventory, which holds only the
        // verified owned purchases; with none owned, the service call is skipped and OK is
        // returned.
        ArrayList<String> skus = new ArrayList<>(inventory.getOwnedSkus());
        if (skus.isEmpty()) {
            return new GooglePayResult(BILLING_RESPONSE_RESULT_OK, "Query SKU details");
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        List<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // Without a details list, the service's own code is reported, or -1002 when the bundle
        // carries no code.
        if (detailsList == null) {
            return new GooglePayResult(details.getInt(RESPONSE_CODE, BAD_RESPONSE), "Query SKU details");
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new GooglePaySkuDetails(json));
        }
        return new GooglePayResult(BILLING_RESPONSE_RESULT_OK, "Query SKU details");
    }

    /**
     * Asks the service for a buy intent and starts it; the result comes back through
     * handleActivityResult for requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload, which GooglePayPurchase later reads back
            // from the purchase JSON through getDeveloperPayload.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refused buy intent is reported at once with a null purchase, and neither the
            // request code nor the listener is stored.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new GooglePayResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can match the result
            // against it.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            asyncInProgress = true;
            // Starts with an empty fill-in Intent and zero flags; the result comes back later to
            // the activity's onActivityResult with this requestCode.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Lowered again here, since no activity result will follow a failed start.
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new GooglePayResult(REMOTE_EXCEPTION, e.toString()), null);
        }
    }

    /**
     * Handles the buy screen's result: true when it was the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or those arriving before any purchase flow set a
        // listener, return false and are left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        asyncInProgress = false;
        GooglePayPurchase purchase = null;
        GooglePayResult result;
        // Checks run in order, and the first that applies decides the code: no data, a non-OK
        // activity result, a non-zero service code, missing fields, a bad signature, then
        // unparsable JSON. For example, RESULT_CANCELED with data present gives -1005.
        if (data == null) {
            result = new GooglePayResult(BAD_RESPONSE, "Null data in purchase result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new GooglePayResult(USER_CANCELLED, "Purchase canceled");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new GooglePayResult(data.getIntExtra(RESPONSE_CODE, 0), "Purchase failed");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new GooglePayResult(MISSING_PURCHASE_DATA, "Purchase failed");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new GooglePayResult(VERIFICATION_FAILED, "Purchase failed");
            } else {
                try {
                    // Only a verified, parsable purchase reaches the listener; every failure path
                    // passes null instead.
                    purchase = new GooglePayPurchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new GooglePayResult(BILLING_RESPONSE_RESULT_OK, "Purchase succeeded");
                } catch (JSONException e) {
                    result = new GooglePayResult(BAD_RESPONSE, "Purchase failed");
                }
            }
        }
        purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final GooglePayPurchase purchase, final ConsumeFinishedListener listener) {
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GooglePayResult result;
                try {
                    // The purchase token read from the purchase JSON names what to consume, and
                    // the service's code becomes the result directly, with 0 meaning consumed.
                    result = new GooglePayResult(service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken()), "Consume");
                } catch (RemoteException e) {
                    result = new GooglePayResult(REMOTE_EXCEPTION, e.toString());
                }
                final GooglePayResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncInProgress = false;
                        // The listener receives the same purchase object that was passed in,
                        // together with the result, on the main thread.
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Checks Google Play's SHA1withRSA signature of the purchase data with the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // A new verifier and key are built from the stored base64 key on every call. A key or
        // signature that fails to decode or parse counts as not verified rather than throwing.
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log("signature verification failed: " + e);
            return false;
        }
    }
}
