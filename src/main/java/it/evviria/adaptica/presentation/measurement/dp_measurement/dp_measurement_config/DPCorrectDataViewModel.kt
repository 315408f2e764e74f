/*
 * Keeps eight editable point pairs and four chart flags as LiveData, seeded with defaults in init;
 * generateData bundles the current pairs into a CorrectDataDTO and publishes it, and outside code
 * observes it through measurerStatusLiveData.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.data.dto.CorrectDataDTO

class DPCorrectDataViewModel : BaseViewModel() {

    /**
     * Each pair holds two floats; init gives every pair a non-null value, which the !! calls in
     * generateData rely on.
     */
    val leftShrinkSt = MutableLiveData<Pair<Float, Float>>()
    val leftShrinkEnd = MutableLiveData<Pair<Float, Float>>()
    val leftSpreadSt = MutableLiveData<Pair<Float, Float>>()
    val leftSpreadEnd = MutableLiveData<Pair<Float, Float>>()

    val rightShrinkSt = MutableLiveData<Pair<Float, Float>>()
    val rightShrinkEnd = MutableLiveData<Pair<Float, Float>>()
    val rightSpreadSt = MutableLiveData<Pair<Float, Float>>()
    val rightSpreadEnd = MutableLiveData<Pair<Float, Float>>()

    /**
     * Both charts start shown and not in edit mode.
     */
    val editLeftChart = MutableLiveData<Boolean>()
    val showLeftChart = MutableLiveData<Boolean>()
    val editRightChart = MutableLiveData<Boolean>()
    val showRightChart = MutableLiveData<Boolean>()

    val dataCorrectMultableLiveData = MutableLiveData<CorrectDataDTO>()
    /**
     * This is the same object as the mutable field, exposed read-only.
     */
    val measurerStatusLiveData: LiveData<CorrectDataDTO> = dataCorrectMultableLiveData

    init {
        leftShrinkSt.value = Pair(4.85f, 41.1f)
        leftShrinkEnd.value = Pair(3.87f, 35.22f)
        leftSpreadSt.value = Pair(3.10f, 24.40f)
        leftSpreadEnd.value = Pair(6.78f, 52.68f)

        rightShrinkSt.value = Pair(7.61f, 57.66f)
        rightShrinkEnd.value = Pair(8.54f, 63.24f)
        rightSpreadSt.value = Pair(9.54f, 59.70f)
        rightSpreadEnd.value = Pair(11.29f, 68.45f)

        editLeftChart.value = false
        showLeftChart.value = true
        editRightChart.value = false
        showRightChart.value = true

    }

    fun generateData() {
        // postValue delivers later on the main thread, so the value is not readable straight after
        // the call; shrink pairs go before spread pairs, matching the constructor order.
        dataCorrectMultableLiveData.postValue(
            CorrectDataDTO(
                leftShrinkSt.value!!,
                leftShrinkEnd.value!!,
                rightShrinkSt.value!!,
                rightShrinkEnd.value!!,
                leftSpreadSt.value!!,
                leftSpreadEnd.value!!,
                rightSpreadSt.value!!,
                rightSpreadEnd.value!!
            )
        )
    }


    companion object {
        private const val POLLING_INTERVAL = 2000L
    }
}
