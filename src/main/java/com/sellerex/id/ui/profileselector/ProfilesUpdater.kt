/*
 * Callback that passes a loaded account list straight to the fragment's updateProfiles.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.model.AccountModel

internal object ProfilesUpdater : (ProfileSelectorFragment, List<AccountModel>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, accounts: List<AccountModel>) =
        fragment.updateProfiles(accounts)
}
