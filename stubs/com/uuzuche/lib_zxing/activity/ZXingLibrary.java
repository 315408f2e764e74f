// Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing): the callers only ask it to note the screen's
// display metrics before a scan screen opens; the stand-in CaptureActivity draws nothing, so this keeps them only.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    public static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
