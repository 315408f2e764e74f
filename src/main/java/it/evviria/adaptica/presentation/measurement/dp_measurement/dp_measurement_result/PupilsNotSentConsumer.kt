/*
 * RxJava error consumer that ignores the throwable and only logs a debug line tagged CLOUD.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.util.Log
import io.reactivex.functions.Consumer

internal object PupilsNotSentConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d("CLOUD", "PUPILS NOT SENT")
    }
}
