/*
 * A network name and password pair mapped by Gson; each is null when its key is absent.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName

data class WiFiConnectionData (
        @SerializedName("32771")
        val networkName: String? = null,
        @SerializedName("32774")
        val networkPassword: String? = null
)
