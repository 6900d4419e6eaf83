/*
 * Shows the given exception through the fragment's main activity; when none is found, the error is
 * dropped.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.ui.findMainActivity

internal class FriendRequestsErrorDisplayer(val fragment: IngameFriendRequestsFragment) :
    (Exception) -> Unit {
    override fun invoke(error: Exception) {
        fragment.findMainActivity()?.let { it.showException(error) }
    }
}
