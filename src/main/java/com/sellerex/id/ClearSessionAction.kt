package com.sellerex.id

import com.sellerex.id.util.BitmapLoader

private object ClearSessionAction : Function0<Unit> {

    override fun invoke() {
        // Clears cached items and bitmaps along with the session itself.
        SupercellId.sharedServices.also {
            it.services.cache.items.clear()
            it.session.clear()
            BitmapLoader.clearCache()
        }
    }
}
