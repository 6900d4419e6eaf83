package com.sellerex.id.ui.faq

import android.os.Parcel
import android.os.Parcelable

/**
 * Recreates v1 FAQ entries through their Parcel constructor.
 */
class BackStackEntryV1Creator : Parcelable.Creator<FaqFragment.BackStackEntryV1> {
    override fun createFromParcel(source: Parcel) = FaqFragment.BackStackEntryV1(source)
    override fun newArray(size: Int): Array<FaqFragment.BackStackEntryV1?> = arrayOfNulls(size)
}
