package com.sellerex.id.ui.ingame.friends

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ResourcesProvider
import com.sellerex.id.util.map
import kotlinx.coroutines.Deferred

/**
 * Loads a game icon asset (e.g. "AppIcon_<game>.png") for the icon cache of the friends list.
 */
internal object AppIconLoader : (String) -> Deferred<Drawable> {
    override fun invoke(name: String): Deferred<Drawable> {
        return SupercellId.sharedServices.assetsApi.image(name).map { BitmapDrawable(ResourcesProvider.resources, it) }
    }
}
