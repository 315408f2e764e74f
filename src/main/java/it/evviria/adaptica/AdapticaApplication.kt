/*
 * Initialises shared libraries at process start and keeps a static handle to the Application.
 * onCreate records the instance, then sets up QR scanning, MMKV storage, Bluetooth serial, BLE,
 * preferences and logging; initApplication repeats only the first four for a given Application.
 */
package it.evviria.adaptica

import android.app.Application
import android.content.Context

import com.clj.fastble.BleManager
import com.tencent.mmkv.MMKV
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.bluetooth.BluetoothSerialManager
import it.evviria.adaptica.utils.ConfigureLog4J

class AdapticaApplication : Application() {

    var saveLocalData = true
    var startNewVision = true
    var startNewMeasure = true

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so instance is already set while the initialisers below run.
        setInstance(this)
        ZXingLibrary.initDisplayOpinion(this)
        MMKV.initialize(this)

        BluetoothSerialManager.getInstance().configureBluetoothSerialManager(this)
        BleManager.getInstance().init(this)
        AdapticaPreferences.setSharedPreferences(this)

        ConfigureLog4J.configure()

    }

    private fun setInstance(application: Application) {
        instance = application
    }

    fun initApplication(application: Application) {
        ZXingLibrary.initDisplayOpinion(application)
        MMKV.initialize(application)

        BluetoothSerialManager.getInstance().configureBluetoothSerialManager(application)
        BleManager.getInstance().init(application)

    }

    companion object {
        /**
         * Null until onCreate runs; typed as Application, so reaching the flags above needs a
         * cast.
         */
        var instance: Application? = null
    }
}
