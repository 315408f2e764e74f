/*
 * Holds one measurement-status record that Gson fills from JSON whose keys are numeric strings,
 * each bound to a private nullable field. Public properties read those fields and turn a missing
 * value into an empty string, so callers never handle null. isNull checks the raw fields instead,
 * telling a record with no keys at all apart from one whose values are only blank. toString prints
 * the raw fields, so it shows null where the getters show empty text.
 */
package it.evviria.adaptica.baseadaptica.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter defaults to null, so any key may be absent; the generated equals, hashCode and
 * copy work on these raw nullable values, not on the empty-string views.
 */
data class MeasureStatusData(
        @SerializedName("16385") private val _measureStatusOk: String? = null,
        @SerializedName("16386") private val _measureStatusPosLx: String? = null,
        @SerializedName("16387") private val _measureStatusPosLy: String? = null,
        @SerializedName("16388") private val _measureStatusPosRx: String? = null,
        @SerializedName("16389") private val _measureStatusPosRy: String? = null,
        @SerializedName("16390") private val _measureStatusPosPLx: String? = null,
        @SerializedName("16391") private val _measureStatusPosPLy: String? = null,
        @SerializedName("16392") private val _measureStatusPosPRx: String? = null,
        @SerializedName("16393") private val _measureStatusPosPRy: String? = null,
        @SerializedName("16400") private val _measureStatusDiamLw: String? = null,
        @SerializedName("16401") private val _measureStatusDiamLh: String? = null,
        @SerializedName("16402") private val _measureStatusDiamRw: String? = null,
        @SerializedName("16403") private val _measureStatusDiamRh: String? = null,
        @SerializedName("16404") private val _measureStatusFocusing: String? = null,
        @SerializedName("16405") private val _measureStatusMStatus: String? = null,
        @SerializedName("16406") private val _measureStatusActivity: String? = null) : Serializable {

    /**
     * Each public property below follows this rule: a present value is returned unchanged and null
     * becomes an empty string, e.g. JSON without key 16385 gives measureStatusOk == "".
     */
    val measureStatusOk: String
        get() = _measureStatusOk ?: ""

    val measureStatusPosLx: String
        get() = _measureStatusPosLx ?: ""

    val measureStatusPosLy: String
        get() = _measureStatusPosLy ?: ""

    val measureStatusPosRx: String
        get() = _measureStatusPosRx ?: ""

    val measureStatusPosRy: String
        get() = _measureStatusPosRy ?: ""

    val measureStatusPosPLx: String
        get() = _measureStatusPosPLx ?: ""

    val measureStatusPosPLy: String
        get() = _measureStatusPosPLy ?: ""

    val measureStatusPosPRx: String
        get() = _measureStatusPosPRx ?: ""

    val measureStatusPosPRy: String
        get() = _measureStatusPosPRy ?: ""

    val measureStatusDiamLw: String
        get() = _measureStatusDiamLw ?: ""

    val measureStatusDiamLh: String
        get() = _measureStatusDiamLh ?: ""

    val measureStatusDiamRw: String
        get() = _measureStatusDiamRw ?: ""

    val measureStatusDiamRh: String
        get() = _measureStatusDiamRh ?: ""

    val measureStatusFocusing: String
        get() = _measureStatusFocusing ?: ""

    val measureStatusMStatus: String
        get() = _measureStatusMStatus ?: ""

    val measureStatusActivity: String
        get() = _measureStatusActivity ?: ""

    /**
     * True only when all sixteen raw fields are null, e.g. Gson reading {} or a call with no
     * arguments; a key present with an empty string makes it false, even though every getter still
     * returns empty text.
     */
    val isNull: Boolean
        get() = _measureStatusOk == null && _measureStatusPosLx == null
                && _measureStatusPosLy == null
                && _measureStatusPosRx == null
                && _measureStatusPosRy == null
                && _measureStatusPosPLx == null
                && _measureStatusPosPLy == null
                && _measureStatusPosPRx == null
                && _measureStatusPosPRy == null
                && _measureStatusDiamLw == null
                && _measureStatusDiamLh == null
                && _measureStatusDiamRw == null
                && _measureStatusDiamRh == null
                && _measureStatusFocusing == null
                && _measureStatusMStatus == null
                && _measureStatusActivity == null

    /**
     * Replaces the generated data class text and lists the raw fields by their underscore names;
     * string concatenation prints a null field as the word null.
     */
    override fun toString(): String {
        return "MeasureStatusData(_measureStatusOk=" + _measureStatusOk + ", _measureStatusPosLx=" + _measureStatusPosLx +
                ",  _measureStatusPosLy=" + _measureStatusPosLy + ", _measureStatusPosRx=" + _measureStatusPosRx +
                ", _measureStatusPosRy=" + _measureStatusPosRy + ", _measureStatusPosPLx=" + _measureStatusPosPLx +
                ", _measureStatusPosPLy=" + _measureStatusPosPLy + ", _measureStatusPosPRx=" + _measureStatusPosPRx +
                ", _measureStatusPosPRy=" + _measureStatusPosPRy + ", _measureStatusDiamLw=" + _measureStatusDiamLw +
                ", _measureStatusDiamLh=" + _measureStatusDiamLh + ", _measureStatusDiamRw=" + _measureStatusDiamRw +
                " _measureStatusDiamRh=" + _measureStatusDiamRh + " _measureStatusFocusing=" + _measureStatusFocusing +
                ", _measureStatusMStatus=" + _measureStatusMStatus + ", _measureStatusActivity=" + _measureStatusActivity + ")"
    }
}
