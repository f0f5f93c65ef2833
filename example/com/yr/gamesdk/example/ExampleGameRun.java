package com.yr.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.yr.gamesdk.R;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

import org.junit.Test;

import stubs.PlayBillingStandIn;

/**
 * Runs the example game under Robolectric against the SDK server and Google Play stand-ins: a
 * player registers through the login dialog and buys an item. The game prints what it is told.
 * Run it with: mvn -B test -Dtest=ExampleGameRun
 */
public class ExampleGameRun extends SdkTestBase {

    @Test
    public void play() throws Exception {
        PlayBillingStandIn billing = startGameWithBilling();
        click(R.id.yr_sdk_tv_use_register);
        type(R.id.yr_sdk_login_item_login_ed_use, "player1");
        type(R.id.yr_sdk_login_item_login_ed_pwd, "secret1");
        ((CheckBox) dialog().findViewById(R.id.yr_sdk_cb_user_prot)).setChecked(true);
        click(R.id.yr_sdk_re_system_login);
        waitFor(() -> game.lastLogin != null);
        billing.payNext();
        GooglePurchaseUtil.getInstance().buy("gem_100", "order-1");
        shadowOf(game).callOnActivityResult(1001, billing.resultCode, billing.resultData);
        waitFor(() -> game.lastPay != null);
    }
}
