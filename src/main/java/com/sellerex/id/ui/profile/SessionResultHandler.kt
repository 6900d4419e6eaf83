package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId

/**
 * Ends a friends refresh started by the profile: whatever the outcome, the store's current value
 * is handed to the pages again, so a refresh that left the value unchanged still reaches them.
 */
internal object SessionResultHandler : (ProfileFragment, Any?) -> Unit {
    override fun invoke(fragment: ProfileFragment, result: Any?) {
        FriendsResultObserver(fragment).invoke(SupercellId.sharedServices.friends.value)
    }
}
