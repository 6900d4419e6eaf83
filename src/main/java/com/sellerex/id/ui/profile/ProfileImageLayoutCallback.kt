package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayoutHelper

/**
 * Once the profile image has its size, the online status indicator is sized and placed on its
 * rim.
 */
internal class ProfileImageLayoutCallback(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        val view = fragment.view ?: return
        val indicator = view.findViewById<View>(R.id.online_status_indicator) ?: return
        val image = view.findViewById<View>(R.id.profile_image) ?: return
        IndicatorLayoutHelper.sizeIndicator(indicator, image)
    }
}
