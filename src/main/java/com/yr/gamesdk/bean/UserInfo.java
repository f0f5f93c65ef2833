/*
 * Holds an account name and user SID pair, both null until set, with no other logic.
 */
package com.yr.gamesdk.bean;

public class UserInfo {
    private String accounts;
    private String userSID;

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
}
