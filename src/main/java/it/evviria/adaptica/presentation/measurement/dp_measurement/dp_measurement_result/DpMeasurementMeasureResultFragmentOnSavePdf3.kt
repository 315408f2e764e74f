package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.graphics.Bitmap
import android.widget.ImageView
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DpMeasurementMeasureResultFragmentOnSavePdf3(
    private val view: ImageView,
    private val rightGazeYImage: Ref.ObjectRef<String>,
    private val svgString: Ref.ObjectRef<String>
) : Lambda<Unit>(1), (Bitmap) -> Unit {

    override fun invoke(bitmap: Bitmap) {
        ByteArrayOutputStream().also {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            view.isDrawingCacheEnabled = false
            rightGazeYImage.element = StorageUtil.createTempImage(
                view.context!!, "ivOd1", it.toByteArray()
            )
            // The result reaches the caller by reassigning element rather than by a return value,
            // because the caller holds the same holder object.
            svgString.element =
                svgString.element.replace("%LinkGyR", "file://" + rightGazeYImage.element)
        }
    }

}
