/*
 * Data holder for one account entry of MemberModel's list: name, password, a numeric user type and
 * two flags, with getters and setters and no logic.
 */
package com.yr.gamesdk.bean;

public class Member {
    private String userName;
    private String userPassword;
    private int userType;
    /**
     * The primitive flags default to false and userType defaults to 0 when they are never set.
     */
    private boolean otherUserBinding;
    private boolean lastLogin;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isOtherUserBinding() {
        return otherUserBinding;
    }

    public void setOtherUserBinding(boolean otherUserBinding) {
        this.otherUserBinding = otherUserBinding;
    }

    public boolean isLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(boolean lastLogin) {
        this.lastLogin = lastLogin;
    }
}
