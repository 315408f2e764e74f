/*
 * Saves a left-gaze bitmap as a temporary JPEG and links it into the report SVG. Both results go
 * back through Ref boxes, so the caller reads the path and the edited SVG after invoke returns.
 * The SVG box can be shared with the other savers, because each one fills a different placeholder.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.presentation.widget.EyeGattView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class GazeLeftImageSaver(val view: EyeGattView, val leftGazeImage: Ref.ObjectRef<String>, val svgString: Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gazL: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gazL.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)
        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()
        leftGazeImage.element = StorageUtil.createTempImage(view.context, "imageGazeL", bytesArray)
        // replace swaps every occurrence of the placeholder, and it leaves the SVG unchanged when
        // the placeholder is absent.
        svgString.element = svgString.element.replace("%LinkGazeL", "file://" + leftGazeImage.element)
    }
}
