/*
 * Plain data holder of eight String fields, each with a getter and setter: app id and key, user
 * id, order id, product id, extral, topUpPkg and topUpCls. Nothing is checked or defaulted, so
 * fields that are never set stay null, and each setter stores the given reference as is.
 */
package com.yr.gamesdk.bean;

public class JumpTopUpModel {
    private String appId;
    private String appKey;
    private String userId;
    private String orderID;
    private String productID;
    private String extral;
    private String topUpPkg;
    private String topUpCls;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getExtral() {
        return extral;
    }

    public void setExtral(String extral) {
        this.extral = extral;
    }

    public String getTopUpPkg() {
        return topUpPkg;
    }

    public void setTopUpPkg(String topUpPkg) {
        this.topUpPkg = topUpPkg;
    }

    public String getTopUpCls() {
        return topUpCls;
    }

    public void setTopUpCls(String topUpCls) {
        this.topUpCls = topUpCls;
    }
}
