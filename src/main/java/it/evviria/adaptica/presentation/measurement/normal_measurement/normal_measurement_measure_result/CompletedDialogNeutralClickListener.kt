/*
 * Button handler that closes the dialog first and then runs the supplied callback with that same
 * dialog, whatever the button index.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.content.DialogInterface

class CompletedDialogNeutralClickListener(private val onNeutralButtonClickListener: (DialogInterface) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        onNeutralButtonClickListener(dialog)
    }
}
