/*
 * Plain data holder for the shared fields of a server answer: a numeric status, a message, a
 * package name and an integer flag. Each has a getter and setter and there is no other logic.
 */
package com.yr.gamesdk.bean;

public class BaseModel {
    private int status;
    private String msg;
    private String packagename;
    private int wflag;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getWflag() {
        return wflag;
    }

    public void setWflag(int wflag) {
        this.wflag = wflag;
    }
}
