/*
 * When loading accounts fails, shows the exception through the main activity if one is found, and
 * still fills the list from the locally known accounts.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.SupercellId
import com.sellerex.id.model.AccountModel
import com.sellerex.id.ui.ActivityResolver

/**
 * On accounts load failure
 */
internal object AccountsLoadErrorHandler : (ProfileSelectorFragment, Exception) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, e: Exception) {
        ActivityResolver.findMainActivity(fragment)?.let { activity ->
            activity.showException(e)
        }
        // Each model carries only the account and leaves its other fields null.
        fragment.updateProfiles(SupercellId.getAccounts().map { AccountModel(it, null, null, null) })
    }
}
