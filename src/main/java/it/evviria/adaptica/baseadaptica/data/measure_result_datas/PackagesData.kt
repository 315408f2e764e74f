/*
 * Maps one JSON package of corneal reflex readings and per-eye value tables onto nullable fields.
 * Absent keys stay null. Every field type is Serializable, which the Serializable class needs to
 * pass whole through a java.io stream.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PackagesData(

    @SerializedName("Corneal Reflexes_PbL") val cornealReflexPbL : String? = null,
    @SerializedName("Corneal Reflexes_PbR") val cornealReflexPbR : String? = null,
    @SerializedName("Corneal Reflexes_PlL") val cornealReflexPlL : String? = null,
    @SerializedName("Corneal Reflexes_PlR") val cornealReflexPlR : String? = null,
    @SerializedName("Corneal Reflexes_PrL") val cornealReflexPrL : String? = null,
    @SerializedName("Corneal Reflexes_PrR") val cornealReflexPrR : String? = null,
    @SerializedName("Corneal Reflexes_results") val cornealReflexResults : ArrayList<String>? = null,

    @SerializedName("both_eye_Left") val bothEyeLeft : HashMap<String, Float>? = null,
    @SerializedName("both_eye_Right") val bothEyeRight : HashMap<String, Float>? = null,

    @SerializedName("filter_left_eye_Left") val filterLeftEyeLeft : HashMap<String, Float>? = null,
    @SerializedName("filter_left_eye_Right") val filterLeftEyeRight : HashMap<String, Float>? = null,

    @SerializedName("filter_right_eye_Left") val filterRightEyeLeft : HashMap<String, Float>? = null,
    @SerializedName("filter_right_eye_Right") val filterRightEyeRight : HashMap<String, Float>? = null,

    ) : Serializable
