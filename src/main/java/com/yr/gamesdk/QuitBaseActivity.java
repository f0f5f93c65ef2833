/*
 * Activity base class that turns the back key into an exit confirmation dialog. Subclasses inherit
 * this behaviour by extending it. The static createQuitDialog can also be called for any other
 * Activity. The dialog either ends the whole process or closes itself.
 */
package com.yr.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yr.gamesdk.utils.DialogUtil;

public class QuitBaseActivity extends Activity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key only shows the dialog; the key is consumed, so the default back
            // handling does not finish the activity.
            case KeyEvent.KEYCODE_BACK: {
                createQuitDialog(QuitBaseActivity.this);
                return true;
            }
            default:
                break;
        }

        // Every key other than back falls through to the normal Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    // 退出提示对话框
    public static void createQuitDialog(final Activity activity) {
        // The layout is inflated without a parent, so the dialog helper receives a detached view
        // and supplies its own window.
        View view = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_dialog_setting, null);
        final Dialog dialog = DialogUtil.createWidthAdjustedDialog(activity, view);

        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(R.string.yr_sdk_exitgame);
        ((TextView) view.findViewById(R.id.setting_TvTitle)).setText(R.string.yr_sdk_exitgametip);
        // The view with id setting_BtnCancel is labelled "sure" and gets the exit action, while
        // setting_BtnConfirm is labelled "cancel" and only dismisses the dialog.
        TextView settingBtnTrue = (TextView) view.findViewById(R.id.setting_BtnCancel);
        TextView settingBtnFalse = (TextView) view
                .findViewById(R.id.setting_BtnConfirm);
        settingBtnTrue.setText(R.string.yr_sdk_sure);
        settingBtnFalse.setText(R.string.yr_sdk_cancel);

        settingBtnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity is finished first, then the process is killed and the JVM
                    // exited, so no other activity in the task stays alive.
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        settingBtnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs only while the dialog is showing, so a repeated tap after it has
                // closed does nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }
}
