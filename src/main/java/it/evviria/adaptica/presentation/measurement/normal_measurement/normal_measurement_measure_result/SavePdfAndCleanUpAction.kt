/*
 * Renders the SVG markup into a PDF saved under the measurement number and date. It then deletes
 * the files named by its paths and completes any request the user made on the fragment while the
 * PDF was pending. Most inputs are shared references read only inside invoke, so values assigned
 * after construction are the ones used.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import com.caverock.androidsvg.SVG

import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.utils.extractPdfFromSVG
import it.evviria.adaptica.utils.savePdf

import kotlin.jvm.internal.Ref

class SavePdfAndCleanUpAction(
    private val svgString: Ref.ObjectRef<String>,
    private val measurementNumber: Long,
    private val measureDate: String,
    private val leftGazeImage: Ref.ObjectRef<String>,
    private val rightGazeImage: Ref.ObjectRef<String>,
    private val rightGazeXImage: Ref.ObjectRef<String>,
    private val rightGazeYImage: Ref.ObjectRef<String>,
    private val leftGazeXImage: Ref.ObjectRef<String>,
    private val leftGazeYImage: Ref.ObjectRef<String>,
    private val logoPdf: String,
    private val hyperopiaPath: Ref.ObjectRef<String>,
    private val myopiaPath: Ref.ObjectRef<String>,
    private val astigmatismPath: Ref.ObjectRef<String>,
    private val anisometropiaPath: Ref.ObjectRef<String>,
    private val anisocoriaPath: Ref.ObjectRef<String>,
    private val gazePath: Ref.ObjectRef<String>,
) :
    (NormalMeasurementMeasureResultFragment) -> Unit {
    override fun invoke(receiver: NormalMeasurementMeasureResultFragment) {
        with (receiver) {
            // The SVG text is read from the reference now, not at construction, so the reference
            // must already hold the finished markup.
            val svg = SVG.getFromString(svgString.element)
            svg.extractPdfFromSVG().savePdf(
                measurementNumber,
                measureDate
            )
            // The intermediate files used to build the PDF are no longer needed
            StorageUtil.deleteFile(leftGazeImage.element)
            StorageUtil.deleteFile(rightGazeImage.element)
            StorageUtil.deleteFile(rightGazeXImage.element)
            StorageUtil.deleteFile(rightGazeYImage.element)
            StorageUtil.deleteFile(leftGazeXImage.element)
            StorageUtil.deleteFile(leftGazeYImage.element)
            // logoPdf is a plain string fixed when the action was built, unlike the other paths.
            StorageUtil.deleteFile(logoPdf)
            StorageUtil.deleteFile(hyperopiaPath.element)
            StorageUtil.deleteFile(myopiaPath.element)
            StorageUtil.deleteFile(astigmatismPath.element)
            StorageUtil.deleteFile(anisometropiaPath.element)
            StorageUtil.deleteFile(anisocoriaPath.element)
            StorageUtil.deleteFile(gazePath.element)
            // This is set before the branches below, so a later info-dialog click opens the PDF
            // directly instead of waiting again.
            hasPdfBeenCreated = true
            // At most one branch runs. If several flags are set, only the first in this order is
            // cleared and handled.
            when {
                isWaitingToOpenPdf -> {
                    isWaitingToOpenPdf = false
                    openPdf()
                    showViews()
                }
                isWaitingToOpenPhotoLibrary -> {
                    isWaitingToOpenPhotoLibrary = false
                    goToPhotoLibrary()
                }
                isWaitingToSave -> {
                    isWaitingToSave = false
                    showViews()
                }
            }
        }
    }
}
