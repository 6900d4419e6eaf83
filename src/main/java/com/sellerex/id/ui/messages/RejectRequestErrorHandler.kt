package com.sellerex.id.ui.messages

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity

/**
 * The dialog is shown only with a main activity. onResult is skipped when the friends store holds
 * no value.
 */
internal object RejectRequestErrorHandler : (IngameFriendRequestsFragment, Exception)->Unit {
    override fun invoke(receiver: IngameFriendRequestsFragment, errorData: Exception) {
        receiver.findMainActivity()
            ?.let {
                it.showException(errorData)
            }
        SupercellId
            .sharedServices
            .friends
            .value
            ?.let(receiver.presenter::onResult)
    }
}
