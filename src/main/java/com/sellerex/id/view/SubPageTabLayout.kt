/*
 * A tab strip that binds to a ViewPager and then replaces each tab's text with a localized string
 * fetched by its key.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.SupercellId

/**
 * Tabs over the sub-pages of a screen; the titles are texts looked up by getTitleKey.
 */
class SubPageTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    var getTitleKey: ((Int) -> String?)? = null

    fun setupWithPager(pager: ViewPager?, autoRefresh: Boolean) {
        setupWithViewPager(pager, autoRefresh)
        // Localization runs only here, after setupWithViewPager has created the tabs; a position
        // with no key or no tab keeps the title it has.
        localizeTitles()
    }

    private fun localizeTitles() {
        for (position in 0 until tabCount) {
            val key = getTitleKey?.invoke(position) ?: continue
            val tab = getTabAt(position) ?: continue
            SupercellId.sharedServices.localizer.get(key) { text -> tab.text = text }
        }
    }
}
