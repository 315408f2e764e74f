/*
 * Holds one measurement result as text values for the left and right eye plus the pupil distance,
 * and is Serializable so the whole object can be written out as one unit.
 */
package it.evviria.adaptica.baseadaptica.data

import java.io.Serializable

/**
 * Only the two high-diopter flags lack defaults, so every construction must pass both; each gaze
 * value pairs a string with a boolean.
 */
data class MeasureResultValueData(
    val leftDimension: String? = null,
    val leftAstigmatism: String? = null,
    val leftAxis: String? = null,
    val leftReliability: String? = null,
    val leftSphere: String? = null,
    val leftSphericalEquivalent: String? = null,
    val leftIsHighDiopters: Boolean,
    val leftGazeX: Pair<String, Boolean>? = null,
    val leftGazeY: Pair<String, Boolean>? = null,
    val rightDimension: String? = null,
    val rightAstigmatism: String? = null,
    val rightAxis: String? = null,
    val rightReliability: String? = null,
    val rightSphere: String? = null,
    val rightSphericalEquivalent: String? = null,
    val rightIsHighDiopters: Boolean,
    val rightGazeX: Pair<String, Boolean>? = null,
    val rightGazeY: Pair<String, Boolean>? = null,
    val pupilsDistance: String? = null
): Serializable
