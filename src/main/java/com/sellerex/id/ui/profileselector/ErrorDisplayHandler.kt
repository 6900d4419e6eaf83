/*
 * Callback that shows an exception through the fragment's main activity, and does nothing if none
 * is found.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.ui.ActivityResolver

internal class ErrorDisplayHandler(private val fragment: ProfileSelectorFragment) :
    (Exception) -> Unit {
    override fun invoke(e: Exception) {
        ActivityResolver.findMainActivity(fragment)?.let { activity ->
            activity.showException(e)
        }
    }
}
