/*
 * Dialog callback whose only effect is to dismiss the dialog it receives, with no further action.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda

internal object DpMeasurementMeasureResultFragmentOnFailure1 : Lambda<Unit>(1), (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

}
