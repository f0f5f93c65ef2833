/*
 * Drives the SDK's login dialog through its views in Robolectric and checks what the game is told,
 * what is stored and which view shows, for account, guest, welcome-back, change-password and
 * release flows. The helpers type into the account and password fields and press the submit
 * button, and submit() clears game.lastLogin before pressing, so waiting for a non-null value
 * waits for the answer to that press. Results are read from game.lastLogin, the manager's user
 * info, UserPrefs, MemberStore and ShadowToast.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.LoginType;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.Status;
import com.yr.gamesdk.manager.YRGameSDKManager;

import app.net.RequestBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import storage.MemberStore;
import storage.UserPrefs;

public class LoginDialogTest extends SdkTestBase {
    private YRGameSDKManager sdk;

    @Before
    public void start() {
        startGame(null);
        sdk = YRGameSDKManager.getInstance();
    }

    /**
     * Opens the register form, which uses the same field and submit ids as the login form, fills
     * it and ticks the user agreement; without that tick the second test shows only a toast comes
     * back.
     */
    private void register(String name, String pwd) {
        click(R.id.yr_sdk_tv_use_register);
        type(R.id.yr_sdk_login_item_login_ed_use, name);
        type(R.id.yr_sdk_login_item_login_ed_pwd, pwd);
        ((CheckBox) dialog().findViewById(R.id.yr_sdk_cb_user_prot)).setChecked(true);
        submit();
    }

    private void login(String name, String pwd) {
        type(R.id.yr_sdk_login_item_login_ed_use, name);
        type(R.id.yr_sdk_login_item_login_ed_pwd, pwd);
        submit();
    }

    private void submit() {
        // Cleared first so the wait below ends on the answer to this press, not on a result left
        // from an earlier step.
        game.lastLogin = null;
        click(R.id.yr_sdk_re_system_login);
        waitFor(() -> game.lastLogin != null);
    }

    /**
     * A wrong password is refused with the same text as SdkServerStandIn's /a/login refusal,
     * leaves the stored sid empty and keeps the dialog open; the right one logs in with the game's
     * sid matching the manager's and closes the dialog.
     */
    @Test
    public void aRegisteredAccountLogsInAgainFromTheLoginDialog() {
        register("alice", "secret1");
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        sdk.logout();
        sdk.openLoginView();
        login("alice", "wrong");
        assertEquals(Status.LOGIN_TYPE_FAIRLY, game.lastLogin.getLoginStatus());
        assertEquals("wrong account or password", game.lastLogin.getErrorInfo());
        assertEquals("", UserPrefs.getUserSid());
        assertTrue(dialog().isShowing());
        login("alice", "secret1");
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        assertEquals(LoginType.ACCOUNT, game.lastLogin.getLoginType());
        assertEquals("alice", sdk.getUserInfo().getAccounts());
        assertEquals(game.lastLogin.getUserSID(), sdk.getUserInfo().getUserSID());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anEmptyFieldOrAnUntickedAgreementSendsNothing() {
        // Held before any click: the unchanged RequestBuilder.dialog asserted below is what this
        // test takes as the sign that no request was started.
        Dialog loading = RequestBuilder.dialog;
        type(R.id.yr_sdk_login_item_login_ed_use, "alice");
        // Only the account is filled, so the refusal is the blank-password toast.
        click(R.id.yr_sdk_re_system_login);
        assertEquals(game.getString(R.string.yr_sdk_login_input_pwd_blank), ShadowToast.getTextOfLatestToast());
        click(R.id.yr_sdk_tv_use_register);
        type(R.id.yr_sdk_login_item_login_ed_use, "alice");
        type(R.id.yr_sdk_login_item_login_ed_pwd, "secret1");
        // Both fields are filled on the register form but the agreement is left unticked, so the
        // toast is yr_sdk_readlicesse.
        click(R.id.yr_sdk_re_system_login);
        assertEquals(game.getString(R.string.yr_sdk_readlicesse), ShadowToast.getTextOfLatestToast());
        assertSame(loading, RequestBuilder.dialog);
        Dialog register = dialog();
        click(R.id.yr_sdk_iv_title_left);
        assertFalse(register.isShowing());
        assertTrue(dialog().findViewById(R.id.yr_sdk_tv_tourist_login).isShown());
    }

    @Test
    public void theSavedAccountListFillsTheFieldsAndDeletes() {
        register("alice", "secret1");
        sdk.logout();
        sdk.openLoginView();
        // Bob registers without a logout in between, so both accounts are saved and bob, the last
        // one, is prefilled.
        register("bob", "secret2");
        sdk.openLoginView();
        assertEquals("bob", ((TextView) dialog().findViewById(R.id.yr_sdk_login_item_login_ed_use)).getText().toString());
        click(R.id.yr_sdk_login_item_iv_more_use);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Robolectric lays out no list rows by itself; populateItems creates them so getChildAt(0)
        // returns a view to click.
        shadowOf(list).populateItems();
        // The first row holds alice; picking it fills both the account and the saved password.
        list.getChildAt(0).performClick();
        assertEquals("alice", ((TextView) dialog().findViewById(R.id.yr_sdk_login_item_login_ed_use)).getText().toString());
        assertEquals("secret1", ((TextView) dialog().findViewById(R.id.yr_sdk_login_item_login_ed_pwd)).getText().toString());
        // Deleting that row removes alice from MemberStore and from the adapter, leaving only bob.
        list.getChildAt(0).findViewById(R.id.iv_option_item_del).performClick();
        assertNull(MemberStore.getInstance().getMemberByName("alice"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aGuestGetsTheSameAccountFromTheSameDevice() {
        // Set before both guest logins below, which must then return the same account name.
        UserPrefs.setAdvertisingId("device-1");
        game.lastLogin = null;
        click(R.id.yr_sdk_tv_tourist_login);
        waitFor(() -> game.lastLogin != null);
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        assertEquals(LoginType.GUEST, game.lastLogin.getLoginType());
        String guest = game.lastLogin.getAccounts();
        assertEquals(MemberStore.TYPE_GUEST, MemberStore.getInstance().getMemberByName(guest).getUserType());
        // Reopened without logging out; the second guest login must give back the first account.
        sdk.openLoginView();
        game.lastLogin = null;
        click(R.id.yr_sdk_tv_tourist_login);
        waitFor(() -> game.lastLogin != null);
        assertEquals(guest, game.lastLogin.getAccounts());
    }

    @Test
    public void welcomeBackLogsTheLastMemberInUnlessSwitched() {
        register("alice", "secret1");
        assertTrue(sdk.isCanAutoLoginView());
        game.lastLogin = null;
        // Advancing the main looper by three seconds lets the welcome-back view's delayed login
        // run, logging in alice, the last member.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> game.lastLogin != null);
        assertEquals("alice", game.lastLogin.getAccounts());
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        sdk.isCanAutoLoginView();
        click(R.id.yr_sdk_re_switch_account);
        game.lastLogin = null;
        // After switching account the same three seconds pass with no login, and the login form
        // with the guest button shows instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(game.lastLogin);
        assertTrue(dialog().findViewById(R.id.yr_sdk_tv_tourist_login).isShown());
        sdk.logout();
        assertFalse(sdk.isCanAutoLoginView());
    }

    @Test
    public void changePasswordTakesOnlyTheRightOldPassword() {
        register("alice", "secret1");
        // The change-password form reuses the login field ids: the account field takes the old
        // password and the password field the new one.
        sdk.openChangePwdView();
        type(R.id.yr_sdk_login_item_login_ed_use, "wrong");
        type(R.id.yr_sdk_login_item_login_ed_pwd, "secret2");
        click(R.id.yr_sdk_re_system_login);
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // Only the old-password field is retyped; the new-password field still holds secret2.
        type(R.id.yr_sdk_login_item_login_ed_use, "secret1");
        click(R.id.yr_sdk_re_system_login);
        waitFor(() -> game.getString(R.string.yr_sdk_passwordchangesuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", MemberStore.getInstance().getMemberByName("alice").getUserPassword());
        sdk.openLoginView();
        login("alice", "secret1");
        assertEquals(Status.LOGIN_TYPE_FAIRLY, game.lastLogin.getLoginStatus());
        login("alice", "secret2");
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
    }

    @Test
    public void releaseDismissesTheOpenDialog() {
        // Held before release so the same dialog instance can be checked after it is dismissed.
        Dialog login = dialog();
        sdk.release();
        assertFalse(login.isShowing());
    }
}
