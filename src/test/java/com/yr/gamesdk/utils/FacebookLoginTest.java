/*
 * Drives the Facebook login path from the login dialog. tapFacebook clicks the entry and reports
 * whether a sign-in activity was started for result with request code 64206; signIn feeds that
 * activity's result back and waits for the game's lastLogin. The tests cover a first login and a
 * repeat that gives the same account, failed profile steps, cancelled and error results, a saved
 * sid used without sign-in, and the welcome-back auto login.
 */
package com.yr.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.yr.gamesdk.R;
import com.yr.gamesdk.SdkTestBase;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.LoginType;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener.Status;
import com.yr.gamesdk.manager.YRGameSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import storage.MemberStore;
import storage.UserPrefs;

public class FacebookLoginTest extends SdkTestBase {
    /**
     * The request code the sign-in activity is started with; results are delivered back under the
     * same code.
     */
    private static final int SIGN_IN = 64206;

    @Before
    public void start() {
        startGame(null);
    }

    /**
     * Taps the login dialog's Facebook entry; true when that opened Facebook's sign-in.
     */
    private boolean tapFacebook() {
        // Cleared first so the waits that follow see only the outcome of this tap.
        game.lastLogin = null;
        click(R.id.yr_sdk_ll_fb_login);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        // False when no activity was started for result, as happens when a saved sid is used
        // instead.
        return signIn != null && signIn.requestCode == SIGN_IN;
    }

    private void signIn(int resultCode, Intent data) {
        // Delivers the result as if the sign-in activity had returned, then polls until the game
        // hears an outcome.
        shadowOf(game).callOnActivityResult(SIGN_IN, resultCode, data);
        waitFor(() -> game.lastLogin != null);
    }

    private void signInAs(String userId) {
        assertEquals(true, tapFacebook());
        // The result extras carry a token, user id and name built from userId.
        signIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-" + userId)
                .putExtra("user_id", userId).putExtra("user_name", "Fay"));
    }

    @Test
    public void aFirstFacebookLoginEndsWithTheSdkAccount() {
        signInAs("fb-42");
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        assertEquals(LoginType.FACEBOOK, game.lastLogin.getLoginType());
        String account = game.lastLogin.getAccounts();
        // The game's sid must match the one saved in UserPrefs, and the account must be stored as
        // a third-party member.
        assertEquals(UserPrefs.getUserSid(), game.lastLogin.getUserSID());
        assertEquals(MemberStore.TYPE_THIRD_PARTY, MemberStore.getInstance().getMemberByName(account).getUserType());
        // Logging out and signing in again with the same Facebook id must give the same SDK
        // account.
        YRGameSDKManager.getInstance().logout();
        YRGameSDKManager.getInstance().openLoginView();
        signInAs("fb-42");
        assertEquals(account, game.lastLogin.getAccounts());
    }

    @Test
    public void aFailedProfileRequestOrAReplyWithoutItsFieldsFailsTheLogin() throws Exception {
        tapFacebook();
        shadowOf(game).callOnActivityResult(SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("access_token", "token-fb-42")
                .putExtra("user_id", "fb-42").putExtra("user_name", "Fay"));
        // The test expects the profile request to fail once the current token is cleared right
        // after the result, so the login is reported as failed.
        AccessToken.setCurrentAccessToken(null);
        waitFor(() -> game.lastLogin != null);
        assertEquals(Status.LOGIN_TYPE_FAIRLY, game.lastLogin.getLoginStatus());
        // Second case: the server answers with status 0 but without the fields the login needs,
        // and the login fails again.
        serve("{\"status\":\"0\"}");
        YRGameSDKManager.getInstance().openLoginView();
        signInAs("fb-42");
        assertEquals(Status.LOGIN_TYPE_FAIRLY, game.lastLogin.getLoginStatus());
    }

    @Test
    public void aCancelledOrFailedSignInIsTold() {
        tapFacebook();
        // A cancelled result gives LOGIN_TYPE_CANCEL; an OK result carrying an error gives
        // LOGIN_TYPE_FAIRLY with that error text.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals(Status.LOGIN_TYPE_CANCEL, game.lastLogin.getLoginStatus());
        YRGameSDKManager.getInstance().openLoginView();
        tapFacebook();
        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "no permission"));
        assertEquals(Status.LOGIN_TYPE_FAIRLY, game.lastLogin.getLoginStatus());
        assertEquals("no permission", game.lastLogin.getErrorInfo());
    }

    @Test
    public void aSavedSidIsVerifiedWithoutSignInUnlessRefused() throws Exception {
        signInAs("fb-42");
        // With a saved Facebook sid, tapping the entry starts no sign-in and logs in with that
        // sid.
        String sid = UserPrefs.getFbUserSid();
        YRGameSDKManager.getInstance().openLoginView();
        assertEquals(false, tapFacebook());
        waitFor(() -> game.lastLogin != null);
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        assertEquals(sid, game.lastLogin.getUserSID());
        startServer(com.yr.gamesdk.example.ExampleGameActivity.APP_KEY, 0);
        YRGameSDKManager.getInstance().openLoginView();
        tapFacebook();
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertEquals(SIGN_IN, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertNull(game.lastLogin);
    }

    @Test
    public void welcomeBackLogsAFacebookMemberInWithItsSid() {
        signInAs("fb-42");
        game.lastLogin = null;
        // Gives the auto-login view three seconds of main-looper time; it must log in with the
        // saved Facebook sid without starting a sign-in.
        YRGameSDKManager.getInstance().isCanAutoLoginView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> game.lastLogin != null);
        assertEquals(Status.LOGIN_TYPE_SUCCEED, game.lastLogin.getLoginStatus());
        assertEquals(LoginType.FACEBOOK, game.lastLogin.getLoginType());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNotNull(UserPrefs.getFbUserSid());
    }
}
