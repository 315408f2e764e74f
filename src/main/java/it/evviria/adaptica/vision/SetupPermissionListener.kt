/*
 * Handles the permission result for SetupClickListener. On grant it starts the zxing
 * CaptureActivity for a result; a denial does nothing.
 */
package it.evviria.adaptica.vision

import android.content.Intent

import com.uuzuche.lib_zxing.activity.CaptureActivity

class SetupPermissionListener(val click: SetupClickListener) {

    fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        val intent = Intent(click.activity, CaptureActivity::class.java)
        // The scan result returns to this activity's onActivityResult under request code 1005.
        click.activity.startActivityForResult(intent, 1005)
    }

    fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
    }

}
