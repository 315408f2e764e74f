/*
 * Formats the left-eye sphere with toTwoDigit and an explicit sign, stores it in the shared
 * leftSphere holder and puts it in place of the %sphL placeholder in the view model's SVG
 * template. The refractionCylinder flag decides whether the left astigmatism is folded into the
 * sphere.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toTwoDigit
import kotlin.jvm.internal.Ref

class LeftSphereText(
    val leftRefraction: RefractionData,
    val viewModel: NormalMeasurementMeasureResultViewModel,
    val leftDimension: Ref.ObjectRef<*>,
    val leftAstigmatism: Ref.ObjectRef<*>,
    val measurementResult: MeasureResultsData,
    val leftAxis: Ref.ObjectRef<*>,
    val leftReliability: Ref.ObjectRef<*>,
    val leftSphere: Ref.ObjectRef<String?>,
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
    override fun invoke(refractionSphere: Float): String {
        // With refractionCylinder 1, the astigmatism is added to the sphere, so sphere -2.0 with
        // astigmatism -0.75 gives -2.75, and a null astigmatism counts as 0; this matches the
        // 90-degree axis turn LeftAxisText applies under the same flag.
        leftSphere.element = if (measurementResult.refractionCylinder == 1) {
            (refractionSphere + (leftRefraction.astigmatism ?: 0f)).toTwoDigit().explicitSign()
        } else {
            // Otherwise the sphere is shown on its own, without the astigmatism.
            refractionSphere.toTwoDigit().explicitSign()
        }
        // Reads back the value just written and replaces every %sphL occurrence in the returned
        // string.
        return viewModel.svgString.replace("%sphL", leftSphere.element!!)
    }
}
