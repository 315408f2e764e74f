/*
 * Formats a right-eye axis angle as degree text, writes it into the shared rightAxis holder so the
 * caller can read it afterwards, and returns the view model's SVG template with the %aR
 * placeholder replaced by that text. Of the many holders passed in, invoke writes only rightAxis.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

internal class RightAxisTextFormatter(
    private val rightRefraction: RefractionData,
    private val viewModel: DpMeasurementMeasureResultViewModel,
    private val leftDimension: Ref.ObjectRef<String?>,
    private val leftAstigmatism: Ref.ObjectRef<String?>,
    private val measurementResult: MeasureResultsData,
    private val leftAxis: Ref.ObjectRef<String?>,
    private val leftReliability: Ref.ObjectRef<String?>,
    private val leftSphere: Ref.ObjectRef<String?>,
    private val leftSphericalEquivalent: Ref.ObjectRef<String?>,
    private val leftIsHighDiopters: Ref.BooleanRef,
    private val leftGazeX: Ref.ObjectRef<String?>,
    private val leftGazeY: Ref.ObjectRef<String?>,
    private val rightDimension: Ref.ObjectRef<String?>,
    private val rightAstigmatism: Ref.ObjectRef<String?>,
    private val rightAxis: Ref.ObjectRef<String?>,
    private val rightReliability: Ref.ObjectRef<String?>,
    private val rightSphere: Ref.ObjectRef<String?>,
    private val rightSphericalEquivalent: Ref.ObjectRef<String?>,
    private val rightIsHighDiopters: Ref.BooleanRef,
    private val rightGazeX: Ref.ObjectRef<String?>,
    private val rightGazeY: Ref.ObjectRef<String?>,
    private val pupilsDistance: Ref.ObjectRef<String?>,
    private val leftGazePoints: List<*>,
    private val rightGazePoints: List<*>
) : (Float) -> String {
    override fun invoke(axis: Float): String {
        rightAxis.element =
            with(measurementResult.refractionCylinder) {
                // When refractionCylinder equals 1, the axis is rotated by 90 degrees modulo 180,
                // so 135 gives 225 % 180 = 45. Kotlin's % keeps the dividend's sign, so -100 gives
                // -10. Any other value formats the raw axis with explicitSign.
                if (this != null && this == 1) ((axis + 90) % 180).toZeroDigit()
                else axis.toZeroDigit().explicitSign()
            }

        // A zero astigmatism forces "0°" and discards the computed axis; a null astigmatism keeps
        // the axis with a degree sign appended.
        rightAxis.element = if (rightRefraction.astigmatism != null && rightRefraction.astigmatism == 0f) "0°"
        else rightAxis.element + "°"
        // The non-null assertion holds because both branches above assign a string.
        return viewModel.svgString.replace("%aR", rightAxis.element!!)
    }
}
