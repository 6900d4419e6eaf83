package com.sellerex.id.ui.tutorial

import android.os.Parcel
import android.os.Parcelable

/**
 * Recreates entries through the one-boolean Parcel constructor. New arrays start filled with nulls.
 */
internal class BackStackEntryCreator : Parcelable.Creator<TutorialFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel) = TutorialFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<TutorialFragment.BackStackEntry?> = arrayOfNulls(size)
}
