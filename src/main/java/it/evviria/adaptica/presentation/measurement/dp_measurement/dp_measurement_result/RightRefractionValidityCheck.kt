/*
 * Decides whether right-eye refraction counts as usable for a given astigmatism. The value must
 * not be exactly -1000, rightRefraction.isValid must be true, and the view model's measure type
 * must not be LEFT_EYE. Its constructor parameters match those of RightAxisTextFormatter, so both
 * can be built from the same shared holders, but only rightRefraction and viewModel are read.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

internal class RightRefractionValidityCheck(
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
) : (Float) -> Boolean {
    override fun invoke(astigmatism: Float): Boolean {
        // The checks short-circuit from left to right, so an astigmatism of -1000 returns false
        // before isValid is read. A null isValid throws NullPointerException only when the first
        // check passes. Exact float equality applies, so -999.5 passes the first test.
        return astigmatism != -1000F && (this.rightRefraction.isValid
            ?: throw NullPointerException()) && viewModel.measureType != MeasureType.LEFT_EYE
    }
}
