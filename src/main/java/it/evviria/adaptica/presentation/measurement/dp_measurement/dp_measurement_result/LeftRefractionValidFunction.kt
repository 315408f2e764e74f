/*
 * Decides whether a left-eye float value may be shown. It is true only when the value is not the
 * -1000 marker, leftRefraction is flagged valid, and the view model's measureType is not
 * RIGHT_EYE.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

/**
 * The && chain is evaluated left to right, so an input of -1000 returns false without reading
 * leftRefraction. Any other input requires isValid to be non-null, because !! throws on null. Of
 * the constructor arguments, only leftRefraction and viewModel are read.
 */
class LeftRefractionValidFunction(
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
) : (Float) -> Boolean {
    // -1000 marks a missing value
    override fun invoke(it: Float) =
        it != -1000f && leftRefraction.isValid!! && viewModel.measureType != MeasureType.RIGHT_EYE
}
