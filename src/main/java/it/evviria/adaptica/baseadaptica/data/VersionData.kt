/*
 * Holds five version and serial strings that Gson reads from numeric JSON keys. Each private
 * nullable field is exposed through a getter that turns a missing value into an empty string.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VersionData (
        @SerializedName("4097")
        private val _versionSw: String? = null,
        @SerializedName("4098")
        private val _versionHw: String? = null,
        @SerializedName("4099")
        private val _versionPr: String? = null,
        @SerializedName("4100")
        private val _versionBp: String? = null,
        @SerializedName("4101")
        private val _versionSerialN: String? = null

) : Serializable {
    /**
     * This returns an empty string when the key is absent, so callers cannot tell a missing value
     * from an empty one.
     */
    val versionSw: String
        get() = _versionSw ?: ""
    val versionHw: String
        get() = _versionHw ?: ""
    val versionPr: String
        get() = _versionPr ?: ""
    val versionBp: String
        get() = _versionBp ?: ""
    val versionSerialN: String
        get() = _versionSerialN ?: ""

    /**
     * Prints the raw fields, so a missing value shows as null here even though the getters return
     * empty strings.
     */
    override fun toString(): String {
        return "VersionData(_versionSw=$_versionSw, _versionHw=$_versionHw, _versionPr=$_versionPr, _versionBp=$_versionBp, _versionSerialN=$_versionSerialN)"
    }
}
