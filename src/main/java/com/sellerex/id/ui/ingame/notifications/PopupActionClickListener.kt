package com.sellerex.id.ui.ingame.notifications

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.sellerex.id.PresentationInfo
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification

/**
 * A tap on a popup: an invite or a custom message opens its link, a friend request opens the
 * sender's profile. The popup closes.
 */
internal class PopupActionClickListener(
        private val notifications: IngameNotifications,
        private val activity: Activity,
        private val notification: IdNotification.Popup,
        private val popup: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        notifications.close(popup)
        when (notification) {
            is IdNotification.Popup.InviteToPlay -> notification.link?.also { openLink(it) }
            is IdNotification.Popup.Custom -> openLink(notification.link)
            is IdNotification.Popup.FriendRequestCreated -> SupercellId.present(activity,
                    PresentationInfo.FriendInfo(notification.scid, notification.name, notification.avatarImage))
        }
    }

    private fun openLink(link: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            // No app handles the link: the tap only closes the popup.
        }
    }
}
