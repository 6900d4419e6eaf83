/*
 * Hosts the messages screen as a tab pager whose single tab shows friend requests, and exposes
 * that tab's list as this fragment's recycler view once the pager adapter hands it over. Views are
 * looked up through a per-id cache that is cleared when the view hierarchy is destroyed. The
 * nested back stack entry picks the head and navigation fragments by tablet and landscape state,
 * sizes the head, and parcels without any data.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LayoutDimens
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isTablet
import com.sellerex.id.util.TabSpec
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

class MessagesFragment : BaseFragment() {

    /**
     * Created lazily in findCachedView; it maps view ids to views from the current hierarchy only.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private var listView: RecyclerView? = null
    override val recyclerView get() = listView
    override val toolbarWrapper: View?
        get() = findCachedView(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_body_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sections = listOf(
            friendsSection
        )

        // The third argument receives an object whose messagesList view becomes listView, and so
        // recyclerView; before that callback runs, recyclerView is null.
        val pagerAdapter = TabPagerAdapter(
            childFragmentManager,
            sections,
            { listView = it.findViewById(R.id.messagesList) }
        )
        (findCachedView(R.id.tab_pager) as FlowPager?)?.adapter = pagerAdapter
        (findCachedView(R.id.toolbar_tabs) as SubPageTabLayout?)?.apply {
            // Tab titles come from the pager adapter's title keys, so the labels follow the
            // section list.
            getTitleKey = { position: Int -> pagerAdapter.titleKey(position) }
            setupWithPager(this@MessagesFragment.findCachedView(R.id.tab_pager) as FlowPager, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Finds the head fragment among the parent manager's fragments by its container id and
        // type, then selects tab -2 on it; without such a fragment nothing happens.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.firstOrNull()
            ?.let { headFragment ->
                headFragment.selectTab(-2)
            }
    }

    /**
     * Back stack entry for this screen; it carries no state, so parceling writes nothing and
     * recreation builds a fresh instance.
     */
    class BackStackEntry : BackStack.Entry() {
        override val visibleIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        /**
         * Head width and side offset reuse the head fragment's tab calculations from the full
         * width and the horizontal insets.
         */
        override fun computeHeadWidth(mainActivity: MainActivity, width: Int, insetLeft: Int, insetRight: Int) =
            HeadFragment.calculateTabWidth(width, insetLeft, insetRight)

        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int) =
            HeadFragment.calculateTabInset(width, insetLeft, insetRight)

        /**
         * Places content below the head, e.g. insetTop 300 with a head height of 56.4 gives
         * 300 + 56 = 356.
         */
        override fun computeHeadHeight(mainActivity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            val headHeight = if (mainActivity.resources.isLandscape) {
                LayoutDimens.landscapeHeadHeight.roundToInt()
            } else {
                LayoutDimens.headHeight.roundToInt()
            }
            return insetTop + headHeight
        }

        /**
         * Tablets (head with tabs) get the close-only navigation, all others back and close.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isTablet -> LightNavigationFragment::class.java
                else -> BackNavigationFragment::class.java
            }
        }

        /**
         * The checks run in order: tablets get the tabbed head even in landscape, other landscape
         * devices get the landscape head, and all the rest get the logged-in head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            when {
                mainActivity.resources.isTablet -> HeadFragment::class.java
                mainActivity.resources.isLandscape -> LandscapeFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }

        override val bodyFragmentClass = MessagesFragment::class.java

        /**
         * These fixed values back the transition and navigation flags, so this entry always
         * animates and hides navigation.
         */
        private val isAnimated = true
        override val isTransitionAnimated get() = isAnimated

        private val navigationHidden = true
        override val isNavigationHidden get() = navigationHidden

        /**
         * Popping this entry is allowed only outside the tablet layout, where the head's buttons
         * switch between the root screens.
         */
        override fun allowsPop(mainActivity: MainActivity) = !mainActivity.resources.isTablet

        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<BackStackEntry> =
                object : Parcelable.Creator<BackStackEntry> {
                    override fun createFromParcel(source: Parcel) = BackStackEntry()
                    override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
                }
        }
    }

    companion object {
        /**
         * The only section listed, so the pager gets one tab backed by
         * IngameFriendRequestsFragment.
         */
        private val friendsSection = TabSpec(
            "account_messages_friends_heading",
            IngameFriendRequestsFragment::class.java
        )
    }

    override fun findCachedView(viewId: Int): View? {
        val localCache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = localCache[viewId]
        // An id cached with a null view also counts as a miss, so an absent view is searched for
        // again on each call.
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            val rootView = this@MessagesFragment.view ?: return null
            view = rootView.findViewById<View>(viewId)
            localCache[viewId] = view
        }

        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing them stops them from being
        // returned after the view is recreated.
        clearViewCache()
    }

}
