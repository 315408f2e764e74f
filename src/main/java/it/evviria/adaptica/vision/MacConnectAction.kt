/*
 * When invoked, asks FastBle to connect to its MAC and hands connection events to a
 * VisionMeasureConnectCallback for that activity.
 */
package it.evviria.adaptica.vision

import com.clj.fastble.BleManager

class MacConnectAction(private val mac: String) : Function1<VisionMeasureActivity?, Unit>
{
    override operator fun invoke(activity: VisionMeasureActivity?) {
        BleManager.getInstance().connect(mac, VisionMeasureConnectCallback(activity!!))
    }
}
