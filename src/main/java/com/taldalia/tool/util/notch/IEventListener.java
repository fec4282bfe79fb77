/*
 * Callback interface with a single no-argument method for layout-change notifications.
 */
package com.taldalia.tool.util.notch;

public interface IEventListener {
    void OnLayoutChange();
}
