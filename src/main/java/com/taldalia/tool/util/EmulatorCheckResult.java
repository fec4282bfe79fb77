/*
 * Pairs one of the three result codes defined here with a string value, in public mutable fields.
 */
package com.taldalia.tool.util;

public class EmulatorCheckResult {
    public static final int RESULT_MAYBE_EMULATOR = 0;
    public static final int RESULT_EMULATOR = 1;
    public static final int RESULT_UNKNOWN = 2;

    public int result;
    public String value;

    public EmulatorCheckResult(int result, String value) {
        this.result = result;
        this.value = value;
    }
}
