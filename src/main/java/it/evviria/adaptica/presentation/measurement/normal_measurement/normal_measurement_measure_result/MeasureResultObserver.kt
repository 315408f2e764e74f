package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.content.Context
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.data.dto.MeasurementCompletedDTO
import it.evviria.adaptica.measurement.R

internal class MeasureResultObserver(private val normalMeasurementMeasureResultViewModel: NormalMeasurementMeasureResultViewModel, private val normalMeasurementMeasureResultFragment: NormalMeasurementMeasureResultFragment) : Observer<MeasurementCompletedDTO> {
    /**
     * A null update or a detached fragment, which has no context, throws NullPointerException at
     * the !! checks instead of being skipped.
     */
    override fun onChanged(completed: MeasurementCompletedDTO?) {
        // get the svg string and replace the link of the patient image in it

        val svgStringWithoutPath: String = completed!!.svgString
        val temp: String = normalMeasurementMeasureResultViewModel.measurementNumber.toString()
        val context: Context = normalMeasurementMeasureResultFragment.context!!
        val measureImageLast: String = completed!!.measureImage.measureImageLast!!
        // Input that is not valid Base64 makes decode throw IllegalArgumentException, so onSavePdf
        // is never reached.
        val bytes: ByteArray = Base64.decode(measureImageLast, Base64.DEFAULT)

        val imagePath: String = "file://" + StorageUtil.createTempImage(context, temp, bytes)
        val newSvg = svgStringWithoutPath.replace("%LinkPatient", imagePath)

        // check if we are connected to the internet
        if (normalMeasurementMeasureResultFragment.normalMeasurementActivityCallback.isInternetAvailable()) {
            // check if the AI service is available
            if (normalMeasurementMeasureResultFragment.normalMeasurementMeasureResultViewModel.isAIAvailable) {
                (normalMeasurementMeasureResultFragment.requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                    ContextCompat.getDrawable(normalMeasurementMeasureResultFragment.context!!, R.drawable.ic_cloud_green)
                )
            }
        } else {
            // show the cloud off icon
            val drawable = ContextCompat.getDrawable(
                normalMeasurementMeasureResultFragment.requireContext(),
                R.drawable.ic_cloud_off
            )
            // Only the offline branch tints the icon. When the device is online but the AI service
            // is unavailable, neither branch changes the icon.
            drawable?.setTint(normalMeasurementMeasureResultFragment.resources.getColor(R.color.red))
            (normalMeasurementMeasureResultFragment.requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                drawable
            )
        }

        // The PDF gets the DTO's measurement number and date, while the temporary image was named
        // from the view model's number.
        normalMeasurementMeasureResultFragment.onSavePdf(completed!!.measurementNumber, completed!!.measureDate, newSvg)
    }


}
