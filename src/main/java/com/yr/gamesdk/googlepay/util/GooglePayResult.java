package com.yr.gamesdk.googlepay.util;

/**
 * Outcome of a billing operation: Google Play's response code, or one of GooglePayHelper's own
 * negative codes, with a message.
 */
public class GooglePayResult {
    private final int response;
    private final String message;

    public GooglePayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == GooglePayHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "GooglePayResult: " + message + " " + response + ":" + GooglePayHelper.getResponseDesc(response);
    }
}
