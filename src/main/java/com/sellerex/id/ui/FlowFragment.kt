/*
 * Hosts a ViewPager whose pages are built by stepFactories, one factory per step index. Page
 * changes and resumes go to onStepShown, which refreshes and tracks the shown page and moves the
 * head's ProgressFragment to that step. showStep and proceedToNextStep move the pager only within
 * range. The flow's entry supplies the progress head, which stores its step so it can apply it
 * once its view exists.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText

/**
 * A body made of pages that the user goes through one after another (login, registration,
 * onboarding). The pages come from stepFactories; a progress head shows the step.
 */
abstract class FlowFragment : BaseFragment() {

    /**
     * Each call builds a new page; the pager asks for one only when the fragment manager holds no
     * page for that position.
     */
    abstract val stepFactories: Array<() -> FlowPageFragment>

    /**
     * Reads 0 while there is no view.
     */
    val currentStep: Int
        get() = view?.findViewById<FlowPager>(R.id.flowPager)?.currentItem ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FlowPager>(R.id.flowPager).apply {
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
            adapter = StepAdapter(childFragmentManager, stepFactories)
            addOnPageChangeListener(StepChangeListener(this@FlowFragment))
        }
    }

    /**
     * Posted: the pager creates its pages in its first layout.
     */
    override fun onResume() {
        super.onResume()
        // The post may run after a pause, so the step is reported only while the fragment is still
        // resumed.
        view?.post { if (isResumed) onStepShown(currentStep) }
    }

    open fun proceedToNextStep() {
        showStep(currentStep + 1)
    }

    fun showStep(index: Int) {
        val pager = view?.findViewById<FlowPager>(R.id.flowPager) ?: return
        // Out-of-range indexes are ignored, so with three steps, proceedToNextStep on the last one
        // does nothing.
        if (index in 0 until stepFactories.size) {
            pager.currentItem = index
        }
    }

    /**
     * Tells every page that has a view that the state of the flow changed.
     */
    fun refreshPages() {
        childFragmentManager.fragments.filter { it.view != null }.forEach { (it as? FlowPageFragment)?.refreshViews() }
    }

    internal fun onStepShown(index: Int) {
        // A page whose view is not yet created gets no refresh or tracking call.
        pageAt(index)?.takeIf { it.view != null }?.let {
            it.refreshViews()
            it.trackScreen()
        }
        (activity?.supportFragmentManager?.findFragmentById(R.id.head) as? ProgressFragment)?.setStep(index)
    }

    private fun pageAt(index: Int): FlowPageFragment? {
        val pager = view?.findViewById<FlowPager>(R.id.flowPager) ?: return null
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the page
        // for a step is found by rebuilding that tag.
        return childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$index") as? FlowPageFragment
    }

    private class StepAdapter(fm: FragmentManager, private val steps: Array<() -> FlowPageFragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = steps.size
        override fun getItem(position: Int): Fragment = steps[position]()
    }

    private class StepChangeListener(private val flow: FlowFragment) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            flow.onStepShown(position)
        }
    }

    /**
     * Entry of a flow: its head is the progress fragment the entry creates, if any.
     */
    abstract class BackStackEntry : BackStack.Entry() {

        /**
         * Returning null keeps the head that BackStack.Entry chooses.
         */
        open fun createProgressFragment(activity: MainActivity): BaseFragment? = null

        override fun headFragment(activity: MainActivity): BaseFragment? =
            createProgressFragment(activity)?.let { withEntry(it) } ?: super.headFragment(activity)
    }

    /**
     * Head showing the three steps of a flow; the step of the current page is highlighted.
     */
    class ProgressFragment : BaseFragment() {

        /**
         * Kept so that a setStep call made before the view exists is applied in onViewCreated.
         */
        private var step = 0

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_flow_progress, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val keys = arguments?.getStringArray(STEPS_KEY) ?: emptyArray()
            // Defaults to true only when there are no arguments at all.
            val showSteps = arguments?.getBoolean(SHOW_STEPS_KEY) ?: true
            stepViews().forEachIndexed { index, textView ->
                keys.getOrNull(index)?.let { LocalizedText.setText(textView, it) }
                textView.visibility = if (showSteps) View.VISIBLE else View.GONE
            }
            setStep(step)
        }

        /**
         * Pages past the last step keep the last step highlighted.
         */
        fun setStep(index: Int) {
            step = index
            val views = stepViews()
            // Example: with three step views, index 5 highlights the third; with no views the
            // range is 0 to 0 and nothing is drawn.
            val current = index.coerceIn(0, (views.size - 1).coerceAtLeast(0))
            views.forEachIndexed { i, textView ->
                textView.isActivated = i == current
                // Steps up to the current one are opaque, and later ones are half transparent.
                textView.alpha = if (i <= current) 1f else 0.5f
            }
        }

        /**
         * Views that are not found are left out, so the list is empty before the view is created.
         */
        private fun stepViews(): List<TextView> = listOfNotNull(
            view?.findViewById(R.id.progress_step_1),
            view?.findViewById(R.id.progress_step_2),
            view?.findViewById(R.id.progress_step_3)
        )

        companion object {
            private const val STEPS_KEY = "steps"
            private const val SHOW_STEPS_KEY = "showSteps"

            // The three keys fill the step views in order.
            fun newInstance(step1Key: String, step2Key: String, step3Key: String, showSteps: Boolean): ProgressFragment =
                ProgressFragment().apply {
                    arguments = Bundle().apply {
                        putStringArray(STEPS_KEY, arrayOf(step1Key, step2Key, step3Key))
                        putBoolean(SHOW_STEPS_KEY, showSteps)
                    }
                }
        }
    }
}
