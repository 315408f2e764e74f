/*
 * Broadcast receiver that checks current connectivity on each broadcast and reports it to a
 * NetworkCallback as turnedOn or turnedOff. isOnline reads the active network through
 * ConnectivityManager. A NullPointerException in either step is printed, and inside isOnline it
 * counts as offline.
 */
package it.evviria.adaptica.baseadaptica.cloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkChangeReceiver(private val networkCallback: NetworkCallback) : BroadcastReceiver() {

    interface NetworkCallback {
        fun turnedOn()
        fun turnedOff()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (isOnline(context)) {
                networkCallback.turnedOn()
            } else {
                networkCallback.turnedOff()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun isOnline(context: Context): Boolean {
        return try {
            val connectivityManager =
                context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // With no active network the value is null, which counts as offline.
            netInfo != null && netInfo.isConnected
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return false
        }
    }
}
