/*
 * Records the device behind an examination: its build, device name, hardware and software versions
 * and serial number. Gson reads each from the JSON key named in its annotation, and each is
 * exposed as a read-only nullable string.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class _2WinExamination_(
    @SerializedName("Build")
    private val _build: String? = null,
    @SerializedName("Examinamtion_Device")
    private val _examinationDevice: String? = null,
    @SerializedName("Hardware_Version")
    private val _hardwareVersion: String? = null,
    @SerializedName("SerialNumber")
    private val _serialNumber: String? = null,
    @SerializedName("Software_Version")
    private val _softwareVersion: String? = null
) : Serializable {

    val build: String?
        get() = _build

    /**
     * Bound to the key Examinamtion_Device as spelled there. The annotation string must match the
     * incoming key character for character for this field to be filled.
     */
    val examinationDevice: String?
        get() = _examinationDevice

    val hardwareVersion: String?
        get() = _hardwareVersion

    val serialNumber: String?
        get() = _serialNumber

    val softwareVersion: String?
        get() = _softwareVersion
}
