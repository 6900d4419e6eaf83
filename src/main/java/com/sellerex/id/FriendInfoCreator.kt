/*
 * Rebuilds a FriendInfo from a parcel as three strings in write order. The first string must be
 * non-null, or the !! throws.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class FriendInfoCreator : Parcelable.Creator<PresentationInfo.FriendInfo> {

    override fun newArray(size: Int): Array<PresentationInfo.FriendInfo?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): PresentationInfo.FriendInfo {
        return PresentationInfo.FriendInfo(
            source.readString()!!,
            source.readString(),
            source.readString(),
        )
    }
}
