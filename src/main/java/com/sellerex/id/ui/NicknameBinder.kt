/*
 * Writes the profile's nickname into the header's nickname view. It falls back to the config's
 * game account nickname, and does nothing while the fragment has no view.
 */
package com.sellerex.id.ui

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ProfileState
import com.sellerex.id.view.WidthAdjustingMultilineTextView

internal class NicknameBinder(private val fragment: LoggedInHeadFragment) : (ProfileState?) -> Unit {
    override fun invoke(state: ProfileState?) {
        // The fallback applies when the state, its effective profile or the nickname is null.
        fragment.view?.findViewById<WidthAdjustingMultilineTextView>(R.id.my_nickname)?.text =
            state?.effectiveProfile?.nickname ?: SupercellId.sharedServices.config.gameAccountNickname
    }
}
