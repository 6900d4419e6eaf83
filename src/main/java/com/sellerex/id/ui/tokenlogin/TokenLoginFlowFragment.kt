/*
 * Runs the sign-in flow for a shared token. On creation it copies email, phone, token and bound
 * from its back-stack entry and posts the token once for validation. The validated response
 * becomes a flow state handed to FlowStateUpdateHandler on the UI thread, and failures go to
 * FlowFragmentErrorHandler. The validateSent flag is kept in the instance state, so a recreated
 * fragment doesn't post the token again. loginState overrides notifyObservers() so that the
 * no-argument call always reaches its observers.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiRequests
import com.sellerex.id.api.HandleResponseDataFn
import com.sellerex.id.api.LoginFlowStateFactory
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.TokenValidationFragment
import com.sellerex.id.ui.sharedaccountselector.AlwaysChangedObservable
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.map
import com.sellerex.id.util.subscribeOnUi
import java.util.Observable

internal class TokenLoginFlowFragment : FlowFragment() {

    var email: String? = null
    var phone: String? = null
    var scidToken: String? = null

    /**
     * This is copied from the back-stack entry in onCreate.
     */
    var bound: Boolean = false

    var system: IdConnectedSystem? = null

    val loginState: Observable = AlwaysChangedObservable()
    private var validateSent: Boolean = false

    override val stepFactories: Array<() -> FlowPageFragment> = arrayOf(LoginConfirmFragmentFactory, GameConnectedFragmentFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is restored before the token check below, so a recreated fragment knows the
        // request already went out.
        validateSent = savedInstanceState?.getBoolean(VALIDATE_SENT) ?: false
        (BackStackHelper.findEntry(this) as BackStackEntry?)?.let { entry ->
            email = entry.email
            phone = entry.phone
            // With no matching entry, these fields stay null and no validation is posted.
            scidToken = entry.scidToken
            bound = entry.bound
        }

        // the token is validated only once, also across recreation
        scidToken?.takeIf { !validateSent }?.let { token ->
            validateSent = true
            val accountApi = SupercellId.sharedServices.gameAccountApi
            // The token goes as a form field. The response passes the envelope check, then is
            // parsed into the flow state, before it is delivered to this fragment.
            ApiRequests.post(
                accountApi,
                "/api/account/tokenLogin.validate",
                mapOf("scid_token" to token)
            )
                .map(HandleResponseDataFn(accountApi))
                .map(LoginFlowStateFactory)
                .subscribeOnUi(this, FlowStateUpdateHandler, FlowFragmentErrorHandler)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saving the flag keeps the request from being sent a second time after recreation.
        outState.putBoolean(VALIDATE_SENT, validateSent)
        super.onSaveInstanceState(outState)
    }

    /**
     * This entry opens the flow. writeToParcel writes the fields in the same order the Parcel
     * constructor reads them, so the two must change together.
     */
    data class BackStackEntry(
        val email: String?,
        val phone: String?,
        val scidToken: String,
        val bound: Boolean
        )
        : FlowFragment.BackStackEntry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment> = TokenLoginFlowFragment::class.java
        override val isTransitionAnimated: Boolean = false

        /**
         * A null string read back for the token becomes an empty token.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString() ?: "",
            ParcelCompat.readBoolean(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(email)
            parcel.writeString(phone)
            parcel.writeString(scidToken)
            ParcelCompat.writeBoolean(parcel, bound)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            return TokenValidationFragment::class.java
        }

        /**
         * The head fragment is instantiated by the class name that headFragmentClass returns.
         */
        override fun headFragment(activity: MainActivity): BaseFragment {
            return Fragment.instantiate(activity, headFragmentClass(activity).name) as BaseFragment
        }

        /**
         * This always returns true, so this entry claims the back press.
         */
        override fun interceptsBack(activity: MainActivity): Boolean {
            return true
        }

        companion object {

            /**
             * The Parcelable mechanism needs this creator to read the entry back from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    companion object {
        private const val VALIDATE_SENT = "validateSent"
    }
}
