/*
 * Maps the patient block of a JSON result, exposing each field read-only and nullable.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PatientData(

    @SerializedName("Fas_Data") private val _fasData: ArrayList<*>? = null,
    @SerializedName("Patient_Birth") private val _patientBirth: String? = null,
    @SerializedName("Patient_Name") private val _patientName: String? = null,

) : Serializable {

    /**
     * The star projection leaves element types unknown, so callers must cast each item themselves.
     */
    val fasData: ArrayList<*>?
        get() = _fasData

    val patientBirth: String?
        get() = _patientBirth

    val patientName: String?
        get() = _patientName
}
