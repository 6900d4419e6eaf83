/*
 * Callback form of updateProfiles that forwards a loaded profile list to the given fragment.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.model.IdWithAccounts

internal object ProfilesSetter : (SharedAccountSelectorFragment, List<IdWithAccounts>) -> Unit {
    override fun invoke(fragment: SharedAccountSelectorFragment, profiles: List<IdWithAccounts>) {
        fragment.updateProfiles(profiles)
    }
}
