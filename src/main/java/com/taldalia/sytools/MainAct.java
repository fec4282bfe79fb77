package com.taldalia.sytools;

import android.content.Intent;

import com.taldalia.tool.TaldaLiaTools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Picker and permission results reach TaldaLiaTools only through these overrides, so this activity
 * must be the one the pickers are started from.
 */
public class MainAct extends UnityPlayerActivity {

    //从相册选图、相机拍照的返回结果，转交给 TaldaLiaTools 处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TaldaLiaTools.getInstance().onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }

    //对应用权限申请结果的回调，转交给 TaldaLiaTools 处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this, while onActivityResult passes UnityPlayer.currentActivity.
        TaldaLiaTools.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
