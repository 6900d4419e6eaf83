package com.sellerex.id.ui.profile

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The add-friends button belongs to the friends page (index 0) and is hidden on the others. The
 * selected page is also the tab the profile saves.
 */
internal class AddFriendsButtonPageListener(
    private val button: View,
    private val fragment: ProfileFragment
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragment.selectedTab = position
        button.visibility = if (position == 0) View.VISIBLE else View.GONE
    }
}
