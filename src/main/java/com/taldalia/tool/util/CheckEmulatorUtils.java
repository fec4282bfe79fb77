/*
 * Judges the device in two stages. First, four build values are lower-cased and checked for known
 * emulator name fragments, and any match returns true at once. Otherwise an unreadable build
 * value, a missing camera flash and a missing light sensor each add one suspect point. Three or
 * more points mean an emulator.
 */
package com.taldalia.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * A device is an emulator when one of its build values names a known emulator, or when at least
 * three things a phone has are missing or unreadable (build values, camera flash, light sensor).
 */
public class CheckEmulatorUtils {
    private static final String TAG = "CheckEmulatorUtils";

    public static boolean isEmulator(Context context) {
        EmulatorCheckResult[] results = {
                check(Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttvm"),
                check(Build.FINGERPRINT, "generic", "emulator", "vbox"),
                check(Build.MODEL, "google_sdk", "emulator", "android sdk built for"),
                check(Build.PRODUCT, "sdk_", "vbox86p", "nox", "emulator", "simulator")};
        int suspect = 0;
        for (EmulatorCheckResult result : results) {
            Log.d(TAG, "check " + result.value + ": " + result.result);
            // A name match returns before the flash and light sensor checks are made.
            if (result.result == EmulatorCheckResult.RESULT_EMULATOR) {
                return true;
            }
            if (result.result == EmulatorCheckResult.RESULT_UNKNOWN) {
                suspect++;
            }
        }
        // Up to six points are possible: four build values, the flash and the light sensor.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            suspect++;
        }
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            suspect++;
        }
        // Example: an empty FINGERPRINT, no flash and no light sensor give 1 + 1 + 1 = 3, so true.
        // A readable value that names no emulator adds nothing.
        return suspect >= 3;
    }

    private static EmulatorCheckResult check(String value, String... emulatorNames) {
        // An empty or Build.UNKNOWN value cannot be matched, so it is reported for counting
        // instead.
        if (TextUtils.isEmpty(value) || Build.UNKNOWN.equals(value)) {
            return new EmulatorCheckResult(EmulatorCheckResult.RESULT_UNKNOWN, value);
        }
        // Matching is by lower-case substring, so "Goldfish" matches "goldfish" and a product such
        // as "sdk_x86" matches "sdk_".
        String lower = value.toLowerCase();
        for (String name : emulatorNames) {
            if (lower.contains(name)) {
                return new EmulatorCheckResult(EmulatorCheckResult.RESULT_EMULATOR, value);
            }
        }
        return new EmulatorCheckResult(EmulatorCheckResult.RESULT_MAYBE_EMULATOR, value);
    }
}
