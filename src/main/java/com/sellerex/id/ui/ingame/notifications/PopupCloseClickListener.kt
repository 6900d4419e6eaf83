/*
 * A popup's close button: it only removes the popup through IngameNotifications.close.
 */
package com.sellerex.id.ui.ingame.notifications

import android.view.View

internal class PopupCloseClickListener(
        private val notifications: IngameNotifications,
        private val popup: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        notifications.close(popup)
    }
}
