/*
 * Shows a profile screen: a head area with the profile image and online status above a pager built
 * from the companion tabs list. The fragment listens to the shared profile and friends sources
 * from onAttach to onDetach. Once the view is wired in onActivityCreated, it replays their current
 * values. On start it hands the pager to a HeadFragment found in the same fragment manager,
 * applying and clearing that head's pending tab, and on stop it takes the pager back.
 * BackStackEntry tells the main activity how to size and pair this screen, with separate rules for
 * tablets, landscape and large screens; ProfileHeadFragment is the head used on non-tablets.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.LayoutDimens
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.LocalizationHelper
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileState
import com.sellerex.id.util.RequestResult
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.TabSpec
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.subscribeOnUi
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.abs
import kotlin.math.roundToInt

class ProfileFragment: BaseFragment() {

    /**
     * Saved under the key "selectedTab", which onViewStateRestored reads back into the pager.
     * Within this class it is only read, so it stays 0 unless code elsewhere sets it.
     */
    var selectedTab = 0

    /**
     * When the profile source reports a non-null state, asks the shared friends service to
     * refresh; a null state does nothing. SessionResultHandler fills both handler slots of
     * subscribeOnUi.
     */
    private val sessionObserver: (ProfileState?) -> Unit = {
        if (it != null) {
            SupercellId.sharedServices.friends.refresh().subscribeOnUi(this, SessionResultHandler, SessionResultHandler)
        }
    }

    /**
     * The observers are kept in fields so that onDetach can remove the same instances onAttach
     * added.
     */
    private val friendsObserver: (RequestResult<FriendsAndRequests, NormalizedError>?) -> Unit = FriendsResultObserver(this)

    /**
     * Listens to the same profile source as sessionObserver. Both are added in onAttach, this one
     * last.
     */
    private val accountObserver: (ProfileState?) -> Unit = AccountObserver(this)

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only phones get the overdraw; on tablets the inflated margin and padding stay as they
        // are.
        if (!ActivityResolver.isTablet(resources)) {
            // Pull the body up under the head by the overdraw and pad its content back down
            val overdraw = abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            ViewUtils.marginLayoutParams(view)?.topMargin = -overdraw
            // With an overdraw of 24px and a top padding of 8px, the margin becomes -24 and the
            // padding 32. The view then reaches 24px higher while its content stays where it was.
            view.setPadding(view.paddingLeft, view.paddingTop + overdraw, view.paddingRight, view.paddingBottom)
        }

        val profileImage = requireView().findViewById<ImageView>(R.id.profile_image)
        if (profileImage != null) {
            // The callback is deferred until the image has been laid out.
            ViewUtils.afterLayout(profileImage, ProfileImageLayoutCallback(this))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each click listener is built around this fragment. The profile image's click also has
        // its sound effect turned off below.
        requireView().findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener(SettingsButtonClickListener(this))
        requireView().findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener(MessagesButtonClickListener(this))
        requireView().findViewById<ImageView>(R.id.profile_image)?.setOnClickListener(ProfileImageClickListener(this))
        requireView().findViewById<ImageView>(R.id.profile_image)?.isSoundEffectsEnabled = false

        // The adapter gets this fragment's child fragment manager and the companion tabs list,
        // which names FriendsFragment first and GamesFragment second.
        val adapter = TabPagerAdapter(childFragmentManager, tabs)
        requireView().findViewById<FlowPager>(R.id.tab_pager).setAdapter(adapter)

        val addFriendsButton = requireView().findViewById<View>(R.id.addFriendsButton)
        addFriendsButton.setOnClickListener(AddFriendsButtonClickListener(this))
        // This page listener holds both the add-friends button and this fragment, and is told of
        // every page change on the same pager.
        requireView().findViewById<FlowPager>(R.id.tab_pager).addOnPageChangeListener(AddFriendsButtonPageListener(addFriendsButton, this))

        val tabsLayout = requireView().findViewById<LinearLayout>(R.id.tabs)
        if (tabsLayout != null) {
            // Tab views are collected in child order. mapNotNull drops nothing for in-range
            // indices, so the list has exactly childCount entries, and setup and binding get the
            // same views and tabs.
            val tabViews = (0 until tabsLayout.childCount).mapNotNull { tabsLayout.getChildAt(it) }
            LocalizationHelper.setupTabs(context, tabViews, tabs)
            LocalizationHelper.bindTabs(context, tabViews, TabsProvider, requireView().findViewById<FlowPager>(R.id.tab_pager), TabClickListener(this))
        }

        // Replays the current session and friends values now that the view exists. Account is not
        // replayed here.
        sessionObserver.invoke(SupercellId.sharedServices.profile.value)
        friendsObserver.invoke(SupercellId.sharedServices.friends.value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listeners outlive the view, since they stay registered from attach to detach.
        // Callbacks can therefore arrive while no view exists.
        SupercellId.sharedServices.profile.addListener(sessionObserver)
        SupercellId.sharedServices.friends.addListener(friendsObserver)
        SupercellId.sharedServices.profile.addListener(accountObserver)
    }

    override fun onDetach() {
        // Removes the three instances added in onAttach before the superclass detaches.
        SupercellId.sharedServices.friends.removeListener(friendsObserver)
        SupercellId.sharedServices.profile.removeListener(sessionObserver)
        SupercellId.sharedServices.profile.removeListener(accountObserver)
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same "selectedTab" key that onViewStateRestored checks.
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // With no bundle, as on first creation, or with the key absent, the pager keeps its
        // current page.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedTab")) {
            val restoredTab = savedInstanceState.getInt("selectedTab")
            requireView().findViewById<FlowPager>(R.id.tab_pager).setCurrentItem(restoredTab)
        }
    }

    override fun onAnimateTransition(view: View, animation: BaseFragment.Transition, animated: Boolean) {
        super.onAnimateTransition(view, animation, animated)

        // All enter animations run on phones only; on tablets the views stay as
        // super.onAnimateTransition left them.
        if (!ActivityResolver.isTablet(resources)) {
            when (animation) {
                // SLIDE_IN fades the image container and both status views together: each waits
                // 175ms and reaches full alpha at 350ms. listOfNotNull skips any view that is not
                // found.
                BaseFragment.Transition.SLIDE_IN -> {
                    listOfNotNull(
                            requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text))
                            .forEach {
                                // Alpha is set to 0 before the delayed animation, so the views are
                                // hidden during the delay rather than visible and then fading in.
                                it.alpha = 0f
                                it.animate()
                                        .alpha(1f)
                                        .setStartDelay(175)
                                        .setDuration(175)
                                        .setInterpolator(Interpolators.standard())
                                        .start()
                            }
                }
                // FADE_IN passes 175 to ViewUtils.fadeIn for the image container, while the status
                // views wait 475ms and finish at 650ms.
                BaseFragment.Transition.FADE_IN -> {
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.let { ViewUtils.fadeIn(it, 175) }
                    listOfNotNull(
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text))
                            .forEach {
                                it.alpha = 0f
                                it.animate()
                                        .alpha(1f)
                                        .setStartDelay(475)
                                        .setDuration(175)
                                        .setInterpolator(Interpolators.standard())
                                        .start()
                            }
                }
                // ENTER passes a longer 300 for the image container and delays the status views to
                // 600ms, so they finish at 775ms.
                BaseFragment.Transition.ENTER -> {
                    requireView().findViewById<FrameLayout>(R.id.profile_image_container)?.let { ViewUtils.fadeIn(it, 300) }
                    listOfNotNull(
                            requireView().findViewById<ImageView>(R.id.online_status_indicator),
                            requireView().findViewById<TextView>(R.id.online_status_text))
                            .forEach {
                                it.alpha = 0f
                                it.animate()
                                        .alpha(1f)
                                        .setStartDelay(600)
                                        .setDuration(175)
                                        .setInterpolator(Interpolators.standard())
                                        .start()
                            }
                }
                else -> {
                    // NOP
                }
            }
        }
    }

    /**
     * Only SLIDE_OUT on phones fades the image container and status views, from 1 to 0 over 175ms
     * with no delay. The fades are started and super.animateExit is called at once; this method
     * does not itself wait for them before passing result on.
     */
    override fun animateExit(view: View, animation: BaseFragment.Transition, animated: Boolean, result: CompletableDeferred<Boolean>) {
        if (!ActivityResolver.isTablet(resources)) {
            if (animation == BaseFragment.Transition.SLIDE_OUT) {
                listOfNotNull(requireView().findViewById<FrameLayout>(R.id.profile_image_container),
                        requireView().findViewById<ImageView>(R.id.online_status_indicator),
                        requireView().findViewById<TextView>(R.id.online_status_text))
                        .forEach {
                            it.alpha = 1f
                            it.animate()
                                    .alpha(0f)
                                    .setStartDelay(0)
                                    .setDuration(175)
                                    .setInterpolator(Interpolators.standard())
                                    .start()
                        }
            }
        }
        super.animateExit(view, animation, animated, result)
    }

    override fun onStart() {
        super.onStart()

        (fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.lastOrNull())?.let {
            // This block runs only when a HeadFragment with id R.id.head is in this fragment
            // manager, taking the last one listed. Its pendingTab is applied once: 1 moves the
            // pager to the second page, while null or a negative value leaves the page alone.
            // Either way it is cleared, so a later start does not apply it again.
            val pendingTab = it.pendingTab
            if (pendingTab != null && pendingTab >= 0) {
                requireView().findViewById<FlowPager>(R.id.tab_pager).setCurrentItem(pendingTab)
            }
            it.pendingTab = null
            // The head receives the pager and then the current page, so a pending tab applied
            // above is the one it shows as selected.
            it.attachPager(requireView().findViewById<FlowPager>(R.id.tab_pager))
            it.selectTab(requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }

        // Tab views are refreshed with the current page on every start, after any pending tab has
        // moved the pager.
        val tabsLayout = requireView().findViewById<LinearLayout>(R.id.tabs)
        if (tabsLayout != null) {
            val tabViews = (0 until tabsLayout.childCount).mapNotNull { tabsLayout.getChildAt(it) }
            LocalizationHelper.updateTabs(context, tabViews, tabs, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }
    }

    override fun onStop() {
        // Repeats the head lookup from onStart and detaches the pager, so the head does not keep
        // it while this fragment is stopped.
        val parent = (fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.lastOrNull())
        parent?.attachPager(null)
        super.onStop()
    }

    companion object {

        /**
         * This order is what TabPagerAdapter and LocalizationHelper receive: the friends tab
         * first, the games tab second.
         */
        val tabs = listOf(
                TabSpec("account_friends_tab", "tab_icon_face_blue.png", "tab_icon_face_red.png", "tab_icon_face_disabled.png", "tab_icon_face_disabled.png", FriendsFragment::class.java),
                TabSpec("account_games_tab", "tab_icon_star.png", "tab_icon_sword.png", "tab_icon_star_disabled.png", "tab_icon_sword_disabled.png", GamesFragment::class.java)
        )

        /**
         * Another player's profile as a dialog (in-game friends, public profiles).
         */
        fun dialogFragment(scid: String, name: String?, avatar: String?, playing: Boolean): AlertDialogFragment =
                PlayerProfileDialog.newInstance(scid, name, avatar, playing)
    }

    /**
     * Rebuilds this screen on the back stack. It holds no state, so writeToParcel writes nothing
     * and the Parcel constructor ignores its argument.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        /**
         * Fixed values: navigation is not hidden and the transition is animated.
         */
        private val navigationHidden = false
        private val transitionAnimated = true
        private val fragmentClass: Class<out BaseFragment> = ProfileFragment::class.java

        constructor(parcel: Parcel) : this()

        override val isNavigationHidden: Boolean get() = navigationHidden

        override val isTransitionAnimated: Boolean get() = transitionAnimated

        /**
         * Tablets cannot pop this entry; every other device can.
         */
        override fun allowsPop(activity: MainActivity): Boolean = !ActivityResolver.isTablet(activity.resources)

        /**
         * Portrait: insetTop + headHeight - 87dp. At density 2 with insetTop 100 and headHeight
         * 200.4, this is 100 + 200 - 174 = 126. Landscape always gives 0.
         */
        override fun computePanelTopMargin(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            return if (ActivityResolver.isLandscape(activity.resources)) {
                0
            } else insetTop + LayoutDimens.headHeight.roundToInt() - (87 * Dimens.density).roundToInt()
        }

        /**
         * Side offset and head width both come from HeadFragment's tab calculations on the same
         * width and insets.
         */
        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int {
            return HeadFragment.calculateTabInset(width, insetLeft, insetRight)
        }

        /**
         * Landscape: insetTop + 80dp. Small portrait: 87dp, the same constant computePanelTopMargin
         * subtracts. Large portrait: insetTop + headHeight. At density 3, the small case is 261px.
         */
        override fun computeHeadHeight(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            return if (ActivityResolver.isLandscape(activity.resources)) {
                insetTop + (80 * Dimens.density).roundToInt()
            } else if (!ActivityResolver.isLargeScreen(activity.resources)) {
                (87 * Dimens.density).roundToInt()
            } else insetTop + LayoutDimens.headHeight.roundToInt()
        }

        override fun computeHeadWidth(activity: MainActivity, width: Int, insetLeft: Int, insetRight: Int): Int {
            return HeadFragment.calculateTabWidth(width, insetLeft, insetRight)
        }

        /**
         * Tablets pair LightNavigationFragment with a HeadFragment head; other devices pair
         * BackNavigationFragment with ProfileHeadFragment.
         */
        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment> {
            return if (ActivityResolver.isTablet(activity.resources)) LightNavigationFragment::class.java else BackNavigationFragment::class.java
        }

        /**
         * ProfileHeadFragment is not a HeadFragment, so the head lookup in onStart and onStop
         * never matches it.
         */
        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            return if (ActivityResolver.isTablet(activity.resources)) HeadFragment::class.java else ProfileHeadFragment::class.java
        }

        override val bodyFragmentClass: Class<out BaseFragment> get() = fragmentClass

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * The head on non-tablets only inflates its layout and has no logic of its own.
     */
    class ProfileHeadFragment: BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_head, container, false)
        }
    }
}
