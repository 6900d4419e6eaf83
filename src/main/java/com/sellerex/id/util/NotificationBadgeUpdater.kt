/*
 * Forwards badge state to SupercellId; a null state turns the badge off with a count of zero.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId

internal object NotificationBadgeUpdater : (NotificationBadgeState?) -> Unit {

    override fun invoke(state: NotificationBadgeState?) {
        SupercellId.setNotificationBadge(state?.enabled ?: false, state?.count ?: 0)
    }
}
