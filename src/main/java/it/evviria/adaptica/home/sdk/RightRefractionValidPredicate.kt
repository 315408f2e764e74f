/*
 * Decides whether a right-eye refraction value should be processed. It returns true only when f is
 * not exactly -1000.0f, rightRefraction.isValid is true, and the manager's measureType is not
 * LEFT_EYE. Of its captured state it reads only rightRefraction and manager.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData
import kotlin.jvm.internal.Ref

internal class RightRefractionValidPredicate(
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
) : (Float) -> Boolean {
    /**
     * The && checks short-circuit from left to right, so isValid is read only when f differs from
     * -1000.0f. A null isValid then throws a NullPointerException through !!. The comparison is
     * exact float equality, so -1000.0001f passes the first check.
     */
    override fun invoke(f: Float): Boolean = f != -1000.0f && rightRefraction.isValid!! && manager.measureType != MeasureType.LEFT_EYE
}
