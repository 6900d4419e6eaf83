/*
 * Creates one fragment per TabSpec through its class's no-argument constructor, and passes the
 * view of each newly primary page to onPageView. The pager calls setPrimaryItem again and again
 * for the same page, so currentPage filters out those repeats.
 */
package com.sellerex.id.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a tabbed screen, one per TabSpec. onPageView receives the view of the page that
 * becomes current.
 */
class TabPagerAdapter(
    fm: FragmentManager,
    private val tabs: List<TabSpec>,
    private val onPageView: ((View) -> Unit)? = null
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var currentPage: Fragment? = null

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.newInstance()

    fun titleKey(position: Int): String = tabs[position].titleKey

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        val page = item as? Fragment ?: return
        if (page !== currentPage) {
            // A page whose view is not created yet is not recorded, so a later call for the same
            // page can still report it.
            page.view?.let {
                currentPage = page
                onPageView?.invoke(it)
            }
        }
    }
}
