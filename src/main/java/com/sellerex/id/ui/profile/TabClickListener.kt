package com.sellerex.id.ui.profile

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.util.LocalizationHelper

/**
 * A tap on another tab moves the pager there; a tap on the current tab only tracks it and
 * restyles its icons.
 */
internal class TabClickListener(private val fragment: ProfileFragment) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        val pager = fragment.view?.findViewById<ViewPager>(R.id.tab_pager) ?: return
        if (pager.currentItem != position) {
            pager.currentItem = position
        } else {
            SupercellId.sharedServices.analytics.track(Analytics.Event.TAB_SWITCH)
            LocalizationHelper.styleTabIcons(
                view.findViewById(R.id.tab_icon_left),
                view.findViewById(R.id.tab_icon_right)
            )
        }
    }
}
