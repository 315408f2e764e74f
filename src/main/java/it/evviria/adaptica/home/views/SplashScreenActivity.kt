/*
 * Runs the launch screen: it pins the font scale, sets the layout, stores the disclaimer flag and
 * a fixed measure modality, then branches on whether the device has a secure lock. Without one it
 * shows the GDPR dialog, whose SplashScreenCallback methods close the activity or open system
 * settings, and coming back from settings repeats the check. With a lock it asks for Bluetooth,
 * location and storage permissions, and the permission answer opens HomeActivity and finishes this
 * screen.
 */
package it.evviria.adaptica.home.views

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import android.app.KeyguardManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality
import it.evviria.adaptica.home.dialogs.GdprDialog
import it.evviria.adaptica.measurement.R

class SplashScreenActivity : AppCompatActivity(), SplashScreenCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkGDPR()
        adjustFontScale(resources.configuration)
        setContentView(R.layout.activity_splashscreen)
        AdapticaPreferences.writeDisclaimerStatus(true)
        AdapticaPreferences.writeMeasureModality(MeasureModality.MODALITY_2WIN)
    }

    /**
     * [SplashScreenCallback]
     */
    override fun onExit() {
        finish()
    }

    override fun onGoToSettings() {
        // Request code 0 is what onActivityResult matches to rerun the lock check once the user
        // comes back.
        startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not read, so any return from settings, even a cancel, triggers the
        // check again.
        if (requestCode == 0) {
            checkGDPR()
        }
    }

    private fun checkGDPR() {
        // False means no PIN, pattern or password is set, so the GDPR dialog is shown instead of
        // the permission request.
        if (!isDeviceScreenLocked()) {
            GdprDialog.newInstance().show(supportFragmentManager, "gdpr_dialog")
        } else {
            checkPermissions(arrayOf(
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.BLUETOOTH_PRIVILEGED,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ))
        }
    }

    private fun goToMain() {
        HomeActivity.start(this)
        finish()
    }

    private fun isDeviceScreenLocked() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isDeviceLocked()
        } else {
            isPatternSet() || isPassOrPinSet()
        }

    private fun isPatternSet(): Boolean {
        val cr = contentResolver
        try {
            val lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED)
            // The setting holds 1 when a pattern is enabled; a missing setting falls through to
            // false.
            return lockPatternEnable == 1
        } catch (ignored: Settings.SettingNotFoundException) {
        }
        return false
    }

    private fun isPassOrPinSet(): Boolean {
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardSecure
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun isDeviceLocked(): Boolean {
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isDeviceSecure
    }

    /**
     * Requests the permissions when at least one of them is not granted yet.
     */
    private fun checkPermissions(permissions: Array<String>) {
        var isOk = false
        for (permission in permissions) {
            // isOk ends true if any single permission is still denied; with only storage denied it
            // is true and one request covers the whole array.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) isOk = true
        }
        if (isOk) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // grantResults is not read: any answer to the REQUEST_CODE prompt leads to the home
        // screen, granted or refused.
        when (requestCode) {
            REQUEST_CODE -> {
                goToMain()
            }
            else -> {
            }
        }
    }

    private fun adjustFontScale(configuration: Configuration) {
        // Fixing the scale at 1.0 and setting scaledDensity to density makes sp equal dp; with
        // density 2.75 a 14sp text draws at 38.5px whatever the system font size.
        configuration.fontScale = 1.0.toFloat()
        val metrics: DisplayMetrics = resources.displayMetrics
        val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }

    companion object {
        private const val REQUEST_CODE = 101
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashScreenActivity::class.java))
        }
    }
}
