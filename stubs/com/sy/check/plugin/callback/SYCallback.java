// Stand-in for the risk-control plugin's SYCallback: the callback its init answers through.
package com.sy.check.plugin.callback;

public interface SYCallback {
    void result(boolean enable);
}
