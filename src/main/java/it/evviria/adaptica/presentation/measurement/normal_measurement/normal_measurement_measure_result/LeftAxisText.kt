/*
 * Formats the left-eye refraction axis as degree text, stores it in the shared leftAxis holder and
 * puts it in place of the %aL placeholder in the view model's SVG template. Of all the captured
 * holders, only leftAxis is written. measurementResult picks how the axis is computed, and
 * leftRefraction.astigmatism decides whether the axis is shown at all.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

class LeftAxisText(
    val leftRefraction: RefractionData,
    val viewModel: NormalMeasurementMeasureResultViewModel,
    val leftDimension: Ref.ObjectRef<*>,
    val leftAstigmatism: Ref.ObjectRef<*>,
    val measurementResult: MeasureResultsData,
    val leftAxis: Ref.ObjectRef<String?>,
    val leftReliability: Ref.ObjectRef<*>,
    val leftSphere: Ref.ObjectRef<*>,
    val leftSphericalEquivalent: Ref.ObjectRef<*>,
    val leftIsHighDiopters: Ref.BooleanRef,
    val leftGazeX: Ref.ObjectRef<*>,
    val leftGazeY: Ref.ObjectRef<*>,
    val rightDimension: Ref.ObjectRef<*>,
    val rightAstigmatism: Ref.ObjectRef<*>,
    val rightAxis: Ref.ObjectRef<*>,
    val rightReliability: Ref.ObjectRef<*>,
    val rightSphere: Ref.ObjectRef<*>,
    val rightSphericalEquivalent: Ref.ObjectRef<*>,
    val rightIsHighDiopters: Ref.BooleanRef,
    val rightGazeX: Ref.ObjectRef<*>,
    val rightGazeY: Ref.ObjectRef<*>,
    val pupilsDistance: Ref.ObjectRef<*>,
    val leftGazePoints: List<*>,
    val rightGazePoints: List<*>
) : (Float) -> String {
    override fun invoke(refractionAxis: Float): String {
        // When refractionCylinder is 1, the axis is turned by 90 degrees and wrapped with % 180,
        // so 120 becomes 210 % 180 = 30; otherwise it keeps its value and gets an explicit sign.
        leftAxis.element = if (measurementResult.refractionCylinder == 1)
            ((refractionAxis + 90) % 180).toZeroDigit()
        else
            refractionAxis.toZeroDigit().explicitSign()
        // A zero astigmatism forces "0°" whatever axis was computed; a null astigmatism does not
        // equal 0f, so it keeps the computed axis.
        leftAxis.element = if (leftRefraction.astigmatism == 0f) "0°" else "${leftAxis.element}°"
        // Every %aL occurrence is replaced in the returned string.
        return viewModel.svgString.replace("%aL", leftAxis.element!!)
    }
}
