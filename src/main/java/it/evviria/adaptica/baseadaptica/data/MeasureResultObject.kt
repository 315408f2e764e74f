package it.evviria.adaptica.baseadaptica.data

import java.io.Serializable

/**
 * This data object contains the data obtained from a complete Measure.
 */
data class MeasureResultObject(

    /**
     * This is the collection of the measured values.
     */
    val measureResultValueData:MeasureResultValueData,
    /**
     * This is the threshold values of the screening table.
     */
    val screeningTableThreshold: ScreeningTableThreshold,
    /**
     * These are the gaze points collected from a measure, as a pair of lists.
     */
    val gazePoints: Pair<List<Pair<Float,Float>>, List<Pair<Float,Float>>>
): Serializable
