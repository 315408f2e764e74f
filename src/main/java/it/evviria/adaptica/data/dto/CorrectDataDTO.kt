/*
 * Groups eight float pairs, one start and one end pair for each eye on a shrink chart and on a
 * spread chart.
 */
package it.evviria.adaptica.data.dto

data class CorrectDataDTO(
    val leftShrinkChartSt: Pair<Float,Float>,
    val leftShrinkChartEnd: Pair<Float,Float>,
    val rightShrinkChartSt: Pair<Float,Float>,
    val rightShrinkChartEnd: Pair<Float,Float>,
    val leftSpreadChartSt: Pair<Float,Float>,
    val leftSpreadChartEnd: Pair<Float,Float>,
    val rightSpreadChartSt: Pair<Float,Float>,
    val rightSpreadChartEnd: Pair<Float,Float>,
)
