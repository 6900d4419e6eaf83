/*
 * Rebuilds a PublicProfile from one string read from the parcel. A null there makes the !! throw
 * NullPointerException.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class PublicProfileCreator : Parcelable.Creator<PresentationInfo.PublicProfile> {

    override fun newArray(size: Int): Array<PresentationInfo.PublicProfile?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): PresentationInfo.PublicProfile {
        return PresentationInfo.PublicProfile(source.readString()!!)
    }
}
