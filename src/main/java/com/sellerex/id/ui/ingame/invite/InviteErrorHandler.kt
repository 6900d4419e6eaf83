package com.sellerex.id.ui.ingame.invite

/**
 * A failed invite: the friend's row is no longer marked sent and the error is shown.
 */
internal class InviteErrorHandler(private val item: InviteFriendItem) : (IngameInviteToPlayFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameInviteToPlayFragment, error: Exception) {
        fragment.inviteItems?.filterIsInstance<InviteFriendItem>()?.map {
            if (it.isSameItem(item)) it.copy(invited = false) else it
        }?.also(fragment::loadInvites)
        fragment.findActivity()?.showException(error)
    }
}
