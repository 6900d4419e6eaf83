package com.sellerex.id.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.sellerex.id.SupercellId

/**
 * The ID icon shown inside texts, synchronously: the stored asset once it is in memory, a plain
 * placeholder until then.
 */
internal object ImageLoader {

    private const val ICON = "AccountIcon.png"

    @Suppress("EXPERIMENTAL_API_USAGE")
    @JvmStatic
    fun loadIconBitmap(context: Context): Bitmap {
        val deferred = SupercellId.sharedServices.assetsApi.image(ICON)
        if (deferred.isCompleted && deferred.getCompletionExceptionOrNull() == null) {
            return deferred.getCompleted()
        }
        // Sized like a line of text: 16dp square.
        val size = (16 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GRAY)
        }
    }
}
