package com.sellerex.id.ui.cache

import android.content.Context
import java.io.File

/**
 * Where downloaded assets, texts and the profile caches are kept on disk.
 */
internal object CacheDirectories {

    private const val DIRECTORY_NAME = "sellerex-id-assets"

    /**
     * Null when the directory does not exist yet, unless create is set.
     */
    @JvmStatic
    fun getCacheDirectory(context: Context, create: Boolean = false): File? {
        val directory = File(context.cacheDir ?: return null, DIRECTORY_NAME)
        if (create) directory.mkdirs()
        return directory.takeIf { it.isDirectory }
    }

    /**
     * A file inside the cache directory, its parent directories created; null when that fails.
     */
    @JvmStatic
    fun getCacheFile(context: Context, path: String): File? {
        val file = File(getCacheDirectory(context, true) ?: return null, path)
        file.parentFile?.mkdirs()
        return file
    }
}
