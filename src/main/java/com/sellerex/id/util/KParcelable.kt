package com.sellerex.id.util

import android.os.Parcelable

/**
 * Parcelable with the usual describeContents; implementers write their fields and give a CREATOR.
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
