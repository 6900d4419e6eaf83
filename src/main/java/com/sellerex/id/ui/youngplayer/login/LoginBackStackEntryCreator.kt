/*
 * Rebuilds YoungPlayerLoginFlowFragment.BackStackEntry objects from a Parcel through that class's
 * Parcel constructor, and creates null-filled arrays of them for unmarshalling.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Parcel
import android.os.Parcelable

class LoginBackStackEntryCreator : Parcelable.Creator<YoungPlayerLoginFlowFragment.BackStackEntry> {
    override fun createFromParcel(parcel: Parcel): YoungPlayerLoginFlowFragment.BackStackEntry {
        return YoungPlayerLoginFlowFragment.BackStackEntry(parcel)
    }

    override fun newArray(size: Int): Array<YoungPlayerLoginFlowFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }
}
