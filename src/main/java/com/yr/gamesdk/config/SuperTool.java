/*
 * Process-wide holder of one ActivityResultType, created lazily on the first getInstance under a
 * class lock. Each set overwrites the value and each get reads it back unchanged, so the last flow
 * to set it wins.
 */
package com.yr.gamesdk.config;

/**
 * Holds which flow started the Activity whose result comes back next.
 */
public class SuperTool {
    private static SuperTool instance;
    private GameSDKConfig.ActivityResultType activityResultType;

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

    public GameSDKConfig.ActivityResultType getActivityResultType() {
        return activityResultType;
    }

    public void setActivityResultType(GameSDKConfig.ActivityResultType activityResultType) {
        this.activityResultType = activityResultType;
    }
}
