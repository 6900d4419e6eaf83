package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Loaded values kept by key; callbacks run on the main thread with null when the load failed.
 */
internal class ImageCache<T : Any>(loader: (String) -> Deferred<T>) {

    private val cache = MemoryCache(loader)

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun load(key: String, callback: (T?) -> Unit) {
        val deferred = cache[key]
        // A value already in memory is delivered at once, so recycled rows show it without a gap.
        if (deferred.isCompleted) {
            callback(if (deferred.getCompletionExceptionOrNull() == null) deferred.getCompleted() else null)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            callback(try {
                deferred.await()
            } catch (e: Exception) {
                null
            })
        }
    }
}
