/*
 * Data holder for an order record: a Google Play order id, an order data JSON string, a price as a
 * double, a currency and a creation time as a long.
 */
package com.yr.gamesdk.bean;

public class OrderJson {
    private String googlePayOrderID;
    private String orderDataJson;
    /**
     * Binary floating point, so amounts such as 0.1 are not exact; price reads 0.0 and createTime
     * reads 0 when unset.
     */
    private double price;
    private String currency;
    private long createTime;

    public String getGooglePayOrderID() {
        return googlePayOrderID;
    }

    public void setGooglePayOrderID(String googlePayOrderID) {
        this.googlePayOrderID = googlePayOrderID;
    }

    public String getOrderDataJson() {
        return orderDataJson;
    }

    public void setOrderDataJson(String orderDataJson) {
        this.orderDataJson = orderDataJson;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
