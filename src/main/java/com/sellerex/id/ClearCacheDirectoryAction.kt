/*
 * Deletes the asset cache directory and empties the in-memory asset state tied to it: entries,
 * current text language and texts, and cached avatars. It then reloads the assets. If no cache
 * directory is found, nothing is cleared and no reload happens.
 */
package com.sellerex.id

import com.sellerex.id.ui.cache.CacheDirectories
import com.sellerex.id.ui.cache.TextCache
import kotlinx.coroutines.CompletableDeferred

internal object ClearCacheDirectoryAction : Function0<Unit> {

    override fun invoke() {
        SupercellId.sharedServices.assetsApi.also {
            CacheDirectories.getCacheDirectory(it.context)?.also { file ->
                file.deleteRecursively()
                it.cache.entries.clear()
                it.textCache.also { textCache ->
                    textCache.language = null
                    // Replaced by an already-completed empty state rather than left holding old
                    // texts.
                    textCache.loader.update(
                        CompletableDeferred(
                            TextCache.TextSets(
                                emptyMap(),
                                emptyMap(),
                            )
                        )
                    )
                }
                it.cachedAvatars.clear()
                // Runs last, after entries, texts and avatars have all been emptied.
                it.reload()
            }
        }
    }
}
