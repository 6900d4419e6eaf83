package com.sellerex.id

import com.sellerex.id.util.BitmapLoader
import com.sellerex.id.util.ValueAction

internal object ClearSessionAction : Function0<Unit> {

    override fun invoke() {
        // Clears cached items and bitmaps along with the session itself.
        SupercellId.sharedServices.also {
            it.assetsApi.cache.entries.clear()
            // The session is the profile store: its value is dropped.
            it.profile.update(ValueAction { null })
            BitmapLoader.clearCache()
        }
    }
}
