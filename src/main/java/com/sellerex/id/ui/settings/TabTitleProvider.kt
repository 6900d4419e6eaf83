package com.sellerex.id.ui.settings

import com.sellerex.id.util.TabPagerAdapter

/**
 * Tab titles are the adapter's title keys, so the tabs follow the page order.
 */
internal class TabTitleProvider(private val adapter: TabPagerAdapter) : (Int) -> String {
    override fun invoke(position: Int): String = adapter.titleKey(position)
}
