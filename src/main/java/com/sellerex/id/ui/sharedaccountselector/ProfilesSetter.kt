package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.model.FriendModels

/**
 * Passes the loaded profiles straight to the fragment's updateProfiles.
 */
internal object ProfilesSetter : (SharedAccountSelectorFragment, List<FriendModels>) -> Unit {
    override fun invoke(fragment: SharedAccountSelectorFragment, profiles: List<FriendModels>) {
        fragment.updateProfiles(profiles)
    }
}
