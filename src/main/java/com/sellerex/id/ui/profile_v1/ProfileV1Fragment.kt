/*
 * Builds the profile window for when the social feature is off from three pieces: the body
 * fragment, the nested HeadFragment and a BackStackEntry. The body fills the account fields once,
 * when its view is created. HeadFragment follows the profile store to show the name. The
 * BackStackEntry wires both into MainActivity with the light navigation. The entry carries no
 * state, so parceling writes and reads nothing, and its landscape geometry sits in the companion
 * so that screens shown over this profile can line up with the same head.
 */
package com.sellerex.id.ui.profile_v1

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.settings.showLogoutConfirm
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileState

/**
 * Profile shown when the social feature is off: the account's e-mail or phone number and player
 * id, and a log-out button.
 */
class ProfileV1Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_v1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The account is read once, not observed, so a later change shows only when the view is
        // created again; a null account leaves both fields blank.
        val account = SupercellId.sharedServices.account
        view.findViewById<TextView>(R.id.profileV1Account).text = account?.emailOrPhoneNumber ?: ""
        view.findViewById<TextView>(R.id.profileV1PlayerId).text = account?.playerId ?: ""
        view.findViewById<View>(R.id.profileV1LogoutButton).setOnClickListener { showLogoutConfirm(this) }
    }

    /**
     * Root entry of the v1 window: it cannot be popped and shows only the close button.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        /**
         * Nothing was written, so the Parcel is ignored and a fresh entry results.
         */
        constructor(parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment> get() = ProfileV1Fragment::class.java

        override val visibleIds: Set<Int> get() = setOf(R.id.navigation_close_button)

        override fun allowsPop(activity: MainActivity): Boolean = false

        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment> = LightNavigationFragment::class.java

        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        /**
         * Both landscape overrides delegate to the companion helpers, which keeps this entry in
         * step with any screen that reuses those helpers.
         */
        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int = landscapeSideOffset(width, insetLeft, insetRight)

        override fun computeHeadWidth(activity: MainActivity, width: Int, insetLeft: Int, insetRight: Int): Int =
            landscapeHeadWidth(width, insetLeft, insetRight)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        /**
         * Inside ProfileV1Fragment the bare name HeadFragment means the nested class below, so the
         * two helpers reach the shared head fragment through its full package name.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }

            /**
             * Landscape panel left margin next to the v1 head; screens shown over the v1 profile
             * (FAQ) use the same.
             */
            fun landscapeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int =
                com.sellerex.id.ui.HeadFragment.calculateTabInset(width, insetLeft, insetRight)

            /**
             * Landscape head width of the v1 profile.
             */
            fun landscapeHeadWidth(width: Int, insetLeft: Int, insetRight: Int): Int =
                com.sellerex.id.ui.HeadFragment.calculateTabWidth(width, insetLeft, insetRight)
        }
    }

    /**
     * Head of the v1 profile: the player's name.
     */
    class HeadFragment : BaseFragment() {

        /**
         * Kept as a field so the same function instance goes to both addListener and
         * removeListener. When the state or its effective profile is null, the game account
         * nickname from the config is shown; while there is no view, the text is skipped.
         */
        private val profileListener: (ProfileState?) -> Unit = { state ->
            view?.findViewById<TextView>(R.id.profileV1Name)?.text =
                state?.effectiveProfile?.name ?: SupercellId.sharedServices.config.gameAccountNickname
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_v1_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Paired with removeListener in onDestroyView, so the listener does not outlive the
            // view it writes to.
            SupercellId.sharedServices.profile.addListener(profileListener)
        }

        override fun onDestroyView() {
            SupercellId.sharedServices.profile.removeListener(profileListener)
            super.onDestroyView()
        }
    }
}
