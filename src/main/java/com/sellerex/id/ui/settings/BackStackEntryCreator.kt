package com.sellerex.id.ui.settings

import android.os.Parcel
import android.os.Parcelable

/**
 * Recreates settings entries; the entry holds no state, so the Parcel is not read.
 */
internal class BackStackEntryCreator : Parcelable.Creator<SettingsFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = SettingsFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<SettingsFragment.BackStackEntry?> = arrayOfNulls(size)
}
