/*
 * Fetches device status and a run of measurement images through commandRepository, publishing each
 * outcome to LiveData as a Result success or failure. Image retrieval drives itself: getMeasImage
 * asks for one id, then onImageReceived decodes the right and left Base64 strings for the current
 * counter into temp JPEG files and posts them. It then asks for the next id, until eight images or
 * isStopped. The private counter imageRequestNumber starts at 1 and only ever rises, so a later
 * run on the same instance carries on from where it left off.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_photo_library

import android.content.Context
import android.util.Base64
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.Image
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.data.dto.ImageReceivedDTO
import it.evviria.adaptica.utils.ifLet

class NormalMeasurementPhotoLibraryViewModel : BaseViewModel() {

    /**
     * Checked only before asking for the next image, so a request already sent still posts its
     * result.
     */
    var isStopped = false
    val isAIAvailable = false

    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    private val imageReceivedMutableLiveData = MutableLiveData<Result<ImageReceivedDTO>>()
    val imageReceivedLiveData: LiveData<Result<ImageReceivedDTO>> = imageReceivedMutableLiveData

    /**
     * postValue lets the repository callbacks run on any thread.
     */
    fun getStatus() {
        commandRepository.getStatus(
            { statusMutableLiveData.postValue(Result.success(it)) },
            { statusMutableLiveData.postValue(Result.failure(it)) }
        )
    }

    /**
     * Picks which R/L pair of MeasureImage is read and names the files, e.g. 3 gives R3.jpg and
     * L3.jpg.
     */
    private var imageRequestNumber = 1

    /**
     * Pairs are chosen by imageRequestNumber rather than imageId, so they match only if the
     * caller's first id is the counter's digit.
     */
    fun getMeasImage(context: Context, imageId: Char) {
        commandRepository.getMeasImage(
            imageId,
            { onImageReceived(context, it) },
            { imageReceivedMutableLiveData.postValue(Result.failure(it)) }
        )
    }

    private fun onImageReceived(context: Context, measureImage: MeasureImage) {
        Log.d(TAG, measureImage.toString())
        // A counter outside 1..8 gives null, and a result with both images null is still posted.
        val imageHandPair = when (imageRequestNumber) {
            1 -> Pair(measureImage.measureImageR1, measureImage.measureImageL1)
            2 -> Pair(measureImage.measureImageR2, measureImage.measureImageL2)
            3 -> Pair(measureImage.measureImageR3, measureImage.measureImageL3)
            4 -> Pair(measureImage.measureImageR4, measureImage.measureImageL4)
            5 -> Pair(measureImage.measureImageR5, measureImage.measureImageL5)
            6 -> Pair(measureImage.measureImageR6, measureImage.measureImageL6)
            7 -> Pair(measureImage.measureImageR7, measureImage.measureImageL7)
            8 -> Pair(measureImage.measureImageR8, measureImage.measureImageL8)
            else -> null
        }

        var imageR: Image? = null
        var imageL: Image? = null
        imageHandPair?.let {
            Log.d(TAG, "$imageRequestNumber: ${it.first} / ${it.second}")
            // "-1000" is skipped, no image is created for it
            it.first?.ifLet({ first -> first != "-1000" }, { it1 ->
                imageR = Image("R$imageRequestNumber", StorageUtil.createTempImage(context, "R$imageRequestNumber.jpg", Base64.decode(it1, Base64.DEFAULT)))
            })
            // As on the right side, a null or "-1000" value leaves that image null.
            it.second?.ifLet({ second -> second != "-1000"}, { it1 ->
                imageL = Image("L$imageRequestNumber", StorageUtil.createTempImage(context, "L$imageRequestNumber.jpg", Base64.decode(it1, Base64.DEFAULT)))
            })
        }
        imageReceivedMutableLiveData.postValue(Result.success(ImageReceivedDTO(imageR, imageL)))

        // After image 3 this requests '4'; after image 8 the counter becomes 9 and the loop ends.
        if (++imageRequestNumber <= 8 && !isStopped) getMeasImage(context, imageRequestNumber.toString()[0])
    }

    companion object {
        private const val TAG = "NormalMPLViewModel"
    }
}
