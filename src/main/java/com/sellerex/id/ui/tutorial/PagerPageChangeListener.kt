package com.sellerex.id.ui.tutorial

import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R

/**
 * Keeps the image pager on the text pager's page, since both show the same page index.
 */
internal class PagerPageChangeListener(private val fragment: TutorialFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragment.view?.findViewById<FlowPager>(R.id.imagePager)?.setCurrentItem(position, true)
    }
}
