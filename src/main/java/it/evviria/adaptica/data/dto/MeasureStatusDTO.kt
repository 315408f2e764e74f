/*
 * Bundles a text status for each eye, two nullable float pairs for each pupil, one float pair for
 * a chart, a measurement flag, and integer activity and status-bar values.
 */
package it.evviria.adaptica.data.dto

data class MeasureStatusDTO(
    val rightEye: String,
    val leftEye: String,
    val rightPupil: Pair<Pair<Float,Float>?,Pair<Float,Float>?>,
    val leftPupil: Pair<Pair<Float,Float>?,Pair<Float,Float>?>,
    val chart: Pair<Float,Float>,
    val measureStatus: Boolean,
    val activityStatus: Int,
    val statusBar: Int
)
