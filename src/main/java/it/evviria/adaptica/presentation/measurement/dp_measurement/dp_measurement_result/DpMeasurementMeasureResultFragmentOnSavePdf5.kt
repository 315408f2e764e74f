/*
 * Writes a captured ImageView bitmap to the temp image "ivOs1" as a maximum-quality JPEG and links
 * that file into the report template through the %LinkGyL placeholder.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DpMeasurementMeasureResultFragmentOnSavePdf5(
    private val view: ImageView,
    private val leftGazeYImage: Ref.ObjectRef<String>,
    private val svgString: Ref.ObjectRef<String>
) : Lambda<Unit>(1), (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        ByteArrayOutputStream().also {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            view.isDrawingCacheEnabled = false
            leftGazeYImage.element = StorageUtil.createTempImage(
                view.context!!, "ivOs1", it.toByteArray()
            )
            svgString.element =
                svgString.element.replace("%LinkGyL", "file://" + leftGazeYImage.element)
        }
    }

}
