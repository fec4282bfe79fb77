package com.taldalia.tool.util.notch;

import android.app.Activity;

import com.taldalia.tool.TaldaLiaTools;

/**
 * The adapters measure the activity that TaldaLiaTools was last handed.
 */
public class AdapterManager {

    public static Activity getActivity() {
        return TaldaLiaTools.getInstance().getContext();
    }
}
