/*
 * Formats the right-eye axis angle into the shared rightAxis holder as text ending in a degree
 * sign. invoke reads only measurementResult.refractionCylinder and rightRefraction.astigmatism,
 * and writes only rightAxis. Two assignments run in order: the first applies the cylinder
 * convention, and the second may replace that result entirely.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

internal class RightAxisFormatter(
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
    /**
     * With refractionCylinder 1, f = 120 becomes (120 + 90) % 180 = 30, and f = -100 becomes -10 %
     * 180 = -10, because Kotlin's % keeps the sign of the dividend. With any other cylinder value,
     * including null, f is formatted and given an explicit sign.
     */
    override fun invoke(f: Float) {
        // With refractionCylinder == 1 the axis is turned by 90 degrees and shown unsigned
        rightAxis.element = if (measurementResult.refractionCylinder != null && measurementResult.refractionCylinder == 1) {
                ((f + 90) % 180).toZeroDigit()
            } else {
                f.toZeroDigit().explicitSign()
            }
        // This overwrites the value set above: an astigmatism of exactly 0.0f gives the fixed text
        // 0° whatever f was. Otherwise the first result, which must be a String for the cast to
        // succeed, gets a degree sign appended.
        rightAxis.element = if (rightRefraction.astigmatism != null && rightRefraction.astigmatism == 0.0f) {
                "0\u00b0"
            } else {
                rightAxis.element as String + "\u00b0"
            }
    }
}
