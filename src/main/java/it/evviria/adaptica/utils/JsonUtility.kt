/*
 * Turns objects to JSON bytes wrapped in a KByteArray with Gson, and back.
 */
package it.evviria.adaptica.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonUtility {

    /**
     * A null obj becomes the text "null".
     */
    fun <T> commandSerialization(obj: T?): KByteArray {
        val json = Gson().toJson(obj)
        return KByteArray(json.toByteArray().toMutableList())
    }

    /**
     * A null class returns null without parsing the json.
     */
    fun <T> commandDeserialization(json: String, clazz: Class<T>?): T? {
        val gson = GsonBuilder().create()

        return if (clazz != null) {
            gson.fromJson(json, clazz)
        } else {
            null
        }
    }

    /**
     * Decodes the payload bytes as UTF-8 text.
     */
    fun jsonDeserialization(payLoad: KByteArray): String {
        val jsonRequest =
                String(payLoad.getBytes(), Charsets.UTF_8)
        return jsonRequest
    }
}
