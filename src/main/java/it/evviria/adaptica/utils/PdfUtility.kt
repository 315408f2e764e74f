package it.evviria.adaptica.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.caverock.androidsvg.SVGExternalFileResolver
import java.io.File
import java.io.FileInputStream

object PdfUtility {
    object SVGResolver : SVGExternalFileResolver() {
        override fun resolveImage(filename: String?): Bitmap? {
            val image = filename?.removePrefix("file:")
            if (image?.isNotEmpty() == true) {
                val file = File(image)
                if (file.exists()) {
                    val inputStream = FileInputStream(file)
                    return BitmapFactory.decodeStream(inputStream)
                }
            }
            return null
        }
    }
}
