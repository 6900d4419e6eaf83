package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.ProfileState

/**
 * Shows the account's profile picture and its online status beside it: the indicator is lit and
 * the text says online unless the profile hides its online status.
 */
internal class AccountObserver(private val fragment: ProfileFragment) : (ProfileState?) -> Unit {
    override fun invoke(state: ProfileState?) {
        val view = fragment.view ?: return
        val profile = state?.effectiveProfile
        val hidden = profile?.onlineStatusHidden ?: true

        view.findViewById<ImageView>(R.id.profile_image)?.let {
            AvatarLoader.load(profile?.avatarImage, it, fragment.resources)
        }
        view.findViewById<ImageView>(R.id.online_status_indicator)?.apply {
            visibility = if (profile == null) View.INVISIBLE else View.VISIBLE
            isActivated = !hidden
        }
        view.findViewById<TextView>(R.id.online_status_text)?.apply {
            visibility = if (profile == null) View.INVISIBLE else View.VISIBLE
            setLocalizedText(if (hidden) "account_online_status_hidden" else "account_online_status_online")
        }
    }
}
