/*
 * Covers SDK initialisation. With the right app key the server's settings are kept. With a wrong
 * key the SDK stays uninitialised and neither the login dialog nor the float view opens. Without
 * an app id, sdkInitialize throws GameSDKRuntimeException.
 */
package com.yr.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.GameSDKRuntimeException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SdkInitTest extends SdkTestBase {

    @Test
    public void initAnswersTrueAndKeepsTheServersSettings() throws Exception {
        startServer(com.yr.gamesdk.example.ExampleGameActivity.APP_KEY, 1);
        startGame(null);
        assertTrue(game.initialized);
        YRGameSDKManager sdk = YRGameSDKManager.getInstance();
        assertEquals("com.yr.recharge", sdk.getPackageName());
        assertEquals(1, sdk.getCurrentGooglePayIsMormal());
        assertEquals(YRGameSDKManager.ORIENTATION_PORTRAIT, YRGameSDKManager.getScreenOrientation());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aWrongAppKeyLeavesTheSdkUninitialised() throws Exception {
        startServer("another-key", 0);
        startGame(null);
        assertEquals("bad sign", ShadowToast.getTextOfLatestToast());
        assertEquals(false, game.initialized);
        // Clearing the shown dialogs means dialog() returns null only if openLoginView showed
        // nothing.
        ShadowDialog.reset();
        YRGameSDKManager.getInstance().openLoginView();
        assertNull(dialog());
        // Even with a user id stored, the float view adds nothing to the content view.
        storage.UserPrefs.setUserId("10001");
        YRGameSDKManager.getInstance().openFloatView("role-1", "server-1");
        assertEquals(0, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test(expected = GameSDKRuntimeException.class)
    public void sdkInitializeWithoutAppIdThrows() {
        ContextUtil.setApplicationContext(RuntimeEnvironment.getApplication());
        // The app id is null here.
        GameSDKConfig.getInstance().init(null, "key", address, "fb");
        YRGameSDKManager.sdkInitialize(RuntimeEnvironment.getApplication());
    }
}
