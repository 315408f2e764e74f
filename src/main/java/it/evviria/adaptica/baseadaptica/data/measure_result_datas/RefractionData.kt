/*
 * Holds one refraction measurement that Gson decodes from JSON. Each constructor parameter is
 * filled from the key named in its SerializedName annotation. The public read-only properties
 * below return those private fields unchanged. Every value is nullable and defaults to null, so a
 * key missing from the input reads as null.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, its equals, hashCode and copy use every constructor field, including the
 * private ones. Serializable lets Java serialization carry the whole object, private fields
 * included.
 */
data class RefractionData(
    @SerializedName("Astigmatism")
    private val _astigmatism: Float? = null,
    @SerializedName("Axis")
    val axis: Float? = null,
    @SerializedName("Dimension")
    private val _dimension: Float? = null,
    @SerializedName("GazePath")
    private val _gazePath: Float? = null,
    @SerializedName("GazeX")
    private val _gazeX: Float? = null,
    @SerializedName("GazeY")
    private val _gazeY: Float? = null,
    @SerializedName("PupilPositionX")
    private val _pupilPositionX: Int? = null,
    @SerializedName("PupilPositionY")
    private val _pupilPositionY: Int? = null,
    @SerializedName("Reliabiltiy")
    private val _reliability: Int? = null,
    @SerializedName("Sphere")
    private val _sphere: Float? = null,
    @SerializedName("SphericalEquivalent")
    private val _sphericalEquivalent: Float? = null,
    @SerializedName("isHighDiopters")
    private val _isHighDiopters: Boolean? = null,
    @SerializedName("isHighHipermetropia")
    private val _isHypermetropia: Boolean? = null,
    @SerializedName("isHighMiopia")
    private val _isHighMyopia: Boolean? = null,
    @SerializedName("isValid")
    private val _isValid: Boolean? = null,
    @SerializedName("Deseaseprobability_of_pupil_desease")
    private val _diseaseProbabilityOfPupilDisease: Int? = null,
    @SerializedName("probable_pupil_desease")
    private val _probabilityOfPupilDisease: Int? = null
) : Serializable {

    /**
     * Only axis is a public constructor property. Each other value is reached through a getter
     * like this one, which returns its private field without change.
     */
    val astigmatism: Float?
        get() = _astigmatism

    val dimension: Float?
        get() = _dimension

    val gazePath: Float?
        get() = _gazePath

    val gazeX: Float?
        get() = _gazeX

    val gazeY: Float?
        get() = _gazeY

    val pupilPositionX: Int?
        get() = _pupilPositionX

    val pupilPositionY: Int?
        get() = _pupilPositionY

    /**
     * Filled from the key Reliabiltiy exactly as the annotation spells it. Changing that string
     * would leave this null for payloads that use the current key.
     */
    val reliability: Int?
        get() = _reliability

    val sphere: Float?
        get() = _sphere

    val sphericalEquivalent: Float?
        get() = _sphericalEquivalent

    val isHighDiopters: Boolean?
        get() = _isHighDiopters

    /**
     * Reads the field bound to the key isHighHipermetropia. The property name, the field name and
     * the key all differ.
     */
    val isHighHypermetropia: Boolean?
        get() = _isHypermetropia

    val isHighMyopia: Boolean?
        get() = _isHighMyopia

    val isValid: Boolean?
        get() = _isValid

    /**
     * This value and the next come from separate JSON keys and are returned as given, with no
     * range check or link between them.
     */
    val diseaseProbabilityOfPupilDisease: Int?
        get() = _diseaseProbabilityOfPupilDisease

    val probabilityOfPupilDisease: Int?
        get() = _probabilityOfPupilDisease
}
