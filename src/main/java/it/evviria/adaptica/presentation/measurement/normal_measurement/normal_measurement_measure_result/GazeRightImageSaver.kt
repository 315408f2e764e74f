package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.presentation.widget.EyeGattView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class GazeRightImageSaver(val view: EyeGattView, val rightGazeImage: Ref.ObjectRef<String>, val svgString: Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gazR: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gazR.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)


        // Turns off the drawing cache only after the bitmap has been compressed into the in-memory
        // stream.
        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()

        rightGazeImage.element = StorageUtil.createTempImage(view.context, "imageGazeR", bytesArray)
        svgString.element = svgString.element.replace("%LinkGazeR", "file://" + rightGazeImage.element)
    }
}
