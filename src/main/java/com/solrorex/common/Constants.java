package com.solrorex.common;

/**
 * App-wide constant values.
 */
public class Constants {
    /**
     * Request and result code meaning "the previous screen should reload".
     */
    public static final int CODE_REFRESH = 100;
}
