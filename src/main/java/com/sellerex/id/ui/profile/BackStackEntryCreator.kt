package com.sellerex.id.ui.profile

import android.os.Parcel
import android.os.Parcelable

/**
 * Recreates profile entries; the entry holds no state, so the Parcel is not read.
 */
internal class BackStackEntryCreator : Parcelable.Creator<ProfileFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = ProfileFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<ProfileFragment.BackStackEntry?> = arrayOfNulls(size)
}
