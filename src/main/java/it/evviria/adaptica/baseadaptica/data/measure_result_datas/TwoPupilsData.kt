/*
 * Holds the pupil angle and distance that Gson reads from the Pupils_Angle and Pupils_Distance
 * keys. The getters return the private fields unchanged, or null when a key is absent.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TwoPupilsData(
    @SerializedName("Pupils_Angle")
    private val _pupilsAngle: Float? = null,
    @SerializedName("Pupils_Distance")
    private val _pupilsDistance: Float? = null
) : Serializable {

    val pupilsAngle: Float?
        get() = _pupilsAngle

    val pupilsDistance: Float?
        get() = _pupilsDistance
}
