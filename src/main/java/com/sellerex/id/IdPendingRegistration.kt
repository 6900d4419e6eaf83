/*
 * Holds the email or phone and the remember-me choice of a registration in progress, and moves it
 * through a Parcel and to and from JSON. The parcel constructor must read fields in the order
 * writeToParcel writes them, and toJSONObject uses the keys the JSON constructor reads.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val phone: String?,
    val rememberMe: Boolean
) : Parcelable {
    /**
     * As a companion named CREATOR, it provides the static CREATOR field that Android uses to
     * rebuild the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {
        override fun createFromParcel(parcel: Parcel) = IdPendingRegistration(parcel)

        override fun newArray(size: Int): Array<IdPendingRegistration?> = arrayOfNulls(size)
    }

    /**
     * Fields are read in the same order writeToParcel writes them: email, phone, rememberMe.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * Missing or wrongly typed fields become null or false instead of throwing.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("rememberMe") as? Boolean ?: false
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        ParcelCompat.writeBoolean(parcel, rememberMe)
    }

    /**
     * A null email or phone leaves its key out, because JSONObject.put with a null value removes
     * the key.
     */
    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("email", email)
        put("phone", phone)
        put("rememberMe", rememberMe)
    }
}
