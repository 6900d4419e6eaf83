package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.util.compareNullable
import java.text.Collator

/**
 * Friends with an in-game name come first, ordered by that name in the game's language.
 */
internal class PlayingFirstComparator(private val collator: Collator) : Comparator<FriendEntry> {
    override fun compare(a: FriendEntry, b: FriendEntry): Int {
        val playing = compareNullable(a.playingName, b.playingName)
        return if (playing != 0) playing else collator.compare(a.playingName.orEmpty(), b.playingName.orEmpty())
    }
}
