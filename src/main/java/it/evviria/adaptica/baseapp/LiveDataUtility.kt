package it.evviria.adaptica.baseapp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Either callback may be omitted. A success holding null still reaches onSuccess through the
 * unchecked cast.
 */
fun <T> LiveData<Result<T>>.observe(owner: LifecycleOwner, onSuccess: ((T) -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
    observe(owner, Observer {
        val data = it.getOrNull()

        if (it.isSuccess)
            onSuccess?.invoke(data as T)

        val exception = it.exceptionOrNull()

        if (exception != null)
            onFailure?.invoke(exception)
    })
}
