package com.sellerex.id.ui.messages

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

/**
 * The dialog is shown only with a main activity. onResult is skipped when the stored listeners are
 * null.
 */
internal object FriendRequestsResultHandler : (IngameFriendRequestsFragment, Exception)->Unit {
    override fun invoke(receiver: IngameFriendRequestsFragment, errorData: Exception) {
        receiver.mainActivity
            ?.let {
                it.showExceptionDialog(errorData)
            }
        SupercellId
            .sharedServices
            .loadStoredConfiguration()
            .configurationListeners
            ?.let(receiver.presenter::onResult)
    }
}
