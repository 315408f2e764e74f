/*
 * Reacts to each completed measurement by filling in the report template and passing it to the
 * fragment for PDF saving. The patient image arrives Base64-encoded in the DTO. It is decoded,
 * written to a temp file named after the view model's measurement number, and linked in place of
 * %LinkPatient. The host activity's cloud icon is refreshed next, and only then does onSavePdf
 * receive the substituted template rather than the DTO's original string.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.data.dto.MeasurementCompletedDTO
import it.evviria.adaptica.measurement.R

internal class DpMeasurementMeasureResultFragmentOnInitObservers5<T>(
    private val viewModel: DpMeasurementMeasureResultViewModel,
    private val fragment: DpMeasurementMeasureResultFragment
) : Observer<MeasurementCompletedDTO> {

    override fun onChanged(dto: MeasurementCompletedDTO) {
        var svgString = dto.svgString

        // Point the report template at a temp file holding the patient image
        svgString = svgString.replace(
            "%LinkPatient", "file://" + StorageUtil.createTempImage(
                fragment.context!!,
                viewModel.measurementNumber.toString(),
                Base64.decode(
                    dto.measureImage.measureImageLast, Base64.DEFAULT
                )
            )
        )

        // Update the cloud status icon in the host activity
        if (fragment.normalMeasurementActivityCallback.isInternetAvailable()) {
            // When online but without AI, the icon is left as it was; only the offline branch
            // forces the red cloud-off icon.
            if (fragment.normalMeasurementMeasureResultViewModel.isAIAvailable) {
                (fragment.requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                    ContextCompat.getDrawable(fragment.context!!, R.drawable.ic_cloud_green)
                )
            }
        } else {
            (fragment.requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_cloud_off).apply {
                    // getDrawable may return null, hence the safe call; the tint is applied before
                    // the drawable is set on the view.
                    this?.setTint(fragment.resources.getColor(R.color.red))
                }
            )
        }

        fragment.onSavePdf(dto.measurementNumber, dto.measureDate, svgString)
    }

}
