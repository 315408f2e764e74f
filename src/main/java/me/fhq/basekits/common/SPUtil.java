/*
 * Returns a context's package name through the shared instance field.
 */
package me.fhq.basekits.common;

import android.content.Context;

public class SPUtil {
    public static final SPUtil instance = new SPUtil();

    public String getPackageName(Context context) {
        return context.getPackageName();
    }
}
