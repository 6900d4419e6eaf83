/*
 * Serves as BackStackEntry.CREATOR. It rebuilds an entry through the Parcel constructor, and
 * newArray returns an array filled with nulls.
 */
package com.sellerex.id.ui.authentication

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<AuthenticationFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = AuthenticationFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<AuthenticationFragment.BackStackEntry?> = arrayOfNulls(size)
}
