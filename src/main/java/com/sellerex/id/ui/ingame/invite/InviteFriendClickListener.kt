/*
 * A click for one friend passes that item and the adapter's fragment to
 * IngameInviteToPlayFragment.inviteFriend; the clicked view is unused.
 */
package com.sellerex.id.ui.ingame.invite

import android.view.View

internal class InviteFriendClickListener(
        private val adapter: IngameInviteToPlayFragment.FriendsAdapter,
        private val item: InviteFriendItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        IngameInviteToPlayFragment.inviteFriend(adapter.fragment, item)
    }
}
