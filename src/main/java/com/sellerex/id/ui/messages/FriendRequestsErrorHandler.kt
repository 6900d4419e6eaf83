package com.sellerex.id.ui.messages

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity

/**
 * Shows the error in a dialog only if the fragment has a main activity. The friends store's
 * current value goes to the presenter either way.
 */
internal object FriendRequestsErrorHandler : (IngameFriendRequestsFragment, Exception)->Unit {
    override fun invoke(receiver: IngameFriendRequestsFragment, error: Exception) {
        receiver.findMainActivity()
            ?.let {
                it.showException(error)
            }
        val friendsResult = SupercellId
            .sharedServices
            .friends
            .value
        receiver.presenter.onResult(friendsResult)
    }
}
