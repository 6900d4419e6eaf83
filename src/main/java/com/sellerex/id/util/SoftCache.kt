/*
 * Memoises fetch behind a soft reference. After the collector clears it, the next get fetches
 * again.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference

internal class SoftCache<T : Any>(private val fetch: () -> T) {
    private var ref: SoftReference<T>? = null

    fun get(): T {
        return ref?.get() ?: run {
            val result = fetch()
            ref = SoftReference(result)
            result
        }
    }
}
