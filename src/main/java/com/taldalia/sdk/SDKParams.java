package com.taldalia.sdk;

import java.util.Properties;

/**
 * The channel's values from the config file in assets.
 */
public class SDKParams {

    private final Properties values;

    public SDKParams(Properties values) {
        this.values = values;
    }

    /** Null when the key is absent. */
    public String getString(String key) {
        return values.getProperty(key);
    }
}
