package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONObject

data class IdLoginDetails(
    val email: String?,
    val phone: String?,
    val remember: Boolean,
    val loginRequestSent: Boolean
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<IdLoginDetails> {
        override fun createFromParcel(parcel: Parcel) = IdLoginDetails(parcel)

        override fun newArray(size: Int): Array<IdLoginDetails?> = arrayOfNulls(size)

        /**
         * Use this to create login details for pending login with an email.
         *
         * @param email Email used to send the request.
         * @param remember Remember email. Set `true` to remember an email after login.
         */
        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            // A pending email login leaves phone null and marks the request as already sent.
            return IdLoginDetails(email, null, remember, true)
        }

        /**
         * Use this to create login details for pending login with a phone number.
         *
         * @param phone Phone number used to send the request.
         * @param remember Remember the phone number. Set `true` to remember the phone number after login.
         */
        @JvmStatic
        fun newPendingLoginWithPhone(phone: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(null, phone, remember, true)
        }
    }

    /**
     * Fields are read in the same order writeToParcel writes them: email, phone, remember,
     * loginRequestSent.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * Missing or wrongly typed fields become null or false instead of throwing.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("remember") as? Boolean ?: false,
        jsonObject.opt("loginRequestSent") as? Boolean ?: false
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        ParcelCompat.writeBoolean(parcel, remember)
        ParcelCompat.writeBoolean(parcel, loginRequestSent)
    }

    /**
     * put with a null value leaves the key absent, and the JSON constructor reads an absent key
     * back as null.
     */
    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("email", email)
        put("phone", phone)
        put("remember", remember)
        put("loginRequestSent", loginRequestSent)
    }
}
