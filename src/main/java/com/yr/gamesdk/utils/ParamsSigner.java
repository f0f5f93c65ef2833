package com.yr.gamesdk.utils;

import app.net.ApiUrls;
import app.net.SignUtil;

import http.HttpParams;

/**
 * Puts the request signature into the params, under ApiUrls.SIGN_PARAM.
 */
public class ParamsSigner {

    public static HttpParams sign(HttpParams params) {
        params.put(ApiUrls.SIGN_PARAM, SignUtil.sign(params));
        return params;
    }
}
