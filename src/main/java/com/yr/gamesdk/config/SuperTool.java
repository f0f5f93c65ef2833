package com.yr.gamesdk.config;

/**
 * Holds which flow started the Activity whose result comes back next.
 */
public class SuperTool {
    private static SuperTool instance;
    private GameSDKConfig.ActivityResultType payType;

    public static SuperTool getInstance() {
        if (instance == null) {
            synchronized (SuperTool.class) {
                if (instance == null) {
                    instance = new SuperTool();
                }
            }
        }
        return instance;
    }

    public GameSDKConfig.ActivityResultType getPayType() {
        return payType;
    }

    public void setPayType(GameSDKConfig.ActivityResultType payType) {
        this.payType = payType;
    }
}
