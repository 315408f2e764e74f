package it.evviria.adaptica.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonUtility {

    fun <T> commandSerialization(obj: T?): KByteArray {
        val json = Gson().toJson(obj)
        return KByteArray(json.toByteArray().toMutableList())
    }

    fun <T> commandDeserialization(json: String, clazz: Class<T>?): T? {
        val gson = GsonBuilder().create()

        return if (clazz != null) {
            gson.fromJson(json, clazz)
        } else {
            null
        }
    }

    fun jsonDeserialization(payLoad: KByteArray): String {
        val jsonPayloadHexString =
                payLoad.getBytes().toHexString()
        val jsonRequest =
                hexToUtf8(jsonPayloadHexString)
        return jsonRequest
    }

    private fun hexToUtf8(hex: String): String =
            String(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Charsets.UTF_8)
}
