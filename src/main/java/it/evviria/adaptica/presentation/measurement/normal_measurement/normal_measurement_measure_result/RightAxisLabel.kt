/*
 * Turns a right-eye axis value into a degree label and keeps it in the shared rightAxis reference,
 * where any other holder of that Ref sees the same text. It returns the view model's SVG template
 * with the %aR placeholder replaced by that label.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

internal class RightAxisLabel(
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
    override fun invoke(value: Float): String {
        // With refractionCylinder == 1 the axis is rotated by 90°
        rightAxis.element =
            if (measurementResult.refractionCylinder != null && measurementResult.refractionCylinder == 1)
                ((value + 90) % 180).toZeroDigit()
            else value.toZeroDigit().explicitSign()

        // An astigmatism of exactly zero overrides whatever was computed above with 0°. Otherwise
        // the degree sign is appended, and a null astigmatism also takes this branch.
        rightAxis.element = if (rightRefraction.astigmatism != null && rightRefraction.astigmatism == 0.0f) {
            "0°"
        } else {
            "${rightAxis.element}°"
        }

        // rightAxis always holds a String at this point, so the non-null assertion holds.
        // svgString itself stays unchanged because replace returns a new string.
        return model.svgString.replace("%aR", (rightAxis.element as String?)!!)
    }
}
