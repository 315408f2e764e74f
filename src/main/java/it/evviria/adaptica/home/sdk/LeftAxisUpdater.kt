/*
 * Turns a left-eye axis reading into display text and stores it in the shared leftAxis holder, for
 * the caller to read after invoking it. The cylinder convention in measurementResult picks the
 * formula, and the left astigmatism decides whether the formatted angle or a plain zero angle is
 * kept.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.toZeroDigit
import kotlin.jvm.internal.Ref

private class LeftAxisUpdater(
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
    /**
     * Two writes to leftAxis.element run in sequence, and the second reads back the first, so
     * their order must be kept. Example: value 120 with refractionCylinder 1 gives (120 + 90) %
     * 180 = 30 before formatting; Float % keeps the sign of the dividend, so -100 gives -10.
     */
    override fun invoke(value: Float) {
        // With refraction cylinder 1 the axis is rotated by 90 degrees
        leftAxis.element =
            if (measurementResult.refractionCylinder == 1) ((value + 90) % 180).toZeroDigit() else
                value.toZeroDigit().explicitSign()
        // Only an astigmatism exactly equal to 0f replaces the text with "0°"; otherwise the
        // degree sign is appended to the text stored just above.
        leftAxis.element = if (leftRefraction.astigmatism == 0f) "0°" else "${leftAxis.element}°"
    }
}
