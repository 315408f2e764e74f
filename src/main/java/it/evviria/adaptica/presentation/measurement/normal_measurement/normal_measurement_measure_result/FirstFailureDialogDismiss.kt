/*
 * Dismisses whichever dialog it is given, for use as a (DialogInterface) -> Unit callback.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.content.DialogInterface

internal object FirstFailureDialogDismiss : kotlin.jvm.functions.Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
