package it.evviria.adaptica.utils

import android.graphics.pdf.PdfDocument
import com.caverock.androidsvg.SVG
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.IOException

/**
 * The page is sized from the SVG's own width and height, truncated to whole points.
 */
fun SVG.extractPdfFromSVG(): PdfDocument {
    // Registered before rendering so the render below uses this resolver.
    SVG.registerExternalFileResolver(PdfUtility.SVGResolver)

    val pdfDocument = PdfDocument()
    val pageInfo = PdfDocument.PageInfo.Builder(documentWidth.toInt(), documentHeight.toInt(), 1).create()
    val pdfPage = pdfDocument.startPage(pageInfo)

    renderToCanvas(pdfPage.canvas)

    pdfDocument.finishPage(pdfPage)

    // The page is finished but the document stays open; the caller must close it after writing.
    return pdfDocument
}

@Throws(IOException::class)
fun PdfDocument.savePdf(pdfId: Long, measureDate: String) {
    StorageUtil.createPdfById(pdfId, measureDate, this)
}
