package com.yr.gamesdk.utils.payutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.bean.JumpTopUpModel;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.example.ExampleGameActivity;
import com.yr.gamesdk.imp.GameSDKPayListener.PayStatus;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.net.RequestBuilder;
import storage.OrderStore;
import stubs.PlayBillingStandIn;

public class PurchaseTest extends SdkTestBase {
    private PlayBillingStandIn billing;
    private GooglePurchaseUtil purchases;

    private void startGameWithGooglePlay() throws Exception {
        billing = startGameWithBilling();
        purchases = GooglePurchaseUtil.getInstance();
    }

    /**
     * Buys gem_100 and hands the game what Google Play's buy screen returns.
     */
    private void buy(String orderId) {
        purchases.buy("gem_100", orderId);
        // The purchase must have launched Google Play's buy screen through an intent sender.
        assertTrue(shadowOf(game).getLastIntentSenderRequest() != null);
        shadowOf(game).callOnActivityResult(GooglePurchaseUtil.RC_REQUEST, billing.resultCode, billing.resultData);
    }

    private int owned() {
        return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void aPaidPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        startGameWithGooglePlay();
        billing.payNext();
        buy("cp-1");
        // Waits for both the game's pay result and the purchase's consumption.
        waitFor(() -> game.lastPay != null && owned() == 0);
        assertEquals(PayStatus.SUCCEED, game.lastPay.getPayStatus());
        // The order id reported is the one in Google's purchase data, not the cp-1 passed to buy,
        // and 990000 micro-units shows as 0.99.
        assertEquals(JSON.parseObject(billing.resultData.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId"), game.lastPay.getOrderID());
        assertEquals(0.99, game.lastPay.getPrice(), 1e-9);
        assertEquals("USD", game.lastPay.getCurrency());
    }

    @Test
    public void aCancelledOrForgedPurchaseSendsNothing() throws Exception {
        startGameWithGooglePlay();
        // Kept to check at the end that no new loading dialog was created, and so that no request
        // was sent.
        Object loading = RequestBuilder.dialog;
        buy("cp-1");
        assertEquals(Activity.RESULT_CANCELED, billing.resultCode);
        billing.payNext();
        purchases.buy("gem_100", "cp-2");
        // Replacing the signature makes verification fail; the purchase is still consumed, but the
        // game hears no pay result.
        billing.resultData.putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
        shadowOf(game).callOnActivityResult(GooglePurchaseUtil.RC_REQUEST, billing.resultCode, billing.resultData);
        waitFor(() -> owned() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.lastPay);
        assertSame(loading, RequestBuilder.dialog);
    }

    @Test
    public void anUnsentOrderIsKeptAndSentAgainAtTheNextInit() throws Exception {
        startGameWithGooglePlay();
        // With the server down the pay result is FAILURE and the order stays in OrderStore.
        server.stop();
        billing.payNext();
        buy("cp-1");
        waitFor(() -> game.lastPay != null);
        assertEquals(PayStatus.FAILURE, game.lastPay.getPayStatus());
        assertEquals(1, OrderStore.getInstance().getOrders().size());
        // Once a server is back, initPurchaseData sends the kept order again, after which
        // getOrders returns null.
        startServer(ExampleGameActivity.APP_KEY, 0);
        purchases.initPurchaseData(game, billing.publicKey(), payResult -> { });
        waitFor(() -> OrderStore.getInstance().getOrders() == null);
    }

    @Test
    public void theTopUpAppPathHandsItsResultToTheGame() throws Exception {
        // wflag 1 sends buy through the top-up app instead of Google Play.
        startServer(ExampleGameActivity.APP_KEY, 1);
        startGame(null);
        purchases = GooglePurchaseUtil.getInstance();
        purchases.buy("gem_100", "cp-1", "extra");
        // The recharge app's activity is started for result, with the order passed in JSON as a
        // JumpTopUpModel.
        ShadowActivity.IntentForResult topUp = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameSDKConfig.TOP_UP_HELP_REQUEST_CODE, topUp.requestCode);
        assertEquals(new ComponentName("com.yr.recharge", "com.yr.recharge.ui.RechareActivity"), topUp.intent.getComponent());
        JumpTopUpModel model = JSON.parseObject(topUp.intent.getStringExtra(UniqueIdentifierUtil.JUMP_TOP_UP_MODEL_KEY), JumpTopUpModel.class);
        assertEquals("cp-1", model.getOrderID());
        // The top-up app's result JSON reaches the game as it is: SUCCEED with order T-1.
        shadowOf(game).callOnActivityResult(GameSDKConfig.TOP_UP_HELP_REQUEST_CODE, GameSDKConfig.TOP_UP_HELP_RESULT_CODE,
                new Intent().putExtra(GameSDKConfig.TOP_UP_HELP_RESULT_DATA_KEY, "{\"payStatus\":\"SUCCEED\",\"orderID\":\"T-1\"}"));
        assertEquals(PayStatus.SUCCEED, game.lastPay.getPayStatus());
        assertEquals("T-1", game.lastPay.getOrderID());
    }

    @Test
    public void withoutGooglePlayBuyShowsTheInitFailedAlert() {
        startGame(null);
        purchases = GooglePurchaseUtil.getInstance();
        purchases.buy("gem_100", "cp-1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("Google Play init failed"));
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }
}
