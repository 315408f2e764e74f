/*
 * Holds disclaimer fields that Gson reads from numeric JSON keys; each field is nullable and
 * defaults to null.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DisclaimerData (

    @SerializedName("77825")
    val disclaimerText: String? = null,

    @SerializedName("77826")
    val disclaimerCheck: String? = null,

    @SerializedName("77827")
    val disclaimerAccepted: Int? = null,

    @SerializedName("77828")
    val disclaimerVersion: Int? = null

) : Serializable {

    /**
     * Prints only acceptance and version, leaving out the text and check fields.
     */
    override fun toString(): String {
        return "ACCEPTED -> $disclaimerAccepted / VERSION -> $disclaimerVersion"
    }
}
