/*
 * A channel's payment entry, which takes the game's order as PayParams.
 */
package com.taldalia.sdk;

public interface IPay {

    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
