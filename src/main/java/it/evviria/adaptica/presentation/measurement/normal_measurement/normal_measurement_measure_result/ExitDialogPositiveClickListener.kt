/*
 * Runs the supplied callback before closing the dialog, the reverse of the neutral handler's
 * order, so the callback still gets an open dialog.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.content.DialogInterface

class ExitDialogPositiveClickListener(private val onPositiveButtonClickListener: (DialogInterface) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        onPositiveButtonClickListener(dialog)
        dialog.dismiss()
    }
}
