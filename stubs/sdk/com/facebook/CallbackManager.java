package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's CallbackManager (stubs/). It reads the sign-in screen's result:
 * RESULT_OK with "access_token", "user_id" and "user_name" signs that user in; RESULT_OK without a
 * token is an error ("error" tells which); any other result code is a cancel.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            callback.onError(new FacebookException(data == null ? "no sign-in result" : data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), data.getStringExtra("user_name"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
