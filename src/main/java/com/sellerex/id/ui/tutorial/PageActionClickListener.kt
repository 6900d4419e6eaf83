package com.sellerex.id.ui.tutorial

import android.view.View
import androidx.viewpager.widget.RtlViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver

internal class PageActionClickListener(private val fragment: TutorialBaseFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The page's analytics label, stored by ContentPageFragment.newInstance, names the tap.
        SupercellId.sharedServices.analytics.track("Intro", "click", fragment.arguments?.getString("analyticsLabel"))

        // Pages live in the tutorial's text pager. Past the last page the tutorial is done.
        val pager = fragment.parentFragment?.view?.findViewById<RtlViewPager>(R.id.pager) ?: return
        val count = pager.adapter?.count ?: 0
        if (pager.currentItem < count - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            ActivityResolver.findMainActivity(fragment)?.let {
                TutorialNavigator.skip(it)
            }
        }
    }
}
