/*
 * Builds centered, untitled dialogs with a transparent background around an SDK view, in three
 * sizing modes, and also offers focus and email-check helpers. Each factory shows the dialog
 * first, then edits its window attributes and sets the content view. It then hides the SDK
 * floating widget through YRGameSDKManager and returns the visible dialog. Sizes come from
 * ContextUtil's screen pixels and the manager's orientation, so ContextUtil's application context
 * must be set before any factory is called.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import storage.UserPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 弹窗
 */
public class DialogUtil {

    /**
     * 通过设置 dialog.getWindow().setAttributes() 的宽和高
     * 来使 dialog 的 view 的宽和高生效
     */
    public static Dialog createWidthAdjustedDialog(final Activity context, final View view) {
        final Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature is requested before show() and before any content is set, which is
        // when the window still accepts it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The window exists once the dialog is showing, so the width and content set below are
        // applied to the visible window.
        dialog.show();
        int screenWidth = 0;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int orientation = YRGameSDKManager.getScreenOrientation();
        screenWidth = ContextUtil.getScreenWidthPixels();
        // Stays 0 when the orientation matches neither constant. For example, a 1080 px wide
        // screen gives 756 in landscape and 540 in portrait.
        int lpWidth = 0;
        if (orientation == YRGameSDKManager.ORIENTATION_LANDSCAPE) {
            lpWidth = (int) (screenWidth * 0.7);
        } else if (orientation == YRGameSDKManager.ORIENTATION_PORTRAIT) {
            lpWidth = (int) (screenWidth * 0.5);
        }
        lp.width = lpWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(view);
        // The floating widget is hidden whenever a dialog opens. This method does not show it
        // again.
        YRGameSDKManager.getInstance().hideFloat();
        return dialog;
    }


    /**
     * Unlike the other two factories, this one cannot be dismissed by an outside touch. Its height
     * comes from the value stored in UserPrefs rather than from the screen.
     */
    public static Dialog createFixedWidthDialog(final Activity context, final View view) {
        final Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int dialogHeight = UserPrefs.getDialogHeight();
        lp.height = dialogHeight;
        SDKLoggerUtil.getLogger().e("dialogHeight:" + dialogHeight);
        window.setAttributes(lp);
        window.setContentView(view);
        YRGameSDKManager.getInstance().hideFloat();
        return dialog;
    }


    /**
     * Sizes both axes from the screen. A 2340x1080 landscape screen gives 2106x756, and a
     * 1080x2340 portrait screen gives 756x1989.
     */
    public static Dialog createSizedDialog(final Activity context, final View view) {
        final Dialog dialog = new Dialog(context, R.style.YYSDKAlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int orientation = YRGameSDKManager.getScreenOrientation();
        screenHeight = ContextUtil.getScreenHeightPixels();
        screenWidth = ContextUtil.getScreenWidthPixels();
        // Both values stay 0 if the orientation is neither landscape nor portrait.
        int lpWidth = 0;
        int lpHeight = 0;
        if (orientation == YRGameSDKManager.ORIENTATION_LANDSCAPE) {
            lpWidth = (int) (screenWidth * 0.9);
            lpHeight = (int) (screenHeight * 0.7);
        } else if (orientation == YRGameSDKManager.ORIENTATION_PORTRAIT) {
            lpWidth = (int) (screenWidth * 0.7);
            lpHeight = (int) (screenHeight * 0.85);
        }
        lp.width = lpWidth;

        lp.height = lpHeight;
        window.setAttributes(lp);
        window.setContentView(view);
        YRGameSDKManager.getInstance().hideFloat();

        return dialog;
    }


    /**
     * 使editText获取焦点
     */
    public static void focusEditText(EditText editText) {
        editText.setFocusable(true);
        // Touch-mode focusability lets requestFocus succeed on a touch device. This method does
        // not open the soft keyboard.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }


    /**
     * 邮箱合法性
     */
    public static boolean isValidEmail(String email) {
        // Null and empty input return false before any pattern work.
        if (email == null || "".equals(email)) {
            return false;
        }

        // Accepts word characters, optionally joined by '-', '+' or '.', then '@', then a domain
        // that must contain at least one dot.
        String reg = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";//匹配邮箱的正则表达式

        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(reg);

        Matcher m = p.matcher(email);

        return m.matches();
    }

}
