/*
 * A title-less DialogFragment that displays dialog_package_not_installed and closes when bt_ok is
 * tapped. newInstance is a plain constructor call with no arguments bundle.
 */
package it.evviria.adaptica.baseadaptica.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import it.evviria.adaptica.measurement.R

/**
 * Tells that the optional package needed by the chosen function is not installed on the device.
 */
class PackageNotInstalledDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style applies when the dialog is built, which drops the title
        // bar. A theme of 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is not attached to container here, because the fragment host adds the
        // returned view.
        return inflater.inflate(R.layout.dialog_package_not_installed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.bt_ok).setOnClickListener {
            dismiss()
        }
    }

    companion object {

        fun newInstance(): PackageNotInstalledDialog {
            return PackageNotInstalledDialog()
        }
    }
}
