/*
 * Decodes a stream with BitmapFactory, which returns null instead of throwing when the data is not
 * a decodable image.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal object BitmapStreamDecoder : (InputStream) -> Bitmap? {

    override fun invoke(stream: InputStream): Bitmap? {
        return BitmapFactory.decodeStream(stream)
    }
}
