/*
 * Parcelable creator that rebuilds a profile selector back stack entry from a parcel and allocates
 * arrays of null entries.
 */
package com.sellerex.id.ui.profileselector

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.BackStackEntry

internal class BackStackEntryCreator : Parcelable.Creator<BackStackEntry> {
    override fun createFromParcel(source: Parcel) = BackStackEntry(source)
    override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
}
