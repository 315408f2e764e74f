/*
 * On click, requests camera and external storage read permissions at runtime through
 * AndPermission. It routes the result to a SetupPermissionListener, which opens the QR scanner if
 * the permissions are granted.
 */
package it.evviria.adaptica.vision

import android.Manifest
import android.view.View

import com.yanzhenjie.permission.AndPermission

class SetupClickListener(val activity: VisionMeasureActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val listener = SetupPermissionListener(this)
        AndPermission.with(activity)
            .runtime()
            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .onGranted { listener.onSucceed(0, it) }
            .onDenied { listener.onFailed(0, it) }
            .start()

    }
}
