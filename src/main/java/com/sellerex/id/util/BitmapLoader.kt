/*
 * Runs blocking HTTP fetches on the IO dispatcher and passes the response stream to a
 * caller-supplied transform. loadBitmap reads through a per-URL memory cache whose misses
 * BitmapFetcher fills by calling load.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal object BitmapLoader
{
    private val cache = MemoryCache<Bitmap>(BitmapFetcher)

    @JvmStatic
    fun <R> load(url: String, followRedirect: Boolean, transform: (InputStream) -> R): Deferred<R>
    {
        // GlobalScope ties the job to no lifecycle; only the caller holding the Deferred can
        // cancel it.
        return GlobalScope.async(Dispatchers.IO) {
            fetchStream(url, followRedirect, transform)
        }
    }

    @JvmStatic
    fun loadBitmap(url: String): Deferred<Bitmap>
    {
        return cache[url]
    }

    /**
     * Blocking HTTP GET; a status other than 2xx throws.
     */
    @JvmStatic
    fun <R> fetchStream(url: String, followRedirect: Boolean, transform: (InputStream) -> R): R
    {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.instanceFollowRedirects = followRedirect
            val status = connection.responseCode
            if (status !in 200..299) throw IOException("HTTP $status for $url")
            // The transform must read everything it needs before returning, because use closes the
            // stream and disconnect follows.
            return connection.inputStream.use(transform)
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun clearCache()
    {
        // Only drops entries; Deferreds already handed out still complete.
        cache.entries.clear()
    }
}
