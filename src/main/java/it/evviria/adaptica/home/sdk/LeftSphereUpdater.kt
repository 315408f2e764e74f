/*
 * Formats a left-eye sphere reading and writes it to the shared leftSphere holder. When
 * measurementResult uses refraction cylinder 1, the left astigmatism is added to the sphere before
 * rounding, and a null astigmatism counts as 0; otherwise the value is rounded as it is. Either
 * way the result then goes through explicitSign.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toTwoDigit
import kotlin.jvm.internal.Ref

private class LeftSphereUpdater(
    private val leftRefraction: RefractionData,
    private val manager: MeasureManager,
    private val leftDimension: Ref.ObjectRef<*>,
    private val leftAstigmatism: Ref.ObjectRef<*>,
    private val measurementResult: MeasureResultsData,
    private val leftAxis: Ref.ObjectRef<String?>,
    private val leftReliability: Ref.ObjectRef<*>,
    private val leftSphere: Ref.ObjectRef<String?>,
    private val leftSphericalEquivalent: Ref.ObjectRef<*>,
    private val leftIsHighDiopters: Ref.BooleanRef,
    private val leftGazeX: Ref.ObjectRef<*>,
    private val leftGazeY: Ref.ObjectRef<*>,
    private val rightDimension: Ref.ObjectRef<*>,
    private val rightAstigmatism: Ref.ObjectRef<*>,
    private val rightAxis: Ref.ObjectRef<*>,
    private val rightReliability: Ref.ObjectRef<*>,
    private val rightSphere: Ref.ObjectRef<*>,
    private val rightSphericalEquivalent: Ref.ObjectRef<*>,
    private val rightIsHighDiopters: Ref.BooleanRef,
    private val rightGazeX: Ref.ObjectRef<*>,
    private val rightGazeY: Ref.ObjectRef<*>,
    private val pupilsDistance: Ref.ObjectRef<*>,
    private val leftGazePoints: List<*>,
    private val rightGazePoints: List<*>,
) :
    Function1<@ParameterName(name = "value") Float, Unit> {
    override fun invoke(value: Float) {
        // Example: value -2.5 with astigmatism 0.75 under cylinder 1 sums to -1.75 before
        // toTwoDigit and explicitSign; with any other cylinder value only -2.5 is formatted.
        leftSphere.element =
            (if (measurementResult.refractionCylinder == 1) (value + (leftRefraction.astigmatism
                ?: 0f)).toTwoDigit() else value.toTwoDigit()).explicitSign()
    }
}
