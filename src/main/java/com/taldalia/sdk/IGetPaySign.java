package com.taldalia.sdk;

public interface IGetPaySign {

    /** The TaldaLia server's raw reply, or "" when it could not be reached. */
    void onGetPaySignResult(String result);
}
