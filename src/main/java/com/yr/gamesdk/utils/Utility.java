/*
 * String checks for null-or-empty text and for text that Double.parseDouble accepts.
 */
package com.yr.gamesdk.utils;

public class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isDouble(String s) {
        try {
            // A null string throws NullPointerException here, which is not caught.
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
