package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RequestResult

/**
 * Turns the friends store's value into the online friends' rows. Friends already invited on this
 * screen stay marked. Nothing happens until the store has a value.
 */
internal class ServiceListener(private val fragment: IngameInviteToPlayFragment) : (RequestResult<FriendsAndRequests, NormalizedError>?) -> Unit {
    override fun invoke(result: RequestResult<FriendsAndRequests, NormalizedError>?) {
        if (result == null) return
        val invited = fragment.inviteItems.orEmpty().filterIsInstance<InviteFriendItem>().filter { it.invited }.map { it.id }.toSet()
        val friends = result.value?.friends.orEmpty().filter { it.online }.map {
            InviteFriendItem(it.id, it.name, it.avatarImage, invited.contains(it.id))
        }
        fragment.loadInvites(friends)
    }
}
