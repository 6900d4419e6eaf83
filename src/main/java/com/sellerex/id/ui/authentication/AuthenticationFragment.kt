/*
 * Builds the start screen that offers login, registration and FAQ, together with its head
 * fragment, its navigation fragment and the back-stack entry that describes them. onViewCreated
 * wires the click listeners, which push new entries onto the main activity. The register text
 * arrives through two chained localizer callbacks, RegisterDescriptionHandler and then
 * RegisterButtonHandler, which hold the TextView only weakly. The body fragment and
 * NavigationFragment both read showBackButton from their BackStackEntry to decide whether the back
 * button or the logo is visible. PositionHelper turns the screen's free space into a clamped top
 * offset for the head.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ViewUtils
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class AuthenticationFragment : BaseFragment() {
    companion object {
        /**
         * Both variants get false. Only the config flag decides which FAQ entry type is pushed.
         */
        fun createFaqEntry(): BackStack.Entry = when {
            SupercellId.sharedServices.config.socialFeatureEnabled -> FaqFragment.BackStackEntry(false)
            else -> FaqFragment.BackStackEntryV1(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_authentication, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener(LoginClickListener(this))

        requireView().findViewById<TextView>(R.id.register).apply {
            // LinkMovementMethod lets the ClickableSpan that RegisterButtonHandler adds receive
            // taps. A highlight color of 0 is transparent, so a pressed link is not tinted.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = 0
        }

        // The localizer answers later, so the view is held weakly. If the view has been collected
        // by then, RegisterButtonHandler skips the update.
        val registerText = WeakReference<TextView>(requireView().findViewById(R.id.register))

        // The first lookup fetches the description. Its handler then requests the button label,
        // and the label's handler builds the final text.
        SupercellId.sharedServices.localizer.get("start_register_description", RegisterDescriptionHandler(this, registerText))

        val entry = BackStackHelper.entryOf<AuthenticationFragment.BackStackEntry>(this)
        // A null entry, meaning the fragment was not opened from this BackStackEntry type, falls
        // back to the logo with no back button.
        val showBackButton = entry?.showBackButton ?: false

        // The toolbar views are treated as optional, so every use below is null-safe.
        val backButton: ImageButton? = requireView().findViewById(R.id.toolbar_back_button)
        backButton?.visibility = if (showBackButton) View.VISIBLE else View.GONE

        backButton?.setOnClickListener(FunctionClickListener(FragmentBackReference(this)))

        val logo: ImageView? = requireView().findViewById(R.id.toolbar_logo)
        logo?.visibility = if (showBackButton) View.GONE else View.VISIBLE

        val toolbarFaqButton: Button? = requireView().findViewById(R.id.toolbar_faq_button)
        toolbarFaqButton?.setOnClickListener(FaqButtonClickListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen tracks it again.
        SupercellId.sharedServices.analytics.trackScreen("Authentication")
    }

    internal class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_authentication_head, container, false)
    }

    internal class NavigationFragment : NavigationBaseFragment() {
        /**
         * The getter looks the view up on each access and returns null before the view exists.
         */
        override val closeButton: View? get() = view?.findViewById(R.id.navigation_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_authentication_navigation, container, false)


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Uses the same visibility rule as the body fragment, so both toolbars agree on back
            // button versus logo.
            val entry = BackStackHelper.entryOf<AuthenticationFragment.BackStackEntry>(this)
            val showBackButton = entry?.showBackButton ?: false

            val backButton = requireView().findViewById<ImageButton>(R.id.navigation_back_button)
            backButton.visibility = if (showBackButton) View.VISIBLE else View.GONE
            backButton.setOnClickListener(FunctionClickListener(BackActionReference(this)))

            val logo = requireView().findViewById<ImageView>(R.id.navigation_logo)
            logo.visibility = if (showBackButton) View.GONE else View.VISIBLE

            requireView().findViewById<Button>(R.id.faqButton).setOnClickListener(FaqClickListener(this))

            // The first item is whichever of back button and logo is visible. listOfNotNull drops
            // closeButton when it is null. The list is set before super.onViewCreated runs.
            animatedViews = listOfNotNull<View>(
                    if (showBackButton) requireView().findViewById(R.id.navigation_back_button) else requireView().findViewById(R.id.navigation_logo),
                    closeButton,
                    requireView().findViewById(R.id.navigation_divider),
                    requireView().findViewById(R.id.faqButton),
                    requireView().findViewById(R.id.faqButtonDivider))
            super.onViewCreated(view, savedInstanceState)
        }

        override fun animateIn(innerView: View) {
            // Each view starts transparent and is handed to FadeInAction after its layout pass.
            // FadeInAction does nothing if the fragment is detached by then.
            listOf<View>(
                    requireView().findViewById(R.id.navigation_logo),
                    requireView().findViewById(R.id.navigation_divider),
                    requireView().findViewById(R.id.faqButton),
                    requireView().findViewById(R.id.faqButtonDivider)).forEach {
                it.alpha = 0f

                ViewUtils.afterLayout(it, FadeInAction(it, this))
            }

            closeButton?.let {
                // Passes 700L on wide layouts and 500L otherwise.
                ViewUtils.fadeIn(it, if (ActivityResolver.isWideLayout(resources)) 700L else 500L)
            }
        }
    }

    /**
     * The only state is showBackButton. It is parceled as one byte, and equals and hashCode depend
     * only on it.
     */
    internal class BackStackEntry(val showBackButton: Boolean) : BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()

            /**
             * Passes insetTop as minTop and insetBottom as buttonContainerHeight to the same
             * calculation used by computeHeadHeight.
             */
            fun computeHeight(height: Int, insetTop: Int, insetBottom: Int): Int = PositionHelper.computeTopOffset(height, insetTop, insetBottom)
        }

        private val navigationViewIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        /**
         * Mirrors showBackButton and is exposed as isTransitionAnimated, so only entries that show
         * a back button animate their transition.
         */
        private val isBackAllowed = showBackButton
        /**
         * Constant, so canGoBack always returns true.
         */
        private val isCloseable = true
        private val fragmentClass = AuthenticationFragment::class.java

        /**
         * Reads the byte written by writeToParcel. Any nonzero value means true. The two methods
         * must stay in the same format.
         */
        constructor(source: Parcel) : this(source.readByte().toInt() != 0)
        constructor() : this(false)

        override val visibleIds: Set<Int> get() = navigationViewIds
        override val isTransitionAnimated: Boolean get() = isBackAllowed
        override fun canGoBack() = isCloseable
        override fun computeHeadHeight(mainActivity: MainActivity, headHeight: Int, minTop: Int, buttonContainerHeight: Int) = PositionHelper.computeTopOffset(headHeight, minTop, buttonContainerHeight)
        override fun navigationFragmentClass(mainActivity: MainActivity) = when {
            // Wide layouts keep the base class's navigation fragment. All other layouts use
            // NavigationFragment.
            ActivityResolver.isWideLayout(mainActivity.resources) -> super.navigationFragmentClass(mainActivity)
            else -> NavigationFragment::class.java
        }
        override fun headFragmentClass(mainActivity: MainActivity) = HeadFragment::class.java
        override val bodyFragmentClass: Class<out BaseFragment>? get() = fragmentClass
        /**
         * Always claims the back press for this entry.
         */
        override fun interceptsBack(mainActivity: MainActivity) = true
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeByte((if (showBackButton) 1 else 0).toByte())
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return when (other) {
                is AuthenticationFragment.BackStackEntry -> showBackButton == other.showBackButton
                else -> false
            }
        }

        /**
         * Matches equals: entries with equal flags hash alike.
         */
        override fun hashCode(): Int = if (showBackButton) 1 else 0

        override fun toString(): String = "BackStackEntry(showBackButton=$showBackButton)"
    }

    private object PositionHelper {
        // Keeps the offset between the middle of the free space and two thirds of it
        fun computeTopOffset(headHeight: Int, minTop: Int, buttonContainerHeight: Int): Int {
            // Worked example at density 2 with headHeight 1000, minTop 50 and
            // buttonContainerHeight 150. minimumTop is 130 and freeSpace is 800, so targetOffset
            // is 320, minOffset is 130 + 670/2 = 465 and maxOffset is 1600/3 = 533. The result is
            // 50 + 465 = 515.
            val minimumTop = (65 * Dimens.density).roundToInt()
            val freeSpace = headHeight - minTop - buttonContainerHeight
            val targetOffset = freeSpace - (240 * Dimens.density).roundToInt()
            val minOffset = minimumTop + (freeSpace - minimumTop) / 2
            val maxOffset = 2 * freeSpace / 3

            // The lower bound is checked first. When free space is small and minOffset exceeds
            // maxOffset, minOffset wins. Integer division truncates both bounds.
            val offset = when {
                targetOffset < minOffset -> minOffset
                targetOffset > maxOffset -> maxOffset
                else -> targetOffset
            }

            return minTop + offset
        }
    }
}
