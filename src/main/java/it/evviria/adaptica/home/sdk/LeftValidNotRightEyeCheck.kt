/*
 * A predicate over a left-eye float reading that also checks the measurement type held by the
 * manager. It passes only when the value is not -1000, the left refraction is valid and the
 * manager's measureType is not RIGHT_EYE.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

/**
 * Takes the same parameter list as LeftAxisUpdater and LeftSphereUpdater.
 */
private class LeftValidNotRightEyeCheck(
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
    Function1<@ParameterName(name = "value") Float, Boolean> {
    override fun invoke(value: Float): Boolean {
        // The checks stop at the first false one. A value of -1000 returns false without reading
        // isValid. A null isValid throws a NullPointerException before measureType is read. Any
        // measureType other than RIGHT_EYE passes.
        return value != -1000f && leftRefraction.isValid!! && manager.measureType != MeasureType.RIGHT_EYE
    }
}
