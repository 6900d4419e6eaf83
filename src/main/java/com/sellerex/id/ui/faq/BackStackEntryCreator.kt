/*
 * Parcelable creator for FaqFragment.BackStackEntry, which the platform calls to rebuild saved
 * entries and to size arrays of them.
 */
package com.sellerex.id.ui.faq

import android.os.Parcel
import android.os.Parcelable

/**
 * Recreates FAQ entries through their Parcel constructor.
 */
class BackStackEntryCreator : Parcelable.Creator<FaqFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = FaqFragment.BackStackEntry(source)
    /**
     * Every slot starts null.
     */
    override fun newArray(size: Int): Array<FaqFragment.BackStackEntry?> = arrayOfNulls(size)
}
