package com.taldalia.tool.listener;

/**
 * Answer of an asynchronous tool call: code is TaldaLiaTools.CODE_RESULT_SUCCESS or
 * CODE_RESULT_FAIL, data the path, JSON or message that goes with it.
 */
public interface ResultListener {
    void onResult(int code, String data);
}
