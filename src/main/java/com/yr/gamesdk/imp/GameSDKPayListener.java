package com.yr.gamesdk.imp;

import com.yr.gamesdk.bean.PayResult;

/**
 * Implemented by the game: told the end of each purchase.
 */
public interface GameSDKPayListener {

    void onPay(PayResult payResult);

    enum PayStatus {
        SUCCEED, FAILURE
    }
}
