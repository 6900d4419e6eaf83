/*
 * Keeps one pending string result per key and package, held through soft references. Requests for
 * the same key share that result until clearKey drops the key's whole group.
 */
package com.sellerex.id

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

object SharedDataCache {
    private val deferredCache = ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>>()

    @JvmStatic
    fun getOrCreateDeferred(key: String, app: String): CompletableDeferred<String> {
        val group = deferredCache[key] ?: ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>().also {
            deferredCache[key] = it
        }
        return group[app]?.get() ?: CompletableDeferred<String>().also {
            group[app] = SoftReference(it)
        }
    }

    @JvmStatic
    fun complete(key: String, app: String, result: String) {
        // Does nothing when the key or package has no entry or its deferred was already collected.
        deferredCache[key]?.get(app)?.get()?.complete(result)
    }

    @JvmStatic
    fun clearKey(key: String) {
        deferredCache.remove(key)?.clear()
    }
}
