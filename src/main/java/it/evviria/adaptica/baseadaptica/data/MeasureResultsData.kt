/*
 * Maps a JSON payload, read by Gson through numeric keys, onto measurement results: refraction
 * data, screening lists, a cylinder value and raw status integers. The private raw status list is
 * exposed only through a computed getter that turns it into three CrStatus values.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName

import it.evviria.adaptica.baseadaptica.data.enum_data.CrStatus
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.MeasureResultRefractionData

import java.io.Serializable

data class MeasureResultsData(
    @SerializedName("24577")
    val measureResultsRefraction: MeasureResultRefractionData? = null,
    @SerializedName("24578")
    val measureResultsScreening: ArrayList<String>? = null,
    @SerializedName("24579")
    val measureResultsScreeningTable: ArrayList<String>? = null,
    @SerializedName("24580")
    val refractionCylinder: Int? = null,
    @SerializedName("24581")
    private val _measureResultCrStatus: List<Int>? = null,
) : Serializable
{
    // Raw status indices mapped to CrStatus; defaults to NOT_TAKEN unless exactly three values are present
    val measureResultCrStatus: List<CrStatus>
        get() {
            // A fresh list is built on every read, so callers cannot change the stored data
            // through it.
            val values: MutableList<CrStatus> =
                mutableListOf(CrStatus.NOT_TAKEN, CrStatus.NOT_TAKEN, CrStatus.NOT_TAKEN)
            if (_measureResultCrStatus!=null && _measureResultCrStatus.size==3) {
                val statuses = CrStatus.values()
                // getOrElse also covers negative or too-large indices: raw [1, 99, 0] gives
                // statuses[1], NOT_TAKEN, statuses[0].
                values[0]=statuses.getOrElse(_measureResultCrStatus[0]) { CrStatus.NOT_TAKEN }
                values[1]=statuses.getOrElse(_measureResultCrStatus[1]) { CrStatus.NOT_TAKEN }
                values[2]=statuses.getOrElse(_measureResultCrStatus[2]) { CrStatus.NOT_TAKEN }
            }
            return values
        }

    // Only the refraction and the two screening lists are printed; the cylinder and status fields
    // are left out.
    override fun toString(): String {
        return "MeasureResultsData(_measureResultsRefraction=$measureResultsRefraction, _measureResultsScreening=$measureResultsScreening), _measureResultsScreeningTable=$measureResultsScreeningTable)"
    }
}
