/*
 * Helpers that run a lambda on its receiver, or move an existing Observable or Single, onto RxJava
 * schedulers, most often the io pool. The receiver helpers wrap the call in a Completable, Single
 * or timer and subscribe to it at once, so the work starts as soon as they are called. The delayed
 * helpers return the Disposable so the caller can cancel the pending action, and safeDispose can
 * release it later. The Observable and Single helpers only set the schedulers, plus a timer
 * cut-off in the Until forms, and leave subscribing to the caller.
 */
package it.evviria.adaptica.utils

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun <T> T.executeInBackground(action: (T) -> Unit) {
    // Fire-and-forget: no Disposable is returned, so the action cannot be cancelled. An error
    // thrown by the action ends it without reaching the global error hook.
    Completable.create { action(this); it.onComplete() }
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({}, {})
}

/**
 * Disposing the returned handle before the io thread picks it up stops the action from running.
 * As in executeInBackground, an error thrown by the action does not reach the global error hook.
 */
fun <T> T.executeInBackgroundWithDisposable(action: (T) -> Unit): Disposable = Single.create<Unit> { action(this) }
    .subscribeOn(Schedulers.io())
    .observeOn(Schedulers.io())
    .subscribe({}, {})

/**
 * The error consumer runs through doOnError before the empty error handler of subscribe swallows
 * the error.
 */
fun <T> T.executeInBackground(action: (T) -> Unit, error: Consumer<Throwable>) {
    Single.create<Unit> { action(this) }
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .doOnError(error)
        .subscribe({}, {})
}

/**
 * subscribe() has no error handler here, so an exception from the action goes to the global RxJava
 * error hook.
 */
fun <T> T.executeInMain(scheduler: Scheduler, action: (T) -> Unit) {
    Single.create<Unit> { action(this) }
        .subscribeOn(scheduler)
        .observeOn(scheduler)
        .subscribe()
}

fun <T> Observable<T>.executeOnScheduler(scheduler: Scheduler): Observable<T> =
    subscribeOn(scheduler).observeOn(scheduler)

fun <T> T.executeOnScheduler(scheduler: Scheduler, action: (T) -> Unit) {
    Single.create<Unit> { action(this) }
        .subscribeOn(scheduler)
        .observeOn(scheduler)
        .subscribe()
}

fun <T> Observable<T>.executeInBackground(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun <T> Single<T>.executeInBackground(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

/**
 * takeUntil ends the stream when the io timer fires; with 5 and SECONDS, items after five seconds
 * are dropped and the stream completes.
 */
fun <T> Observable<T>.executeInBackgroundUntil(duration: Long, timeUnit: TimeUnit): Observable<T> =
    takeUntil(Observable.timer(duration, timeUnit, Schedulers.io()))
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

/**
 * If the timer fires first, the Single ends with a CancellationException and not a value.
 */
fun <T> Single<T>.executeInBackgroundUntil(duration: Long, timeUnit: TimeUnit): Single<T> =
    takeUntil(Single.timer(duration, timeUnit, Schedulers.io()))
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

/**
 * The cut-off timer always runs on io, whatever scheduler is passed.
 */
fun <T> Observable<T>.executeOnSchedulerUntil(
    duration: Long, timeUnit: TimeUnit, scheduler: Scheduler,
): Observable<T> =
    takeUntil(Observable.timer(duration, timeUnit, Schedulers.io()))
        .subscribeOn(scheduler).observeOn(scheduler)

/**
 * With no scheduler given, Completable.timer waits and runs the action on the computation
 * scheduler.
 */
fun <T> T.executeAfter(
    delay: Long, timeUnit: TimeUnit, action: (T) -> Unit,
): Disposable =
    Completable.timer(delay, timeUnit).subscribe({ action(this) }, {})

fun <T> T.executeInBackgroundAfter(
    delay: Long, timeUnit: TimeUnit, action: (T) -> Unit,
): Disposable = Single.timer(delay, timeUnit)
    .subscribeOn(Schedulers.io())
    .observeOn(Schedulers.io())
    .subscribe({ action(this) }, {})

fun <T> T.executeInMainAfter(
    delay: Long, timeUnit: TimeUnit,
    scheduler: Scheduler, action: (T) -> Unit,
): Disposable = Single.timer(delay, timeUnit)
    .subscribeOn(Schedulers.io())
    .observeOn(scheduler)
    .subscribe({ action(this) }, {})

/**
 * Accepts null and skips handles that are already disposed.
 */
fun Disposable?.safeDispose() {
    if (this != null && !isDisposed)
        dispose()
}
