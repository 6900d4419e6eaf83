/*
 * Shows the intro tutorial as two fragment pagers, one for text pages and one for images, plus a
 * tab indicator tied to the text pager. Whether the intro is the social one, checked through
 * TutorialNavigator, decides which toolbar and navigation controls show, and the config's
 * socialFeatureEnabled flag adds a fifth page to both adapters. BackStackEntry describes this
 * screen to the back stack (body, navigation and head fragment classes, visible navigation ids and
 * pop rules) and is parcelable so it can be saved and restored.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.EmptyHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.authentication.FadeInAction
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ViewUtils

internal class TutorialFragment : BaseFragment() {
    /**
     * isFirstPage is the only state; writeToParcel and the Parcel constructor must write and read
     * it as a single boolean in the same order.
     */
    internal data class BackStackEntry(val isFirstPage: Boolean) : BackStack.Entry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment> = TutorialFragment::class.java
        /**
         * The first page shows only the logo; later pages show the back and close buttons instead.
         */
        override val visibleIds: Set<Int> = (
                if (isFirstPage) setOf(R.id.navigation_logo) else setOf(R.id.navigation_back_button, R.id.navigation_close_button)
                )

        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
                NavigationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
                EmptyHeadFragment::class.java

        /**
         * Only entries for later pages animate their transition.
         */
        override val isTransitionAnimated get() = !isFirstPage

        /**
         * Pop is refused only on a tablet, past the first page, with the social feature enabled;
         * any other case allows it.
         */
        override fun allowsPop(mainActivity: MainActivity): Boolean {
            return !ActivityResolver.isTablet(mainActivity.resources) || isFirstPage || !SupercellId.sharedServices.config.socialFeatureEnabled
        }

        /**
         * Both head sizes are 0, matching the EmptyHeadFragment head.
         */
        override fun computeHeadHeight(mainActivity: MainActivity, width: Int, height: Int, inset: Int) = 0

        override fun computeHeadWidth(mainActivity: MainActivity, width: Int, height: Int, inset: Int) = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isFirstPage)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Looked up on each access; null while no view exists.
     */
    override val backButton get() = view?.findViewById<ImageButton>(R.id.toolbar_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The social intro shows the logo and skip button in the toolbar; otherwise the back
        // button and the end logo show.
        if (TutorialNavigator.isSocialIntro(this)) {
            view.findViewById<ImageView>(R.id.toolbar_logo)?.apply {
                visibility = View.VISIBLE
            }
            view.findViewById<Button>(R.id.toolbar_skip_button)?.apply {
                visibility = View.VISIBLE
                setOnClickListener(TutorialSkipListener(this@TutorialFragment))
            }
        } else {
            backButton?.visibility = View.VISIBLE

            view.findViewById<ImageView>(R.id.toolbar_logo_end)?.apply {
                visibility = View.VISIBLE
            }
        }

        val textPagerAdapter = TextPagerAdapter(childFragmentManager)

        with(view.findViewById<RtlViewPager>(R.id.pager)) {
            adapter = textPagerAdapter
        }

        // The adapter is set before setupWithViewPager so the indicator builds one tab per text
        // page; true keeps the tabs in step when the adapter changes.
        view.findViewById<TabLayout>(R.id.indicator).run {
            setupWithViewPager(view.findViewById<RtlViewPager>(R.id.pager), true)
        }

        view.findViewById<RtlViewPager>(R.id.pager)?.addOnPageChangeListener(PagerPageChangeListener(this))

        // The offscreen limit is the page count minus one, but at least 1: 5 pages give 4 and 4
        // pages give 3, matching the text pager's page count.
        view.findViewById<FlowPager>(R.id.imagePager)?.setOffscreenPageLimit(maxOf(1, textPagerAdapter.pages.size - 1))

        view.findViewById<FlowPager>(R.id.imagePager)?.adapter = ImagePagerAdapter(childFragmentManager)
    }

    /**
     * Navigation bar for tutorial screens, chosen by BackStackEntry.navigationFragmentClass.
     */
    internal class NavigationFragment : NavigationBaseFragment() {
        override val backButton get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

        override val closeButton get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Both branches pick the controls to show and fill animatedViews, then call the base
            // onViewCreated last.
            if (TutorialNavigator.isSocialIntro(this)) {
                view.findViewById<ImageView>(R.id.navigation_logo)?.apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<Button>(R.id.skip_button)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(NavigationSkipListener(this@NavigationFragment))
                }

                animatedViews = listOfNotNull<View>(
                        view.findViewById(R.id.navigation_logo),
                        view.findViewById(R.id.skip_button),
                        view.findViewById(R.id.navigation_divider)
                )
            } else {
                backButton?.visibility = View.VISIBLE
                closeButton?.visibility = View.VISIBLE

                animatedViews = listOfNotNull<View>(
                        backButton,
                        closeButton,
                        view.findViewById(R.id.navigation_divider)
                )
            }

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Ignores its view argument and the back and close buttons: the logo, skip button and
         * divider found in this fragment's view each start at alpha 0 and get a FadeInAction after
         * layout.
         */
        override fun animateIn(view: View) {
            listOfNotNull<View>(
                    this.view?.findViewById(R.id.navigation_logo),
                    this.view?.findViewById(R.id.skip_button),
                    this.view?.findViewById(R.id.navigation_divider)
            ).forEach {
                it.alpha = 0.0f
                ViewUtils.afterLayout(it, FadeInAction(it, this))
            }
        }
    }

    internal class TextPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Each entry is a function that makes a new page fragment; getItem calls the one at its
         * position.
         */
        val pages: Array<() -> TutorialBaseFragment> =
                if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                    // With the social feature on there are five pages ending with the social page;
                    // with it off there are four. ImagePagerAdapter reads the same flag, so both
                    // pagers have equal counts.
                    arrayOf(FirstTextPageSupplier, SecondTextPageSupplier, ThirdTextPageSupplier, FourthTextPageSupplier, SocialTextPageSupplier)
                } else {
                    arrayOf(FirstTextPageSupplier, SecondTextPageSupplier, ThirdTextPageSupplier, FourthTextPageSupplier)
                }

        override fun getCount(): Int {
            return pages.size
        }

        override fun getItem(position: Int): Fragment {
            return pages[position]()
        }
    }

    internal class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Mirrors TextPagerAdapter's pages one to one with image suppliers.
         */
        private val pages: Array<() -> TutorialImagesFragment> =
                if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                    arrayOf(FirstImagePageSupplier, SecondImagePageSupplier, ThirdImagePageSupplier, FourthImagePageSupplier, SocialImagePageSupplier)
                } else {
                    arrayOf(FirstImagePageSupplier, SecondImagePageSupplier, ThirdImagePageSupplier, FourthImagePageSupplier)
                }

        override fun getCount(): Int {
            return pages.size
        }

        override fun getItem(position: Int): Fragment {
            return pages[position]()
        }
    }
}
