/*
 * Mirrors the left-eye sphere formatter for the right eye. It writes the signed sphere into
 * rightSphere and returns svgString with "%sphR" substituted. Only rightRefraction, viewModel,
 * measurementResult and rightSphere are read.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toTwoDigit
import kotlin.jvm.internal.Ref

/**
 * The first constructor argument is the right-eye refraction, so its astigmatism is the one folded
 * in when refractionCylinder is 1.
 */
class RightSphereSvgFunction(
    private val rightRefraction: RefractionData,
    private val viewModel: DpMeasurementMeasureResultViewModel,
    private val leftDimension: Ref.ObjectRef<String>,
    private val leftAstigmatism: Ref.ObjectRef<String>,
    private val measurementResult: MeasureResultsData,
    private val leftAxis: Ref.ObjectRef<String>,
    private val leftReliability: Ref.ObjectRef<String>,
    private val leftSphere: Ref.ObjectRef<String>,
    private val leftSphericalEquivalent: Ref.ObjectRef<String>,
    private val leftIsHighDiopters: Ref.BooleanRef,
    private val leftGazeX: Ref.ObjectRef<String>,
    private val leftGazeY: Ref.ObjectRef<String>,
    private val rightDimension: Ref.ObjectRef<String>,
    private val rightAstigmatism: Ref.ObjectRef<String>,
    private val rightAxis: Ref.ObjectRef<String>,
    private val rightReliability: Ref.ObjectRef<String>,
    private val rightSphere: Ref.ObjectRef<String>,
    private val rightSphericalEquivalent: Ref.ObjectRef<String>,
    private val rightIsHighDiopters: Ref.BooleanRef,
    private val rightGazeX: Ref.ObjectRef<String>,
    private val rightGazeY: Ref.ObjectRef<String>,
    private val pupilsDistance: Ref.ObjectRef<String>,
    private val leftGazePoints: List<*>?,
    private val rightGazePoints: List<*>?
) : (Float) -> String {
    /**
     * Each call replaces rightSphere.element, and the returned string reflects svgString as the
     * view model holds it at call time.
     */
    override fun invoke(it: Float) = with(viewModel) {
        // With cylinder mode 1 the astigmatism is added to the sphere
        rightSphere.element = if (measurementResult.refractionCylinder == 1)
            // A missing astigmatism is treated as 0. For example, an input of 0.75 with an
            // astigmatism of -0.25 yields 0.50 before toTwoDigit and explicitSign are applied.
            it.plus(rightRefraction.astigmatism ?: 0f).toTwoDigit().explicitSign()
        else it.toTwoDigit().explicitSign()
        // The !! is safe to rely on here because rightSphere was set on the preceding line, and
        // only the "%sphR" placeholder is substituted.
        svgString.replace("%sphR", rightSphere.element!!)
    }
}
