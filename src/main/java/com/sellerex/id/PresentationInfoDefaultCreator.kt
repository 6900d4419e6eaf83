/*
 * Rebuilds a Default presentation info from two nullable strings read in write order, and newArray
 * returns arrays filled with nulls.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PresentationInfoDefaultCreator : Parcelable.Creator<PresentationInfo.Default> {

    override fun newArray(size: Int): Array<PresentationInfo.Default?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): PresentationInfo.Default {
        return PresentationInfo.Default(
            source.readString(),
            source.readString(),
        )
    }
}
