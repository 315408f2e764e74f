/*
 * Holds one Gson-read record of measure image strings, plus serial, measure number, exam and
 * timestamp strings, each taken from a JSON key written as a numeric string. Every field is
 * nullable with a null default, so a key missing from the JSON leaves its field null instead of
 * failing the parse. The class is Serializable so a whole record can be passed or stored as one
 * object.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson matches the SerializedName strings exactly, so renaming a property is harmless, but
 * changing one of these strings stops that field from being read from existing payloads.
 */
data class MeasureImage(
        @SerializedName("20481") val measureImageLast:String? = null,
        @SerializedName("20482") val measureImageL1:String?=null,
        @SerializedName("20483") val measureImageL2:String?=null,
        @SerializedName("20484") val measureImageL3:String?=null,
        @SerializedName("20485") val measureImageL4:String?=null,
        @SerializedName("20486") val measureImageL5:String?=null,
        @SerializedName("20487") val measureImageL6:String?=null,
        @SerializedName("20488") val measureImageL7:String?=null,
        @SerializedName("20489") val measureImageL8:String?=null,
        @SerializedName("20496") val measureImageR1:String?=null,
        @SerializedName("20497") val measureImageR2:String?=null,
        @SerializedName("20498") val measureImageR3:String?=null,
        @SerializedName("20499") val measureImageR4:String?=null,
        @SerializedName("20500") val measureImageR5:String?=null,
        @SerializedName("20501") val measureImageR6:String?=null,
        @SerializedName("20502") val measureImageR7:String?=null,
        @SerializedName("20503") val measureImageR8:String?=null,
        @SerializedName("20504") val serial: String? = null,
        @SerializedName("20505") val measureNumber: String? = null,
        @SerializedName("20512") val uniqueExam: String? = null,
        @SerializedName("20513") val timestamp: String? = null
):Serializable {
    override fun toString(): String {
        // Lists the last image first, then interleaves L and R for each index from 1 to 8. Serial,
        // measureNumber, uniqueExam and timestamp are left out, so logs built from this string
        // won't show them.
        return "last: $measureImageLast ; L1: $measureImageL1 ; R1: $measureImageR1 ; L2: $measureImageL2 ; R2: $measureImageR2 ; L3: $measureImageL3 ; R3: $measureImageR3 ; L4: $measureImageL4 ; R4: $measureImageR4 ; L5: $measureImageL5 ; R5: $measureImageR5 ; L6: $measureImageL6 ; R6: $measureImageR6 ; L7: $measureImageL7 ; R7: $measureImageR7 ; L8: $measureImageL8 ; R8: $measureImageR8 ."
    }
}
