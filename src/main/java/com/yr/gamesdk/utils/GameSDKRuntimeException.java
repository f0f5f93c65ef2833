/*
 * Unchecked exception for SDK errors that carries only a message.
 */
package com.yr.gamesdk.utils;

public class GameSDKRuntimeException extends RuntimeException {

    public GameSDKRuntimeException(String message) {
        super(message);
    }
}
