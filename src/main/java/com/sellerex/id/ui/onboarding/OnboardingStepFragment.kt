/*
 * Shows one onboarding page whose image, heading, description and button text come from four
 * localization keys that newInstance stores in the fragment's arguments. onViewCreated reads the
 * keys back, draws the rounded card and wires the button to the owning flow's proceedToNextStep,
 * so the flow, not the page, decides what comes next.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.Dimens

/**
 * One onboarding page: an image, a heading, a description and a button that moves the flow on,
 * on a white card with rounded corners.
 */
class OnboardingStepFragment : FlowPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws when the fragment was made without arguments, and each getString below throws on
        // a missing key, so pages must be created through newInstance.
        val arguments = requireArguments()

        view.findViewById<View>(R.id.onboardingCard).background = RoundedRectDrawable(view.context).apply {
            // The radius is 12 scaled by Dimens.density, e.g. 24 at a density of 2.
            setRadius(12 * Dimens.density)
        }
        LocalizedText.setImage(view.findViewById<ImageView>(R.id.image), arguments.getString("imageKey")!!)
        LocalizedText.setText(view.findViewById<TextView>(R.id.title), arguments.getString("titleKey")!!)
        LocalizedText.setText(view.findViewById<TextView>(R.id.description), arguments.getString("descriptionKey")!!)
        with(view.findViewById<Button>(R.id.okButton)) {
            LocalizedText.setText(this, arguments.getString("actionKey")!!)
            // Does nothing when no owning flow is found.
            setOnClickListener { flowFragment()?.proceedToNextStep() }
        }
    }

    companion object Factory {
        fun newInstance(imageKey: String, titleKey: String, descriptionKey: String, actionKey: String): OnboardingStepFragment {
            val fragment = OnboardingStepFragment()
            fragment.arguments = Bundle().apply {
                putString("imageKey", imageKey)
                putString("titleKey", titleKey)
                putString("descriptionKey", descriptionKey)
                putString("actionKey", actionKey)
            }
            return fragment
        }
    }
}
