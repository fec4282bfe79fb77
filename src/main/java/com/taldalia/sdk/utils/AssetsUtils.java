/*
 * Loads the channel's settings from a properties file in the app's assets and wraps them in
 * SDKParams. A single instance is created on first use.
 */
package com.taldalia.sdk.utils;

import android.content.Context;

import com.taldalia.sdk.SDKParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the channel's config, a properties file in assets.
 */
public class AssetsUtils {

    public static final String CONFIG_FILE = "taldalia_developer_config.properties";

    private static AssetsUtils instance;

    private AssetsUtils() {
    }

    public static AssetsUtils getInstance() {
        if (instance == null) {
            instance = new AssetsUtils();
        }
        return instance;
    }

    /**
     * The stream is closed even when loading fails. A missing or unreadable file throws
     * IOException to the caller instead of returning empty params.
     */
    public SDKParams getFromAssets(Context context) throws IOException {
        Properties values = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            values.load(in);
        }
        return new SDKParams(values);
    }
}
