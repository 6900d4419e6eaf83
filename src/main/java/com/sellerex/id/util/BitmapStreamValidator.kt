/*
 * Turns a null decode result into an exception, so whoever awaits sees a failure instead of a null
 * bitmap.
 */
package com.sellerex.id.util

import android.graphics.Bitmap

internal object BitmapStreamValidator : (Bitmap?) -> Bitmap {

    override fun invoke(bitmap: Bitmap?) : Bitmap {
        return bitmap ?: throw Exception("Invalid bitmap stream")
    }
}
