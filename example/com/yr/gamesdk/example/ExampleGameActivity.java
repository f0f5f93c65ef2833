/*
 * Sets up the SDK for a game screen and records what the SDK reports back. onCreate first gives
 * the application context to ContextUtil. It then fills GameSDKConfig with the app id, app key,
 * the server address from the starting Intent and the Facebook app id. Only after that does it
 * initialize the YRGameSDKManager singleton and fetch it. Login, initialization and payment
 * outcomes arrive through three callbacks, which store them in public fields and print them.
 * Results of Activities started for the SDK are passed to the manager in onActivityResult.
 */
package com.yr.gamesdk.example;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.QuitBaseActivity;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.PayResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.imp.GameSDKPayListener;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

/**
 * The example game: it does the game's part of the SDK and prints what the SDK tells it. It is
 * started with the SDK server's address and the Google Play public key as extras.
 */
public class ExampleGameActivity extends QuitBaseActivity {
    /**
     * Intent extra key whose value becomes the server address given to GameSDKConfig.init; a
     * launch without this extra passes null.
     */
    public static final String EXTRA_MAILING_ADDRESS = "mailingAddress";
    /**
     * Intent extra key whose value is passed to initPurchaseData as the key used for purchase
     * setup.
     */
    public static final String EXTRA_PUBLIC_KEY = "publicKey";
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";
    public static final String FB_APP_ID = "200300400";

    /**
     * Stays null until the initialize callback runs, then holds the flag it reported; being a
     * Boolean, "not yet told" stays distinct from false.
     */
    public Boolean initialized;
    /**
     * Latest login result delivered to the listener; null until the first one arrives, so a caller
     * can poll it.
     */
    public LoginResult lastLogin;
    /**
     * Latest payment result delivered to the pay listener; null until a purchase is reported.
     */
    public PayResult lastPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any SDK call so that SDK code reading the context through ContextUtil, as
        // ServerResponseChecker does for its toasts, finds it set.
        ContextUtil.setApplicationContext(getApplicationContext());
        ContextUtil.setApplication(getApplication());
        GameSDKConfig.getInstance().init(APP_ID, APP_KEY, getIntent().getStringExtra(EXTRA_MAILING_ADDRESS), FB_APP_ID);
        YRGameSDKManager.sdkInitialize(getApplication());
        final YRGameSDKManager sdk = YRGameSDKManager.getInstance();
        // Registered before initCorrectionSDK is called, so it is in place by the time the
        // initialize callback can open the login view.
        sdk.setSdkUserBehaviorListener(new GameSDKUserBehaviorListener() {
            @Override
            public void onLogin(LoginResult loginResult) {
                lastLogin = loginResult;
                System.out.println("game told: login " + JSON.toJSONString(loginResult));
            }
        });
        sdk.initCorrectionSDK(this, new YRGameSDKManager.InitializeCallback() {
            @Override
            public void onInitialized(boolean isInitialized) {
                initialized = isInitialized;
                System.out.println("game told: initialized " + isInitialized);
                // The login view is opened only when initialization succeeded and
                // isCanAutoLoginView reports false; in every other case nothing is opened here.
                if (isInitialized && !sdk.isCanAutoLoginView()) {
                    sdk.openLoginView();
                }
            }
        });
        GooglePurchaseUtil.getInstance().initPurchaseData(this, getIntent().getStringExtra(EXTRA_PUBLIC_KEY), new GameSDKPayListener() {
            @Override
            public void onPay(PayResult payResult) {
                lastPay = payResult;
                System.out.println("game told: pay " + JSON.toJSONString(payResult));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every Activity result is passed to the SDK manager unfiltered, whatever its request
        // code.
        YRGameSDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
