package com.sellerex.id.ui

import android.util.Log

/**
 * A failed profile load leaves the screens as they are; they show their own errors.
 */
internal object ProfileLoadErrorHandler : (MainActivity, Exception) -> Unit {
    override fun invoke(activity: MainActivity, error: Exception) {
        Log.w("MainActivity", "Profile load failed", error)
    }
}
