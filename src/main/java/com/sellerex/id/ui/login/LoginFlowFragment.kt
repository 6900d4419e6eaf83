/*
 * Hosts the five-step login flow and keeps the state its pages share: login details, the entered
 * PIN, a bound flag and the connected system. Login details are read from saved state or from
 * arguments, but the PIN and the bound flag come back only from saved state. On a first start with
 * an email or phone already given, the pager jumps to a later step. BackStackEntry stands for the
 * flow in the activity's back stack, passes its login details to the fragment it creates, and can
 * be parcelled so it can be restored.
 */
package com.sellerex.id.ui.login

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

class LoginFlowFragment : FlowFragment() {

    /**
     * Index order matters: onActivityCreated jumps to index 1, the forced-login page, or index 2,
     * the request-sent page.
     */
    override val stepFactories = arrayOf<() -> FlowPageFragment>(
            { LoginDetailsFragment() },
            { ForcedLoginPageFragment() },
            { LoginRequestSentPageFragment() },
            { LoginConfirmFragment() },
            { TokenFragment() }
    )

    /**
     * Being lazy, this is worked out once on first access and does not follow later page changes.
     */
    val confirmEnabled: Boolean by lazy {
        (childFragmentManager.primaryNavigationFragment as? LoginConfirmFragment) != null
    }
    var loginDetails = IdLoginDetails(null, null, true, false)
    var pinCode: String? = null
    var bound: Boolean = false
    var connectedSystem: IdConnectedSystem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.getParcelable<IdLoginDetails>("loginDetails")?.let { loginDetails = it }
        pinCode = savedInstanceState?.getString("pin")
        bound = savedInstanceState?.getBoolean("bound") ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("loginDetails", loginDetails)
        // A null PIN is not written, so getString returns null for it on restore.
        pinCode?.let { outState.putString("pin", it) }
        outState.putBoolean("bound", bound)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on first creation; after recreation the pager is left at its restored position.
        if(savedInstanceState != null) return

        val loginDetails = arguments?.getParcelable<Parcelable?>("loginDetails") as? IdLoginDetails
        if(loginDetails != null && (!loginDetails.email.isNullOrEmpty() || !loginDetails.phone.isNullOrEmpty())) {
            requireView().findViewById<FlowPager>(R.id.flowPager).run {
                // With loginRequestSent true the flow opens at index 2 and skips sending;
                // otherwise it opens at index 1.
                currentItem = if(loginDetails.loginRequestSent) 2 else 1
            }
        }
    }

    class BackStackEntry(private val loginDetails: IdLoginDetails?, @Suppress("MemberVisibilityCanPrivate") val forcedLogin: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        private var loggedIn: Boolean = false
        override val bodyFragmentClass: Class<out BaseFragment>? = LoginFlowFragment::class.java
        /**
         * Fields are read in the same order writeToParcel writes them: login details first, then
         * the forcedLogin boolean.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdLoginDetails>(IdLoginDetails::class.java.classLoader), ParcelCompat.readBoolean(parcel))
        override fun canGoBack() = loggedIn
        override fun createProgressFragment(mainActivity: MainActivity) = FlowFragment.ProgressFragment.newInstance("log_in_progress_step_1", "log_in_progress_step_2", "log_in_progress_step_3", true)
        /**
         * The login details are added to any arguments already set by the base class instead of
         * replacing them.
         */
        override fun createFragment(mainActivity: MainActivity) = super.createFragment(mainActivity).apply {
            val bundle = this.arguments ?: Bundle()
            bundle.putParcelable("loginDetails", loginDetails)
            this.arguments = bundle
        }
        override fun isRestorable(mainActivity: MainActivity) = true
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(dest, forcedLogin)
        }
        override fun describeContents() = 0
        /**
         * Equality and hash use only loginDetails and forcedLogin; with null details and
         * forcedLogin true the hash is 31 * 0 + 1 = 1.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is BackStackEntry && this.loginDetails == other.loginDetails && this.forcedLogin == other.forcedLogin)
        }
        override fun hashCode(): Int {
            return 31 * (loginDetails?.hashCode() ?: 0) + (if(forcedLogin) 1 else 0)
        }
        override fun toString(): String {
            return "BackStackEntry(loginDetails=$loginDetails, forcedLogin=$forcedLogin)"
        }
        companion object {
            @Suppress("unused") @JvmField val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
