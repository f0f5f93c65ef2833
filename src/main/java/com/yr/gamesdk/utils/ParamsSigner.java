package com.yr.gamesdk.utils;

import app.net.RequestBuilder;

import http.HttpParams;

/**
 * Signs the params through RequestBuilder.addSign and hands them back, for chained use.
 */
public class ParamsSigner {

    public static HttpParams sign(HttpParams params) {
        RequestBuilder.addSign(params);
        return params;
    }
}
