package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Supercell ID account known on this device. [scidToken] is a JWT whose payload carries the
 * account's `scid`; an empty token means the account needs a fresh login.
 */
data class IdAccount(
    val supercellId: String,
    val email: String?,
    val phone: String?,
    val playerId: String?,
    val scidToken: String,
    val errorReason: String?,
    val rememberMe: Boolean
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * Missing or wrongly typed fields become empty, null or false instead of throwing.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.opt("supercellId") as? String ?: "",
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("playerId") as? String,
        jsonObject.opt("scidToken") as? String ?: "",
        jsonObject.opt("errorReason") as? String,
        jsonObject.opt("rememberMe") as? Boolean ?: false
    )

    val emailOrPhoneNumber: String?
        get() = email ?: phone

    /**
     * A profile can be shown only for an account that holds a token and has no login error.
     */
    val canShowProfile: Boolean
        get() = scidToken.isNotEmpty() && errorReason.isNullOrEmpty()

    fun copyWithEmptyStringsAsNulls(): IdAccount = copy(
        email = nullIfEmpty(email),
        phone = nullIfEmpty(phone),
        playerId = nullIfEmpty(playerId),
        errorReason = nullIfEmpty(errorReason)
    )

    fun toJsonObject(): JSONObject = JSONObject().apply {
        put("supercellId", supercellId)
        put("email", email)
        put("phone", phone)
        put("playerId", playerId)
        put("scidToken", scidToken)
        put("errorReason", errorReason)
        put("rememberMe", rememberMe)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supercellId)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(playerId)
        parcel.writeString(scidToken)
        parcel.writeString(errorReason)
        ParcelCompat.writeBoolean(parcel, rememberMe)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdAccount> = IdAccountCreator()

        fun fromJsonArray(jsonArray: JSONArray): List<IdAccount> =
            (0 until jsonArray.length()).map { IdAccount(jsonArray.getJSONObject(it)) }
    }
}
