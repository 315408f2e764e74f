/*
 * Assigns each error kind the integer code that ErrorDeserialization matches against. The codes
 * are not contiguous: 10, 19, 27–33, 35–49 and 55–98 have no entry, so those values fall to
 * ErrorDeserialization's default. Every value is unique, so a code identifies at most one entry.
 */
package it.evviria.adaptica.baseadaptica.error_data

enum class ErrorEnumData(val errorDataValue: Int) {
    NO_ERROR(0),
    FIDELITY_STD(1),
    FIDELITY_STD_ACC(2),
    FIDELITY_IR(3),
    FIDELITY_R2(4),
    FIDELITY_GAZE(5),
    FIDELITY_DIAM(6),
    FIDELITY_DIAM_STABILITY(7),
    FIDELITY_SIN2_ERROR(8),
    FIDELITY_MEAN_PUPIL_ERROR(9),
    /// TIMEOUT
    TIMEOUT_P_SMALL(11),
    TIMEOUT_P_BIG(12),
    TIMEOUT_FIXATION(13),
    TIMEOUT_P_NOT_FOUND(14),
    TIMEOUT_FOCUS(15),
    TIMEOUT_P_NOT_OPEN(16),
    TIMEOUT_PROFILE_BAD(17),
    TIMEOUT_NO_STAT(18),
    TIMEOUT_GENERIC_HIGH_IR(20),
    TIMEOUT_GENERIC_LOW_IR(21),
    TIMEOUT_GENERIC_PUPIL_FIND(22),
    TIMEOUT_GENERIC_WF(23),
    TIMEOUT_GENERIC_DISTANCE_CALIB(24),
    TIMEOUT_GENERIC_LIGHT_METER(25),
    CR_GAZE_NOT_STABLE(26),
    PUPILS_NOT_FOUND(34),
    LED_PROBLEMS(50),
    LED_COVERED(51),
    INTERMEDIATE_ON(52),
    INTERMEDIATE_OFF(53),
    TIMEOUT(54),
    UNKNOWN(99)
}
