/*
 * Wraps four parameter strings that Gson reads from numeric JSON keys and exposes each one through
 * a getter that never returns null.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName

data class MeasureParametersData(
    @SerializedName("12289") private val _measureParametersPkg:String?=null,
    @SerializedName("12290") private val _measureParametersAge:String?=null,
    @SerializedName("12291") private val _measureParametersEye:String?=null,
    @SerializedName("12292") private val _measureParametersAttention:String?=null
) {
    /**
     * Computed on every read from the private backing field: a missing or null key gives an empty
     * string rather than null.
     */
    val measureParametersPkg:String
        get() = _measureParametersPkg?: ""
    val measureParametersAge:String
        get() = _measureParametersAge?: ""
    val measureParametersEye:String
        get() = _measureParametersEye?: ""
    val measureParametersAttention:String
        get() = _measureParametersAttention?: ""

    override fun toString(): String {
        // Prints the raw backing fields, so a missing value shows as null here even though its
        // getter returns an empty string.
        return "MeasureParametersData(_measureParametersPkg=$_measureParametersPkg, _measureParametersAge=$_measureParametersAge, _measureParametersAttention=$_measureParametersAttention, _measureParametersEye=$_measureParametersEye)"
    }

}
