/*
 * Builds the shown error code from the number and DeviceInfo.getCodeSuffix(), with nothing between
 * them.
 */
package com.cyveria.game;

public class ErrorCodes {
    public static String formatErrorCode(int code) {
        return code + DeviceInfo.getCodeSuffix();
    }
}
