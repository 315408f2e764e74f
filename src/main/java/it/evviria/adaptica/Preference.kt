/*
 * Property delegate that reads and writes one SharedPreferences key. The type of default picks the
 * typed getter, and the type of the assigned value picks the putter. The file is opened lazily on
 * first access, so a delegate can be declared before AdapticaApplication.instance is set, as long
 * as it is not read or written before then.
 */
package it.evviria.adaptica

import android.content.Context
import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in SharedPreferences under key; default is returned while nothing is stored.
 * Holds String, Boolean, Int, Long or Float. Needs AdapticaApplication.instance to be set.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val preferences: SharedPreferences by lazy {
        AdapticaApplication.instance!!.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        // Dispatch is on default, not on T. A null default throws IllegalArgumentException even
        // when T is String?.
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> throw IllegalArgumentException("Unsupported preference type")
        } as T
    }

    /**
     * apply writes to disk asynchronously, and a read made right after it sees the new value from
     * memory. The putter follows the runtime type of value, so storing null throws.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(preferences.edit()) {
        when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type")
        }.apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "PREFERENCE"
    }
}
