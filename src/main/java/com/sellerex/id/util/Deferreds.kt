package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Chains a step onto a Deferred. The transform runs on the thread that completed the source; a
 * failure of the source, or an exception thrown by the transform, fails the result.
 */
fun <T, R> Deferred<T>.map(transform: (T) -> R): Deferred<R> {
    val source = this
    return GlobalScope.async(Dispatchers.Unconfined) { transform(source.await()) }
}

/**
 * A failure of the source is turned into a value by recover; a success passes through unchanged.
 */
fun <T> Deferred<T>.catchError(recover: (Exception) -> T): Deferred<T> {
    val source = this
    return GlobalScope.async(Dispatchers.Unconfined) {
        try {
            source.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            recover(e)
        }
    }
}

/**
 * Calls action with the value on the main thread once the Deferred succeeds. Returns the same
 * Deferred, so taps can be chained.
 */
fun <T> Deferred<T>.onSuccess(action: (T) -> Unit): Deferred<T> {
    val source = this
    GlobalScope.launch(Dispatchers.Main) {
        val value = try {
            source.await()
        } catch (e: Throwable) {
            return@launch
        }
        action(value)
    }
    return this
}

/**
 * Calls action with the exception on the main thread once the Deferred fails. A cancelled
 * Deferred is not reported.
 */
fun <T> Deferred<T>.onError(action: (Exception) -> Unit): Deferred<T> {
    val source = this
    GlobalScope.launch(Dispatchers.Main) {
        try {
            source.await()
        } catch (e: CancellationException) {
            // cancelled, nothing to report
        } catch (e: Exception) {
            action(e)
        }
    }
    return this
}

/**
 * Calls action on the main thread once the Deferred completes, whether it succeeded or failed.
 */
fun <T> Deferred<T>.always(action: () -> Unit): Deferred<T> {
    val source = this
    GlobalScope.launch(Dispatchers.Main) {
        try {
            source.await()
        } catch (e: Throwable) {
            // the outcome does not matter here
        }
        action()
    }
    return this
}

/**
 * Runs block on a background thread and returns its result as a Deferred.
 */
fun <T> runAsync(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }

/**
 * Delivers the outcome to owner on the main thread. The owner is held weakly; nothing is
 * delivered once its lifecycle is destroyed, or, for a fragment, once it is no longer added.
 */
fun <O : LifecycleOwner, T> Deferred<T>.subscribeOnUi(
        owner: O,
        onSuccess: (O, T) -> Unit,
        onError: (O, Exception) -> Unit
) {
    val source = this
    val ownerRef = WeakReference(owner)
    GlobalScope.launch(Dispatchers.Main) {
        val result: Result<T> = try {
            Result.success(source.await())
        } catch (e: CancellationException) {
            return@launch
        } catch (e: Exception) {
            Result.failure(e)
        }
        val current = ownerRef.get() ?: return@launch
        if (!current.isAlive()) return@launch
        result.fold(
                { onSuccess(current, it) },
                { onError(current, it as Exception) }
        )
    }
}

private fun LifecycleOwner.isAlive(): Boolean {
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return false
    return (this as? Fragment)?.isAdded ?: true
}
