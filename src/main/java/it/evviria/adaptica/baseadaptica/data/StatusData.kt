/*
 * Holds a device status reply that Gson fills from numeric JSON keys. The raw values stay private
 * and nullable, and the public getters turn them into enum values or a non-null list, with
 * fallbacks for missing or unknown values.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import java.io.Serializable

data class StatusData (
        @SerializedName("8193")
        private val _statusWifi: Int? = null,
        @SerializedName("8194")
        private val _statusBattery: Int? = null,
        @SerializedName("8195")
        val statusKaleidos: Boolean? = null,
        @SerializedName("8196")
        val statusActivity: Int? = null,
        @SerializedName("8197")
        val statusError: Int? = null,
        @SerializedName("8198")
        private val _statusInstalledPackages: List<Int>? = null

) : Serializable {
    /**
     * Uses the raw code as an index into WiFiStatus, so a code of 1 gives the second entry. A
     * null, negative or too-large code falls back to the first entry.
     */
    val statusWifi: WiFiStatus
        get() = WiFiStatus.values().let { it.getOrNull(_statusWifi ?: 0) ?: it[0] }
    // Battery levels arrive 1-based; a missing or unknown value maps to the last entry
    val statusBattery: BatteryLevel
        get() = BatteryLevel.values().let { it.getOrNull(if (_statusBattery != null) _statusBattery - 1 else 6) ?: it[6] }
    /**
     * A missing key becomes an empty list, so callers can iterate without a null check.
     */
    val statusInstalledPackages: List<Int>
        get() = _statusInstalledPackages ?: emptyList()

    /**
     * Prints the mapped enum values rather than the raw integers. The installed packages are left
     * out.
     */
    override fun toString(): String {
        return "StatusData(_statusWifi=$statusWifi, _statusBattery=$statusBattery, _statusKaleidoscope=$statusKaleidos, " +
                "_statusActivity=$statusActivity, _statusError=$statusError)"
    }
}
