/*
 * Rebuilds TokenLoginFlowFragment.BackStackEntry objects from a Parcel through their Parcel
 * constructor, and makes null-filled arrays of them for Android parceling.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator: Parcelable.Creator<TokenLoginFlowFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel): TokenLoginFlowFragment.BackStackEntry = TokenLoginFlowFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<TokenLoginFlowFragment.BackStackEntry?> = arrayOfNulls(size)
}
