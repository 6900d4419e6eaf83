package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * Avatar images by avatar string: a name in the asset store or a full URL.
 */
internal object AvatarLoader {

    private val requestIds = AtomicInteger()

    /**
     * The avatar name without surrounding blanks; a blank one becomes "", which shows the placeholder.
     */
    @JvmStatic
    fun filterLoadableAvatarIfNeeded(avatar: String): String = avatar.trim()

    /**
     * Shows the avatar in the view; a blank avatar or a failed load shows a plain placeholder. A
     * view bound again meanwhile keeps its newer image.
     */
    @JvmStatic
    fun load(avatar: String?, imageView: ImageView?, resources: Resources) {
        imageView ?: return
        val name = avatar?.let(::filterLoadableAvatarIfNeeded).orEmpty()
        // The same tag as LocalizedText, so whichever image was asked for last is the one shown.
        val binding = Any()
        imageView.setTag(R.id.localized_text_binding, binding)
        if (name.isEmpty()) {
            imageView.setImageDrawable(placeholder())
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = try {
                BitmapLoader.loadBitmap(SupercellId.sharedServices.assetsApi.avatarUrl(name)).await()
            } catch (e: Exception) {
                null
            }
            if (imageView.getTag(R.id.localized_text_binding) === binding) {
                imageView.setImageDrawable(bitmap?.let { BitmapDrawable(resources, it) } ?: placeholder())
            }
        }
    }

    /**
     * The callback gets the image bytes, width, height and a request id, on the main thread;
     * nothing is called for a blank avatar or a failed load.
     */
    @JvmStatic
    fun loadImageData(avatar: String?, callback: (ByteArray, Int, Int, Int) -> Unit) {
        val name = avatar?.let(::filterLoadableAvatarIfNeeded).orEmpty()
        if (name.isEmpty()) return
        val requestId = requestIds.incrementAndGet()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val assets = SupercellId.sharedServices.assetsApi
                val bytes = assets.cachedAvatars[name]
                    ?: BitmapLoader.fetchStream(assets.avatarUrl(name), true) { it.readBytes() }
                        .also { assets.cachedAvatars[name] = it }
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                withContext(Dispatchers.Main) {
                    callback(bytes, bounds.outWidth, bounds.outHeight, requestId)
                }
            } catch (e: Exception) {
                // No image data for this avatar.
            }
        }
    }

    private fun placeholder() = ColorDrawable(Color.LTGRAY)
}
