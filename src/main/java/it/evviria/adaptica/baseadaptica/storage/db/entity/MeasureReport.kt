/*
 * Holds one exam's measurement results for both eyes, plus pupil distance, test time and patient
 * details, as text values. Apart from examId, only the left sphere and the two high-diopter flags
 * are required. All other fields are nullable.
 */
package it.evviria.adaptica.baseadaptica.storage.db.entity

import java.io.Serializable

/**
 * Only reliability and spherical-equivalent fields have defaults (null), so callers may omit them.
 * Every field is a Long, String or Boolean, so Java serialization can write the whole record.
 */
data class MeasureReport(
        var examId: Long,
        var leftSph: String,
        var leftCyl: String?,
        var leftAxis: String?,
        var leftVerticalGazeAngle: String?,
        var leftHorizontalGazeAngle: String?,
        var leftPupilSize: String?,
        val leftReliability: String? = null,
        val leftSphericalEquivalent: String? = null,
        val leftIsHighDiopters: Boolean,
        var rightSph: String?,
        var rightCyl: String?,
        var rightAxis: String?,
        var rightPupilSize: String?,
        var rightVerticalGazeAngle: String?,
        var rightHorizontalGazeAngle: String?,
        val rightReliability: String? = null,
        val rightSphericalEquivalent: String? = null,
        val rightIsHighDiopters: Boolean,
        var pd: String?,
        var testTime: String?,
        var patientName: String?,
        var patientDateOfBirth: String?,
        var patientId: String?
) : Serializable
