/*
 * Parcel creator for IdAccount that hands the parcel to IdAccount's own constructor and makes
 * null-filled arrays.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

class IdAccountCreator : Parcelable.Creator<IdAccount> {

    override fun newArray(size: Int): Array<IdAccount?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(source: Parcel): IdAccount {
        return IdAccount(source)
    }
}
