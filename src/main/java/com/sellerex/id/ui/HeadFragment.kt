package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Placeholder
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.animation.linear
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.ui.ingame.friends.IngameFriendsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.LocalizationHelper
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.ProfileState
import com.sellerex.id.util.RequestResult
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class HeadFragment : BaseFragment() {

    private val onFriendsChanged: (RequestResult<FriendsAndRequests, NormalizedError>?) -> Unit = {
        val count = it?.value?.messages?.size ?: 0
        requireView().findViewById<TextView>(R.id.head_messages_indicator)?.also {
            // No result, or a result without a value, counts as 0 and hides the indicator.
            it.visibility = if (count > 0) View.VISIBLE else View.GONE
            it.text = count.toString()
        }
    }

    private val onProfileChanged: (ProfileState?) -> Unit = { state ->
        requireView().findViewById<ImageView>(R.id.head_profile_image)?.let {
            if (!SupercellId.sharedServices.isLinkCodeFlow) {
                val avatarImage = AvatarLoader.filterLoadableAvatarIfNeeded(state?.effectiveProfile?.avatarImage ?: "")
                // Skips reloading when the filtered image is unchanged. A missing profile is
                // passed on as an empty string. In the link code flow the avatar is never updated
                // here.
                if (avatarImage != this.avatarImage) {
                    this.avatarImage = avatarImage
                    AvatarLoader.load(avatarImage, it, resources)
                }
            }
        }
        // The name beside the account icon; a missing profile shows none.
        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.text = state?.effectiveProfile?.name ?: ""
    }

    private var topMarginAnimator: ValueAnimator? = null

    var pendingTab: Int? = null // Tab picked while no pager was attached
    private var avatarImage: String? = null // Currently shown avatar image

    private var selectedTab = 0 // Currently selected tab
    private var isCompact = false

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.let {
            // The avatar is loaded directly because onProfileChanged skips images equal to the
            // restored one. The key exists only when an avatar had been set.
            if (it.containsKey("avatarImage")) {
                avatarImage = it.getString("avatarImage")
                AvatarLoader.load(avatarImage ?: "", requireView().findViewById<ImageView>(R.id.head_profile_image), resources)
            }

            if (it.containsKey("selectedTab")) { // Restore selected sub screen
                selectedTab = it.getInt("selectedTab")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false).also {
        // A new view starts out non-compact, so the next updateHeaderLayout compares against that
        // state.
        isCompact = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Button click listeners
        requireView().findViewById<ImageButton>(R.id.head_settings_button)?.setOnClickListener { showSettings() }
        requireView().findViewById<ImageButton>(R.id.head_messages_button)?.setOnClickListener { showMessages() }
        requireView().findViewById<ImageButton>(R.id.head_my_code_info_button)?.setOnClickListener {
            showMessage(
                title = TextProvider.getString(requireContext(), R.string.link_my_code_popup_title),
                message = TextProvider.getString(requireContext(), R.string.link_my_code_popup_body),
                style = TextProvider.getString(requireContext(), R.string.sc_dialog_style_12_secondary),
                hasNegativeAction = false,
                positiveAction = TextProvider.getString(requireContext(), R.string.ok_button),
                blocking = false
            )
        }
        requireView().findViewById<ImageView>(R.id.head_profile_image)?.setOnClickListener { showProfilePicEditor() }

        // No click sound on the avatar
        requireView().findViewById<ImageView>(R.id.head_profile_image)?.isSoundEffectsEnabled = false
        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.also {
            // Held weakly so the loader callback does not keep a destroyed view alive. A collected
            // view ends the callback.
            val playerNameView = WeakReference(it)
            SupercellId.sharedServices.assetsApi.loadImage("AccountIcon.png") loader@{ image, _ ->
                val playerNameView = playerNameView.get() ?: return@loader
                playerNameView.playerIcon = image
            }
        }

        // Tabs
        attachPager(null)

        // Landscape layout adjustments for the head shadow width
        if (ActivityResolver.isLandscape(resources)) {
            val cutoutSize = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            // Shift the root left and widen it by the shadow width
            view.findViewById<FrameLayout?>(R.id.root)?.also {
                // Shifting left and widening by the same amount keeps the right edge in place.
                ViewUtils.setTranslationX(it, -cutoutSize)
                ViewUtils.setWidth(it, ViewUtils.getWidth(it) + cutoutSize)
            }

            // Shift the profile content left and widen it by the shadow width
            view.findViewById<RelativeLayout?>(R.id.head_profile_content)?.also {
                ViewUtils.setTranslationX(it, -cutoutSize)
                ViewUtils.setWidth(it, ViewUtils.getWidth(it) + cutoutSize)
            }

            // Shift the tab bar left by the shadow width
            view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.also {
                ViewUtils.setTranslationX(it, -cutoutSize)
            }

            // Offset each tab by the tab inset, compensated by the shadow width
            val leftInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.also { tabBar ->
                (0 until tabBar.childCount).mapNotNull { index -> tabBar.getChildAt(index) }.forEach { child -> ViewUtils.setTranslationX(child, -leftInset + cutoutSize) }
            }
        }

        // Add listener to account changes
        SupercellId.sharedServices.profile.addListener(onProfileChanged)
        SupercellId.sharedServices.friends.addListener(onFriendsChanged)
        // The listener is registered before the refresh so the refreshed result reaches it.
        SupercellId.sharedServices.friends.refresh()

        // Bind layout change listeners
        requireView().findViewById<ImageView>(R.id.head_profile_image).addOnLayoutChangeListener(ProfileImageLayoutListener(this))
        requireView().findViewById<RelativeLayout>(R.id.head_profile_content).addOnLayoutChangeListener(ProfileContentLayoutListener(this))
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the selection, which may have been restored from saved state, to the tab
        // views.
        selectTab(selectedTab)
    }

    override fun onDestroyView() {
        // The listeners are removed before the view goes away, since both call requireView, which
        // throws once there is no view.
        SupercellId.sharedServices.friends.removeListener(onFriendsChanged)
        SupercellId.sharedServices.profile.removeListener(onProfileChanged)

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selectedTab", selectedTab)
        // The avatar is written only when known, so restore can test for the key.
        avatarImage?.let { outState.putString("avatarImage", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onAnimateTransition(view: View, transition: BaseFragment.Transition, animated: Boolean) {
        super.onAnimateTransition(view, transition, animated)

        ViewUtils.runOnAnimationEnd(view) {
            // Runs only once the transition has ended. Only a page change animates; other
            // transitions jump straight to the final layout.
            updateHeaderLayout(transition == BaseFragment.Transition.PAGE_CHANGED)
        }
    }

    private fun updateHeaderLayout(animated: Boolean) {
        // Update state
        val wasCompact = isCompact
        // Compact whenever any back stack entry belongs to the invite or in-game add-friends flow.
        // Without an activity this is false.
        isCompact = (findActivity()?.backStackList?.any { e -> e is InviteFriendsFragment.BackStackEntry || e is IngameFriendsFragment.BackStackEntry } ?: false)

        // Move the toolbar guide to the target top margin
        view?.findViewById<Placeholder>(R.id.toolbarGuide)?.also { toolbarGuide ->
            ViewUtils.marginLayoutParams(toolbarGuide)?.also { lp ->
                val newTopMargin =
                    if (!isCompact) {
                        val view = view
                        // Outside compact mode the margin applies only on the root screen, except
                        // in RTL where it always applies. Compact mode always uses 0.
                        if (view != null && ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) { // When rtl, change to the landscape margins no matter what page is
                            resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                        } else {
                            findActivity()?.let {
                                if (it.isRootScreen()) {
                                    resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                                } else {
                                    0
                                }
                            } ?: 0
                        }
                    } else {
                        0
                    }

                if (newTopMargin != lp.topMargin) {
                    // Any running animation is cancelled before a new target is set, so two
                    // animators never write topMargin together. An unchanged target leaves the
                    // current state alone.
                    topMarginAnimator?.cancel()
                    topMarginAnimator = null

                    if (animated) {
                        ValueAnimator.ofInt(lp.topMargin, newTopMargin).also {
                            it.duration = 350
                            it.addUpdateListener(TopMarginUpdateListener(lp, toolbarGuide, this, animated))
                            it.start()
                            topMarginAnimator = it
                        }
                    } else {
                        lp.topMargin = newTopMargin
                        toolbarGuide.setLayoutParams(lp)
                    }
                }
            }
        }

        // Animate buttons only if it's state changed
        if (isCompact != wasCompact) { // If compact state changed
            val duration = 175L

            requireView().also {

                // Views shown outside compact mode and views shown in compact mode
                val tabViews = listOf(
                    it.findViewById<ImageButton>(R.id.head_messages_button),
                    it.findViewById<FrameLayout>(R.id.head_messages_indicator_container),
                    it.findViewById<ImageButton>(R.id.head_settings_button),
                    it.findViewById<View>(R.id.head_tab_bar_divider),
                    it.findViewById<View>(R.id.head_tab_bar_background),
                    it.findViewById<FrameLayout>(R.id.head_tab_bar)
                )
                val codeViews = listOf(
                    it.findViewById<ImageButton>(R.id.head_my_code_info_button),
                    it.findViewById<ImageView>(R.id.head_qr_code)
                )

                val tabsTargetVisibility = if (isCompact) View.INVISIBLE else View.VISIBLE
                val qrCodeTargetVisibility = if (isCompact) View.VISIBLE else View.INVISIBLE

                if (animated) { // If we are going to animate
                    // Determine stage delays
                    val tabsAlpha = if (isCompact) 0f else 1f
                    // The stages run one after the other, 175 ms each. Entering compact, the tab
                    // views fade out at once and the code views fade in after 175 ms. Leaving
                    // compact, the code views fade out first and the tabs fade in after. The whole
                    // swap takes 350 ms.
                    val tabsDelay = if (isCompact) 0L else duration
                    val codeAlpha = if (isCompact) 1f else 0f
                    val iconDelay = if (isCompact) duration else 0L

                    // Each view is made visible at its starting alpha so the fade can be seen. The
                    // final visibility is handed to the listener.
                    tabViews.forEach { view ->
                        view.visibility = View.VISIBLE
                        view.alpha = 1f - tabsAlpha
                        view.animate()
                            .alpha(tabsAlpha)
                            .setStartDelay(tabsDelay)
                            .setDuration(duration)
                            .setInterpolator(linear)
                            .setListener(FadeListener(view, tabsAlpha, tabsDelay, tabsTargetVisibility))
                            .start()
                    }

                    codeViews.forEach { view ->
                        view.visibility = View.VISIBLE
                        view.alpha = 1f - codeAlpha
                        view.animate()
                            .alpha(codeAlpha)
                            .setStartDelay(iconDelay)
                            .setDuration(duration)
                            .setInterpolator(linear)
                            .setListener(FadeListener(view, codeAlpha, iconDelay, qrCodeTargetVisibility))
                            .start()
                    }

                } else { // No animation allowed, directly update the state
                    // Alpha is reset to 1 so a view stopped mid-fade is not left partly
                    // transparent. Visibility alone decides what shows.
                    tabViews.forEach { v ->
                        v.visibility = tabsTargetVisibility
                        v.alpha = 1f
                    }

                    codeViews.forEach { v ->
                        v.visibility = qrCodeTargetVisibility
                        v.alpha = 1f
                    }
                }
            }
        }
    }

    /**
     * The settings and messages buttons switch the body the way a tab tap does without a pager:
     * the top entry is kept when it already is that screen, otherwise it becomes the only one.
     */
    private fun showSettings() {
        val activity = findActivity() ?: return
        activity.pushEntries(activity.backStackList.lastOrNull() as? SettingsFragment.BackStackEntry ?: SettingsFragment.BackStackEntry())
    }

    private fun showMessages() {
        val activity = findActivity() ?: return
        activity.pushEntries(activity.backStackList.lastOrNull() as? MessagesFragment.BackStackEntry ?: MessagesFragment.BackStackEntry())
    }

    /**
     * The avatar opens the picture editor on top of the current screen.
     */
    private fun showProfilePicEditor() {
        findActivity()?.pushEntry(ProfilePicEditorFragment.BackStackEntry())
    }

    fun attachPager(pager: ViewPager?) {
        // Get tabs
        val tabChildren = view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            (0 until tabBar.childCount).mapNotNull { index -> tabBar.getChildAt(index) }
        } ?: return

        // Set up and bind the tabs
        LocalizationHelper.setupTabs(context, tabChildren, ProfileFragment.tabs)
        // Without a pager, a tap records pendingTab and opens the profile screen instead of
        // switching pages.
        LocalizationHelper.bindTabs(context, tabChildren, { ProfileFragment.tabs }, pager) { view, position ->
            if (pager != null) {
                selectedTab = position
                // Tapping a tab other than the current page moves the pager. Tapping the current
                // page again only tracks it and restyles the icons.
                if (pager.currentItem != position) {
                    pager.currentItem = position
                } else { // Same tab tapped again
                    SupercellId.sharedServices.analytics.track(Analytics.Event.TAB_SWITCH)
                    LocalizationHelper.styleTabIcons(
                        view.findViewById(R.id.tab_icon_left),
                        view.findViewById(R.id.tab_icon_right)
                    )
                }
            } else { // No pager attached: select the tab and open the profile screen
                pendingTab = position
                selectTab(position)
                SupercellId.sharedServices.analytics.track(Analytics.Event.TAB_SWITCH)
                LocalizationHelper.styleTabIcons(
                    view.findViewById(R.id.tab_icon_left),
                    view.findViewById(R.id.tab_icon_right)
                )
                val activity = findActivity() ?: return@bindTabs
                // Reuses the top entry when it is already a profile entry; otherwise a new one is
                // pushed.
                activity.pushEntries(activity.backStackList.lastOrNull() as? ProfileFragment.BackStackEntry ?: ProfileFragment.BackStackEntry())
            }
        }
    }

    fun selectTab(position: Int) {
        // Get tabs
        val tabChildren = view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            (0 until tabBar.childCount).mapNotNull { index -> tabBar.getChildAt(index) }
        } ?: return

        // Update current tab
        selectedTab = position

        // Button selection states
        requireView().findViewById<ImageButton>(R.id.head_settings_button)?.isSelected = position == -1
        // -1 marks the settings button and -2 the messages button. Other values are tab indexes.
        requireView().findViewById<ImageButton>(R.id.head_messages_button)?.isSelected = position == -2

        // Update states
        LocalizationHelper.updateTabs(context, tabChildren, ProfileFragment.tabs, position)
    }

    /**
     * The head's string resources hold text keys; they are read as they are.
     */
    private object TextProvider {
        fun getString(context: Context, resId: Int): String = context.getString(resId)
    }

    /**
     * Moves the toolbar guide along with the animator.
     */
    private class TopMarginUpdateListener(
        private val lp: ViewGroup.MarginLayoutParams,
        private val toolbarGuide: Placeholder,
        private val fragment: HeadFragment,
        private val animated: Boolean
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            lp.topMargin = animation.animatedValue as Int
            toolbarGuide.layoutParams = lp
            // The finished animator is dropped, so the next update starts a fresh one.
            if (animated && animation.animatedFraction >= 1f && fragment.topMarginAnimator === animation) {
                fragment.topMarginAnimator = null
            }
        }
    }

    /**
     * Gives a faded view its final visibility once the fade ends; a cancelled fade leaves it to
     * the next update.
     */
    private class FadeListener(
        private val view: View,
        private val alpha: Float,
        private val delay: Long,
        private val finalVisibility: Int
    ) : AnimatorListenerAdapter() {
        private var cancelled = false

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) {
                view.visibility = finalVisibility
            }
        }
    }

    /**
     * Keeps the avatar square: its height follows the width the layout gave it.
     */
    private class ProfileImageLayoutListener(private val fragment: HeadFragment) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val width = right - left
            val lp = v.layoutParams ?: return
            if (width > 0 && lp.height != width && fragment.view != null) {
                lp.height = width
                v.post { v.layoutParams = lp }
            }
        }
    }

    /**
     * A new height of the profile content moves the toolbar guide at once.
     */
    private class ProfileContentLayoutListener(private val fragment: HeadFragment) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (bottom - top != oldBottom - oldTop && fragment.view != null) {
                v.post { if (fragment.view != null) fragment.updateHeaderLayout(false) }
            }
        }
    }

    companion object {

        fun calculateTabInset(width: Int, insetLeft: Int, insetRight: Int): Int {
            val inset = ((width - insetLeft - insetRight) * 0.107f).roundToInt()
            // The raw inset is a third of the free width scaled by 0.107 and counts only from 57
            // scaled px up. With scale 1, width 1000, left inset 100 and right inset 200: 700 * 0.107 =
            // 74.9, rounded to 75, giving 100 + 75 = 175. With width 800, 500 * 0.107 rounds to
            // 54, which is below 57, so the result is 0.
            return if (inset >= (57 * Dimens.density).roundToInt()) insetLeft + inset else 0
        }

        fun calculateTabWidth(width: Int, insetLeft: Int, insetRight: Int): Int {
            var expand = (width - insetLeft - insetRight) * 0.330f
            val minWidth = 160 * Dimens.density
            val maxWidth = 220 * Dimens.density
            // The free width times 0.33 is clamped to 160..220 scaled px, then the left inset is
            // added. With scale 1, left inset 100 and right inset 200: width 1000 gives 231, clamped to
            // 220, so 320. Width 700 gives 132, raised to 160, so 260. Negative free space also
            // yields the minimum.
            return insetLeft + ((if (expand < minWidth) minWidth else if (expand > maxWidth) maxWidth else expand).roundToInt())
        }
    }
}
