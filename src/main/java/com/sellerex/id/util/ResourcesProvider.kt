package com.sellerex.id.util

import android.content.res.Resources

/**
 * The application's resources, set once by SupercellId.setupWithDelegate.
 */
internal object ResourcesProvider {

    @Volatile
    var resources: Resources? = null
        private set

    @JvmStatic
    fun setResources(resources: Resources) {
        this.resources = resources
    }
}
