/*
 * Holds one set of baseline refraction values as Gson maps them from JSON keys. Every value is
 * nullable, so any key missing from the input stays null. Each private constructor field is
 * exposed through a read-only property of its own, and the class implements Serializable so
 * instances can go through Java serialization.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor. The data
 * class equals, hashCode and copy cover these private fields.
 */
data class RefractionBaseData(
        @SerializedName("AstigmatismBase") private val _astigmatismBase: Float? = null,
        @SerializedName("AxisBase") private val _axisBase: Float? = null,
        @SerializedName("DimensionBase") private val _dimensionBase: Float? = null,
        @SerializedName("GazePathBase") private val _gazePathBase: Float? = null,
        @SerializedName("GazeXBase") private val _gazeXBase: Float? = null,
        @SerializedName("GazeYBase") private val _gazeYBase: Float? = null,
        @SerializedName("ReliabiltiyBase") private val _reliabilityBase: Int? = null,
        @SerializedName("SphereBase") private val _sphereBase: Float? = null,
        @SerializedName("SphericalEquivalentBase") private val _sphericalEquivalentBase: Float? = null,
        @SerializedName("isHighDioptersBase") private val _isHighDioptersBase: Boolean? = null,
        @SerializedName("isHighHipermetropiaBase") private val _isHighFarsightednessBase: Boolean? = null,
        @SerializedName("isHighMiopiaBase") private val _isHighMyopiaBase: Boolean? = null,
        @SerializedName("isValidBase") private val _isValidBase: Boolean? = null,
        @SerializedName("is_using_high_miopia") private val _isUsingHighMyopia: Boolean? = null,
        @SerializedName("probability_of_pupil_deseaseBase") private val _probabilityOfPupilDiseaseBase: Int? = null,
        @SerializedName("probable_pupil_deseaseBase") private val _probablePupilDiseaseBase: Int? = null
) : Serializable {

    // Read-only views of the serialized values
    val astigmatismBase: Float? get() = _astigmatismBase
    /**
     * Each getter returns the stored value unchanged, with no conversion or range check, and
     * yields null when the key was absent.
     */
    val axisBase: Float? get() = _axisBase
    val dimensionBase: Float? get() = _dimensionBase
    val gazePathBase: Float? get() = _gazePathBase
    val gazeXBase: Float? get() = _gazeXBase
    val gazeYBase: Float? get() = _gazeYBase
    /**
     * This reads the field bound to the key "ReliabiltiyBase", so the JSON key and the property
     * name are spelled differently.
     */
    val reliabilityBase: Int? get() = _reliabilityBase
    val sphereBase: Float? get() = _sphereBase
    val sphericalEquivalentBase: Float? get() = _sphericalEquivalentBase
    val isHighDioptersBase: Boolean? get() = _isHighDioptersBase
    val isHighFarsightednessBase: Boolean? get() = _isHighFarsightednessBase
    val isHighMyopiaBase: Boolean? get() = _isHighMyopiaBase
    val isValidBase: Boolean? get() = _isValidBase
    val isUsingHighMyopia: Boolean? get() = _isUsingHighMyopia
    /**
     * The property name differs from its field, which is bound to the key
     * "probability_of_pupil_deseaseBase".
     */
    val diseaseProbabilityOfPupilDiseaseBase: Int? get() = _probabilityOfPupilDiseaseBase
    val probablePupilDiseaseBase: Int? get() = _probablePupilDiseaseBase
}
