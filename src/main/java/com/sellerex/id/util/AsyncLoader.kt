package com.sellerex.id.util

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads Deferred values one after another and hands each outcome to the callbacks on the main
 * thread. Only the latest load delivers: starting a new load drops the result of the previous one.
 */
class AsyncLoader<T>(
        private val onResult: (T) -> Unit,
        private val onError: (Exception) -> Unit
) {
    private var job: Job? = null

    fun load(deferred: Deferred<T>) {
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.Main) {
            val value = try {
                deferred.await()
            } catch (e: CancellationException) {
                return@launch
            } catch (e: Exception) {
                onError(e)
                return@launch
            }
            onResult(value)
        }
    }
}
