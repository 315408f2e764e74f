/*
 * Saves a bitmap as a quality-100 JPEG through StorageUtil, records the returned path in
 * leftGazeYImage, and rewrites the shared SVG box so its vertical left-gaze placeholder points at
 * that file. Other savers edit the same box, each touching only its own placeholder.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class LeftGazeYImageSaver(val view:ImageView, val leftGazeYImage: Ref.ObjectRef<String>, val svgString: Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gyL: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gyL.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)


        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()
        leftGazeYImage.element = StorageUtil.createTempImage(view.context, "ivOs1", bytesArray)
        // If the placeholder is missing, the SVG string stays as it was.
        svgString.element = svgString.element.replace("%LinkGyL", "file://" + leftGazeYImage.element)
    }
}
