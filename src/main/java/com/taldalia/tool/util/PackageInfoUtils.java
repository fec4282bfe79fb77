/*
 * Lists each installed package as one JSON object with its package name, label and version name.
 */
package com.taldalia.tool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed packages as a JSON array of {"packageName", "appName", "versionName"}.
 */
public class PackageInfoUtils {

    public static JSONArray getPackagesInfo(Context context) {
        JSONArray array = new JSONArray();
        PackageManager pm = context.getPackageManager();
        // Flags 0 ask only for basic package info.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("packageName", info.packageName);
                // Falls back to the package name when there is no application info to load a label
                // from.
                obj.put("appName", info.applicationInfo == null ? info.packageName
                        : info.applicationInfo.loadLabel(pm).toString());
                // With org.json, putting a null versionName removes the key, so that object has no
                // versionName field.
                obj.put("versionName", info.versionName);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
