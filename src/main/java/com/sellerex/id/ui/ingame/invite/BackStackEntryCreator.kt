/*
 * Parcelable creator the platform uses to rebuild IngameInviteToPlayFragment.BackStackEntry from a
 * parcel and to allocate arrays of entries.
 */
package com.sellerex.id.ui.ingame.invite

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<IngameInviteToPlayFragment.BackStackEntry> {
    override fun createFromParcel(parcel: Parcel) = IngameInviteToPlayFragment.BackStackEntry(parcel)

    /**
     * Every slot starts null.
     */
    override fun newArray(size: Int): Array<IngameInviteToPlayFragment.BackStackEntry?> = arrayOfNulls(size)
}
