/*
 * Payment adapter that accepts only the "pay" method and hands PayParams straight to the UCSDK
 * singleton.
 */
package com.taldalia.sdk;

import com.taldalia.sdk.utils.Arrays;

public class UCPay implements IPay {

    private String [] supportedMethods = {"pay"};
    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods,methodName);
    }

    @Override
    public void pay(PayParams data) {
        UCSDK.getInstance().pay(data);
    }
}
