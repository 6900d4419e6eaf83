package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

/**
 * Login flow of a young player: intro, e-mail, PIN, confirm and game-connected pages.
 */
class YoungPlayerLoginFlowFragment : FlowFragment() {

    /**
     * Order matters: index 1 is the e-mail page and index 2 the PIN page, which the pager jump in
     * onActivityCreated depends on.
     */
    override val stepFactories = arrayOf<() -> FlowPageFragment>(
            IntroPageFactory,
            LoginStepOnePageFactory,
            LoginStepTwoPageFactory,
            ConfirmPageFactory,
            GameConnectedPageFactory
    )

    var loginDetails: IdLoginDetails? = null
    /**
     * Set by the PIN page's response; the attached pages are refreshed with it.
     */
    var connectedSystem: IdConnectedSystem? = null
        set(value) {
            field = value
            if (isAdded) refreshPages()
        }

    /**
     * The PIN entered on the PIN page; the confirm page logs in with it.
     */
    var loginToken: String? = null

    var email: String?
        get() = loginDetails?.email
        set(value) {
            loginDetails = (loginDetails ?: IdLoginDetails(null, null, false, false)).copy(email = value)
        }

    var shouldRemember: Boolean
        get() = loginDetails?.remember ?: false
        set(value) {
            loginDetails = (loginDetails ?: IdLoginDetails(null, null, false, false)).copy(remember = value)
        }

    /**
     * The id already has a game connected, so confirming loads that game.
     */
    val isGameConnected: Boolean
        get() = connectedSystem != null

    /**
     * The restore flag of the entry: the flow was opened for a pending login.
     */
    val isLoginPending: Boolean
        get() = FragmentEntryFlagProvider(this)()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.getParcelable<IdLoginDetails>("loginDetails")?.let { loginDetails = it }
        loginToken = savedInstanceState?.getString("pin")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        loginDetails?.let { outState.putParcelable("loginDetails", it) }
        loginToken?.let { outState.putString("pin", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The jump runs only on first creation, so a recreated flow keeps the page it had.
        if (savedInstanceState != null) return

        val loginDetails = arguments?.getParcelable<IdLoginDetails>("loginDetails")
        if (loginDetails != null && !loginDetails.email.isNullOrEmpty()) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = if (loginDetails.loginRequestSent) 2 else 1
        }
    }

    /**
     * Parcel layout is details then flag; the Parcel constructor reads them in the same order.
     */
    class BackStackEntry(private val details: IdLoginDetails?, val flag: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment>? = YoungPlayerLoginFlowFragment::class.java

        constructor(parcel: Parcel) : this(parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader), ParcelCompat.readBoolean(parcel))

        override fun createProgressFragment(activity: MainActivity) = FlowFragment.ProgressFragment.newInstance("log_in_progress_step_1", "log_in_progress_step_2", "log_in_progress_step_3", true)

        override fun createFragment(activity: MainActivity) = super.createFragment(activity).apply {
            val bundle = this.arguments ?: Bundle()
            bundle.putParcelable("loginDetails", details)
            this.arguments = bundle
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
            ParcelCompat.writeBoolean(dest, flag)
        }

        override fun equals(other: Any?): Boolean {
            return this === other || (other is BackStackEntry && this.details == other.details && this.flag == other.flag)
        }

        override fun hashCode(): Int {
            return 31 * (details?.hashCode() ?: 0) + (if (flag) 1 else 0)
        }

        override fun toString(): String {
            return "BackStackEntry(details=$details, flag=$flag)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = LoginBackStackEntryCreator()
        }
    }
}
