/*
 * Holds a Wi-Fi status reply that Gson fills from numeric JSON keys. Three private integer codes
 * are exposed as WiFiStatus, WiFiStrength and WiFiType values by index, while the name and IP stay
 * plain nullable strings.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStrength
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiType
import java.io.Serializable

data class WiFiStatusData (
        @SerializedName("32769")
        private val _statusWifi: Int? = null,
        @SerializedName("32770")
        private val _strengthWifi: Int? = null,
        @SerializedName("32771")
        val wifiName: String? = null,
        @SerializedName("32772")
        val wifiIp: String? = null,
        @SerializedName("32773")
        private val _wifiType: Int? = null

) : Serializable {
    /**
     * Index lookup: a code of 2 returns the third entry. A null, negative or too-large code
     * returns the first entry.
     */
    val statusWifi: WiFiStatus
        get() = WiFiStatus.values().let { it.getOrNull(_statusWifi ?: 0) ?: it[0] }
    /**
     * Follows the same fallback rule, so a missing or unknown strength becomes the first
     * WiFiStrength entry.
     */
    val strengthWifi: WiFiStrength
        get() = WiFiStrength.values().let { it.getOrNull(_strengthWifi ?: 0) ?: it[0] }
    val wifiType: WiFiType
        get() = WiFiType.values().let { it.getOrNull(_wifiType ?: 0) ?: it[0] }
}
