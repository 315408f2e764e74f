/*
 * Logs its creation, bind requests and destruction under TAG; start commands go straight to the
 * base Service, and binding yields no interface.
 */
package it.evviria.adaptica.home.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class MeasureService: Service() {
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind: ")
        // Returning null means a client calling bindService gets no binder to talk to.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
    }

    companion object {
        const val TAG = "MeasureService"

    }
}
