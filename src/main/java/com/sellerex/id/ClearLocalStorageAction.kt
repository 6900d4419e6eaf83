package com.sellerex.id

import com.sellerex.id.util.BitmapLoader

private object ClearLocalStorageAction : Function0<Unit> {

    override fun invoke() {
        // Keeps the session and only drops cached items and bitmaps.
        SupercellId.sharedServices.services.also {
            it.cache.items.clear()
            BitmapLoader.clearCache()
        }
    }
}
