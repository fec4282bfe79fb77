/*
 * Declares the single hook through which native code hands Unity each asynchronous result as a
 * JSON string.
 */
package com.taldalia.sytools;

public interface Callback {
    public void onMsg(String str);
}
