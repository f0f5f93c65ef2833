/*
 * Adds a floating button to the left edge of the Activity's content view, with a collapsed menu
 * that the button toggles. The menu holds an account-center entry and then one entry per
 * server-supplied item; each entry hides the menu and opens either AccountCenterDialog or its
 * item's URL in a web dialog. The built view is kept in a static field so hideFloat can hide it
 * and destroyFloat can detach it. Each showFloat call adds a new button, and the field then tracks
 * only the newest one.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.FloatBean;

import dialog.AccountCenterDialog;

import java.util.List;

/**
 * 悬浮窗：游戏界面上的悬浮按钮，点击展开菜单（帐户中心及服务器下发的各项），菜单项的网页在弹窗中打开
 */
public class FloatViewUtil {
    /**
     * Holds the last layout added by showFloat; it is null before the first call and after
     * destroyFloat.
     */
    private static View floatView;

    public static void showFloat(final Activity activity, List<FloatBean.DataBean> dataList) {
        final LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.yr_sdk_float_menu_bg);
        // The menu starts collapsed, and the logo's click toggles it between GONE and VISIBLE.
        menu.setVisibility(View.GONE);
        addMenuItem(menu, activity.getString(R.string.yr_sdk_account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                new AccountCenterDialog(activity);
            }
        });
        // Server items follow the account entry in list order; an empty list leaves only the
        // account entry.
        for (final FloatBean.DataBean data : dataList) {
            addMenuItem(menu, data.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.setVisibility(View.GONE);
                    showWeb(activity, data.getUrl());
                }
            });
        }
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.mipmap.yr_sdk_float_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // The LinearLayout is horizontal by default, so the menu opens to the right of the logo.
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(logo);
        layout.addView(menu);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        floatView = layout;
    }

    private static void addMenuItem(LinearLayout menu, String name, View.OnClickListener listener) {
        TextView item = new TextView(menu.getContext());
        item.setText(name);
        item.setTextColor(Color.WHITE);
        item.setPadding(24, 16, 24, 16);
        item.setOnClickListener(listener);
        menu.addView(item);
    }

    /**
     * 在弹窗中打开网页
     */
    public static void showWeb(Activity activity, String url) {
        View view = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_dialog_float_web, null);
        WebView webView = (WebView) view.findViewById(R.id.sdk_float_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        DialogUtil.createSizedDialog(activity, view);
    }

    public static void hideFloat() {
        if (floatView != null) {
            // This only hides the view: it stays attached and referenced, so destroyFloat can
            // still remove it.
            floatView.setVisibility(View.GONE);
        }
    }

    public static void destroyFloat() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            // Cleared so that later hideFloat and destroyFloat calls do nothing.
            floatView = null;
        }
    }
}
