/*
 * Compresses the bitmap into an in-memory JPEG, saves it with StorageUtil, and stores the returned
 * path in rightGazeXImage. The shared SVG box then has its horizontal right-gaze placeholder
 * replaced by that path. Callers read both boxes once invoke has finished.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class RightGazeXImageSaver(val view: ImageView, val rightGazeXImage: Ref.ObjectRef<String>, val svgString: Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gxR: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gxR.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)


        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()
        // The name passed to createTempImage does not match the placeholder name used below.
        rightGazeXImage.element = StorageUtil.createTempImage(view.context, "ivOd2", bytesArray)
        svgString.element = svgString.element.replace("%LinkGxR", "file://" + rightGazeXImage.element)
    }
}
