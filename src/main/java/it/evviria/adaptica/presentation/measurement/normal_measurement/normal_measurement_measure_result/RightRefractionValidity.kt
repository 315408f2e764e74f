/*
 * Decides whether a right-eye refraction value should be shown. The value must be present, the
 * right refraction must be flagged valid, and the current measure type must not be LEFT_EYE. Of
 * the references it captures, only rightRefraction and model are read.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

internal class RightRefractionValidity(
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
) : (Float) -> Boolean {
    // -1000 marks a missing value
    override fun invoke(value: Float): Boolean {
        // The checks stop at the first false, so isValid is read only for present values, and it
        // must then be non-null or the assertion throws. Example: 1.25 with a valid right
        // refraction and a non-left-eye measure type gives true.
        return value != -1000f && rightRefraction.isValid!! && model.measureType != MeasureType.LEFT_EYE
    }

}
