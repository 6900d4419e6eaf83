package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.BaseFragment2

internal class OnboardingStepsProvider(private val fragment: OnboardingFlowFragment) : () -> Array<() -> BaseFragment2> {
    override fun invoke(): Array<() -> BaseFragment2> {
        // The fourth step is only included when the fragment's flag is set
        return arrayOf<(() -> BaseFragment2)?>(
                FirstStepProvider,
                SecondStepProvider,
                ThirdStepProvider,
                if (fragment.showFinalStep == true) FinalStepProvider else null
        ).filterNotNull().toTypedArray()
    }
}
