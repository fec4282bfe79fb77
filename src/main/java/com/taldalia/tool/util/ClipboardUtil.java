/*
 * Writes and reads plain text on the system clipboard.
 */
package com.taldalia.tool.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain text to and from the system clipboard.
 */
public class ClipboardUtil {

    public static boolean write(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when the clipboard service is unavailable, so the caller can tell nothing
        // was written.
        if (cm == null) {
            return false;
        }
        // Replaces whatever clip was there; "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * Returns "" when the clipboard holds nothing.
     */
    public static String read(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // All three checks come before getItemAt(0), so a missing or empty clip gives "" instead
        // of an exception.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. coerceToText also turns a URI or intent item into text.
        return cm.getPrimaryClip().getItemAt(0).coerceToText(context).toString();
    }
}
