/*
 * Parses strings to Float or Int, returning the caller's default for an empty string or any parse
 * exception. For example, "1.5" passed to convertToInt gives the default.
 */
package it.evviria.adaptica.utils

import android.text.TextUtils

object ConvertUtil {

    fun convertToFloat(string: String, defaultValue: Float): Float {
        if (TextUtils.isEmpty(string)) {
            return defaultValue
        }

        return try {
            string.toFloat()
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun convertToInt(string: String, defaultValue: Int): Int {
        if (TextUtils.isEmpty(string)) {
            return defaultValue
        }

        return try {
            string.toInt()
        } catch (e: Exception) {
            defaultValue
        }
    }
}
