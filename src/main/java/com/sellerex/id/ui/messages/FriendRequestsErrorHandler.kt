package com.sellerex.id.ui.messages

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

/**
 * Shows the error in a dialog only if the fragment has a main activity. The stored configuration
 * listeners go to the presenter either way.
 */
internal object FriendRequestsErrorHandler : (IngameFriendRequestsFragment, Exception)->Unit {
    override fun invoke(receiver: IngameFriendRequestsFragment, error: Exception) {
        receiver.mainActivity
            ?.let {
                it.showExceptionDialog(error)
            }
        val errorListener = SupercellId
            .sharedServices
            .loadStoredConfiguration()
            .configurationListeners
        receiver.presenter.onResult(errorListener)
    }
}
