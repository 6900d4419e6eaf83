package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import java.util.concurrent.ConcurrentHashMap

/**
 * One shared Deferred per key. A failed fetch is dropped, so the next request fetches again.
 */
internal class MemoryCache<T>(private val fetch: (String) -> Deferred<T>) {

    val entries = ConcurrentHashMap<String, Deferred<T>>()

    operator fun get(key: String): Deferred<T> {
        entries[key]?.let { return it }
        val deferred = fetch(key)
        val existing = entries.putIfAbsent(key, deferred)
        if (existing != null) return existing
        deferred.invokeOnCompletion { error ->
            if (error != null) entries.remove(key, deferred)
        }
        return deferred
    }
}
