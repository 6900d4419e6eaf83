/*
 * A click hands off to IngameInviteToPlayFragment.inviteAll with the adapter's fragment; the
 * clicked view is unused.
 */
package com.sellerex.id.ui.ingame.invite

import android.view.View

internal class InviteAllClickListener(private val adapter: IngameInviteToPlayFragment.FriendsAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        IngameInviteToPlayFragment.inviteAll(adapter.fragment)
    }
}
