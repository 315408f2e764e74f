/*
 * Formats a left-eye axis angle, stores it in the shared leftAxis holder and returns the view
 * model's svgString with "%aL" replaced by it. It is used as a (Float) -> String function object,
 * and it reads only leftRefraction, viewModel, measurementResult and leftAxis.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

class LeftAxisSvgFunction(
    private val leftRefraction: RefractionData,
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
     * with(viewModel) lets svgString resolve against the view model. For example, in mode 1 an
     * input of 120 gives (210 % 180) = 30, formatted by toZeroDigit with no explicit sign, while
     * other modes keep 120 and apply explicitSign.
     */
    override fun invoke(it: Float) = with(viewModel) {
        // With cylinder mode 1 the axis is rotated by 90 degrees
        leftAxis.element =
            if (measurementResult.refractionCylinder == 1) ((it + 90) % 180).toZeroDigit()
            else it.toZeroDigit().explicitSign()
        // This must run after the assignment above because it reads that value. An astigmatism of
        // exactly 0f forces "0°", and a null astigmatism keeps the computed angle with "°"
        // appended.
        leftAxis.element =
            if (leftRefraction.astigmatism != null && leftRefraction.astigmatism == 0f) "0°"
            else "${leftAxis.element}°"
        // The result is a new string, so svgString itself stays unchanged, and the !! cannot fail
        // because leftAxis was just assigned.
        svgString.replace("%aL", leftAxis.element!!)
    }
}
