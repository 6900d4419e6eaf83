package com.sellerex.id.util

/**
 * The name shown for a player who has none: the player's id.
 */
internal object NameFormatter {

    @JvmStatic
    fun format(scid: String): String = scid
}
