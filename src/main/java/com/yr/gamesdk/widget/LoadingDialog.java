/*
 * Progress dialog with a single text line that shows the loading message by default; setTitle
 * rewrites that line rather than the window title.
 */
package com.yr.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.yr.gamesdk.R;

/**
 * Shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private final TextView tv;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.YYSDKDialogstyle);
        setContentView(R.layout.yr_sdk_loding_dialog_layout);
        tv = (TextView) findViewById(R.id.tv);
        tv.setText(R.string.yr_sdk_dialog_loading);
    }

    @Override
    public void setTitle(CharSequence title) {
        tv.setText(title);
    }
}
