package com.sellerex.id.util

/**
 * The badge the game shows on its Supercell ID button.
 */
internal data class NotificationBadgeState(val enabled: Boolean, val count: Int)

internal class NotificationBadge : ObservableValue<NotificationBadgeState>()
