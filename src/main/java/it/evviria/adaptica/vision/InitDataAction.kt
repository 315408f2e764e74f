/*
 * When invoked, passes its MAC string to the activity's connectByMac; a null activity throws.
 */
package it.evviria.adaptica.vision

class InitDataAction(private val bleMac: String) : Function1<VisionMeasureActivity?, Unit>
{
    override operator fun invoke(activity: VisionMeasureActivity?) {
        activity!!.connectByMac(bleMac)
    }
}
