/*
 * Keeps the friends-and-requests list as an observable request result, loaded by refresh from
 * profile.info and reused for cacheLifetime seconds. Accept, send and reject go through the social
 * API client, and on success they report each affected scid to the event listener and the weakly
 * held friends listeners. Accept and reject then force a reload.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.model.FriendAcceptResult
import com.sellerex.id.model.FriendProfile
import com.sellerex.id.model.IdRelationshipStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * The signed-in account's friends and incoming friend requests, plus the friend request actions.
 */
internal class FriendsService : ObservableValue<RequestResult<FriendsAndRequests, NormalizedError>>() {

    interface RelationshipListener {
        fun onRelationShipStatusChanged(scid: String, relationshipStatus: IdRelationshipStatus)
        fun onProfileLoaded(profile: FriendProfile)
    }

    /**
     * Seconds a loaded list stays fresh; null or zero reloads on every refresh.
     */
    var cacheLifetime: Long? = null

    /**
     * Told about every loaded friend list (the game's delegate).
     */
    var listener: FriendsListener? = null

    private var eventListener: RelationshipListener? = null
    /**
     * Used as a concurrent set of weak references: only the keys matter, and each value is 0.
     */
    private val friendsListeners = ConcurrentHashMap<WeakReference<RelationshipListener>, Int>()
    /**
     * Wall-clock millis of the last successful load; zero makes the next refresh reload.
     */
    private var loadedAt: Long = 0

    fun setListener(listener: RelationshipListener) {
        eventListener = listener
    }

    /**
     * Held weakly, like the value listeners.
     */
    fun addFriendsListener(listener: RelationshipListener) {
        friendsListeners[WeakReference(listener)] = 0
    }

    fun removeFriendsListener(listener: RelationshipListener) {
        // WeakReference compares by identity, so entries are matched by their referent; cleared
        // references are dropped in the same pass.
        friendsListeners.keys.removeAll { it.get() == null || it.get() == listener }
    }

    /**
     * Reloads the list unless the last successful load is younger than [cacheLifetime].
     */
    fun refresh(): Deferred<*> {
        val lifetime = cacheLifetime ?: 0L
        // A held value counts as fresh only while the elapsed millis stay under lifetime times
        // 1000. For example, a lifetime of 60 and a load 30000 ms ago returns the held result, and
        // a null or zero lifetime reloads.
        if (value?.value != null && System.currentTimeMillis() - loadedAt < lifetime * 1000L) {
            // The completed Deferred carries the whole held RequestResult, not the list itself.
            return CompletableDeferred(value)
        }

        val api = SupercellId.sharedServices.socialApiClient
        return api.request("/api/profile.info")
            .map { response -> FriendsAndRequests(api.handleResponseData(response)) }
            .onSuccess { friend ->
                loadedAt = System.currentTimeMillis()
                update { RequestResult.SuccessResult(friend) }
                // Each message's sender and relationship are passed on through
                // notifyRelationshipChanged.
                friend.messages.forEach { notifyRelationshipChanged(it.friend.id, it.relationship) }
                // The game gets only each friend's id and name; the third field is null.
                listener?.onFriendsLoaded(friend.friends.map { IdFriend(it.id, it.name, null) }.toTypedArray())
            }
            .onError { e ->
                update { RequestResult.FailureResult(NormalizedError.fromException(e)) }
            }
    }

    fun acceptFriendRequest(scid: String): Deferred<Map<String, RequestResult<FriendAcceptResult, Exception>>> =
        acceptFriendRequests(listOf(scid))

    fun sendFriendRequest(scid: String, source: String?): Deferred<Map<String, RequestResult<Boolean, Exception>>> =
        sendFriendRequests(listOf(scid), source)

    /**
     * Each accepted scid becomes a friend; the list is reloaded afterwards.
     */
    fun acceptFriendRequests(scids: List<String>): Deferred<Map<String, RequestResult<FriendAcceptResult, Exception>>> =
        SupercellId.sharedServices.socialApiClient.acceptFriendRequests(scids).onSuccess { results ->
            results.filterValues { it.error == null }.keys.forEach { notifyRelationshipChanged(it, IdRelationshipStatus.Friends) }
            reload()
        }

    fun sendFriendRequests(scids: List<String>, source: String? = null): Deferred<Map<String, RequestResult<Boolean, Exception>>> =
        SupercellId.sharedServices.socialApiClient.createFriendRequests(scids, source).onSuccess { results ->
            val now = Date()
            results.filterValues { it.error == null }.keys.forEach {
                // Every successful scid in one batch gets the same send timestamp.
                notifyRelationshipChanged(it, IdRelationshipStatus.Acquaintance.RequestSent(now))
            }
        }

    /**
     * The requester becomes a stranger; the list is reloaded afterwards.
     */
    fun rejectFriendRequest(scid: String): Deferred<Boolean> =
        SupercellId.sharedServices.socialApiClient.rejectFriendRequest(scid).onSuccess {
            notifyRelationshipChanged(scid, IdRelationshipStatus.Strangers)
            reload()
        }

    private fun reload() {
        // Zeroing the load time skips the freshness check in refresh, whatever cacheLifetime is.
        loadedAt = 0
        refresh()
    }

    /**
     * Tells the event handler and every friends listener about a changed relationship.
     */
    fun notifyRelationshipChanged(scid: String, status: IdRelationshipStatus) {
        eventListener?.onRelationShipStatusChanged(scid, status)
        // A listener whose referent was collected is skipped here, not removed.
        friendsListeners.keys.forEach { it.get()?.onRelationShipStatusChanged(scid, status) }
    }
}
