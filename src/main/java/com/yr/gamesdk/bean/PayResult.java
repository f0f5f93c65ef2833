/*
 * Data holder for a payment outcome handed to GameSDKPayListener.onPay: the listener's PayStatus,
 * an order id, price, currency and error text. The example game prints it with fastjson, which
 * takes its JSON keys from these getters.
 */
package com.yr.gamesdk.bean;

import com.yr.gamesdk.imp.GameSDKPayListener;

public class PayResult {
    private GameSDKPayListener.PayStatus payStatus;
    private String orderID;
    /**
     * Primitive double, so it reads 0.0 when no price was set.
     */
    private double price;
    private String currency;
    private String errorInfo;

    public GameSDKPayListener.PayStatus getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(GameSDKPayListener.PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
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

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
