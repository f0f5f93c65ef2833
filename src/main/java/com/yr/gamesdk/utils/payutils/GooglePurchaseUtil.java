/*
 * Drives one-time Google Play in-app purchases through a helper around the billing service and
 * reports the outcome to the game's pay listener. initPurchaseData must run first: it stores the
 * activity and listener, replays stored unsent orders, and starts asynchronous helper setup, whose
 * success sets the flag that buy checks. buy launches the purchase flow, and the host activity's
 * onActivityResult forwards the result to the helper. The helper then calls the purchase listener,
 * which consumes the item, looks up its price and posts the signed receipt to the server.
 * onHttpResult handles that reply and replay replies, saving failed orders locally and deleting
 * replayed ones once accepted.
 */
package com.yr.gamesdk.utils.payutils;

import app.net.ApiUrls;
import app.net.RequestBuilder;
import app.net.ServerResponseChecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import http.HttpResultListener;

import http.HttpParams;

import com.android.vending.billing.IInAppBillingService;
import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.JumpTopUpModel;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.bean.PayResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.googlepay.util.GooglePayHelper;
import com.yr.gamesdk.googlepay.util.GooglePayResult;
import com.yr.gamesdk.googlepay.util.GooglePayPurchase;
import com.yr.gamesdk.googlepay.util.GooglePaySkuDetails;
import com.yr.gamesdk.googlepay.util.ProductInventory;
import com.yr.gamesdk.imp.GameSDKPayListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.ParamsSigner;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import storage.OrderStore;
import storage.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过IInAppBillingService拉取支付
 */
public class GooglePurchaseUtil implements HttpResultListener {


    /**
     * Tag passed first to params for a receipt upload; onHttpResult compares memo[0] against it to
     * route the reply.
     */
    private static final String REQ_SERVER_GOOGLE_PAY_DATA = "CallServerGooglePayData";
    /**
     * Request code handed to launchPurchaseFlow; the helper checks it when onActivityResult
     * forwards the store activity's result.
     */
    static final int RC_REQUEST = 1001;

    /**
     * Shared instance; all state below lives on it, so every caller sees the same activity, helper
     * and pending order.
     */
    private static GooglePurchaseUtil instance = null;
    private static final String TAG = GooglePurchaseUtil.class.getSimpleName();


    private GooglePurchaseUtil() {
    }

    /**
     * Double-checked: the outer null test skips locking once the instance exists, and the inner
     * test stops two threads that both saw null from each creating an instance.
     */
    public static GooglePurchaseUtil getInstance() {
        if (instance == null) {
            synchronized (GooglePurchaseUtil.class) {
                if (instance == null) {
                    instance = new GooglePurchaseUtil();
                }
            }
        }
        return instance;
    }


    // 应用的Google Play公钥，由initPurchaseData传入
    String base64EncodedPublicKey;

    // 持有IInAppBillingService接口的调用者-帮助对象。
    private GooglePayHelper mHelper;
    /**
     * True only after helper setup reports success; reset to false by each initPurchaseData call,
     * and read by canMakePayMent and buy to refuse purchases before setup finishes.
     */
    private boolean iap_is_ok;
    /**
     * Set while a replenishment request is in flight so later calls to
     * handleExamineIsNeedReplacementOrder do not resend; cleared when the replenishment reply
     * arrives, whether it succeeded or not.
     */
    private boolean isExamine;

    private Activity mActivity; //应用上下文
    /**
     * Filled by iapHandler from the store's SKU details after a purchase, and read in onHttpResult
     * for the pay result and the tracking event.
     */
    private double mPrice;//价格
    private String mCurrency;//货币
    private String spParam = "YRGooglePayData";
    /**
     * Receives pay results both from the top-up helper app in onActivityResult and from the server
     * reply in onHttpResult.
     */
    GameSDKPayListener payListener;

    // 当我们完成查询回调时被调用
    GooglePayHelper.QueryInventoryFinishedListener
            mGotInventoryListener = new GooglePayHelper.QueryInventoryFinishedListener() {
        // Runs after setup and after a purchase that returned no purchase object; a found purchase
        // of the current SKU is consumed so the same product can be bought again, otherwise the
        // wait screen is cleared.
        public void onQueryInventoryFinished(GooglePayResult result,
                                             ProductInventory inventory) {

            SDKLoggerUtil.getLogger().e(TAG, "查询操作完成");
            // A failed query stops here, so nothing is consumed.
            if (result.isFailure()) {
                complain(mActivity.getResources().getString(R.string.yr_google_pay_query_inventory)
                        + result);
                return;
            } else {
                SDKLoggerUtil.getLogger().e(TAG, "查询成功！");
            }

            // Details are fetched only for logging; the price used later comes from getPrice.
            GooglePaySkuDetails details = inventory.getSkuDetails(purchaseId);
            if (details != null) {
                SDKLoggerUtil.getLogger().e(TAG, "skuDetails my:" + details);
            }

            GooglePayPurchase purchase = inventory.getPurchase(purchaseId);
            if (purchase == null) {
                SDKLoggerUtil.getLogger().e("TAG", "purchase null");
            } else {
                SDKLoggerUtil.getLogger().e("TAG", "purchase:" + purchase.getPurchaseInfo());
            }
            // 查询到当前商品的购买记录时进行消耗
            if (purchase != null && verifyDeveloperPayload(purchase)) {
                log(purchaseId);
                SDKLoggerUtil.getLogger().e(TAG, "属于purchaseId");
                // The outcome arrives in mConsumeFinishedListener; no receipt is uploaded on this
                // path.
                mHelper.consumeAsync(inventory.getPurchase(purchaseId), mConsumeFinishedListener);
            } else {
                SDKLoggerUtil.getLogger().e(TAG, "查询完成; 接下来可以操作UI线程了..");
                updateUi();
                setWaitScreen(false);
                SDKLoggerUtil.getLogger().e(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };


    // GooglePayHelper.ConsumeFinishedListener在消费购买后会被调用。
    GooglePayHelper.ConsumeFinishedListener mConsumeFinishedListener =
            new GooglePayHelper.ConsumeFinishedListener() {
                // Only logs and updates the UI; the receipt upload does not wait for it, because
                // the purchase listener starts the upload right after requesting consumption. Once
                // onDestroy has cleared the helper, a late callback does nothing.
                public void onConsumeFinished(GooglePayPurchase purchase, GooglePayResult result) {
                    log("Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (mHelper != null) {
                        if (result.isSuccess()) {
                            SDKLoggerUtil.getLogger().e(TAG, "Consumption successful.");
                        } else {
                            complain("Error while consuming: " + result);
                            setWaitScreen(false);
                        }
                        updateUi();
                        SDKLoggerUtil.getLogger().e(TAG, "End consumption flow.");
                    }

                }

            };

    // 监听购买完成
    GooglePayHelper.PurchaseFinishedListener
            mPurchaseFinishedListener = new GooglePayHelper.PurchaseFinishedListener() {
        // Called by the helper once onActivityResult forwards the store activity's result for
        // RC_REQUEST.
        public void onIabPurchaseFinished(GooglePayResult result, GooglePayPurchase purchase) {
            if (purchase != null) {
                log("购买操作完成: " + result
                        + ", 购买的产品: " + purchase);
            } else {

                // With no purchase object, an inventory query is scheduled on the UI thread so any
                // owned copy of purchaseId is found and consumed by mGotInventoryListener.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.queryInventoryAsync(iap_is_ok, mGotInventoryListener);
                    }
                });
                SDKLoggerUtil.getLogger().e(TAG, "SKU:" + purchaseId);
                SDKLoggerUtil.getLogger().e(TAG,
                        "购买操作完成: " + result + ", 购买的产品: " + null);
            }
            // A failed result ends the flow here; the pay listener is not called on this path.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain(mActivity.getResources().getString(R.string.yr_sdk_google_pay_purchase_failure_verify));
                setWaitScreen(false);
                return;
            }

            SDKLoggerUtil.getLogger().e(TAG, "购买成功.");
            // Looks up the price and currency of purchaseId; the values reach mPrice and mCurrency
            // later, through iapHandler's message queue.
            getPrice();
            // Only a purchase whose SKU equals the product passed to buy is consumed and uploaded;
            // e.g. buy("gem_100", ...) followed by a purchase reporting SKU "gem_100" passes.
            if (purchase != null
                    && purchase.getSku().equals(purchaseId)) {
                SDKLoggerUtil.getLogger().e(TAG, "购买的产品是消耗品， " +
                        "执行消耗操作。" + cpOrderId);
                // Consumption and upload are started back to back and run independently; a failed
                // upload is saved for later replay in onHttpResult.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                //发送购买结果到服务器
                handleCallServerGooglePayData(purchase);
            }
        }
    };

    /**
     * SKU of the purchase in progress; set by buy, cleared by initPurchaseData, and used by the
     * listeners and getPrice to pick the matching item.
     */
    private String purchaseId = "";

    /**
     * Must be called before buy and onActivityResult; on a device without the store package it
     * stores only the activity and listener and creates no helper.
     */
    public void initPurchaseData(Activity context, String publicKey, GameSDKPayListener listener) {


        //支付回调
        payListener = listener;
        mActivity = context;

        /**
         *判断谷歌市场是否存在
         */
        if (UniqueIdentifierUtil.checkPackageApp("com.android.vending")) {

            // Stored orders are replayed before the new helper is created; the replay needs only
            // mActivity, which was set just above.
            handleExamineIsNeedReplacementOrder();

            //初始化状态
            iap_is_ok = false;
            base64EncodedPublicKey = publicKey;
            purchaseId = "";

            //创建助手
            SDKLoggerUtil.getLogger().e(TAG, "创建IAB helper...");
            // An empty key throws here, after any replay request has been sent but before a helper
            // is created.
            if (TextUtils.isEmpty(publicKey)) {
                throw new NullPointerException("A valid google publicKey must ");
            }

            mHelper = new GooglePayHelper(mActivity, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);

            //启动设置。这是一个异步操作，结果通过监听器回调。
            SDKLoggerUtil.getLogger().e(TAG, "Starting setup.");
            // Setup completes asynchronously; until this listener sets iap_is_ok, buy shows the
            // init-failed alert instead of launching a purchase.
            mHelper.startSetup(new GooglePayHelper.SetupFinishedListener() {
                public void onIabSetupFinished(GooglePayResult result) {
                    log("初化完成.");


                    if (!result.isSuccess()) {
                        SDKLoggerUtil.getLogger().e(TAG, "Problem setting up in-app billing: " + result);
                        return;
                    } else {
                        iap_is_ok = true;
                    }

                    SDKLoggerUtil.getLogger().e(TAG, "初始化in-app biling成功. 查询我们已购买的物品..");
                    // The query's result goes to mGotInventoryListener, which consumes a found
                    // purchase of purchaseId.
                    mHelper.queryInventoryAsync(iap_is_ok, mGotInventoryListener);
                }
            });
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "No Google play  stores.");
        }
    }

    private static final String REQ_REPLACEMENT_ORDER = "ReplacementOrder"; //解决订单问题的补单请求

    /**
     *支付
     */
    private String payload = GameSDKConfig.getInstance().getAppLoadPacket();

    /**
     * Game's order id from buy; sent as cpOrderId in the receipt upload.
     */
    private String cpOrderId = "";
    /**
     * Extra data from buy, never null: a null or empty value becomes "". Sent as ext.
     */
    private String extral = "";

    /**
     * Copies the purchase's developer payload into the payload field, overwriting the order id buy
     * stored there, and logs it.
     */
    boolean verifyDeveloperPayload(GooglePayPurchase p) {
        payload = p.getDeveloperPayload();

        // 这里没有对有效负载做校验，始终返回true
        log(payload);

        SDKLoggerUtil.getLogger().e(TAG, "p.getDeveloperPayload(): " + p.getDeveloperPayload());

        return true;
    }

    public void updateUi() {

    }

    /**
     * Builds the signed receipt parameters, adds a second signature, and serializes them once; the
     * JSON string serves both as the request body and as memo[1], so a failed reply can store
     * exactly what was sent for later replay.
     */
    private void handleCallServerGooglePayData(GooglePayPurchase purchase) {
        HttpParams params = getHttpParams(purchase);

        RequestBuilder.addSign(params);

        String json = params.getJsonObject().toJSONString();

        // The posted object is rebuilt from the same JSON string that is stored on failure,
        // matching how the replay path rebuilds its request with fromJson.
        HttpParams paramsSave = new HttpParams();
        paramsSave.fromJson(json);
        RequestBuilder.create()
                .params(REQ_SERVER_GOOGLE_PAY_DATA, json, purchase.getOrderId())
                .showDialog(mActivity, false)
                .postWithParams(ApiUrls.GOOGLE_PAY_URL, paramsSave, GooglePurchaseUtil.this);

    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * 判断，处理是否有需要补单
     */
    public void handleExamineIsNeedReplacementOrder() {

        // Checked once before the loop, so every stored order under three days old is posted in
        // this pass; the flag then blocks further passes until a replenishment reply clears it.
        if (!isExamine) {

            List<OrderJson> mOrderList = OrderStore.getInstance().getOrders();
            if (mOrderList != null && mOrderList.size() > 0) {

                for (OrderJson json : mOrderList) {
                    long createTime = json.getCreateTime();
                    long currentTime = System.currentTimeMillis();

                    // Age of the stored order in milliseconds; e.g. an order created two days ago
                    // gives 172,800,000, below the limit of 3 × 86,400,000 = 259,200,000. Older
                    // orders are skipped but stay in OrderStore.
                    long diff = currentTime - createTime;

                    SDKLoggerUtil.getLogger().i(TAG, "need replenishment id:%s", json.getGooglePayOrderID());
                    SDKLoggerUtil.getLogger().i(TAG, " order :currentTime：%s-createTime：%s=%s", currentTime, createTime, diff);
                    // 只对3天内的漏单进行补单
                    if (diff <= 259200000L) {
                        SDKLoggerUtil.getLogger().e(TAG, "处理" + json.getGooglePayOrderID() + "漏单数据！");

                        HttpParams params = new HttpParams();
                        // Request body is the stored JSON of the original upload, so it is posted
                        // as it was first built.
                        params.fromJson(json.getOrderDataJson());

                        isExamine = true;

                        // Store order id, price and currency go to params so the replenishment
                        // reply can track and delete the order.
                        RequestBuilder.create()
                                .params(REQ_REPLACEMENT_ORDER, json.getGooglePayOrderID(),
                                        json.getPrice() + "", json.getCurrency())
                                .showDialog(mActivity, false)
                                .postWithParams(ApiUrls.GOOGLE_PAY_URL, params, GooglePurchaseUtil.this);
                    }
                }
            } else {
                SDKLoggerUtil.getLogger().e(TAG, "没有漏单");
            }
        }
    }

    /**
     * Collects app, user, game order id and channel fields plus the store receipt and its
     * signature, then returns the result of ParamsSigner.sign.
     */
    private HttpParams getHttpParams(GooglePayPurchase purchase) {
        SDKLoggerUtil.getLogger().e(TAG, "Google支付回调成功");
        HttpParams params = new HttpParams();
        params.put("appId", GameSDKConfig.getInstance().getAppId());
        params.put("type", YRGameSDKManager.REQUEST_TYPE);
        params.put("cpOrderId", cpOrderId);
        params.put("uid", UserPrefs.getUserId());
        params.put("channelId", GameSDKConfig.getInstance().getChannelId());
        String originJson = purchase.getOriginalJson();
        byte[] data = originJson.getBytes();
        // Base64.DEFAULT breaks lines every 76 output characters and ends with a newline; trimming
        // and removing newlines leaves one line, e.g. a 120-byte receipt yields 160 characters
        // with no breaks.
        String encoded = new String(Base64.encode(data, Base64.DEFAULT));
        if (encoded.contains("\n")) {
            encoded = encoded.trim().replace("\n", "");
        }
        params.put("receiptData", encoded);
        params.put("signature", purchase.getSignature());
        params.put("ext", extral);

        return ParamsSigner.sign(params);
    }


    /**
     * 开始支付
     *
     * @param productID 项目ID
     */
    public void buy(String productID, String orderId) {
        // Same as the three-argument buy with empty extra data.
        buy(productID, orderId, "");
    }

    /**
     * 开始支付
     *
     * @param productID 项目ID
     */
    public void buy(String productID, String orderId, String extra) {

        // Records that the next activity result belongs to payment, before either branch starts an
        // activity.
        SuperTool.getInstance().setActivityResultType(GameSDKConfig.ActivityResultType.GooglePay);
        // Value 1 routes the order to a separate top-up app instead of the store; its result is
        // handled in onActivityResult under TOP_UP_HELP_REQUEST_CODE.
        if (YRGameSDKManager.getInstance().getCurrentGooglePayIsMormal() == 1) {//虚拟充值
            JumpTopUpModel jumpTopUpModel = new JumpTopUpModel();
            jumpTopUpModel.setAppId(GameSDKConfig.getInstance().getAppId());
            String userId = UserPrefs.getUserId();
            jumpTopUpModel.setUserId(Utility.isNullOrEmpty(userId) ? "" : userId);
            jumpTopUpModel.setExtral(extra);
            jumpTopUpModel.setOrderID(orderId);
            jumpTopUpModel.setProductID(productID);
            jumpTopUpModel.setAppKey(GameSDKConfig.getInstance().getAppKey());
            jumpTopUpModel.setTopUpCls("com.yr.recharge.ui.RechareActivity");
            jumpTopUpModel.setTopUpPkg(YRGameSDKManager.getInstance().getPackageName());
            SDKLoggerUtil.getLogger().e("begin jump to top up help app");
            UniqueIdentifierUtil.jumpTopUpHelp(mActivity, jumpTopUpModel);
            return;
        }


        // Refuses while setup has not succeeded; the posted message contains "Google Play init
        // failed", so complain shows it as an alert.
        if (!canMakePayMent()) {
            SDKLoggerUtil.getLogger().e("pay init is fail ,not launch pay view");
            SDKLoggerUtil.getLogger().e(TAG, "iap_is_not_ok");
            //prompt users if there is a mistake at init pay
            new Handler(mActivity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    complain("Google Play init failed," +
                            "You can't pay now,Make sure your area support Google Play or restart game again!");
                }
            });
            return;
        }

        // With no helper, e.g. after onDestroy, the call does nothing and the listener is not
        // called.
        if (mHelper != null) {
            // Only one helper operation may run at a time; a buy during a purchase or query is
            // dropped silently.
            if (mHelper.isAsyncInProgress()) {
                SDKLoggerUtil.getLogger().e("Can't start ,   because another async in progress.");
                return;
            }
            // Replays stored orders before each purchase; the isExamine flag keeps this from
            // resending while a replay is pending.
            handleExamineIsNeedReplacementOrder();

            // The game's order id becomes the developer payload attached to the purchase and the
            // cpOrderId in the later upload.
            payload = orderId;
            cpOrderId = orderId;

            if (Utility.isNullOrEmpty(extra)) {
                extral = "";
            } else {
                extral = extra;
            }
            SDKLoggerUtil.getLogger().e(TAG, "googlePlay productID is: " + productID);
            // Re-checks setup; canMakePayMent above already returned early when it was false.
            if (iap_is_ok) {
                SDKLoggerUtil.getLogger().e(TAG, "iap_is_ok");
                purchaseId = productID;
                // Result arrives through onActivityResult and the helper's handleActivityResult,
                // which calls mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(mActivity, purchaseId, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            } else {
                SDKLoggerUtil.getLogger().e(TAG, "iap_is_not_ok");
                //prompt users if there is a mistake at init pay
                new Handler(mActivity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        complain("Google Play init failed,You can't pay now,Make sure your area support Google Play or restart game again!");
                    }
                });
            }

        }

    }

    /**
     * 当此应用程序的活动启动另一个活动时，由宿主activity的onActivityResult方法调用
     * 这让IAB对象有机会处理购买的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLoggerUtil.getLogger().e(TAG, "onActivityResult mHelper:%s", mHelper);

        // 充值助手应用返回的支付结果
        if (requestCode == GameSDKConfig.TOP_UP_HELP_REQUEST_CODE && resultCode == GameSDKConfig.TOP_UP_HELP_RESULT_CODE) {
            // The top-up app's result is JSON parsed straight into PayResult with fastjson and
            // delivered without involving the helper.
            payListener.onPay(JSON.parseObject(data.getStringExtra(GameSDKConfig.TOP_UP_HELP_RESULT_DATA_KEY), PayResult.class));
            return;
        }
        // Pass on the mActivity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 结果已由helper处理
            log("onActivityResult结果已被IABUtil处理.");
        }
    }

    /**
     * Logs every message but shows UI for only two patterns: " -1002:Bad response received" opens
     * the settings prompt, and "Google Play init failed" opens an alert; any other message is only
     * logged. The UI part is posted to the UI thread, so callers on any thread may use it.
     */
    void complain(final String message) {
        SDKLoggerUtil.getLogger().e(TAG, "**** SampleGame Error: " + message);    // 输出日志
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.contains(" -1002:Bad response received")) {
                    showMissingPermissionDialog();
                } else if (message.contains("Google Play init failed")) {
                    alert("Error: " + message);
                }
            }
        });

    }


    /**
     * Non-cancellable dialog; the positive button opens the store app's settings page, the
     * negative one only closes it.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.yr_sdk_alert_title_help);
        builder.setMessage(R.string.yr_sdk_alert_title_help_text);

        // 取消, 关闭对话框
        builder.setNegativeButton(R.string.yr_sdk_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.setPositiveButton(R.string.yr_sdk_sure,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 打开Google Play商店应用的设置屏幕。
     */
    private void startAppSettings() {
        // Action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS; the data
        // becomes "package:com.android.vending".
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + "com.android.vending"));
        mActivity.startActivity(intent);
    }

    /**
     * Posts to the UI thread, so dialogs can be requested from callbacks running elsewhere.
     */
    void alert(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                SDKLoggerUtil.getLogger().e(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        });

    }

    void setWaitScreen(boolean set) {
    }

    public void log(String message) {
        Log.e(TAG, message);
    }


    /**
     * Disposes the helper and drops it; later buy calls then do nothing, and initPurchaseData must
     * run again to create a new helper.
     */
    public void onDestroy() {
        // 当我们离开的时候 很重要 销毁 helper
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

    }

    /**
     * Reflects only whether the last helper setup succeeded, not whether the helper still exists.
     */
    public boolean canMakePayMent() {

        return iap_is_ok;
    }

    @Override
    public void onHttpResult(String data, int code, String[] memo, String error) {

        // memo holds the values given to params when the request was built: for receipt uploads
        // the tag, sent JSON and store order id; for replays the tag, store order id, price and
        // currency.
        String requestCode = memo[0];

        //支付回调
        if (REQ_SERVER_GOOGLE_PAY_DATA.equals(requestCode)) {

            PayResult result = new PayResult();

            // SUCCEED is set as soon as the response checker passes; the status field decides only
            // whether order id, price, currency and tracking are filled in.
            if (ServerResponseChecker.isSuccess(data, code, error)) {
                result.setPayStatus(GameSDKPayListener.PayStatus.SUCCEED);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    // With status "0", msg is taken as the server's order id; any other status
                    // returns a SUCCEED result with no id, price or currency set.
                    if (!Utility.isNullOrEmpty(status) && status.equals("0")) {
                        String id = jsonObject.getString("msg");
                        if (!Utility.isNullOrEmpty(id)) {
                            result.setOrderID(id);
                        }

                        if (!Utility.isNullOrEmpty(mCurrency)) {
                            result.setCurrency(mCurrency);
                        }

                        // mPrice holds whatever iapHandler last stored; before any SKU lookup
                        // completes it is 0.0.
                        result.setPrice(mPrice);

                        SDKLoggerUtil.getLogger().e("进行打点操作：googlePayID=" + result.getOrderID() + "--Price=" + mPrice + "--currency=" + mCurrency);
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_revenue", mPrice);
                        eventValue.put("af_content_type", "category_a");
                        eventValue.put("af_content_id", Utility.isNullOrEmpty(result.getOrderID()) ? "" : result.getOrderID());
                        eventValue.put("af_currency", mCurrency);
                        // Revenue event for the tracking library uses the same price, currency and
                        // order id returned to the game.
                        AppsFlyerLib.getInstance().trackEvent(ContextUtil.getApplicationContext(), "af_purchase", eventValue);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // A failed upload is reported to the listener as FAILURE, after the order is saved
                // below.
                result.setErrorInfo(mActivity.getString(R.string.yr_sdk_net_server_receives_the_failure));
                result.setPayStatus(GameSDKPayListener.PayStatus.FAILURE);

                //解决谷歌支付订单遗漏问题,如果支付回调失败,把订单保存到本地用于补单
                String reqID = memo[1];

                String reqOrderID = memo[2];

                // Saves the order only when both the sent JSON and the store order id are present;
                // the saved entry is replayed by handleExamineIsNeedReplacementOrder while under
                // three days old.
                if (!Utility.isNullOrEmpty(reqID)
                        && !Utility.isNullOrEmpty(reqOrderID)) {


                    SDKLoggerUtil.getLogger().e(TAG, "save fail google pay order");

                    SDKLoggerUtil.getLogger().e("服务器接收异常,进行补单操作：googlePayID=" + result.getOrderID() + "--Price=" + mPrice + "--currency=" + mCurrency);

                    OrderStore
                            .getInstance()
                            .addOrder(reqOrderID, reqID, mPrice, mCurrency);


                    // Also keeps the sent JSON in user preferences.
                    UserPrefs.setOrderData(reqID);
                }
            }

            // Listener is notified for both outcomes of an upload; replay replies below never
            // reach it.
            if (payListener != null) {
                payListener.onPay(result);
            }
        }
        //补单回调
        else if (REQ_REPLACEMENT_ORDER.equals(requestCode)) {

            // Store order id given when the replay was posted; used to find and delete the stored
            // order.
            String reqID = memo[1];
            if (ServerResponseChecker.isSuccess(data, code, error)) {
                SDKLoggerUtil.getLogger().e("补单成功");
                if (!Utility.isNullOrEmpty(reqID)) {
                    Map<String, Object> eventValue = new HashMap<>();
                    String price = memo[2];
                    String currency = memo[3];

                    SDKLoggerUtil.getLogger().e("补单成功数据：googlePayID=" + reqID + "--Price=" + price + "--currency=" + currency);

                    // A missing or non-numeric price string is tracked as revenue 0, e.g. "abc"
                    // gives 0 while "4.99" gives 4.99.
                    eventValue.put("af_revenue", Utility.isNullOrEmpty(price) || !Utility.isDouble(price) ? 0 : Double.parseDouble(price));
                    eventValue.put("af_content_type", "category_a");
                    eventValue.put("af_content_id", Utility.isNullOrEmpty(reqID) ? "" : reqID);
                    eventValue.put("af_currency", currency);

                    AppsFlyerLib.getInstance().trackEvent(ContextUtil.getApplicationContext(), "af_purchase", eventValue);
                    SDKLoggerUtil.getLogger().e(TAG, "补单成功删除补单数据:" + reqID);
                    // Deleted only after a successful reply; a failed replay leaves the order
                    // stored so a later pass retries it while it is under three days old.
                    OrderStore
                            .getInstance()
                            .removeOrder(reqID);
                }
            } else {
                SDKLoggerUtil.getLogger().e("补单失败");
            }
            // Cleared after every replay reply so the next handleExamineIsNeedReplacementOrder
            // call can replay again.
            isExamine = false;
        }
    }


    /**
     * Asks the billing service directly, with API version 3 and type "inapp", for the details of
     * purchaseId, and hands each matching entry to iapHandler instead of setting the fields here.
     * Does nothing when purchaseId is empty or the service is unavailable.
     */
    private void getPrice() {
        if (!Utility.isNullOrEmpty(purchaseId)) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(purchaseId);
            IInAppBillingService mService = mHelper.getBillingService();
            if (mService != null) {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // Synchronous call to the billing service; a RemoteException is printed and
                    // leaves price and currency unchanged.
                    Bundle skuDetails = mService.getSkuDetails(3,
                            ContextUtil.getApplicationContext().getPackageName(), "inapp", querySkus);
                    ArrayList<String> arraySkuDetailsJson = skuDetails.getStringArrayList("DETAILS_LIST");
                    if (arraySkuDetailsJson != null) {
                        for (String jsonSkuDetails : arraySkuDetailsJson) {
                            try {
                                GooglePaySkuDetails currentSkuDetails = new GooglePaySkuDetails(jsonSkuDetails);
                                // skuList holds one entry, so at most one message is sent per
                                // details entry.
                                for (int i = 0; i < skuList.size(); i++) {
                                    if (skuList.get(i).equals(currentSkuDetails.getSku())) {
                                        // A new Message has what 0, the only case iapHandler
                                        // handles.
                                        Message msg = new Message();
                                        msg.obj = currentSkuDetails;
                                        iapHandler.sendMessage(msg);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created with the looper of the thread that builds the singleton, so handleMessage runs on
     * that thread.
     */
    Handler iapHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    GooglePaySkuDetails currentSkuDetails = (GooglePaySkuDetails) msg.obj;
                    if (currentSkuDetails!=null) {
                        double price = currentSkuDetails.getPriceAmountMicros();
                        // Prices arrive in micro-units; e.g. 990000 becomes 0.99. A zero value
                        // leaves the previous price in place while the currency is still replaced.
                        if (price != 0) {
                            // 价格以微单位返回
                            mPrice = price / 1e6;
                        }

                        mCurrency = currentSkuDetails.getPriceCurrencyCode();
                    }
                    break;
            }
        }
    };

}
