/*
 * Hosts young player registration as a four-step pager flow: intro, email, PIN and done. An email
 * can arrive in the arguments from a back stack entry's pending registration and is kept in saved
 * state across re-creation. On first creation, a known email makes the flow open on the PIN page.
 * Advancing onto the PIN page resets the PIN on every child page. BackStackEntry is the parcelable
 * entry used to rebuild this flow.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity

open class YoungPlayerRegisterFlowFragment: FlowFragment() {
    /**
     * Set in onCreate and written out in onSaveInstanceState; pages read it through
     * RegisterPageFragment.email.
     */
    var email: String? = null

    /**
     * Sent as young_player with the account creation request.
     */
    open val isYoungPlayer: Boolean = true

    /**
     * The PIN page (PinPageFactory) is the one onActivityCreated jumps to when an email is
     * already known.
     */
    override val stepFactories = arrayOf<() -> FlowPageFragment>(IntroPageFactory, EmailPageFactory, PinPageFactory, DonePageFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments. A saved bundle that lacks the key therefore
        // yields null, even if the arguments hold an email.
        val bundle = savedInstanceState ?: arguments
        email = bundle?.getString("email")
    }

    /**
     * The PIN page was made before the email was known: moving on to it shows the email.
     */
    override fun proceedToNextStep() {
        super.proceedToNextStep()
        // Runs after super.proceedToNextStep and compares by reference against the PinPageFactory
        // object, which sits at index 2 in stepFactories.
        if (stepFactories[currentStep] == PinPageFactory) {
            // Children that are not FlowPageFragment instances are skipped by the as? cast.
            childFragmentManager.fragments.forEach { (it as? FlowPageFragment)?.resetPin() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a non-null email is stored, so a restore with no email leaves the field null.
        email?.let {
            outState.putString("email", it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Returning early on re-creation means the jump to the PIN page below is made only on
        // first creation.
        if (savedInstanceState != null) {
            return
        }

        // with an email already given, go straight to the PIN page
        val email = arguments?.getString("email")
        if (!email.isNullOrEmpty()) {
            // indexOf gives 2 here, which skips the email page; reordering stepFactories moves
            // this target along with it.
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = stepFactories.indexOf(PinPageFactory)
        }
    }

    /**
     * Entry that recreates this flow and may carry a pending registration, whose email it places
     * in the flow's arguments; equality and hashing depend only on that registration.
     */
    open class BackStackEntry(private val pendingRegistration: IdPendingRegistration? = null) : FlowFragment.BackStackEntry() {
        override val bodyFragmentClass: Class<out BaseFragment>? = YoungPlayerRegisterFlowFragment::class.java

        private var consumed: Boolean = false
        override val isConsumed: Boolean
            get() = consumed

        /**
         * Reads back the registration written by writeToParcel, using IdPendingRegistration's
         * class loader; a null that was written comes back as null.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdPendingRegistration>(IdPendingRegistration::class.java.classLoader))

        override fun createProgressFragment(activity: MainActivity): BaseFragment? {
            return FlowFragment.ProgressFragment.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3",
                true
            )
        }

        /**
         * Builds the fragment through the superclass, then adds the email to its existing argument
         * bundle or a new one, so other arguments are kept. Without a pending registration, the
         * arguments are left untouched.
         */
        override fun createFragment(mainActivity: MainActivity): BaseFragment {
            val fragment = super.createFragment(mainActivity)
            pendingRegistration?.let {
                fragment.arguments = (fragment.arguments ?: Bundle()).also {
                    it.putString("email", pendingRegistration.email)
                }
            }
            return fragment
        }

        override fun interceptsBack(activity: MainActivity): Boolean {
            return true
        }

        /**
         * Writes only the pending registration, the single value the Parcel constructor reads;
         * consumed is not written.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(pendingRegistration, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry(parcel)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BackStackEntry) return false

            if (pendingRegistration != other.pendingRegistration) return false

            return true
        }

        override fun hashCode(): Int {
            // A null registration hashes to 0 through Kotlin's nullable hashCode, which keeps
            // entries with no registration consistent with equals.
            return pendingRegistration.hashCode()
        }

        override fun toString(): String {
            return "BackStackEntry(pendingRegistration=$pendingRegistration)"
        }
    }
}
