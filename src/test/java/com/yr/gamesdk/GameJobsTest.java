/*
 * Checks three game-side jobs of the SDK: the quit dialog the back key opens, a chosen language
 * reaching activities created later, and the key hash and advertising id, which are read from the
 * package signature and from stored preferences.
 */
package com.yr.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.Language;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.LanguageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import storage.UserPrefs;

public class GameJobsTest extends SdkTestBase {

    /**
     * Reads the text of a TextView inside a dialog, so labels can be compared with string
     * resources.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theBackKeyShowsTheQuitDialogAndCancelClosesIt() {
        startGame(null);
        // Sends both the down and the up event, as a real key press does.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog quit = dialog();
        assertEquals(game.getString(R.string.yr_sdk_exitgame), text(quit, R.id.tv_dialog_title));
        assertEquals(game.getString(R.string.yr_sdk_exitgametip), text(quit, R.id.setting_TvTitle));
        // The cancel-id button shows the confirm text and the confirm-id button shows the cancel
        // text, so clicking setting_BtnConfirm below is the cancel action.
        assertEquals(game.getString(R.string.yr_sdk_sure), text(quit, R.id.setting_BtnCancel));
        assertEquals(game.getString(R.string.yr_sdk_cancel), text(quit, R.id.setting_BtnConfirm));
        // The quit dialog's window is half the screen width in pixels.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, quit.getWindow().getAttributes().width);
        quit.findViewById(R.id.setting_BtnConfirm).performClick();
        assertFalse(quit.isShowing());
        // Cancelling closes the dialog and leaves the activity running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void theChosenLanguageAppliesToTheNextActivity() {
        startGame(null);
        // Setting th through LanguageUtil must apply both to an activity built afterwards and to
        // getAppLocale.
        LanguageUtil.getInstance().setLocaleLanguage(Language.th);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("th", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("th", LanguageUtil.getInstance().getAppLocale().getLanguage());
    }

    @Test
    public void theKeyHashIsTheSignaturesSha1AndTheAdvertisingIdFallsBackToTheStoredOne() throws Exception {
        startGame(null);
        byte[] certificate = {1, 2, 3, 4};
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Replaces the app's signing certificate with four known bytes so the expected key hash
        // can be worked out here: the Base64 (DEFAULT flags, which end with a newline) of their
        // SHA-1 digest.
        info.signatures = new Signature[]{new Signature(certificate)};
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate), Base64.DEFAULT),
                YRGameSDKManager.getKeyHash());
        // With no stored id the advertising id is empty; once UserPrefs holds one, that one is
        // returned.
        assertEquals("", GameSDKConfig.getInstance().getAdvertisingId());
        UserPrefs.setAdvertisingId("stored-id");
        assertEquals("stored-id", GameSDKConfig.getInstance().getAdvertisingId());
    }
}
