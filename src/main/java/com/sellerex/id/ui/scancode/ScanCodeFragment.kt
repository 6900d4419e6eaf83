/*
 * Shows a fixed layout with no logic of its own. Its BackStackEntry picks the head fragment from
 * the device class and orientation and carries no state, so parceling writes nothing and CREATOR
 * builds a new entry without reading the Parcel.
 */
package com.sellerex.id.ui.scancode

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isTablet

/**
 * The scan-code screen (presentation "scan-code"), opened above the profile.
 */
class ScanCodeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    class BackStackEntry() : BackStack.Entry() {

        override val bodyFragmentClass: Class<out BaseFragment> get() = ScanCodeFragment::class.java

        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            // Order matters: a tablet gets HeadFragment in either orientation because isTablet is
            // checked before isLandscape, a landscape phone gets LandscapeFragment and a portrait
            // phone gets LoggedInHeadFragment.
            return when {
                activity.resources.isTablet -> HeadFragment::class.java
                activity.resources.isLandscape -> LandscapeFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // The Parcel is ignored, matching the empty writeToParcel.
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
