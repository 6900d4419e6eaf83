/*
 * Each provider builds a new OnboardingStepFragment on every call, so no two steps share a
 * fragment instance; the four arguments are an image file name, then the heading, description and
 * button localization keys of one page.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment

internal object FirstStepProvider : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = OnboardingStepFragment.newInstance(
            "onboarding_1_illustration.png", "onboarding_1_heading", "onboarding_1_description", "onboarding_1_btn")
}

internal object SecondStepProvider : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = OnboardingStepFragment.newInstance(
            "onboarding_2_illustration.png", "onboarding_2_heading", "onboarding_2_description", "onboarding_2_btn")
}

internal object ThirdStepProvider : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = OnboardingStepFragment.newInstance(
            "onboarding_3_illustration.png", "onboarding_3_heading", "onboarding_3_description", "onboarding_3_btn")
}

/**
 * The final step, included only when the flow's showFinalStep is set.
 */
internal object FinalStepProvider : () -> FlowPageFragment {
    /**
     * Same argument order as the numbered pages; only the key prefix differs.
     */
    override fun invoke(): FlowPageFragment = OnboardingStepFragment.newInstance(
            "onboarding_final_illustration.png", "onboarding_final_heading", "onboarding_final_description", "onboarding_final_btn")
}
