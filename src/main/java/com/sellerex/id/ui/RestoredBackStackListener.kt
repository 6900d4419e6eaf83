package com.sellerex.id.ui

/**
 * Listener of a back stack restored from saved state; it follows the top like a new one.
 */
internal class RestoredBackStackListener(activity: MainActivity) : BackStackListener(activity)
