/*
 * Writes the formatted right-eye sphere into the shared rightSphere holder. When
 * refractionCylinder is 1 it adds the astigmatism to the sphere; otherwise it uses the sphere
 * alone. invoke touches only measurementResult, rightRefraction and rightSphere.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toTwoDigit
import kotlin.jvm.internal.Ref

internal class RightSphereFormatter(
    private val rightRefraction: RefractionData,
    private val manager: MeasureManager,
    private val leftDimension: Ref.ObjectRef<Any?>,
    private val leftAstigmatism: Ref.ObjectRef<Any?>,
    private val measurementResult: MeasureResultsData,
    private val leftAxis: Ref.ObjectRef<Any?>,
    private val leftReliability: Ref.ObjectRef<Any?>,
    private val leftSphere: Ref.ObjectRef<Any?>,
    private val leftSphericalEquivalent: Ref.ObjectRef<Any?>,
    private val leftIsHighDiopters: Ref.BooleanRef,
    private val leftGazeX: Ref.ObjectRef<Any?>,
    private val leftGazeY: Ref.ObjectRef<Any?>,
    private val rightDimension: Ref.ObjectRef<Any?>,
    private val rightAstigmatism: Ref.ObjectRef<Any?>,
    private val rightAxis: Ref.ObjectRef<Any?>,
    private val rightReliability: Ref.ObjectRef<Any?>,
    private val rightSphere: Ref.ObjectRef<Any?>,
    private val rightSphericalEquivalent: Ref.ObjectRef<Any?>,
    private val rightIsHighDiopters: Ref.BooleanRef,
    private val rightGazeX: Ref.ObjectRef<Any?>,
    private val rightGazeY: Ref.ObjectRef<Any?>,
    private val pupilsDistance: Ref.ObjectRef<Any?>,
    private val leftGazePoints: List<*>,
    private val rightGazePoints: List<*>
) : (Float) -> Unit {
    override fun invoke(f: Float) {
        // The null check sends a missing refractionCylinder to the plain branch. With cylinder 1,
        // f = -1.25 and astigmatism 0.50 give -0.75 before toTwoDigit and explicitSign. A null
        // astigmatism counts as 0, so the result then matches the plain branch.
        rightSphere.element = if (measurementResult.refractionCylinder != null && measurementResult.refractionCylinder == 1) {
                (f + (rightRefraction.astigmatism ?: 0.0f)).toTwoDigit().explicitSign()
            } else {
                // Any cylinder value other than 1 formats f unchanged, with only two-digit
                // formatting and an explicit sign applied.
                f.toTwoDigit().explicitSign()
            }
    }
}
