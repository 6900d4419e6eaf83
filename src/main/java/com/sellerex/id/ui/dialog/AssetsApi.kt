package com.sellerex.id.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.cache.CacheDirectories
import com.sellerex.id.ui.cache.TextCache
import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.MemoryCache
import com.sellerex.id.util.RemoteConfigKey
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * The remote asset store: its manifest, the text sets (into textCache), the remote
 * configuration and the images by name, each kept in memory and on disk.
 */
internal class AssetsApi(val context: Context, assetsUrl: String) {

    @Volatile
    private var assetsUrl: String = assetsUrl

    @Volatile
    private var manifest: JSONObject? = null

    /**
     * When the manifest load last started; null makes the next preload load it again.
     */
    @Volatile
    var lastTimeLoadedAssets: Date? = null

    val textCache = TextCache()

    @Volatile
    private var typeface: Typeface? = null

    val cache = MemoryCache<Bitmap> { name ->
        GlobalScope.async(Dispatchers.IO) {
            val path = imagePath(name)
            val bytes = readFromDisk(path) ?: download(path)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("Invalid image $name")
        }
    }

    /**
     * Avatar image bytes by avatar string.
     */
    val cachedAvatars: MutableMap<String, ByteArray> = ConcurrentHashMap()

    fun update(assetsUrl: String) {
        if (this.assetsUrl != assetsUrl) {
            this.assetsUrl = assetsUrl
            // Assets of another store are not reused.
            manifest = null
            lastTimeLoadedAssets = null
        }
    }

    fun baseUrl(): String = assetsUrl.trimEnd('/')

    /**
     * Blocking. Throws when the manifest or the default texts cannot be loaded.
     */
    fun loadManifest(url: String) {
        val bytes = BitmapLoader.fetchStream(url, true) { it.readBytes() }
        val loaded = JSONObject(String(bytes, Charsets.UTF_8))
        writeToDisk(MANIFEST, bytes)
        manifest = loaded
        loadTexts(loaded, true)
        loaded.optString("config").takeIf { it.isNotEmpty() }?.let { config ->
            try {
                SupercellId.remoteConfiguration = RemoteConfigKey.parse(JSONObject(String(download(config), Charsets.UTF_8)))
            } catch (e: Exception) {
                // The stored configuration stays.
            }
        }
        loaded.optString("font").takeIf { it.isNotEmpty() }?.let { font ->
            try {
                download(font)
            } catch (e: Exception) {
                // The system font stays in use.
            }
        }
    }

    /**
     * The store's font once it is on disk; null while there is none.
     */
    fun typeface(): Typeface? {
        typeface?.let { return it }
        val font = manifest?.optString("font")?.takeIf { it.isNotEmpty() } ?: return null
        val file = CacheDirectories.getCacheDirectory(context)?.let { diskFile(font) }?.takeIf { it.isFile } ?: return null
        return try {
            Typeface.createFromFile(file).also { typeface = it }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Loads the manifest again in the background; when that fails, the stored one is used.
     */
    fun reload() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                loadManifest(baseUrl() + "/" + MANIFEST)
            } catch (e: Exception) {
                try {
                    loadFromDisk()
                } catch (e: Exception) {
                    // The next preload tries again.
                }
            }
        }
    }

    /**
     * Loads the texts of the configured language in the background.
     */
    fun reloadTexts() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                loadTexts(currentManifest(), true)
            } catch (e: Exception) {
                // Texts already held stay in use.
            }
        }
    }

    fun clearDiskCache() {
        CacheDirectories.getCacheDirectory(context)?.deleteRecursively()
    }

    fun clearImageMemoryCache() {
        cache.entries.clear()
        cachedAvatars.clear()
    }

    fun clearMemoryCache() {
        clearImageMemoryCache()
        manifest = null
        typeface = null
        textCache.clear()
    }

    /**
     * Blocking. Texts come from disk, or from the store when none are stored.
     */
    fun reloadMemoryCache() {
        if (textCache.isLoaded && textCache.language == SupercellId.sharedServices.localizer.language()) return
        try {
            loadFromDisk()
        } catch (e: Exception) {
            try {
                loadManifest(baseUrl() + "/" + MANIFEST)
            } catch (e: Exception) {
                // The next preload tries again.
            }
        }
    }

    fun image(name: String): Deferred<Bitmap> = cache[name]

    /**
     * On the main thread; the drawable is null when the image cannot be loaded. The flag tells
     * whether it came from memory.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    fun loadImage(name: String, callback: (Drawable?, Boolean) -> Unit) {
        val deferred = image(name)
        if (deferred.isCompleted) {
            val bitmap = if (deferred.getCompletionExceptionOrNull() == null) deferred.getCompleted() else null
            callback(bitmap?.let { BitmapDrawable(context.resources, it) }, true)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = try {
                deferred.await()
            } catch (e: Exception) {
                null
            }
            callback(bitmap?.let { BitmapDrawable(context.resources, it) }, false)
        }
    }

    /**
     * A full URL is used as it is; a name is looked up in the store.
     */
    fun avatarUrl(avatar: String): String {
        if (avatar.startsWith("http://") || avatar.startsWith("https://")) return avatar
        val template = currentManifest()?.optString("avatars")?.takeIf { it.isNotEmpty() } ?: AVATARS
        return baseUrl() + "/" + template.replace("{avatar}", Uri.encode(avatar))
    }

    private fun imagePath(name: String): String {
        val template = currentManifest()?.optString("images")?.takeIf { it.isNotEmpty() } ?: IMAGES
        return template.replace("{name}", Uri.encode(name))
    }

    private fun currentManifest(): JSONObject? {
        manifest?.let { return it }
        return readFromDisk(MANIFEST)?.let {
            try {
                JSONObject(String(it, Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }?.also { manifest = it }
    }

    private fun loadFromDisk() {
        val stored = currentManifest() ?: throw IOException("No stored manifest")
        loadTexts(stored, false)
    }

    /**
     * The default texts must load; texts of another language missing from the store leave only
     * the defaults. Loads run one after another, so the last one reads the configured language
     * and finds the texts that an earlier one put on disk.
     */
    @Synchronized
    private fun loadTexts(manifest: JSONObject?, useNetwork: Boolean) {
        val language = SupercellId.sharedServices.localizer.language()
        val defaultLanguage = manifest?.optString("defaultLanguage")?.takeIf { it.isNotEmpty() } ?: Localizer.DEFAULT_LANGUAGE
        val template = manifest?.optString("texts")?.takeIf { it.isNotEmpty() } ?: TEXTS
        val languages = manifest?.optJSONArray("languages")?.let { array -> (0 until array.length()).map { array.optString(it) } }

        val defaultTexts = textsFor(defaultLanguage, template, useNetwork)
            ?: throw IOException("No texts for $defaultLanguage")
        val texts = when {
            language == defaultLanguage -> defaultTexts
            languages != null && language !in languages -> emptyMap()
            else -> textsFor(language, template, useNetwork) ?: emptyMap()
        }
        textCache.language = language
        textCache.loader.update(CompletableDeferred(TextCache.TextSets(texts, defaultTexts)))
    }

    private fun textsFor(language: String, template: String, useNetwork: Boolean): Map<String, String>? {
        val path = template.replace("{language}", Uri.encode(language))
        val bytes = (if (useNetwork) try {
            download(path)
        } catch (e: Exception) {
            null
        } else null) ?: readFromDisk(path) ?: return null
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    /**
     * Fetches a path of the store and keeps a copy on disk.
     */
    private fun download(path: String): ByteArray {
        val bytes = BitmapLoader.fetchStream(baseUrl() + "/" + path, true) { it.readBytes() }
        writeToDisk(path, bytes)
        return bytes
    }

    private fun diskFile(path: String): File? =
        CacheDirectories.getCacheFile(context, Uri.decode(path.substringBefore('?')))

    private fun readFromDisk(path: String): ByteArray? = try {
        CacheDirectories.getCacheDirectory(context)?.let { diskFile(path) }?.takeIf { it.isFile }?.readBytes()
    } catch (e: IOException) {
        null
    }

    private fun writeToDisk(path: String, bytes: ByteArray) {
        try {
            diskFile(path)?.writeBytes(bytes)
        } catch (e: IOException) {
            // Disk copies are only a cache.
        }
    }

    companion object {
        const val MANIFEST = "AssetManifest.json"
        private const val TEXTS = "texts/{language}.json"
        private const val IMAGES = "images/{name}"
        private const val AVATARS = "avatars/{avatar}.png"
    }
}
