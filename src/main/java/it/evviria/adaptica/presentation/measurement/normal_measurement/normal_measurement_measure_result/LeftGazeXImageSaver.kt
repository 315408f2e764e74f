/*
 * Converts a bitmap from an ImageView into a temporary JPEG and links it into the SVG. The saved
 * path and the SVG with its horizontal left-gaze placeholder replaced are handed back through the
 * two Ref boxes, which the caller shares and reads after invoke.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class LeftGazeXImageSaver(val view:ImageView, val leftGazeXImage: Ref.ObjectRef<String>, val svgString: Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gxL: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gxL.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)
        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()
        // The file name passed here differs from the placeholder name used in the next line.
        leftGazeXImage.element = StorageUtil.createTempImage(view.context, "ivOs2", bytesArray)
        svgString.element = svgString.element.replace("%LinkGxL", "file://" + leftGazeXImage.element)
    }
}
