package com.sellerex.id.util

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * One JSON file per supercellId in its own directory of the app's cache.
 */
internal open class JsonDiskCache(private val directoryName: String) {

    private fun file(context: Context, supercellId: String): File =
        File(File(context.cacheDir, directoryName), supercellId.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")

    protected fun write(json: JSONObject, context: Context, supercellId: String) {
        try {
            val file = file(context, supercellId)
            file.parentFile?.mkdirs()
            file.writeText(json.toString())
        } catch (e: IOException) {
            // Only a cache: the next load comes from the server.
        }
    }

    protected fun read(context: Context, supercellId: String): JSONObject? = try {
        file(context, supercellId).takeIf { it.isFile }?.let { JSONObject(it.readText()) }
    } catch (e: IOException) {
        null
    } catch (e: JSONException) {
        null
    }

    fun deleteFromDisk(context: Context) {
        File(context.cacheDir, directoryName).deleteRecursively()
    }
}
