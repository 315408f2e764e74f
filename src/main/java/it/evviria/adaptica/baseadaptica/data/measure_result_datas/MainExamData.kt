/*
 * Top-level exam record that Gson fills from a JSON object with upper-case keys such as EXAM_DATA,
 * PATIENT_DATA and the left and right refraction blocks. Each part is a nullable private
 * constructor field with a public read-only getter of the same type. A missing section therefore
 * comes back as null, and callers must check each one.
 */
package it.evviria.adaptica.baseadaptica.data.measure_result_datas

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

/**
 * Java serialization of an instance succeeds only if each non-null nested value is itself
 * Serializable; the HashMap fields already are.
 */
data class MainExamData(@SerializedName("EXAM_DATA")
                        private val _examData : ExamData?=null,@SerializedName("FIDCAUSELIST")
                        private val _fidCauseList : FidCauseListData?=null,@SerializedName("GAZE_POINT_LEFT")
                        private val _leftGazePoint : HashMap<String,Float>?=null,@SerializedName("GAZE_POINT_RIGHT")
                        private val _rightGazePoint : HashMap<String,Float>?=null,@SerializedName("LEFT_REFRACTION")
                        private val _leftRefraction : RefractionData?=null,@SerializedName("LEFT_REFRACTION_BASE")
                        private val _leftBaseRefraction : RefractionBaseData?=null,@SerializedName("PACKAGES")
                        private val _packages : PackagesData?=null,@SerializedName("PATIENT_DATA")
                        private val _patient : PatientData?=null,@SerializedName("RIGHT_REFRACTION")
                        private val _rightRefraction : RefractionData?=null,@SerializedName("RIGHT_REFRACTION_BASE")
                        private val _rightBaseRefraction : RefractionBaseData?=null,@SerializedName("TWO_PUPILS_DATA")
                        private val _twoPupils : TwoPupilsData?=null,@SerializedName("_2WIN_EXAMINATION_")
                        private val __2WinExamination_ : _2WinExamination_?=null) : Serializable {

    val examData : ExamData?
        get() = _examData

    val fidCauseList : FidCauseListData?
        get() = _fidCauseList

    /**
     * The gaze points keep the raw key-to-Float map from the JSON, so the key names are whatever
     * the payload sends.
     */
    val leftGazePoint : HashMap<String,Float>?
        get() = _leftGazePoint

    val rightGazePoint : HashMap<String,Float>?
        get() = _rightGazePoint

    val leftRefraction : RefractionData?
        get() = _leftRefraction

    val leftBaseRefraction : RefractionBaseData?
        get() = _leftBaseRefraction

    val packages : PackagesData?
        get() = _packages

    val patient : PatientData?
        get() = _patient

    val rightRefraction : RefractionData?
        get() = _rightRefraction

    val rightBaseRefraction : RefractionBaseData?
        get() = _rightBaseRefraction

    val twoPupils : TwoPupilsData?
        get() = _twoPupils

    /**
     * The getter name drops the trailing underscore of the field and type, but it still reads the
     * value under the _2WIN_EXAMINATION_ key.
     */
    val _2WinExamination : _2WinExamination_?
        get() = __2WinExamination_
}
