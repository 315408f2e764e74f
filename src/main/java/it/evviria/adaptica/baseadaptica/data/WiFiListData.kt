/*
 * Holds a list of strings and a date string read by Gson. The raw list is wrapped in a
 * WiFiListDataModel each time it is read.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import it.evviria.adaptica.baseadaptica.model.data.WiFiListDataModel
import java.io.Serializable

data class WiFiListData (
    @SerializedName("28673")
    private val _wifiList: ArrayList<String>? = null,
    @SerializedName("28674")
    private val _wifiListDate: String? = null

) : Serializable {
    /**
     * Builds a new model on every access and passes the list as it is, which may be null.
     */
    val wifiList: WiFiListDataModel
        get() = WiFiListDataModel(_wifiList)
    val wifiListDate: String?
        get() = _wifiListDate

    override fun toString(): String {
        return "WiFi list: [ $wifiList ], WiFi list date: $wifiListDate"
    }
}
