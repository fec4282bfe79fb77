/*
 * Singleton façade over device utilities: notch and screen metrics, orientation, clipboard,
 * gallery and camera flows, root and emulator checks, package listing and device scoring. The
 * notch and screen queries lazily create one static DeviceAdapter and share it across calls, and
 * each records its activity argument in the static mContext. Gallery, camera and save work goes to
 * the GalleryUtils singleton, which is fed by the onActivityResult and onRequestPermissionsResult
 * forwarders here. Outcomes reach a ResultListener as CODE_RESULT_SUCCESS or CODE_RESULT_FAIL with
 * a string payload.
 */
package com.taldalia.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.tool.bean.RectangleInfo;
import com.taldalia.tool.listener.ResultListener;
import com.taldalia.tool.util.CheckEmulatorUtils;
import com.taldalia.tool.util.CheckSystemRoot;
import com.taldalia.tool.util.ClipboardUtil;
import com.taldalia.tool.util.DeviceModelUtil;
import com.taldalia.tool.util.DeviceScoreUtils;
import com.taldalia.tool.util.GalleryUtils;
import com.taldalia.tool.util.PackageInfoUtils;
import com.taldalia.tool.util.notch.AdapterManager;
import com.taldalia.tool.util.notch.DeviceAdapter;
import com.taldalia.tool.util.notch.DeviceUtility;

import java.util.List;

public class TaldaLiaTools {

    /**
     * Result codes passed to ResultListener callbacks; the compressing wrappers below forward only
     * these two and ignore any other code.
     */
    public static final int CODE_RESULT_SUCCESS = 0; // 成功
    public static final int CODE_RESULT_FAIL = 1; // 失败


    public static final int CODE_FUNCTION_GET_PICTURE = 1001; // 从相册选择照片
    public static final int CODE_FUNCTION_TAKE_PHOTO = 1002; // 拍照
    public static final int CODE_FUNCTION_SAVE_PHOTO = 1003; // 保存照片

    //region ============单例相关============

    private static TaldaLiaTools instance;

    /**
     * Creates the shared instance on the first call under a class lock and returns that same
     * object on every later call.
     */
    public static TaldaLiaTools getInstance() {
        if (instance == null) {
            synchronized (TaldaLiaTools.class) {
                if (instance == null) {
                    instance = new TaldaLiaTools();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so separate instances can be built, but they still share the
     * static mContext and deviceAdapter.
     */
    public TaldaLiaTools() {
    }
    // endregion

    // 版本号
    private final String SDKToolVersion = "1.0.7";

    public static final String TAG = "TaldaLiaTools";

    /**
     * Static, so the last activity passed to any query or to initData is kept for all instances;
     * in this class it is read only through getContext.
     */
    private static Activity mContext;

    public void initData(Activity activity) {
        mContext = activity;
    }

    /**
     * Returns the last activity recorded by initData or a query, and null until one of them has
     * run.
     */
    public Activity getContext() {return mContext;}

    // region=========安卓Q相关===========
    public boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    //endregion

    private static DeviceAdapter deviceAdapter;
    /**
     * 判断当前界面是否有刘海屏
     *
     * @param activity
     * @return
     */
    public boolean isNotchScreen(Activity activity) {
        mContext = activity;
        // The adapter is created once and cached. If Create returns null, creation is retried on
        // the next call, and this query reports no notch.
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return false;
        }
        // 判断刘海高度是否大于0，如果大于0，那么证明有刘海。
        return deviceAdapter.getNotchHeigth() > 0;
    }

    /**
     * 获取刘海屏高度
     * int
     * @param activity
     * @return 当前界面的刘海屏高度
     */
    public int getNotchHeight(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        return deviceAdapter == null ? 0 : deviceAdapter.getNotchHeigth();
    }

    /**
     * 获取刘海屏高度比例
     * float
     * @param activity
     * @return 当前界面的刘海屏高度比例
     */
    public float getNotchHeightRatio(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return 0;
        }
        // 获取刘海屏高度
        int notchHeigth = deviceAdapter.getNotchHeigth();
        // A height of zero or less short-circuits to 0 without asking the adapter for its ratio.
        if (notchHeigth <= 0) {
            return 0;
        }
        return deviceAdapter.getNotchHeightRatio();
    }

    /**
     * 获取第一个刘海区域
     * @param activity
     * @return
     */
    public RectangleInfo getNotchCutoutRects(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return null;
        }

        // 判断刘海高度是否大于0，如果大于0，那么证明有刘海
        if (deviceAdapter.getNotchHeigth() <= 0) {
            return null;
        }

        // 取第一个刘海区域
        List<Rect> notchRects = deviceAdapter.getNotchRects();
        // An empty list falls through to null, the same answer as having no notch.
        if (notchRects.size() >0){
            RectangleInfo rect = RectangleInfo.fromRect(notchRects.get(0));
            // The screen width in pixels comes from the activity held by AdapterManager, not from
            // the activity argument.
            int width = AdapterManager.getActivity().getResources().getDisplayMetrics().widthPixels;
            // 刘海一侧贴着屏幕中线时，宽度按中线对称补齐；竖屏的华为 Mate 50E 宽度同样加倍
            if (rect.getX() * 1.0f / width == 0.5f) {
                float x = rect.getX() - rect.getWidth();
                rect.setWidth(rect.getWidth() * 2);
                rect.setX(x);
            } else if ((rect.getX() + rect.getWidth()) * 1.0f / width == 0.5f) {
                rect.setWidth(rect.getWidth() * 2);
            } else if (DeviceModelUtil.isHuaweiMate50E() && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.setWidth(rect.getWidth() * 2);
            }

            return rect;
        }

        return null;
    }

    /**
     * Returns the adapter's ratio rectangle unchanged, with none of the centring adjustments made
     * in getNotchCutoutRects; it is null when there is no adapter or no notch.
     */
    public RectangleInfo getNotchCutoutAreaRatio(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return null;
        }

        // 判断刘海高度是否大于0，如果大于0，那么证明有刘海。
        if (deviceAdapter.getNotchHeigth() <= 0) {
            return null;
        }

        return deviceAdapter.getNotchAreaRatio();
    }

    /**
     * 复制文本 到剪贴板
     * @param text
     * @return
     */
    public boolean writeClipBoard(Context context, String text) {
        return ClipboardUtil.write(context, text);
    }

    /**
     * 获取剪贴板的文本
     * @param context
     * @return
     */
    public String readClipBoard(Context context) {
        return ClipboardUtil.read(context);
    }

    /**
     * 获取当前活动的屏幕方向
     * @param activity
     * @return
     */
    public int getScreenDirection(Activity activity) {
        mContext = activity;
        // mContext is updated, but the direction comes from DeviceUtility, which is not given the
        // activity.
        return DeviceUtility.getDirectionCode();
    }

    /**
     * 获取安卓设备系统分辨率
     * @param activity
     * @return
     */
    public String getCurrentResolution(Activity activity) {
        // Returns "WxH", or "0x0" when there is no adapter or the adapter has no resolution point;
        // Bridge.screenResolution turns "0x0" into width and height "0".
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return "0x0";
        }
        Point point = deviceAdapter.getCurrentResolution();
        if (point == null) {
            return "0x0";
        }
        return point.x + "x" + point.y;
    }

    /**
     * 获取当前的虚拟按键区域的高度
     * @param activity
     * @return
     */
    public int getBottomHomeBarHeight(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return 0;
        }

        // Unlike the notch queries, there is no notch-height check here; the adapter's value is
        // returned as is.
        return deviceAdapter.getBottomHomeBarHeight();
    }

    /**
     * 获取当前的虚拟按键区域的高度比例
     * @param activity
     * @return
     */
    public float getBottomHomeBarHeightRatio(Activity activity) {
        mContext = activity;
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        if (deviceAdapter == null) {
            return 0;
        }

        // Returns the adapter's ratio unchanged, or 0 when no adapter could be created.
        return deviceAdapter.getBottomHomeBarHeightRatio();
    }

    /**
     * 主线程执行
     * @param runnable
     */
    public void runOnMainThread(Activity activity, Runnable runnable){
        // Posts to the main looper's queue even when called on the main thread, so the runnable
        // runs after the current message rather than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // 空实现
    private void bindThreadOnCore(Activity activity, final int coreIndex, final long delayTime) {
    }

    // 空实现，始终返回空字符串
    private String getCpuCoreInfo(Activity activity) {
        return "";
    }


    /**
     * 从相册中选择一张图片 并压缩到指定路径
     * @param savePath 存储压缩的
     * @param listener 选择图片的回调
     */
    public void pickFromGallery(final Activity activity, final String savePath, final int width, final ResultListener listener) {
        // GalleryUtils checks permission and opens the gallery. On success, the picked image given
        // in data is scaled to width and written to savePath, and the listener then receives
        // savePath instead of data.
        GalleryUtils.getInstance().checkPermissionAndOpenGallery(activity, new ResultListener() {
            @Override
            public void onResult(int code, String data) {
                if (code == TaldaLiaTools.CODE_RESULT_SUCCESS){
                    try {
                        Log.d(TAG, "pickFromGallery and cap:" + data);
                        GalleryUtils.getInstance().scaleImage(activity, data, savePath, width);
                        listener.onResult(code, savePath);
                    } catch (Exception e) {
                        // Any exception during scaling is reported as CODE_RESULT_FAIL with a
                        // "save error: " message.
                        listener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "save error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (code == TaldaLiaTools.CODE_RESULT_FAIL){
                    listener.onResult(code, data);
                }
            }
        });
    }

    /**
     * 从相册中选择一张图片
     * @param listener 选择图片的回调
     */
    public void pickFromGallery(Activity activity, ResultListener listener) {
        GalleryUtils.getInstance().checkPermissionAndOpenGallery(activity,listener);
    }

    /**
     * 打开相机拍照
     * @param listener 拍照的回调
     */
    public void takePhoto(Activity activity, ResultListener listener) {
        GalleryUtils.getInstance().checkPermissionAndTakePhoto(activity,listener);
    }

    /**
     * 打开相机拍照并进行图片压缩
     * @param savePath 存储压缩的
     * @param listener 拍照的回调
     */
    public void takePhoto(Activity activity, final String savePath, final int width, final ResultListener listener) {
        // Wraps the listener in the same way as the compressing gallery pick: success scales the
        // image and reports savePath, and failure passes data through unchanged.
        GalleryUtils.getInstance().checkPermissionAndTakePhoto(activity, new ResultListener() {
            @Override
            public void onResult(int code, String data) {
                if (code == TaldaLiaTools.CODE_RESULT_SUCCESS){
                    try {
                        Log.d(TAG, "takePhoto and cap: " + data);
                        // On Android Q and later, scaleImageWithUri receives only savePath and
                        // width, not data; earlier versions scale from data, as the gallery flow
                        // does.
                        if(isAndroidQ){
                            GalleryUtils.getInstance().scaleImageWithUri(activity, savePath,width);
                        } else {
                            GalleryUtils.getInstance().scaleImage(activity, data, savePath, width);
                        }
                        listener.onResult(code, savePath);
                    } catch (Exception e) {
                        listener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "save error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (code == TaldaLiaTools.CODE_RESULT_FAIL){
                    listener.onResult(code, data);
                }
            }
        });
    }


    /**
     * 将本地图片插入到相册，即保存到相册
     * @param filePath 要保存到图片路径
     * @param listener 保存的回调
     */
    public void savePhoto(Activity activity, String filePath, ResultListener listener) {
        GalleryUtils.getInstance().checkPermissionAndSaveToGallery(activity, filePath, listener);
    }

    /**
     * Activity 结果回调，转交给 GalleryUtils
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GalleryUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 权限申请结果回调，转交给 GalleryUtils
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //申请权限回调
        GalleryUtils.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * @return 当前是否是模拟器
     */
    public boolean isEmulator(Activity activity) {
        return CheckEmulatorUtils.isEmulator(activity);
    }

    /**
     * 检查安卓设备是否已经root
     * @param context
     * @return
     */
    public boolean checkRoot(Context context) {
        return CheckSystemRoot.checkRoot(context);
    }

    public String getInstalledPackages(Context context) {
        // Converts whatever PackageInfoUtils returns with toString, and Bridge sends that string
        // to Unity unchanged.
        return PackageInfoUtils.getPackagesInfo(context).toString();
    }

    /**
     * 获取设备评级信息，结果通过 listener 回调；未传入参数时使用默认的 tier 3
     */
    public void getDeviceScore(Activity activity, String messageJson, final ResultListener listener) {

        // A null or empty messageJson is replaced by a JSON string with tier "3"; any other text
        // is passed on without being parsed.
        String deviceMessageJson = (TextUtils.isEmpty(messageJson) ? "{\"tier\": \"3\"}" : messageJson);

        DeviceScoreUtils.getDeviceScore(activity, deviceMessageJson, listener);

    }

}
