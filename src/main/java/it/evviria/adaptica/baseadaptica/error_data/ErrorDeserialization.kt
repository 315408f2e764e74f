/*
 * Turns a numeric error code into an ErrorData holding a title string resource, a message string
 * resource and the original code. The code is compared against each ErrorEnumData entry's
 * errorDataValue. Codes with no entry fall to a default that gives the same pair as UNKNOWN.
 * Titles group the codes: FIDELITY_* codes share a low-reliability title, and most TIMEOUT_*
 * codes, CR_GAZE_NOT_STABLE, PUPILS_NOT_FOUND and UNKNOWN share a not-complete title. The LED,
 * intermediate and plain TIMEOUT codes each get their own title.
 */
package it.evviria.adaptica.baseadaptica.error_data

import it.evviria.adaptica.measurement.R

object ErrorDeserialization {
    /**
     * The when branches are tried top to bottom, and the enum values are all distinct, so at most
     * one explicit branch can match. For example, errorCode 3 matches FIDELITY_IR and yields the
     * low-reliability title, the fidelity_ir message and code 3. Code 10, which falls in the gap
     * between 9 and 11, reaches the else branch. The input code is always copied into the result
     * unchanged, even when it is not recognised.
     */
    fun errorDeserialization(errorCode: Int): ErrorData {
        return when (errorCode) {
            // Code 0 still produces a full ErrorData with its own title and message, so callers
            // receive an object even when there is no error.
            ErrorEnumData.NO_ERROR.errorDataValue -> ErrorData(R.string.error_data_no_error_title, R.string.error_data_no_error_message, errorCode)
            // Codes 1 to 9 all use the same low-reliability title; only the message resource tells
            // them apart.
            ErrorEnumData.FIDELITY_STD.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_std_message, errorCode)
            ErrorEnumData.FIDELITY_STD_ACC.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_std_acc_message, errorCode)
            ErrorEnumData.FIDELITY_IR.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_ir_message, errorCode)
            ErrorEnumData.FIDELITY_R2.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_r2_message, errorCode)
            ErrorEnumData.FIDELITY_GAZE.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_gaze_message, errorCode)
            ErrorEnumData.FIDELITY_DIAM.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_diam_message, errorCode)
            ErrorEnumData.FIDELITY_DIAM_STABILITY.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_diam_stability_message, errorCode)
            ErrorEnumData.FIDELITY_SIN2_ERROR.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_sin2_error_message, errorCode)
            ErrorEnumData.FIDELITY_MEAN_PUPIL_ERROR.errorDataValue -> ErrorData(R.string.error_data_low_reliability_title, R.string.error_data_fidelity_mean_pupil_error_message, errorCode)
            // Codes 11 to 18, 20 to 26 and 34 all share the not-complete title and differ only in
            // their message.
            ErrorEnumData.TIMEOUT_P_SMALL.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_p_small_message, errorCode)
            ErrorEnumData.TIMEOUT_P_BIG.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_p_big_message, errorCode)
            ErrorEnumData.TIMEOUT_FIXATION.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_fixation_message, errorCode)
            ErrorEnumData.TIMEOUT_P_NOT_FOUND.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_p_not_found_message, errorCode)
            ErrorEnumData.TIMEOUT_FOCUS.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_focus_message, errorCode)
            ErrorEnumData.TIMEOUT_P_NOT_OPEN.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_p_not_open_message, errorCode)
            ErrorEnumData.TIMEOUT_PROFILE_BAD.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_profile_bad_message, errorCode)
            ErrorEnumData.TIMEOUT_NO_STAT.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_no_stat_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_HIGH_IR.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_high_ir_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_LOW_IR.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_low_ir_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_PUPIL_FIND.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_pupil_find_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_WF.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_wf_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_DISTANCE_CALIB.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_distance_calib_message, errorCode)
            ErrorEnumData.TIMEOUT_GENERIC_LIGHT_METER.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_timeout_generic_light_meter_message, errorCode)
            ErrorEnumData.CR_GAZE_NOT_STABLE.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_cr_gaze_not_stable_message, errorCode)
            ErrorEnumData.PUPILS_NOT_FOUND.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_pupils_not_found_message, errorCode)
            // Codes 50 to 53 each have a title of their own instead of a shared group title.
            ErrorEnumData.LED_PROBLEMS.errorDataValue -> ErrorData(R.string.error_data_led_problems_title, R.string.error_data_led_problems_message, errorCode)
            ErrorEnumData.LED_COVERED.errorDataValue -> ErrorData(R.string.error_data_led_covered_title, R.string.error_data_led_covered_message, errorCode)
            ErrorEnumData.INTERMEDIATE_ON.errorDataValue -> ErrorData(R.string.error_data_intermediate_on_title, R.string.error_data_intermediate_on_message, errorCode)
            ErrorEnumData.INTERMEDIATE_OFF.errorDataValue -> ErrorData(R.string.error_data_intermediate_off_title, R.string.error_data_intermediate_off_message, errorCode)
            // Code 54 has its own timeout title, separate from the not-complete title used by the
            // TIMEOUT_* codes.
            ErrorEnumData.TIMEOUT.errorDataValue -> ErrorData(R.string.error_data_timeout_title, R.string.error_data_timeout_message, errorCode)
            // Code 99 gives exactly the same resource pair as the else branch. An explicit 99 and
            // an unmatched code such as 19 or -1 therefore differ only in the errorCode they
            // carry.
            ErrorEnumData.UNKNOWN.errorDataValue -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_unknown_message, errorCode)
            else -> ErrorData(R.string.error_data_not_complete_title, R.string.error_data_unknown_message, errorCode)
        }
    }
}
