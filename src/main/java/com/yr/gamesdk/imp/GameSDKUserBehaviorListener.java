package com.yr.gamesdk.imp;

import com.yr.gamesdk.bean.LoginResult;

/**
 * Implemented by the game: told the end of each login.
 */
public interface GameSDKUserBehaviorListener {

    void onLogin(LoginResult loginResult);

    enum Status {
        LOGIN_TYPE_SUCCEED, LOGIN_TYPE_CANCEL, LOGIN_TYPE_FAIRLY
    }

    enum LoginType {
        ACCOUNT, GUEST, FACEBOOK
    }
}
