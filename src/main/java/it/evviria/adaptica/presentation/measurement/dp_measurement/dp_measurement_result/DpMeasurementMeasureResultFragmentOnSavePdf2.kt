/*
 * Does the same job for the right side: the captured EyeGattView bitmap becomes a JPEG temp file
 * named "imageGazeR", and its path is linked into the shared report template through %LinkGazeR.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.graphics.Bitmap
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.presentation.widget.EyeGattView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DpMeasurementMeasureResultFragmentOnSavePdf2(
    private val view: EyeGattView,
    private val rightGazeImage: Ref.ObjectRef<String>,
    private val svgString: Ref.ObjectRef<String>
) : Lambda<Unit>(1), (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        ByteArrayOutputStream().also {
            // Quality 100 is the highest JPEG setting; compression finishes before the view's
            // drawing cache is switched off.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            view.isDrawingCacheEnabled = false
            rightGazeImage.element = StorageUtil.createTempImage(
                view.context!!, "imageGazeR", it.toByteArray()
            )
            svgString.element =
                svgString.element.replace("%LinkGazeR", "file://" + rightGazeImage.element)
        }
    }

}
