/*
 * Decides whether the left-eye refraction value counts as present. The value must not be the -1000
 * marker, the left refraction must be flagged valid, and the measurement type must not be
 * RIGHT_EYE. Only leftRefraction and viewModel are read here.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

class LeftRefractionValidFilter(
    val leftRefraction: RefractionData,
    val viewModel: NormalMeasurementMeasureResultViewModel,
    val leftDimension: Ref.ObjectRef<*>,
    val leftAstigmatism: Ref.ObjectRef<*>,
    val measurementResult: MeasureResultsData,
    val leftAxis: Ref.ObjectRef<*>,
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
) : (Float) -> Boolean {
    /**
     * The checks short-circuit in order, so -1000f returns false without reading isValid; for any
     * other value a null isValid makes !! throw NullPointerException.
     */
    override fun invoke(refractionDimension: Float): Boolean =
        refractionDimension != -1000f && leftRefraction.isValid!! && viewModel.measureType != MeasureType.RIGHT_EYE
}
