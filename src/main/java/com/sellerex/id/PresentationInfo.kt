/*
 * Three parcelable variants share one sealed base; each writes its own string fields to a Parcel
 * and exposes a static CREATOR, made a field through @JvmField, which Android looks up to rebuild
 * it.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {
    
    /**
     * Null unless overridden; only Default returns a value (its scid), so PublicProfile and
     * FriendInfo give null here.
     */
    open val identifier: String?
        get() = null

    override fun describeContents(): Int = 0

    class Default(private val scid: String?, val name: String?) : PresentationInfo() {
        override val identifier: String?
            get() = scid

        /**
         * Writes scid, then name; the creator has to read them back in this same order, and either
         * may be null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Default> =
                PresentationInfoDefaultCreator()
        }
    }

    class PublicProfile(val scid: String) : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PublicProfile> =
                PublicProfileCreator()
        }
    }

    class FriendInfo(val scid: String, val name: String?, val avatarUrl: String?) : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
            dest.writeString(name)
            dest.writeString(avatarUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FriendInfo> =
                FriendInfoCreator()
        }

    }
}
