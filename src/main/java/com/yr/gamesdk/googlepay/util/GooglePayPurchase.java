/*
 * Parses a purchase JSON string once, at construction, into final fields, and keeps the raw JSON
 * and signature alongside. Invalid JSON throws JSONException, while missing keys become empty
 * strings because optString is used.
 */
package com.yr.gamesdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from Google Play's purchase JSON and its signature.
 */
public class GooglePayPurchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public GooglePayPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // optString gives an empty string, not null, for an absent key, so getToken can return an
        // empty token that consumeAsync would still send.
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
        // The exact string is kept because it is what verifyPurchase checked against the
        // signature; getPurchaseInfo returns this same value.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseInfo() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "GooglePayPurchase(type:" + itemType + "):" + originalJson;
    }
}
