/*
 * Parses one product's SKU JSON from Google Play into its id, price in micros and currency code,
 * and keeps the raw JSON for toString.
 */
package com.yr.gamesdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from Google Play's SKU JSON.
 */
public class GooglePaySkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String json;

    public GooglePaySkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.sku = o.optString("productId");
        // optLong gives 0 when price_amount_micros is absent or not a number; micros are
        // millionths of the currency unit, so 1990000 means 1.99.
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optString("price_currency_code");
        this.json = jsonSkuDetails;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "GooglePaySkuDetails:" + json;
    }
}
