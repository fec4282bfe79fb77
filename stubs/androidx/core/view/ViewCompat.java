// Stand-in for androidx.core's ViewCompat (not served here): the called members, on the platform's own calls.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
