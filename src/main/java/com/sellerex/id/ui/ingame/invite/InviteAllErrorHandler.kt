package com.sellerex.id.ui.ingame.invite

/**
 * A failed "invite all": the rows it marked are no longer marked sent and the error is shown.
 */
internal class InviteAllErrorHandler(private val ids: Set<String>) : (IngameInviteToPlayFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameInviteToPlayFragment, error: Exception) {
        fragment.inviteItems?.filterIsInstance<InviteFriendItem>()?.map {
            if (ids.contains(it.id)) it.copy(invited = false) else it
        }?.also(fragment::loadInvites)
        fragment.findActivity()?.showException(error)
    }
}
