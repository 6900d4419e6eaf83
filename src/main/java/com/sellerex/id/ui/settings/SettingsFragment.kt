/*
 * Settings screen that shows its sections as tabs in a pager. When the view is created, it picks
 * the sections, builds an adapter with a scroll-view tracker and binds the tab layout to the
 * pager. On start it calls selectTab(-1) on the head fragment. The nested BackStackEntry fixes how
 * the screen sits in the main activity: which buttons are visible, which head and navigation
 * fragments to use for tablet or orientation, and the head's size. It carries no state, so it
 * writes and reads an empty parcel.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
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
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.TabSpec
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

class SettingsFragment : BaseFragment() {

    /**
     * The scroll view of the page last created, set by ScrollViewTracker.
     */
    override var scrollView: NestedScrollView? = null

    /**
     * Looked up on every read; null while the fragment has no view.
     */
    override val toolbarWrapper: View?
        get() = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val email = SupercellId.sharedServices.account?.email
        // The subscriptions tab is only offered to accounts with an e-mail that are not young players
        val availableSections = if (!(email == null || email.isBlank()) && !SupercellId.sharedServices.config.isYoungPlayer) {
            listOf(headingSection, subscriptionsSection)
        } else {
            // A null, empty or whitespace-only e-mail, or a young player, leaves only the heading
            // tab.
            listOf(headingSection)
        }

        val scrollViewTracker = ScrollViewTracker(this)
        // The adapter receives the child fragment manager, so the tab pages are children of this
        // fragment.
        val tabPagerAdapter = TabPagerAdapter(childFragmentManager, availableSections, scrollViewTracker)

        val tabPager = requireView().findViewById<FlowPager>(R.id.tab_pager)
        tabPager?.adapter = tabPagerAdapter

        val tabLayout = requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        tabLayout?.getTitleKey = TabTitleProvider(tabPagerAdapter)
        tabLayout?.setupWithPager(tabPager, false)
    }

    override fun onStart() {
        super.onStart()

        // fragmentManager is the manager this fragment was added to, so the search covers its
        // siblings held in R.id.head; if none is a HeadFragment, nothing is selected.
        val head = fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull()
        head?.selectTab(-1)
    }

    class BackStackEntry constructor() : BackStack.Entry(), KParcelable {

        /**
         * All four values are constant and each getter returns its value unchanged, so every entry
         * behaves alike.
         */
        private val buttonIds: Set<Int> = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        private val transitionAnimated = true
        private val navigationHidden = true
        private val targetFragment: Class<out BaseFragment> = SettingsFragment::class.java

        override val visibleIds: Set<Int>
            get() = buttonIds
        override val isTransitionAnimated: Boolean
            get() = transitionAnimated
        override val isNavigationHidden: Boolean
            get() = navigationHidden
        override val bodyFragmentClass: Class<out BaseFragment>?
            get() = targetFragment

        /**
         * Reads nothing, matching writeToParcel, which writes nothing; no per-instance state is
         * lost.
         */
        constructor(parcel: Parcel) : this() {
        }

        /**
         * Popping is allowed only outside the tablet layout, where the head's buttons switch
         * between the root screens.
         */
        override fun allowsPop(mainActivity: MainActivity): Boolean {
            return !ActivityResolver.isTablet(mainActivity.resources)
        }

        /**
         * Delegates to HeadFragment so the side offset matches the tab inset it computes from the
         * same width and insets.
         */
        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int {
            return HeadFragment.calculateTabInset(width, insetLeft, insetRight)
        }

        override fun computeHeadHeight(mainActivity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            // Example: insetTop 100 with a landscape offset of 24.6 gives 100 + 25 = 125.
            return insetTop + (if (ActivityResolver.isLandscape(mainActivity.resources)) LayoutDimens.landscapeOffset else LayoutDimens.portraitOffset).roundToInt()
        }

        override fun computeHeadWidth(mainActivity: MainActivity, width: Int, insetLeft: Int, insetRight: Int): Int {
            return HeadFragment.calculateTabWidth(width, insetLeft, insetRight)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment>? {
            // Tablet gets LightNavigationFragment, otherwise BackNavigationFragment.
            return if (ActivityResolver.isTablet(mainActivity.resources)) LightNavigationFragment::class.java else BackNavigationFragment::class.java
        }

        /**
         * Tablet uses HeadFragment; otherwise orientation picks LandscapeFragment or
         * LoggedInHeadFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>? {
            return if (ActivityResolver.isTablet(mainActivity.resources)) HeadFragment::class.java else
                if (ActivityResolver.isLandscape(mainActivity.resources)) LandscapeFragment::class.java else LoggedInHeadFragment::class.java
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            // The parcel holds no file descriptors, so no flags are reported.
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    companion object {

        /**
         * Each TabSpec pairs a title key with the fragment class for its page; both are shared
         * across all instances.
         */
        private val headingSection = TabSpec("account_settings_heading", HeadingFragment::class.java)
        private val subscriptionsSection = TabSpec("account_settings_subscriptions_heading", SubscriptionsFragment::class.java)
    }
}
