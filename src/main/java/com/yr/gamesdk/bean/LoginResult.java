/*
 * Data holder for a login outcome handed to GameSDKUserBehaviorListener.onLogin. Status and type
 * use that listener's nested enums, alongside the account, user SID, a bind flag, an
 * implementation status string and error text. The example game serializes it with fastjson, which
 * builds JSON keys from these getters, so renaming an accessor changes the printed keys.
 */
package com.yr.gamesdk.bean;

import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;

public class LoginResult {
    private GameSDKUserBehaviorListener.Status loginStatus;
    private GameSDKUserBehaviorListener.LoginType loginType;
    private String accounts;
    private String userSID;
    /**
     * Primitive, so it reads false when never set, while the other fields read null.
     */
    private boolean bindUser;
    private String impResultStatus;
    private String errorInfo;

    public GameSDKUserBehaviorListener.Status getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(GameSDKUserBehaviorListener.Status loginStatus) {
        this.loginStatus = loginStatus;
    }

    public GameSDKUserBehaviorListener.LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(GameSDKUserBehaviorListener.LoginType loginType) {
        this.loginType = loginType;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getUserSID() {
        return userSID;
    }

    public void setUserSID(String userSID) {
        this.userSID = userSID;
    }

    public boolean isBindUser() {
        return bindUser;
    }

    public void setBindUser(boolean bindUser) {
        this.bindUser = bindUser;
    }

    public String getImpResultStatus() {
        return impResultStatus;
    }

    public void setImpResultStatus(String impResultStatus) {
        this.impResultStatus = impResultStatus;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
