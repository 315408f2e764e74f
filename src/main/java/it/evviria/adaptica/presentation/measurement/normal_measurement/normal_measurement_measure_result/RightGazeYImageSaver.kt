package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class RightGazeYImageSaver(val view:ImageView, val rightGazeYImage: Ref.ObjectRef<String>, val svgString : Ref.ObjectRef<String>) : (Bitmap) -> Unit {
    override fun invoke(gyR: Bitmap) {
        val selectedOutputStream = ByteArrayOutputStream()
        gyR.compress(Bitmap.CompressFormat.JPEG, 100, selectedOutputStream)
        view.isDrawingCacheEnabled = false
        //save it
        val bytesArray = selectedOutputStream.toByteArray()
        rightGazeYImage.element = StorageUtil.createTempImage(view.context, "ivOd1", bytesArray)
        // replace works on every match and changes nothing if the placeholder has already been
        // filled.
        svgString.element = svgString.element.replace("%LinkGyR", "file://" + rightGazeYImage.element)
    }
}
