/*
 * Formats the right-eye sphere value through toTwoDigit and explicitSign and stores the text in
 * the shared rightSphere reference. It returns the view model's SVG template with the %sphR
 * placeholder replaced by that label.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toTwoDigit
import kotlin.jvm.internal.Ref

internal class RightSphereLabel(
    val rightRefraction: RefractionData,
    val model: NormalMeasurementMeasureResultViewModel,
    val leftDimension: Ref.ObjectRef<Any?>,
    val leftAstigmatism: Ref.ObjectRef<Any?>,
    val measurementResult: MeasureResultsData,
    val leftAxis: Ref.ObjectRef<Any?>,
    val leftReliability: Ref.ObjectRef<Any?>,
    val leftSphere: Ref.ObjectRef<Any?>,
    val leftSphericalEquivalent: Ref.ObjectRef<Any?>,
    val leftIsHighDiopters: Ref.BooleanRef,
    val leftGazeX: Ref.ObjectRef<Any?>,
    val leftGazeY: Ref.ObjectRef<Any?>,
    val rightDimension: Ref.ObjectRef<Any?>,
    val rightAstigmatism: Ref.ObjectRef<Any?>,
    val rightAxis: Ref.ObjectRef<Any?>,
    val rightReliability: Ref.ObjectRef<Any?>,
    val rightSphere: Ref.ObjectRef<Any?>,
    val rightSphericalEquivalent: Ref.ObjectRef<Any?>,
    val rightIsHighDiopters: Ref.BooleanRef,
    val rightGazeX: Ref.ObjectRef<Any?>,
    val rightGazeY: Ref.ObjectRef<Any?>,
    val pupilsDistance: Ref.ObjectRef<Any?>,
    val leftGazePoints: List<*>,
    val rightGazePoints: List<*>
) : (Float) -> String {
    /**
     * Example with the cylinder flag at 1: a value of -2.00 and a right astigmatism of -0.75 give
     * -2.75 before formatting. A null astigmatism counts as 0, and any other flag value, null
     * included, formats the raw value.
     */
    override fun invoke(value: Float): String {
        // With refractionCylinder == 1 the astigmatism is added to the sphere
        rightSphere.element =
            if (measurementResult.refractionCylinder != null && measurementResult.refractionCylinder == 1)
                (value + (rightRefraction.astigmatism ?: 0.0f)).toTwoDigit().explicitSign()
            else value.toTwoDigit().explicitSign()

        // rightSphere was just assigned a String, so the assertion holds. svgString is not
        // modified, since replace returns a new string.
        return model.svgString.replace("%sphR", (rightSphere.element as String?)!!)
    }
}
