/*
 * Counts pending incoming friend requests as a set of scids and pushes the count to the shared
 * notification badge after each relationship change or profile load; start empties the set.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendProfile
import com.sellerex.id.model.IdRelationshipStatus
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the game's notification badge at the number of friend requests waiting for an answer.
 */
internal class FriendsEventHandler(private val context: Context) : FriendsService.RelationshipListener {

    /**
     * Backed by a ConcurrentHashMap so callbacks on different threads can add and remove; an scid
     * counts once however often it arrives.
     */
    private val receivedRequests: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Starts counting afresh, for a newly signed-in account.
     */
    fun start() {
        receivedRequests.clear()
    }

    override fun onRelationShipStatusChanged(scid: String, relationshipStatus: IdRelationshipStatus) {
        if (relationshipStatus is IdRelationshipStatus.Acquaintance.RequestReceived) {
            receivedRequests.add(scid)
        } else {
            receivedRequests.remove(scid)
        }
        val count = receivedRequests.size
        // For example, two pending requests give (true, 2) and none gives (false, 0).
        SupercellId.sharedServices.notificationBadge.update { NotificationBadgeState(count > 0, count) }
    }

    override fun onProfileLoaded(profile: FriendProfile) {
        onRelationShipStatusChanged(profile.scid, profile.relationshipStatus)
    }
}
