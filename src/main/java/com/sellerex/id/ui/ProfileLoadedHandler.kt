package com.sellerex.id.ui

import com.sellerex.id.model.IdProfile

/**
 * A loaded profile that still needs onboarding gets it, while the game account is connected.
 */
internal class ProfileLoadedHandler(private val animated: Boolean) : (MainActivity, Pair<IdProfile, Boolean>) -> Unit {
    override fun invoke(activity: MainActivity, result: Pair<IdProfile, Boolean>) {
        val (profile, hasToken) = result
        if (hasToken) {
            MainActivity.showOnboarding(activity, profile, false, animated)
        }
    }
}
