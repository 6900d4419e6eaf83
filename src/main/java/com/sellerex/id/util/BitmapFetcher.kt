/*
 * Downloads a URL following redirects, decodes it into a bitmap, and fails the result when
 * decoding yields null.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import kotlinx.coroutines.Deferred

internal object BitmapFetcher : (String) -> Deferred<Bitmap> {

    override fun invoke(url: String): Deferred<Bitmap> {
        return BitmapLoader.load(url, true, BitmapStreamDecoder)
            .map(BitmapStreamValidator)
    }
}
