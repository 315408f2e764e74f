/*
 * Adapts LiveData carrying Kotlin Result values to two callbacks: each emitted value is unwrapped
 * and handed to onSuccess or onFailure, and either callback may be null to ignore that outcome.
 */
package it.evviria.adaptica.baseapp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<Result<T>>.observe(owner: LifecycleOwner, onSuccess: ((T) -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
    observe(owner, Observer {
        val data = it.getOrNull()

        if (it.isSuccess)
            // A Result is either a success or a failure, so each emission fires at most one
            // callback.
            onSuccess?.invoke(data as T)

        val exception = it.exceptionOrNull()

        if (exception != null)
            onFailure?.invoke(exception)
    })
}

/**
 * Plain-function form of the extension above, as the fragments call it.
 */
@JvmName("observeLiveData")
fun <T> observe(liveData: LiveData<Result<T>>, owner: LifecycleOwner, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        liveData.observe(owner, onSuccess, onError)
