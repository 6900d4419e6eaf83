/*
 * Empties the asset cache entries and clears the bitmap loader's cache.
 */
package com.sellerex.id

import com.sellerex.id.util.BitmapLoader

internal object ClearLocalStorageAction : Function0<Unit> {

    override fun invoke() {
        SupercellId.sharedServices.assetsApi.also {
            it.cache.entries.clear()
            BitmapLoader.clearCache()
        }
    }
}
