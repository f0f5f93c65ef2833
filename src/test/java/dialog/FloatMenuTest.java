/*
 * Covers the floating menu and the account center. The float only appears after a login, and its
 * menu pages load server URLs that carry the user, role and server. A guest can bind a new account
 * name, and switching account logs out back to the login dialog. loginAsGuest and submit drive the
 * login dialog, and openMenu opens the float and taps its button.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.Status;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import storage.UserPrefs;

public class FloatMenuTest extends SdkTestBase {
    private YRGameSDKManager sdk;
    private ViewGroup content;

    @Before
    public void start() {
        startGame(null);
        sdk = YRGameSDKManager.getInstance();
        content = game.findViewById(android.R.id.content);
    }

    private void loginAsGuest() {
        // Guest login is tried with a stored advertising id.
        UserPrefs.setAdvertisingId("device-1");
        game.lastLogin = null;
        click(R.id.yr_sdk_tv_tourist_login);
        waitFor(() -> game.lastLogin != null);
    }

    /**
     * Opens the float and taps its button; returns the menu.
     */
    private ViewGroup openMenu() {
        sdk.openFloatView("role-1", "server-1");
        waitFor(() -> content.getChildCount() == 1);
        // The float is the content view's only child: its first child is the button and its second
        // the menu.
        ViewGroup floatView = (ViewGroup) content.getChildAt(0);
        floatView.getChildAt(0).performClick();
        return (ViewGroup) floatView.getChildAt(1);
    }

    private void submit(String name, String pwd) {
        type(R.id.yr_sdk_login_item_login_ed_use, name);
        type(R.id.yr_sdk_login_item_login_ed_pwd, pwd);
        click(R.id.yr_sdk_re_system_login);
    }

    @Test
    public void theFloatMenuShowsTheServersPagesOnlyAfterALogin() {
        sdk.openFloatView("role-1", "server-1");
        // Before any login, opening the float adds nothing.
        assertEquals(0, content.getChildCount());
        loginAsGuest();
        ViewGroup menu = openMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(game.getString(R.string.yr_sdk_account), ((TextView) menu.getChildAt(0)).getText().toString());
        // The second and third labels are not string resources; the test expects them from the
        // server's settings.
        assertEquals("Top up", ((TextView) menu.getChildAt(1)).getText().toString());
        assertEquals("Contract", ((TextView) menu.getChildAt(2)).getText().toString());
        menu.getChildAt(1).performClick();
        // The Top up page loads address/webpay with the user id, role and server as query
        // parameters, and the float is hidden while the page shows.
        String url = shadowOf((WebView) dialog().findViewById(R.id.sdk_float_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(address + "/webpay?uid=" + UserPrefs.getUserId() + "&roleId=role-1&serverId=server-1"));
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        // destroyFloat removes the float; after logout, opening it again adds nothing.
        sdk.destroyFloat();
        assertEquals(0, content.getChildCount());
        sdk.logout();
        sdk.openFloatView("role-1", "server-1");
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void aGuestBindsAnAccountInTheAccountCenter() {
        // Registers alice first, so that binding the guest to that name later is refused with
        // account exists.
        click(R.id.yr_sdk_tv_use_register);
        ((android.widget.CheckBox) dialog().findViewById(R.id.yr_sdk_cb_user_prot)).setChecked(true);
        submit("alice", "secret1");
        waitFor(() -> game.lastLogin != null);
        sdk.logout();
        sdk.openLoginView();
        loginAsGuest();
        openMenu().getChildAt(0).performClick();
        click(R.id.yr_sdk_re_tourist_account_binding);
        // Binding to an existing name is refused; a new name succeeds, becomes the stored user
        // name, and can then log in with its password.
        submit("alice", "secret2");
        waitFor(() -> "account exists".equals(ShadowToast.getTextOfLatestToast()));
        submit("gina", "secret3");
        waitFor(() -> game.getString(R.string.yr_sdk_accountbindsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gina", UserPrefs.getUserName());
        sdk.logout();
        sdk.openLoginView();
        game.lastLogin = null;
        submit("gina", "secret3");
        waitFor(() -> game.lastLogin != null);
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
    }

    @Test
    public void switchAccountLogsOutAndOpensLogin() {
        loginAsGuest();
        openMenu().getChildAt(0).performClick();
        // The account center's title shows the current user name.
        assertEquals(UserPrefs.getUserName(), ((TextView) dialog().findViewById(R.id.yr_sdk_tv_title)).getText().toString());
        click(R.id.yr_sdk_re_switch_account);
        // Switch account clears the stored user name, turns off auto login and returns to the
        // login dialog.
        assertEquals("", UserPrefs.getUserName());
        assertFalse(sdk.isCanAutoLoginView());
        assertTrue(dialog().findViewById(R.id.yr_sdk_tv_tourist_login).isShown());
    }
}
