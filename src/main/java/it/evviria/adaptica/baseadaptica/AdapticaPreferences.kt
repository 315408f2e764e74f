/*
 * Keeps the app's saved settings in one private SharedPreferences file, with each value under its
 * own fixed key. setSharedPreferences must run before any read or write, because every accessor
 * goes through the lateinit field and would otherwise throw UninitializedPropertyAccessException.
 * Each writer opens an editor, puts one value and saves it. The older settings save with apply,
 * which returns at once and writes in the background, while the Bluetooth and vision settings use
 * commit, which writes on the calling thread. Readers return a fixed default when a key has never
 * been written.
 */
package it.evviria.adaptica.baseadaptica

import android.content.Context
import android.content.SharedPreferences

import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality

object AdapticaPreferences {

    /**
     * Set by setSharedPreferences and shared by every accessor below.
     */
    private lateinit var sharedPreferences: SharedPreferences

    private const val PREFERENCES_NAME = "ADAPTICA_PREFERENCES"

    // Favourite device
    private const val FAVOURITE_DEVICE = "FAVOURITE_DEVICE"

    // Disclaimer status
    private const val DISCLAIMER_STATUS = "DISCLAIMER_STATUS"

    // Last measure configuration
    private const val LAST_MEASURE_CONFIGURATION = "LAST_MEASURE_CONFIGURATION"

    // Custom Pdf Report
    private const val FIRST_LINE_CUSTOM_PDF = "FIRST_LINE_CUSTOM_PDF"
    private const val SECOND_LINE_CUSTOM_PDF = "SECOND_LINE_CUSTOM_PDF"
    private const val THIRD_LINE_CUSTOM_PDF = "THIRD_LINE_CUSTOM_PDF"

    // Measurement modality
    private const val MEASURE_MODALITY = "MEASUREMENT_MODALITY"

    private const val SHARED_FOLDER_URL = "SHARED_FOLDER_URL"

    private const val TOKEN = "TOKEN"

    private const val VISION_DISTINCE = "VISION_DISTINCE"
    private const val VISION_START = "VISION_START"
    private const val VISION_MODE = "VISION_MODE"
    private const val checkVisionMode = "checkVisionMode"
    private const val VISION_KIND = "VISION_KIND"

    private const val BLEMAC = "BLUETOOTH_MAC"



    /**
     * Calling it again opens the same named file, so values already stored are kept.
     */
    fun setSharedPreferences(applicationContext: Context) {

        sharedPreferences = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    }

    fun writeFavouriteDevice(favouriteDeviceMacAddress: String) {

        val editor = sharedPreferences.edit()

        editor.putString(FAVOURITE_DEVICE, favouriteDeviceMacAddress)

        editor.apply()

    }

    fun readFavouriteDeviceMacAddress(): String? {

        // Null means no favourite device has been saved yet.
        return sharedPreferences.getString(FAVOURITE_DEVICE, null)

    }

    fun writeDisclaimerStatus(status: Boolean) {

        val editor = sharedPreferences.edit()

        editor.putBoolean(DISCLAIMER_STATUS, status)

        editor.apply()

    }

    /**
     * Stays false until writeDisclaimerStatus(true) has run.
     */
    fun readDisclaimerStatus(): Boolean = sharedPreferences.getBoolean(DISCLAIMER_STATUS, false)

    fun writeLastMeasureConfiguration(lastPatientName: String,
                                      lastPatientDateOfBirth: String,
                                      lastPatientAge: String,
                                      lastPatientEyeMeasurement: String) {

        val editor = sharedPreferences.edit()

        // The four values go into a set, so equal values are stored only once and no field keeps a
        // fixed position.
        editor.putStringSet(LAST_MEASURE_CONFIGURATION, mutableSetOf(lastPatientName, lastPatientDateOfBirth, lastPatientAge, lastPatientEyeMeasurement))

        editor.apply()

    }

    /**
     * With nothing stored, the default setOf("", "", "", "") collapses to a single empty string,
     * so the result then has one element, not four.
     */
    fun readLastMeasureConfiguration(): Set<String> = sharedPreferences.getStringSet(LAST_MEASURE_CONFIGURATION, setOf("", "", "", "")) ?: throw NullPointerException()

    fun writeFirstLineCustomPdf(value: String) {

        val editor = sharedPreferences.edit()

        editor.putString(FIRST_LINE_CUSTOM_PDF, value)

        editor.apply()

    }

    /**
     * Returns an empty string when unset; the elvis keeps the return type non-null.
     */
    fun readFirstLineCustomPdf(): String = sharedPreferences.getString(FIRST_LINE_CUSTOM_PDF, "") ?: ""

    fun writeSecondLineCustomPdf(value: String) {

        val editor = sharedPreferences.edit()

        editor.putString(SECOND_LINE_CUSTOM_PDF, value)

        editor.apply()

    }

    fun readSecondLineCustomPdf(): String = sharedPreferences.getString(SECOND_LINE_CUSTOM_PDF, "") ?: ""

    fun writeThirdLineCustomPdf(value: String) {

        val editor = sharedPreferences.edit()

        editor.putString(THIRD_LINE_CUSTOM_PDF, value)

        editor.apply()

    }

    fun readThirdLineCustomPdf(): String = sharedPreferences.getString(THIRD_LINE_CUSTOM_PDF, "") ?: ""

    fun writeMeasureModality(measureModality: MeasureModality) {

        val editor = sharedPreferences.edit()

        // Stored as the enum's ordinal, so the saved number depends on the declaration order of
        // the MeasureModality constants.
        editor.putInt(MEASURE_MODALITY, measureModality.ordinal)

        editor.apply()

    }

    /**
     * Reads the ordinal back as an array index. When unset, index 0 gives the first constant; a
     * stored number outside the constants' range throws ArrayIndexOutOfBoundsException.
     */
    fun readMeasureModality(): MeasureModality = MeasureModality.values()[sharedPreferences.getInt(MEASURE_MODALITY, 0)]

    fun writeSharedFolderUrl(value: String) {

        val editor = sharedPreferences.edit()

        editor.putString(SHARED_FOLDER_URL, value)

        editor.apply()

    }

    fun writeToken(token: String) {

        val editor = sharedPreferences.edit()

        editor.putString(TOKEN, token)

        editor.apply()

    }

    fun readSharedFolderUrl(): String = sharedPreferences.getString(SHARED_FOLDER_URL, "") ?: ""

    fun readToken(): String = sharedPreferences.getString(TOKEN, "") ?: ""

    fun writeBleVisionTableMac(value: String) {
        val editor = sharedPreferences.edit()

        editor.putString(BLEMAC, value)

        // commit writes synchronously and returns whether it succeeded, but the result is not used
        // here.
        editor.commit()
    }

    fun readBleVisionTableMac(): String = sharedPreferences.getString(BLEMAC, "") ?: ""


    fun writeVisionDistince(value :Int) {
        val editor = sharedPreferences.edit()

        editor.putInt(VISION_DISTINCE, value)

        editor.commit()
    }

    fun readVisionDistince(): Int = sharedPreferences.getInt(VISION_DISTINCE, 0)

    fun readStartVisionIndex(): Int = sharedPreferences.getInt(VISION_START, 0)

    fun writeStartVisionIndex(value :Int) {

        val editor = sharedPreferences.edit()

        editor.putInt(VISION_START, value)

        editor.commit()
    }


    fun writeVisionMode(value :Int) {
        val editor = sharedPreferences.edit()

        editor.putInt(VISION_MODE, value)

        editor.commit()
    }

    /**
     * The default here is 1, while the other vision integers default to 0.
     */
    fun readVisionMode(): Int = sharedPreferences.getInt(VISION_MODE, 1)


    fun writeCheckVisionMode(value :Int) {
        val editor = sharedPreferences.edit()

        editor.putInt(checkVisionMode, value)

        editor.commit()
    }

    fun readCheckVisionMode(): Int = sharedPreferences.getInt(checkVisionMode, 0)

    fun writeVisionKIND(value :Int) {
        val editor = sharedPreferences.edit()

        editor.putInt(VISION_KIND, value)

        editor.commit()
    }

    fun readVisionKIND(): Int = sharedPreferences.getInt(VISION_KIND, 0)

    fun readAdjustVisionValue(): Float {
        // Returns 72.72f when no value has been written.
        return sharedPreferences.getFloat(AdjustVision, 72.72f)
    }
    /**
     * Declared after readAdjustVisionValue, but as an object constant it is still visible to both
     * methods.
     */
    private const val AdjustVision = "AdjustVision"
    fun writeAdjustVisionValue(value :Float) {
        val editor = sharedPreferences.edit()

        editor.putFloat(AdjustVision, value)

        editor.commit()
    }
}
