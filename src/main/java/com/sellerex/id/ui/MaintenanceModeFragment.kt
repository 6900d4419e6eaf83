/*
 * Shows a localized maintenance title and text as a body. Its entry holds no state: it shows only
 * the close button under an empty head, writes nothing to a parcel, and treats every instance as
 * equal.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText

/**
 * The page every screen that shows a body turns into while the service is in maintenance.
 */
class MaintenanceModeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_maintenance_mode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalizedText.setText(view.findViewById<TextView>(R.id.maintenance_title), "maintenance_heading")
        LocalizedText.setText(view.findViewById<TextView>(R.id.maintenance_text), "maintenance_description")
    }

    /**
     * Holds nothing: the page only offers closing the window.
     */
    class BackStackEntry() : BackStack.Entry() {
        override val bodyFragmentClass: Class<out BaseFragment> = MaintenanceModeFragment::class.java

        /**
         * Only the navigation's close button is listed, so the back button is hidden.
         */
        override val visibleIds: Set<Int>
            get() = setOf(R.id.navigation_close_button)

        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> = EmptyHeadFragment::class.java

        /**
         * Nothing is written to the parcel, so nothing is read back.
         */
        @Suppress("UNUSED_PARAMETER")
        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents(): Int = 0

        /**
         * Any two instances are equal, and hashCode matches this by using the class alone.
         */
        override fun equals(other: Any?): Boolean = other is BackStackEntry

        override fun hashCode(): Int = javaClass.hashCode()

        /**
         * Restores entries from parcels; each restored entry is a new empty instance.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
