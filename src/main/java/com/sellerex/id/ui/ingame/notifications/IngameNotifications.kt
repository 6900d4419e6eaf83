/*
 * Handles each notification the game passes to show, which may run on any thread and posts its
 * work to the main thread. First, friend-related notifications are turned into a rewrite of the
 * stored friends lists plus a relationship-change call to the friends listeners. Then popups are
 * either queued (while allowed is false), dropped (muted invites) or inflated and added at the top
 * of the activity's content view. shownPopups tracks the added popups under its own lock, so
 * closeAll and close can remove them. The public queue is only added to here.
 */
package com.sellerex.id.ui.ingame.notifications

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.ListedProfile
import com.sellerex.id.ui.localization.setLocalizedImage
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.RequestResult
import java.lang.ref.WeakReference
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The notifications the game hands in (SupercellId.handleNotification). Popups are shown at the top
 * of the game's activity while notifications are allowed and queued while they are not; every
 * notification also brings the friends store up to date.
 */
internal class IngameNotifications {

    /**
     * While false, popups are queued instead of shown; the friends update still runs, because show
     * posts it before this check.
     */
    var allowed: Boolean = true

    /**
     * Popups that arrived while notifications were not allowed, oldest first.
     */
    val queue: Queue<IdNotification> = ConcurrentLinkedQueue()

    /**
     * Set from the mute-invites dialog: invite-to-play popups are dropped while true.
     */
    var invitesMuted: Boolean = false

    /**
     * Weak references let a popup be collected along with its activity; close prunes entries whose
     * view is gone. Every access locks the list.
     */
    private val shownPopups = mutableListOf<WeakReference<View>>()

    fun show(activity: Activity, notification: IdNotification) {
        // The friends listeners update screens, so they are told on the main thread.
        activity.runOnUiThread { updateFriends(notification) }

        // A notification that is not a Popup stops here, after its friends update has been posted.
        if (notification !is IdNotification.Popup) return
        // This check comes before the mute check, so an invite-to-play that arrives while not
        // allowed is queued even when invites are muted.
        if (!allowed) {
            queue.add(notification)
            return
        }
        // Muted invites are dropped, not queued.
        if (notification is IdNotification.Popup.InviteToPlay && invitesMuted) return

        activity.runOnUiThread { showPopup(activity, notification) }
    }

    fun closeAll() {
        // Snapshots the live popups and clears the list under the lock. Each popup is then removed
        // on its own view thread through post. close's later pruning finds nothing left to remove.
        val popups = synchronized(shownPopups) {
            shownPopups.mapNotNull { it.get() }.also { shownPopups.clear() }
        }
        popups.forEach { popup -> popup.post { close(popup) } }
    }

    internal fun close(popup: View) {
        synchronized(shownPopups) {
            // This also prunes references whose view was collected. Closing the same popup twice,
            // for example by tap and then closeAll, finds no entry and no parent the second time,
            // so it does nothing.
            shownPopups.removeAll { it.get() == null || it.get() === popup }
        }
        (popup.parent as? ViewGroup)?.removeView(popup)
    }

    /**
     * Works out from the stored friends what the notification changes: the friend list, the
     * received requests and the relationship the friends listeners are told about.
     */
    private fun updateFriends(notification: IdNotification) {
        // Maps each friend-related notification to the player's ID and new relationship. For
        // example, FriendRemoved for "abc" gives ("abc", Strangers). Any other type returns here
        // without touching the store or the listeners.
        val (scid, status) = when (notification) {
            is IdNotification.FriendRequestAccepted -> notification.friend.supercellId to IdRelationshipStatus.Friends
            is IdNotification.FriendRemoved -> notification.scid to IdRelationshipStatus.Strangers
            is IdNotification.FriendRequestRejected -> notification.scid to IdRelationshipStatus.Strangers
            is IdNotification.FriendRequestCancelled -> notification.scid to IdRelationshipStatus.Strangers
            is IdNotification.Popup.FriendRequestCreated ->
                notification.scid to IdRelationshipStatus.Acquaintance.RequestReceived(notification.issuedAt)
            else -> return
        }

        val friends = SupercellId.sharedServices.friends
        friends.update { result ->
            // Nothing is stored before the first load: the next load brings the change.
            val current = result?.value ?: return@update result
            // Removing the ID from both lists first keeps each case free of duplicates. An
            // accepted request from X drops X's pending request and any old X row, then adds X
            // once, so a repeated notification adds no second row.
            val others = current.friends.filterNot { it.id == scid }
            val otherRequests = current.messages.filterNot { it.friend.id == scid }
            val changed = when (notification) {
                is IdNotification.FriendRequestAccepted -> {
                    val friend = notification.friend
                    // A missing name is stored as an empty string.
                    FriendsAndRequests(others + ListedProfile(friend.supercellId, friend.name.orEmpty(), "", friend.avatarImage), otherRequests)
                }
                is IdNotification.Popup.FriendRequestCreated -> {
                    val request = FriendsAndRequests.FriendRequest(ListedProfile(scid, notification.name.orEmpty(), "", notification.avatarImage),
                            IdRelationshipStatus.Acquaintance.RequestReceived(notification.issuedAt))
                    FriendsAndRequests(others, otherRequests + request)
                }
                else -> FriendsAndRequests(others, otherRequests)
            }
            RequestResult.SuccessResult(changed)
        }
        // return@update leaves only the lambda, so listeners are told even when nothing was stored
        // yet.
        friends.notifyRelationshipChanged(scid, status)
    }

    private fun showPopup(activity: Activity, notification: IdNotification.Popup) {
        // Without a content view the popup is dropped, not queued.
        val content = activity.findViewById<ViewGroup?>(android.R.id.content) ?: return
        // The popup is inflated against content only for its layout parameters and is not attached
        // yet; it is attached below with its own LayoutParams.
        val popup = LayoutInflater.from(activity).inflate(R.layout.ingame_notification_popup, content, false)

        val image = popup.findViewById<ImageView>(R.id.notification_image)
        val gameIcon = popup.findViewById<ImageView>(R.id.notification_game_icon)
        val text = popup.findViewById<TextView>(R.id.notification_text)
        val button = popup.findViewById<Button>(R.id.notification_button)

        when (notification) {
            is IdNotification.Popup.InviteToPlay -> {
                AvatarLoader.load(notification.avatarImage, image, activity.resources)
                gameIcon.setLocalizedImage("AppIcon_${notification.game}.png")
                // With no localized "game_name_" entry, the raw game value is shown. For example,
                // game "xyz" looks up "game_name_xyz" and the icon "AppIcon_xyz.png".
                val gameName = SupercellId.sharedServices.localizer.get("game_name_${notification.game}") ?: notification.game
                text.setLocalizedText("ingame_notification_invite_to_play",
                        "name" to (notification.name ?: NameFormatter.format(notification.scid)), "game" to gameName)
                button.setLocalizedText("ingame_notification_invite_to_play_btn")
            }
            is IdNotification.Popup.FriendRequestCreated -> {
                AvatarLoader.load(notification.avatarImage, image, activity.resources)
                gameIcon.visibility = View.GONE
                text.setLocalizedText("ingame_notification_friend_request",
                        "name" to (notification.name ?: NameFormatter.format(notification.scid)))
                button.setLocalizedText("ingame_notification_friend_request_btn")
            }
            is IdNotification.Popup.Custom -> {
                image.setLocalizedImage(notification.logoImageKey)
                val gameIconKey = notification.gameIconKey
                // A Custom popup hides the game icon when it has no icon key, and hides the button
                // when it has no button key.
                if (gameIconKey != null) gameIcon.setLocalizedImage(gameIconKey) else gameIcon.visibility = View.GONE
                text.setLocalizedText(notification.messageKey)
                val buttonKey = notification.buttonKey
                if (buttonKey != null) button.setLocalizedText(buttonKey) else button.visibility = View.GONE
            }
        }

        // One listener serves both the whole popup and its button, so either tap runs the action
        // and closes the popup; the close button only closes.
        val action = PopupActionClickListener(this, activity, notification, popup)
        popup.setOnClickListener(action)
        button.setOnClickListener(action)
        popup.findViewById<View>(R.id.notification_close_button).setOnClickListener(PopupCloseClickListener(this, popup))

        // The popup is full width and pinned to the top, so a new popup is laid over any earlier
        // one still shown.
        content.addView(popup, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // The popup is recorded only after it is attached, so closeAll never handles a popup that
        // is not yet in the layout.
        synchronized(shownPopups) {
            shownPopups.add(WeakReference(popup))
        }
    }
}
