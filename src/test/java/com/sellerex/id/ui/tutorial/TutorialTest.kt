/*
 * Checks the tutorial pager and the onboarding flow that MainActivity shows over the profile.
 * tapPageAction finds the shown text page in the tutorial's child fragment manager by the tag
 * FragmentPagerAdapter gives its pages, android:switcher:<pager id>:<position>. Tests compare
 * back-stack entries and the back-stack list before and after, and read the tutorial-complete flag
 * to see when the tutorial ends.
 */
package com.sellerex.id.ui.tutorial

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TutorialTest : SdkTestBase() {

    /**
     * single() fails if the tutorial fragment is missing or present more than once.
     */
    private val tutorial get() = activity.supportFragmentManager.fragments.filterIsInstance<TutorialFragment>().single()

    /** Taps the action button of the text page on show. */
    private fun tapPageAction() {
        // The !! fails the test when no page fragment exists for the current item.
        val page = tutorial.childFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:${view<ViewPager>(R.id.pager).currentItem}")!!
        page.requireView().findViewById<View>(R.id.button).performClick()
        settle()
    }

    // Tutorial

    @Test
    fun tutorialPagesThroughAndEndsOnAuthentication() {
        // With nothing signed in, present opens the tutorial, and its entry is compared with
        // equals.
        present()
        assertEquals(TutorialFragment.BackStackEntry(true), topEntry)
        assertEquals(View.VISIBLE, view<View>(R.id.navigation_logo).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.skip_button).visibility)
        // Five indicator tabs, one per page: the first page shows "One ID for your games" and the
        // last "Play with friends".
        assertEquals(5, view<TabLayout>(R.id.indicator).tabCount)
        assertTrue(texts().contains("One ID for your games"))

        // Each action moves both pagers together, from item 0 to 4; the tutorial stays incomplete
        // while pages remain.
        for (page in 1..4) {
            tapPageAction()
            assertEquals(page, view<ViewPager>(R.id.pager).currentItem)
            assertEquals(page, view<ViewPager>(R.id.imagePager).currentItem)
        }
        assertFalse(SupercellId.isTutorialComplete)
        assertTrue(texts().contains("Play with friends"))

        // The action on the last page marks the tutorial complete and moves on to authentication.
        tapPageAction()
        assertTrue(SupercellId.isTutorialComplete)
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun skipMovesOnToSharedAccountsAndWithoutSocialThereAreFourPages() {
        present()
        // Remembered shared accounts (from a sibling app) turn up while the tutorial shows.
        configure(JSONObject().put("ssoLogin", true))
        val scid = server.addAccount(email = "carol@x.io")
        SupercellId.sharedServices.sharedAccountStorage.accounts =
                listOf(IdAccount(scid, "carol@x.io", null, null, server.tokenFor(scid), null, true))
        // With shared accounts stored, skipping ends the tutorial and goes to the shared-account
        // selector.
        click(R.id.skip_button)
        assertTrue(SupercellId.isTutorialComplete)
        assertTrue(topEntry is SharedAccountSelectorFragment.BackStackEntry)
        window!!.pause().stop().destroy()

        // Clears the flag so the next present shows the tutorial again, now without social, where
        // both adapters must have four pages.
        SupercellId.clearTutorialComplete()
        present(social = false)
        assertEquals(4, view<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals(4, view<ViewPager>(R.id.imagePager).adapter!!.count)
    }

    // Onboarding

    @Test
    fun onboardingShowsOverTheProfileWhenItLoadsAndReturnsToIt() {
        // The account needs onboarding, so once the profile loads, onboarding goes on top with the
        // profile kept in its own stack. Three Next clicks then return to the profile as the only
        // back-stack entry.
        setUpGame()
        val scid = signIn("olga@x.io", "Olga")
        server.state.account(scid)!!.needsOnboarding = true
        present()
        waitFor("onboarding") { topEntry is OnboardingFlowFragment.BackStackEntry }
        val onboarding = topEntry as OnboardingFlowFragment.BackStackEntry
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), onboarding.stack.map { it.javaClass })
        assertTrue(texts().contains("Welcome"))

        repeat(3) { click("Next") }
        waitFor("profile") { topEntry is ProfileFragment.BackStackEntry }
        assertEquals(1, activity.backStackList.size)
    }

    @Test
    fun onboardingShowsOnlyWhenNeededOnceAndWithTheFinalStepAfterASwitch() {
        // Calls showOnboarding directly. A profile without needsOnboarding leaves the back stack
        // unchanged, and with it the first call pushes onboarding while a second call keeps the
        // same entry.
        setUpGame()
        signIn("olga@x.io", "Olga")
        present()
        val stack = activity.backStackList
        // Builds an IdProfile from JSON that holds only the scid and needsOnboarding fields.
        fun profile(needs: Boolean) = IdProfile(JSONObject().put("scid", "1X").put("needsOnboarding", needs))

        MainActivity.showOnboarding(activity, profile(false), true, false)
        assertEquals(stack, activity.backStackList)

        MainActivity.showOnboarding(activity, profile(true), true, false)
        settle()
        val onboarding = topEntry as OnboardingFlowFragment.BackStackEntry
        MainActivity.showOnboarding(activity, profile(true), true, false)
        // Identity check: the repeated call neither pushed nor replaced the entry.
        assertTrue(topEntry === onboarding)

        repeat(3) { click("Next") }
        // After three steps the final step shows "All set", and Done restores the stack as it was
        // before onboarding.
        assertTrue(texts().contains("All set"))
        click("Done")
        assertEquals(stack, activity.backStackList)
    }
}
