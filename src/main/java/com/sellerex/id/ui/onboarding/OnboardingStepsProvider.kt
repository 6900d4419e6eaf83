package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment

internal class OnboardingStepsProvider(private val fragment: OnboardingFlowFragment) : () -> Array<() -> FlowPageFragment> {
    override fun invoke(): Array<() -> FlowPageFragment> {
        // The fourth step is only included when the fragment's flag is set
        return arrayOf<(() -> FlowPageFragment)?>(
                FirstStepProvider,
                SecondStepProvider,
                ThirdStepProvider,
                if (fragment.showFinalStep == true) FinalStepProvider else null
        ).filterNotNull().toTypedArray()
    }
}
