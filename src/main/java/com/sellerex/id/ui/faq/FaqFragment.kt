/*
 * Builds a collapsible FAQ list from localization keys and supplies the back-stack entries that
 * open it. onViewCreated scans the loaded text keys for numbered heading keys under the prefix
 * passed as the "faqItemPrefix" argument. It pairs each heading with a description key, sorts the
 * rows and inflates one row each into the faq_content container. Each of the two entry classes
 * sets that argument in createFragment and picks head and navigation fragments by device and by
 * its showProfile flag. Each entry writes its single flag to a Parcel, and its own Parcel
 * constructor reads it back.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.ParcelCompat
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LayoutDimens
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.TokenValidationFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isPhone
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.util.ClickableLinkSpan
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.LocalizationHelper
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.withArgument
import com.sellerex.id.view.ExpandableFrameLayout
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

/**
 * Inherits toolbar and scroll handling from BaseFragment. The overridden properties hand it views
 * looked up in the inflated layout, so they return null, or an empty list for the shadows, while
 * the fragment has no view.
 */
class FaqFragment: BaseFragment() {

    /**
     * A fixed 20 dp header converted to pixels, e.g. 40 px on a density-2 screen.
     */
    override val headerHeight: Float = 20 * Dimens.density

    override val toolbarWrapper: View?
        get() = view?.findViewById<RelativeLayout>(R.id.toolbar_wrapper)

    override val toolbarShadowViews: List<View>
        get() = listOfNotNull(
            view?.findViewById<View>(R.id.toolbar_background),
            view?.findViewById<View>(R.id.toolbar_shadow)
        )

    override val scrollView: NestedScrollView?
        get() = view?.findViewById(R.id.faqScrollView)

    override val toolbarTabs: View?
        get() = null

    override val backButton: View?
        get() = view?.findViewById<ImageButton>(R.id.toolbar_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LocalizationHelper.setHeading(
            requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs),
            "faq_topics_heading"
        )

        // Without the argument the prefix is empty, so headings are searched as "_item_heading_N".
        val faqItemPrefix = arguments?.getString("faqItemPrefix") ?: ""

        val localizer = SupercellId.sharedServices.localizer
        val textCache = localizer.textCache
        // Fall back to the default texts while no other texts are loaded
        val entries = (if (textCache.texts.size > 0) textCache.texts else textCache.defaultTexts).keys

        // Each matching key becomes (number, heading key, description key). A heading whose
        // description key is absent is dropped, so a heading alone never shows a row.
        entries
            .mapNotNull { headingKey ->
                var result: Triple<Int, String, String>? = null

                // For prefix "faq_topics_v2", the key "faq_topics_v2_item_heading_3" gives number
                // 3 and description key "faq_topics_v2_item_description_3".
                val headingPrefix = "${faqItemPrefix}_item_heading_"

                // A key with this prefix but no integer at its end produces no row.
                if (headingKey.startsWith(headingPrefix)) {
                    val number =
                        headingKey.substringAfter(headingPrefix).toIntOrNull() ?: return@mapNotNull null
                    var textKey = "${faqItemPrefix}_item_description_${number}"

                    if (entries.contains(textKey)) {
                        val phoneSpecificKey = "${faqItemPrefix}_item_description_${number}_phone"
                        // The phone variant, e.g. "..._item_description_3_phone", replaces the
                        // plain description only when that key exists and the SMS_ENABLED remote
                        // flag is on; otherwise the plain key stays.
                        if (entries.contains(phoneSpecificKey)) {
                            if (SupercellId.remoteConfiguration.isEnabled(
                                    RemoteConfigKey.SMS_ENABLED)
                            ) {
                                textKey = phoneSpecificKey
                            }
                        }
                        result = Triple(number, headingKey, textKey)
                    }
                }
                result
            }
            .sortedWith(FaqItemComparator())
            .forEachIndexed { index, (itemNumber, headingKey, textKey) ->
                val linkActionKey = "${faqItemPrefix}_item_link_${itemNumber}"

                // A row gets a link only if the localizer has text under "..._item_link_N". That
                // text is used as the URL that LinkClickAction opens.
                val linkAction: (()-> Unit)? = localizer.get(linkActionKey)?.let { url ->
                    LinkClickAction(
                        url,
                        this,
                        faqItemPrefix
                    )
                }

                val isFirstRow = index == 0
                // Inflating with the container as parent but attachToRoot false gives the row the
                // container's layout params; addView below attaches it.
                val view = LayoutInflater.from(context).inflate(R.layout.fragment_faq_item, requireView().findViewById(
                            R.id.faq_content), false)
                view?.let {
                    val faqContent = requireView().findViewById<LinearLayout>(R.id.faq_content)
                    faqContent.addView(it)

                    val separatorView = it.findViewById<View>(R.id.rowSeparator)
                    separatorView.visibility = if (isFirstRow) View.GONE else View.VISIBLE

                    val titleTextView = it.findViewById<TextView>(R.id.titleTextView)
                    LocalizedText.setText(titleTextView, headingKey)

                    // Linked descriptions need LinkMovementMethod so that taps on the
                    // ClickableLinkSpan reach linkAction; plain descriptions skip this setup.
                    if (linkAction != null) {
                        val descriptionTextView = it.findViewById<TextView>(R.id.descriptionTextView)
                        descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
                        descriptionTextView.linksClickable = true

                        LocalizedText.setLinkText(descriptionTextView, textKey, ClickableLinkSpan(linkAction), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        val descriptionTextView = it.findViewById<TextView>(R.id.descriptionTextView)

                        LocalizedText.setText(descriptionTextView, textKey)
                    }

                    // Analytics gets the localizer's override text for the heading when one
                    // exists, else the raw key.
                    val analyticsLabel = localizer.lookupOverride(headingKey) ?: headingKey

                    val titleRow = it.findViewById<LinearLayout>(R.id.titleRow)
                    titleRow.setOnClickListener { _ ->
                        val visibility = it.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).visibility
                        val expandAction = if (visibility == View.GONE) "expand" else "collapse"

                        SupercellId.sharedServices.analytics.track("FAQ", expandAction, "FAQ item "+analyticsLabel)
                        it.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).toggle()
                    }

                    val descriptionContainer = it.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)

                    // The chevron's activated state is set from the container's own state change,
                    // so it follows every expand or collapse, not just title clicks.
                    descriptionContainer.setOnStateChangeListener { _, isExpanded ->
                        val chevronView = it.findViewById<TextView>(R.id.chevronView)
                        chevronView.isActivated = isExpanded
                    }
                }
            }

    }

    override fun onResume() {
        super.onResume()
        // Screen tracking runs on each resume, so coming back to this fragment is counted again.
        SupercellId.sharedServices.analytics.trackScreen("FAQ")
    }

    /**
     * Back-stack entry for the FAQ list with prefix "faq_topics_v2". showProfile steers head,
     * navigation, sizing and back handling below.
     */
    data class BackStackEntry(private val showProfile: Boolean): com.sellerex.id.ui.BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = BackStackEntryCreator()
        }

        override val visibleIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        override val isTransitionAnimated: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment>? = FaqFragment::class.java

        /**
         * Only a phone without the profile intercepts back.
         */
        override fun interceptsBack(activity: MainActivity): Boolean =
            activity.resources.isPhone && !showProfile

        /**
         * Pop is refused only on a phone with the profile shown; non-phones allow it whatever
         * showProfile is.
         */
        override fun allowsPop(activity: MainActivity): Boolean =
            !activity.resources.isPhone || !showProfile

        override fun computeSideOffset(
            availableScreenHeightPx: Int,
            contentHeightPx: Int,
            subtractReserveForHeadView: Int
        ): Int {
            // With the profile, the side offset comes from HeadFragment's tab inset; without it
            // the offset is zero.
            if (showProfile) {
                return HeadFragment.calculateTabInset(
                    availableScreenHeightPx,
                    contentHeightPx,
                    subtractReserveForHeadView
                )
            }

            return 0
        }

        /**
         * The head is taller than the available height by an orientation-specific offset, rounded
         * to whole pixels.
         */
        override fun computeHeadHeight(activity: MainActivity, statusBarHeight: Int,
                                  availableHeight: Int, rollbackOffset: Int): Int =
            availableHeight + (if (activity.resources.isLandscape)
                LayoutDimens.landscapeOffset
            else
                LayoutDimens.portraitOffset).roundToInt()

        override fun computeHeadWidth(
            activity: MainActivity,
            availableScreenHeightPx: Int,
            contentHeightPx: Int,
            maximumVerticalScrollPx: Int
        ): Int {
            // With the profile the width comes from HeadFragment's tab width; otherwise the base
            // class decides.
            if (showProfile) {
                return HeadFragment.calculateTabWidth(
                    availableScreenHeightPx,
                    contentHeightPx,
                    maximumVerticalScrollPx,
                )
            }

            return super.computeHeadWidth(
                activity,
                availableScreenHeightPx,
                contentHeightPx,
                maximumVerticalScrollPx,
            )
        }

        /**
         * Phones with the profile use LightNavigationFragment and other phones the base choice.
         * Non-phones use BackNavigationFragment regardless of showProfile.
         */
        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment>? =
            if (activity.resources.isPhone)
                if (showProfile)
                    LightNavigationFragment::class.java
                else
                    super.navigationFragmentClass(activity)
            else
                BackNavigationFragment::class.java

        /**
         * The first two branches cover every phone, so the rest only see non-phones. Landscape
         * with the profile gives LandscapeFragment, portrait with the profile gives
         * LoggedInHeadFragment, and any non-phone without the profile gives
         * TokenValidationFragment.
         */
        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment>?  = when {
            activity.resources.isPhone && showProfile ->
                HeadFragment::class.java
            activity.resources.isPhone && !showProfile ->
                AuthenticationFragment.HeadFragment::class.java
            activity.resources.isLandscape && showProfile ->
                LandscapeFragment::class.java
            !activity.resources.isLandscape && showProfile ->
                LoggedInHeadFragment::class.java
            else ->
                TokenValidationFragment::class.java
        }

        /**
         * Sets the prefix that onViewCreated reads, so this entry lists the "faq_topics_v2" keys.
         */
        override fun createFragment(activity: MainActivity): BaseFragment =
            super.createFragment(activity).withArgument("faqItemPrefix", "faq_topics_v2")

        /**
         * The Parcel holds just showProfile, so the Parcel constructor must read the same single
         * boolean the same way.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, showProfile)
        }

        override fun describeContents(): Int = 0

        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))
    }

    /**
     * Older entry variant listing the "faq_topics" keys, with ProfileV1Fragment sizing and heads;
     * it leaves allowsPop to the base class.
     */
    @Suppress("DEPRECATION")
    data class BackStackEntryV1(
        private val showProfile: Boolean
    ): com.sellerex.id.ui.BackStack.Entry(), KParcelable {
        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = BackStackEntryV1Creator()
        }

        override val visibleIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        override val isTransitionAnimated: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment>? = FaqFragment::class.java

        override fun interceptsBack(activity: MainActivity): Boolean =
            activity.resources.isPhone && !showProfile

        override fun computeSideOffset(
            availableScreenHeightPx: Int,
            contentHeightPx: Int,
            subtractReserveForHeadView: Int
        ): Int {
            // With the profile, side offset and head width reuse ProfileV1Fragment's landscape
            // helpers; without it the offset is zero.
            if (showProfile) {
                    return ProfileV1Fragment.BackStackEntry.landscapeSideOffset(
                    availableScreenHeightPx,
                    contentHeightPx,
                    subtractReserveForHeadView
                )
            }

            return 0
        }

        /**
         * Adds a fixed 150 dp to the available height, e.g. 300 px at density 2.
         */
        override fun computeHeadHeight(
            activity: MainActivity,
            statusBarHeight: Int,
            availableHeight: Int,
            rollbackOffset: Int
        ): Int = availableHeight +
                (150 * Dimens.density).roundToInt()

        override fun computeHeadWidth(
            activity: MainActivity,
            availableScreenHeightPx: Int,
            contentHeightPx: Int,
            maximumVerticalScrollPx: Int
        ): Int {
            if (showProfile) {
                    return ProfileV1Fragment.BackStackEntry.landscapeHeadWidth(
                    availableScreenHeightPx,
                    contentHeightPx,
                    maximumVerticalScrollPx
                )
            }

            return super.computeHeadWidth(
                activity,
                availableScreenHeightPx,
                contentHeightPx,
                maximumVerticalScrollPx
            )
        }

        /**
         * Navigation here depends only on the device, not on showProfile.
         */
        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment>? =
            if (activity.resources.isPhone)
                super.navigationFragmentClass(activity)
            else
                BackNavigationFragment::class.java

        /**
         * Non-phones use TokenValidationFragment whatever showProfile is.
         */
        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment>? =
            if (activity.resources.isPhone)
                if (showProfile)
                    ProfileV1Fragment.HeadFragment::class.java
                else
                    AuthenticationFragment.HeadFragment::class.java
            else
                TokenValidationFragment::class.java

        /**
         * Sets the prefix that onViewCreated reads, so this entry lists the "faq_topics" keys.
         */
        override fun createFragment(activity: MainActivity): BaseFragment =
            super.createFragment(activity).withArgument("faqItemPrefix", "faq_topics")

        /**
         * Stores showProfile as byte 1 or 0; the constructor below treats any non-zero byte as
         * true.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte((if (showProfile) 1 else 0).toByte())
        }

        override fun describeContents(): Int = 0

        constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte()
        )
    }
}
