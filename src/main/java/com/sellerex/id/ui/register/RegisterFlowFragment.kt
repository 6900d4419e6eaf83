package com.sellerex.id.ui.register

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.youngplayer.register.DonePageFactory
import com.sellerex.id.ui.youngplayer.register.EmailPageFactory
import com.sellerex.id.ui.youngplayer.register.PinPageFactory
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment

/**
 * Registration of a player who is not a young player: the e-mail, PIN and done pages of the
 * young-player registration, without its intro page and with young_player off.
 */
class RegisterFlowFragment : YoungPlayerRegisterFlowFragment() {

    override val stepFactories = arrayOf<() -> FlowPageFragment>(EmailPageFactory, PinPageFactory, DonePageFactory)

    override val isYoungPlayer: Boolean = false

    /**
     * Carries an optional pending registration; its e-mail opens the flow on the PIN page.
     */
    class BackStackEntry(pendingRegistration: IdPendingRegistration? = null) : YoungPlayerRegisterFlowFragment.BackStackEntry(pendingRegistration) {
        override val bodyFragmentClass: Class<out BaseFragment>? = RegisterFlowFragment::class.java

        constructor(parcel: Parcel) : this(parcel.readParcelable<IdPendingRegistration>(IdPendingRegistration::class.java.classLoader))

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry(parcel)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
