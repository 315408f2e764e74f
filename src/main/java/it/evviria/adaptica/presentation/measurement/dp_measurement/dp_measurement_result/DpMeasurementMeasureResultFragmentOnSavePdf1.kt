/*
 * Turns a captured bitmap of an EyeGattView into a JPEG temp file named "imageGazeL" and links
 * that file into the report template held in the shared svgString holder.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.graphics.Bitmap
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.presentation.widget.EyeGattView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DpMeasurementMeasureResultFragmentOnSavePdf1(
    private val view: EyeGattView,
    private val leftGazeImage: Ref.ObjectRef<String>,
    private val svgString: Ref.ObjectRef<String>
) : Lambda<Unit>(1), (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        ByteArrayOutputStream().also {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            view.isDrawingCacheEnabled = false
            leftGazeImage.element = StorageUtil.createTempImage(
                view.context!!, "imageGazeL", it.toByteArray()
            )
            svgString.element =
                svgString.element.replace("%LinkGazeL", "file://" + leftGazeImage.element)
        }
    }

}
