/*
 * Looks up a device's performance scores in two cached lookup tables and hands them back as JSON
 * through a ResultListener. getDeviceScore runs checkUpdate on the calling thread, which deletes
 * both cached tables once the stored timestamp is over 12 hours old. It then starts a new thread
 * that reads tier and check_simulator from the query, downloads whichever table is missing, and
 * finds the table line for the normalized hardware model or, failing that, the device model. That
 * line goes to NativeApi.weee, and the reply is split into the result fields. The static fields
 * data, tier and checkSimulator carry values between these steps and across calls, and both
 * success and failure reach the listener through TaldaLiaTools.runOnMainThread.
 */
package com.taldalia.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.tool.TaldaLiaTools;
import com.taldalia.tool.listener.ResultListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScoreUtils {
    private static final String TAG = "DeviceScoreUtils";
    private static final String FILE_NAME_SP = "DeviceScoreUtils";
    /**
     * The system property "taldalia.score.url" overrides this base. Table names are appended with
     * no separator, so the value must end with "/".
     */
    private static final String SERVER_URL = System.getProperty("taldalia.score.url", "https://downloads.example/public/");
    private static final String FILE_NAME_SOC_SCORE = "49f5558636f206ba5cc7fd1cf0236485";
    private static final String FILE_NAME_DEVICE_SOC = "b8e6941aece8497da79d01befb33c02a";
    private static final long UPDATE_INTERVAL_MILLIS = 43200000; // 每12小时检查一次更新
    /**
     * Holds the table-line remainder found by getScoreData and read by getResultJson. It is
     * static, so it is shared by all calls and keeps the last lookup.
     */
    private static String data;
    private static boolean checkSimulator;
    /**
     * Like checkSimulator, this keeps its value between calls: a query without the key reuses
     * whatever the previous query set, starting from 3 and false.
     */
    private static int tier = 3;


    /**
     * Compares the current time with "last_update_time", which defaults to 0 and so forces a
     * delete the first time. Only downloadConfig writes that value, after the score table
     * downloads. Deleting here makes the next downloadConfig fetch both tables again; delete
     * simply returns false when a file is absent.
     */
    private static void checkUpdate(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(FILE_NAME_SP, Context.MODE_PRIVATE);
        long lastUpdateTime = sp.getLong("last_update_time", 0);
        if (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MILLIS) {
            // 如果距离上次更新时间大于12小时，则删除缓存文件
            File socScoreFile = new File(activity.getFilesDir(), FILE_NAME_SOC_SCORE);
            boolean socScoreDeleted = socScoreFile.delete();
            if (socScoreDeleted) {
                Log.d(TAG, "DeviceScoreUtils clean cache success: " + FILE_NAME_SOC_SCORE);
            }
            File deviceSocFile = new File(activity.getFilesDir(), FILE_NAME_DEVICE_SOC);
            boolean deviceSocDeleted = deviceSocFile.delete();
            if (deviceSocDeleted) {
                Log.d(TAG, "DeviceScoreUtils clean cache success: " + FILE_NAME_DEVICE_SOC);
            }
        }
    }

    /**
     * Removes every match of the pattern, then trims. Each match is removed with String.replace,
     * so every other occurrence of the same text goes too. A null or empty pattern only trims. For
     * example, "qualcomm technologies, inc sm8150" with "^.*qualcomm technologies, inc" gives "
     * sm8150", then "sm8150".
     */
    private static String cleanString(String sourceString, String pattern) {
        if (pattern == null || pattern.isEmpty()) return sourceString.trim();
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(sourceString);
        while (matcher.find()) {
            sourceString = sourceString.replace(matcher.group(), "");
        }
        return sourceString.trim();
    }


    /**
     * Fetches each table only when its file is absent. A failed copy deletes the partial file and
     * rethrows to the outer catch, which only prints it. A failure on the first table therefore
     * skips the timestamp write and the second table, and both are retried on the next call. The
     * later file reads then fail or find no line, and the caller sees an empty result.
     */
    private static void downloadConfig(Context activity) {
        try {
            File socScoreFile = new File(activity.getFilesDir(), FILE_NAME_SOC_SCORE);
            if (!socScoreFile.exists()) {
                URL url = new URL(SERVER_URL + FILE_NAME_SOC_SCORE);
                try (InputStream inputStream = url.openConnection().getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(socScoreFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // A partial file would count as downloaded.
                    socScoreFile.delete();
                    throw e;
                }
                // 下载成功后保存当前时间到 SharedPreferences
                SharedPreferences sp = activity.getSharedPreferences(FILE_NAME_SP, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("last_update_time", System.currentTimeMillis());
                editor.apply();
                Log.d(TAG, "49f5 downloaded!");
            } else {
                Log.d(TAG, "49f5 exist!");
            }

            File deviceSocFile = new File(activity.getFilesDir(), FILE_NAME_DEVICE_SOC);
            if (!deviceSocFile.exists()) {
                URL url = new URL(SERVER_URL + FILE_NAME_DEVICE_SOC);
                try (InputStream inputStream = url.openConnection().getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(deviceSocFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    deviceSocFile.delete();
                    throw e;
                }
                Log.d(TAG, "b8e6 downloaded!");
            } else {
                Log.d(TAG, "b8e6 exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this method waits for the thread. The listener gets CODE_RESULT_SUCCESS with the
     * JSON, CODE_RESULT_FAIL with "" when getResultJson returns empty, or CODE_RESULT_FAIL with a
     * message when any step throws.
     */
    public static void getDeviceScore(Activity activity, String queryDataJson, ResultListener listener) {
        checkUpdate(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(queryDataJson);
                    if (obj.has("tier")) {
                        String tierString = obj.optString("tier");
                        if (!TextUtils.isEmpty(tierString)) {
                            // A numeric value is read back as text, for example 4 becomes "4" and
                            // then 4. Non-numeric text throws NumberFormatException, which is
                            // reported as "query data json error".
                            tier = Integer.parseInt(tierString);
                        } else {
                            tier = obj.optInt("tier", 3);
                        }
                    }
                    if (obj.has("check_simulator")) {
                        String csString = obj.optString("check_simulator");
                        if (!TextUtils.isEmpty(csString)) {
                            // parseBoolean never throws: only "true", in any case, gives true, so
                            // "yes" sets false.
                            checkSimulator = Boolean.parseBoolean(csString);
                        } else {
                            checkSimulator = obj.optBoolean("check_simulator", false);
                        }
                    }
                    downloadConfig(activity);
                    data = getScoreData(activity, checkSimulator);
                    Log.d(TAG, "data update: " + data);
                    String result = getResultJson(activity, tier);
                    TaldaLiaTools.getInstance().runOnMainThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(result)) {
                                listener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "");
                            } else {
                                listener.onResult(TaldaLiaTools.CODE_RESULT_SUCCESS, result);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad query is a JSON or number error; anything later is an error in the data.
                    String msg = e instanceof JSONException || e instanceof NumberFormatException ? "query data json error" : "score data error";
                    TaldaLiaTools.getInstance().runOnMainThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, msg);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns "" when the reply is empty or JSON building fails. An empty data string is still
     * passed to the native call.
     */
    private static String getResultJson(Context context, int tier) {
        String dataV = NativeApi.weee(context, data);
        Log.d(TAG, "data: " + dataV);
        if (TextUtils.isEmpty(dataV)) {
            return "";
        }
        // Expects at least six "#"-separated fields; fewer throw ArrayIndexOutOfBoundsException,
        // which getDeviceScore reports as "score data error". For "1#2#3#4#5#6" with tier 4: score
        // "1", cpu_score "2", gpu_score "3", tire "5". Any tier other than 4 or 5 gives "4".
        String[] split = dataV.split("#");
        String score = split[0];
        String cpuScore = split[1];
        String gpuScore = split[2];
        String defaultTier = split[3];
        String tier4 = split[4];
        String tier5 = split[5];

        try {
            JSONObject obj = new JSONObject();
            obj.put("score", score);
            obj.put("cpu_score", cpuScore);
            obj.put("gpu_score", gpuScore);
            switch (tier) {
                case 4:
                    obj.put("tire", tier4);
                    break;
                case 5:
                    obj.put("tire", tier5);
                    break;
                default:
                    obj.put("tire", defaultTier);
                    break;
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * With checkSimulator set and an emulator detected, the fixed model "omap4 panda board" is
     * hashed instead of the real hardware model.
     */
    private static String getScoreData(Context activity, boolean checkSimulator) {
        String deviceModel, socModel;
        if (checkSimulator) {
            //检测模拟器
            if (CheckEmulatorUtils.isEmulator(activity)) {
                socModel = "omap4 panda board";
            } else {
                socModel = handleSubString(SyStemDataUtils.getHardwareModel());
            }
        } else {
            //不检测模拟器
            socModel = handleSubString(SyStemDataUtils.getHardwareModel());
        }
        String socModelMd5 = EncryptUtils.md5(socModel).toLowerCase();
        deviceModel = SyStemDataUtils.getSystemModel();
        String deviceModelMd5 = EncryptUtils.md5(deviceModel).toLowerCase();
        Log.d(TAG, "getScoreData, deviceModel:" + deviceModel + ", socModel:" + socModel + ", checkSimulator:" + checkSimulator);
        try {
            File socFile = new File(activity.getFilesDir(), FILE_NAME_SOC_SCORE);
            Scanner scanner = new Scanner(socFile);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Each table line starts with a 32-character key compared against the lowercase
                // hex MD5. The text after it is the result.
                if (line.startsWith(socModelMd5)) {
                    scanner.close();
                    return line.substring(32);
                }
            }
            scanner.close();
            File deviceFile = new File(activity.getFilesDir(), FILE_NAME_DEVICE_SOC);
            Scanner deviceScanner = new Scanner(deviceFile);
            while (deviceScanner.hasNextLine()) {
                String line = deviceScanner.nextLine();
                if (line.startsWith(deviceModelMd5)) {
                    // The device table maps a device-model hash to a soc hash, which replaces the
                    // key for the second pass over the score table. When no device line matches,
                    // the key is unchanged, the second pass repeats the first, and "" is returned.
                    socModelMd5 = line.substring(32);
                    break;
                }
            }
            deviceScanner.close();
            // 通过机型映射出的soc再查一次分数
            Log.d(TAG, "loadSoc-device result: " + socModelMd5);
            Scanner dataScanner = new Scanner(socFile);
            while (dataScanner.hasNextLine()) {
                String line = dataScanner.nextLine();
                if (line.startsWith(socModelMd5)) {
                    dataScanner.close();
                    return line.substring(32);
                }
            }
            dataScanner.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns a raw hardware string into the key format used by the score table. It lowercases,
     * changes "-" to "_", drops "(flattened device tree)", then applies the first matching vendor
     * rule. An unmatched string is returned trimmed.
     */
    private static String handleSubString(String modelString) {
        String model = modelString.toLowerCase().replace('-', '_');
        if (model.contains("(flattened")) {
            model = model.replace("(flattened device tree)", "");
        }
        if (model.contains("qualcomm") || model.contains("snapdragon")) {
            String modelName = "";
            Pattern pattern = Pattern.compile("qualcomm technologies, inc \\d+");
            Matcher matcher = pattern.matcher(model);
            if (matcher.find()) {
                modelName = matcher.group().replaceAll("[^\\d]", "");
            }

            // The snapdragon digits override any digits found just before. For "snapdragon 865"
            // this gives "865", and the model becomes "qcom_865".
            pattern = Pattern.compile("snapdragon.?\\d+");
            matcher = pattern.matcher(model);
            if (matcher.find()) {
                modelName = matcher.group().replaceAll("[^\\d]", "");
            }

            if (!modelName.isEmpty()) {
                model = "qcom_" + modelName;
            }
            if (model.contains("qualcomm technologies, inc")) {
                model = cleanString(model, "^.*qualcomm technologies, inc");
                model = model.replace(".", "");
            } else if (model.contains("qualcomm")) {
                model = cleanString(model, "qualcomm");
            }
            if (model.endsWith(" aie")) {
                model = model.replace(" aie", "");
            }
            if (model.endsWith(" 5g")) {
                model = model.replace(" 5g", "");
            }
            if (model.endsWith("_plus")) {
                model = model.replace("_plus", "p");
            }
            if (model.endsWith("plus")) {
                model = model.replace("plus", "p");
            }

            // The pattern matches only strings with no digits and no whitespace. For example,
            // "qualcomm lahaina" is cleaned to "lahaina" and becomes "qcom_lahaina".
            boolean isMatch = Pattern.matches("^(?=[^\\d\\s]*$)[^\\s]*$", model);
            if (isMatch) {
                model = "qcom_" + model;
            }
        } else if (model.contains("exynos")) {
            String modelName = "";
            Pattern pattern = Pattern.compile("\\d+$");
            Matcher matcher = pattern.matcher(model);
            if (matcher.find()) {
                modelName = matcher.group();
            }
            model = "exynos" + modelName;
        } else if (model.startsWith("mt") || model.contains("based on mt") || model.startsWith("dimensity") || model.startsWith("helio") || model.contains("mediatek")) {
            model = model.replace("(eng)", "");
            model = model.replace("mediatek", "");
            if (model.contains("dimensity"))
                model = model.replace(" ", "_");
            model = model.replace("helio ", "");
            model = model.replace("helio_", "");
            if (model.contains("based on"))
                model = model.split(" ")[model.split(" ").length - 1];
        } else if (model.contains("hisilicon") || model.contains("kirin") || model.contains("hikay")) {
            // "hisilicon kirin 980" becomes "kirin980" once spaces are removed. A model without
            // digits gets the "hi_" prefix.
            model = model.replace("vendor ", "");
            model = model.replace("hisilicon ", "");
            model = model.replace(" ", "");
            if (model.contains("hikay")) {
                model = model.replace("hikay", "kirin");
                if (model.endsWith("q4")) {
                    model = model.replace("q4", "");
                }
            }
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(model);
            boolean containDigits = matcher.find();
            if (!containDigits) {
                model = "hi_" + model;
            }
        } else if (model.contains("unisoc") || model.contains("spreadtrum")) {
            // "unisoc ums512" becomes "ums512".
            model = model.replace("_unisoc", "");
            model = model.replace("unisoc", "");
            if (model.contains("spreadtrum")) {
                model = model.replace("spreadtrum", "");
                model = model.replace("board", "");
            }
            model = model.trim();
        } else if (model.contains("rockchip")) {
            // Keeps the first "rk" plus digits, for example "rk3399". Without one, the string is
            // left unchanged.
            Pattern pattern = Pattern.compile("rk\\d+");
            Matcher matcher = pattern.matcher(model);
            if (matcher.find()) {
                model = matcher.group();
            }
        }
        return model.trim();
    }
}
