package com.sellerex.id.ui.ingame.profile

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isTablet
import com.sellerex.id.ui.profile.ProfileFragment

/**
 * A player's profile, opened over the profile screen (SupercellId.presentPublicProfile, or a
 * friend-request popup): it gives way to the profile at once and shows the player in the
 * player-profile dialog there.
 */
class PublicProfileEntry(val scid: String, val name: String?, val avatarUrl: String?) : BackStack.Entry() {

    override val bodyFragmentClass: Class<out BaseFragment> get() = PublicProfileFragment::class.java

    override val isTransitionAnimated: Boolean get() = false

    /**
     * The profile's head, so the head stays while this entry gives way.
     */
    override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
        return if (activity.resources.isTablet) HeadFragment::class.java else ProfileFragment.ProfileHeadFragment::class.java
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scid)
        dest.writeString(name)
        dest.writeString(avatarUrl)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PublicProfileEntry> {
            override fun createFromParcel(parcel: Parcel): PublicProfileEntry =
                    PublicProfileEntry(parcel.readString().orEmpty(), parcel.readString(), parcel.readString())
            override fun newArray(size: Int): Array<PublicProfileEntry?> = arrayOfNulls(size)
        }
    }
}
