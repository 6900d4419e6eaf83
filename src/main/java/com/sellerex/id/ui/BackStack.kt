/*
 * Keeps the window's screens as a list of entries whose last one is on top. push, replaceTop,
 * replaceStack, pop and popAll change the list first, then call show. show swaps the fragments in
 * the body, navigation and head containers for the new top's in one transaction, keeping a head of
 * the same class. It then either removes the old fragments at once or animates them out and
 * removes them later. restore rebuilds only the list after the fragment manager has brought back
 * its own fragments.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import com.sellerex.id.util.KParcelable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The screens of the window. Only the top entry has fragments: its body in R.id.body, its
 * navigation in R.id.navigation and its head in the entry's head container. Every change swaps
 * them for the new top's and tells the listener.
 */
class BackStack(
    private val activity: MainActivity,
    val fragmentManager: FragmentManager,
    private val listener: Listener,
    vararg entries: Entry
) {

    /**
     * The list order matters: tags embed each entry's index.
     */
    val entries: ArrayList<Entry> = ArrayList()

    /**
     * True while exit animations run; the old fragments are removed when they end.
     */
    val animating: Boolean
        get() = exitsRunning > 0

    /**
     * Raised once per animated change, lowered when that change's exits finish or time out.
     */
    private var exitsRunning = 0

    init {
        if (entries.isNotEmpty()) {
            this.entries.addAll(entries)
            // Uses None and no previous entry, so the first screen appears without animation.
            show(null, Transition.None)
        }
    }

    fun top(): Entry? = entries.lastOrNull()

    fun push(entry: Entry) {
        val previous = top()
        entries.add(entry)
        show(previous, Transition.Push)
    }

    fun replaceTop(entry: Entry) {
        val previous = top()
        // On an empty stack this behaves like a push, with previous null.
        if (entries.isNotEmpty()) {
            entries.removeAt(entries.size - 1)
        }
        entries.add(entry)
        show(previous, Transition.Replace)
    }

    /**
     * With no entries, show adds nothing and removes every fragment in the containers without
     * animation.
     */
    fun replaceStack(vararg entries: Entry) {
        val previous = top()
        this.entries.clear()
        this.entries.addAll(entries)
        show(previous, Transition.Replace)
    }

    /**
     * False when there is nothing to go back to or the top refuses the pop.
     */
    fun pop(): Boolean {
        val previous = top() ?: return false
        // The root entry is never popped; refusing entries keep the stack unchanged.
        if (entries.size <= 1 || !previous.allowsPop(activity)) {
            return false
        }
        entries.removeAt(entries.size - 1)
        show(previous, Transition.Pop)
        return true
    }

    fun popAll(transition: Transition) {
        val previous = top() ?: return
        if (entries.size <= 1) {
            return
        }
        val first = entries.first()
        entries.clear()
        entries.add(first)
        show(previous, transition)
    }

    /**
     * Matches entries by identity. The third entry showing class X gets "body:2:X"; an entry not
     * in the stack gets index -1.
     */
    fun getBodyTag(entry: Entry): String = "body:${indexOf(entry)}:${entry.bodyFragmentClassName()}"

    fun getNavigationTag(entry: Entry): String = navigationTagOf(this, entry)

    private fun indexOf(entry: Entry): Int = entries.indexOfFirst { it === entry }

    private fun containerIds(entry: Entry?): Set<Int> =
        setOf(R.id.body, R.id.navigation, entry?.getHeadContainerId() ?: R.id.head)

    private fun show(previous: Entry?, transition: Transition) {
        val entry = top()
        val reverse = transition == Transition.Pop
        // Animation needs a real transition, a top that wants one and animations left on in the
        // system settings.
        val animated = transition != Transition.None &&
                (entry?.isTransitionAnimated ?: false) &&
                isAnimationEnabled(activity)

        // Covers both the new and the old top's containers, so nothing left by the previous screen
        // survives.
        val containers = containerIds(entry) + containerIds(previous)
        val oldFragments = fragmentManager.fragments.filter { it.id in containers && it.isAdded }
        val headContainer = entry?.getHeadContainerId() ?: R.id.head

        // A head of the same class stays, so a shared head keeps its state across screens.
        val headClass = entry?.headFragmentClass(activity)
        val keptHead = oldFragments.firstOrNull { it.id == headContainer && headClass != null && it.javaClass == headClass }
        // The kept head's arguments now point at the new entry; a head without arguments is left
        // as is.
        keptHead?.arguments?.putParcelable(BackStackHelper.ENTRY_KEY, entry)
        val leaving = oldFragments.filter { it !== keptHead }

        val transaction = fragmentManager.beginTransaction()
        val added = ArrayList<Fragment>()
        if (entry != null) {
            val body = entry.createFragment(activity)
            transaction.add(R.id.body, body, getBodyTag(entry))
            added += body

            // ReplaceFragmentAction gets the leaving tags, the replace and root flags and the
            // direction. The fragments it returns are animated with the body.
            if (!entry.isNavigationHidden && entry.navigationFragmentClass(activity) != null) {
                val tags = leaving.map { it.tag }
                added += ReplaceFragmentAction(
                    transaction, this, entries, tags, entry, previous ?: entry, animated, null,
                    transition == Transition.Replace, entries.size == 1, tags.toSet(),
                    entry.isNavigationHidden, reverse
                ).invoke()
            }

            // A new head is added only when no head of the same class could be kept.
            if (keptHead == null) {
                entry.headFragment(activity)?.let {
                    transaction.add(headContainer, it)
                    added += it
                }
            }
        }

        // Without animation the old fragments go in the same transaction; with it they stay until
        // their exits end.
        if (!animated) {
            leaving.forEach { transaction.remove(it) }
        }
        // commitNow makes the added fragments exist before animate is called on them. Allowing
        // state loss keeps changes after the state was saved from throwing.
        transaction.commitNowAllowingStateLoss()

        if (animated) {
            // Pop fades the new screen in and slides the old one out; other transitions slide in
            // and fade out.
            added.forEach {
                (it as? BaseFragment)?.animate(
                    if (reverse) BaseFragment.Transition.FADE_IN else BaseFragment.Transition.SLIDE_IN,
                    true
                )
            }
            removeAfterExit(leaving, reverse)
        }

        listener.onBackStackChanged(entry, animated)
    }

    private fun removeAfterExit(leaving: List<Fragment>, reverse: Boolean) {
        // Fragments that are not BaseFragment count as already finished.
        val results = leaving.map {
            (it as? BaseFragment)?.animateOut(
                if (reverse) BaseFragment.Transition.SLIDE_OUT else BaseFragment.Transition.FADE_OUT,
                true
            ) ?: CompletableDeferred(true)
        }
        // Raised before launching, so animating is already true when show returns.
        exitsRunning++
        GlobalScope.launch(Dispatchers.Main) {
            // An exit animation that never reports back must not keep the window untouchable.
            withTimeoutOrNull(EXIT_TIMEOUT_MS) { results.awaitAll() }
            // Reached when all exits report back or after EXIT_TIMEOUT_MS, whichever comes first.
            exitsRunning--
            val remaining = leaving.filter { it.isAdded }
            // Fragments already removed elsewhere are skipped, and nothing is done once the
            // manager is destroyed.
            if (remaining.isNotEmpty() && !fragmentManager.isDestroyed) {
                val transaction = fragmentManager.beginTransaction()
                remaining.forEach { transaction.remove(it) }
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Restores the entries without creating fragments; the fragment manager restores those.
     */
    internal fun restore(restored: List<Entry>) {
        entries.clear()
        entries.addAll(restored)

        // Fragments saved while their exit animation ran are dropped: per container only the
        // last added one belongs to the top entry.
        val current = fragmentManager.fragments.filter { it.id in containerIds(top()) }
        // Keeps only the last fragment in each container. Two fragments in R.id.body leave the
        // later one and remove the earlier.
        val stale = current.filter { fragment -> current.last { it.id == fragment.id } !== fragment }
        if (stale.isNotEmpty()) {
            val transaction = fragmentManager.beginTransaction()
            stale.forEach { transaction.remove(it) }
            transaction.commitNowAllowingStateLoss()
        }

        // Reported without animation, since nothing moved.
        listener.onBackStackChanged(top(), false)
    }

    enum class Transition { None, Push, Pop, Replace }

    interface Listener {
        fun onBackStackChanged(top: Entry?, animated: Boolean)
    }

    /**
     * One screen of the stack. Entries are parcelled into the saved state and into the
     * arguments of the fragments they create.
     */
    abstract class Entry : KParcelable {

        abstract val bodyFragmentClass: Class<out BaseFragment>?

        open fun bodyFragmentClassName(): String = bodyFragmentClass!!.name

        /**
         * Requires a non-null bodyFragmentClass with a no-argument constructor unless overridden.
         */
        open fun createFragment(activity: MainActivity): BaseFragment =
            withEntry(bodyFragmentClass!!.newInstance())

        open fun headFragmentClass(activity: MainActivity): Class<out BaseFragment>? = null

        open fun headFragment(activity: MainActivity): BaseFragment? =
            headFragmentClass(activity)?.newInstance()?.let { withEntry(it) }

        /**
         * A null result means the entry gets no navigation fragment.
         */
        open fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment>? =
            BackNavigationFragment::class.java

        open val visibleIds: Set<Int>
            get() = setOf(R.id.navigation_back_button, R.id.navigation_close_button)

        open val isTransitionAnimated: Boolean
            get() = true

        open val isNavigationHidden: Boolean
            get() = false

        open fun isBodyHidden(): Boolean = false

        open fun interceptsBack(activity: MainActivity): Boolean = false

        open fun allowsPop(activity: MainActivity): Boolean = true

        /**
         * Not open: every entry uses R.id.head.
         */
        fun getHeadContainerId(): Int = R.id.head

        /** Top margin of the panel on portrait phones. */
        open fun computePanelTopMargin(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int = 0

        /** Height of the head in portrait. */
        open fun computeHeadHeight(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int =
            insetTop + LayoutDimens.headHeight.toInt()

        /** Left margin of the panel in landscape. */
        open fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int = 0

        /** Width of the head in landscape. */
        open fun computeHeadWidth(activity: MainActivity, width: Int, insetLeft: Int, insetRight: Int): Int =
            HeadFragment.calculateTabWidth(width, insetLeft, insetRight)

        open fun canGoBack(): Boolean = true

        open fun isRestorable(activity: MainActivity): Boolean = true

        open val keepOnBack: Boolean
            get() = false

        open fun isHeaderHidden(): Boolean = false

        open val isConsumed: Boolean
            get() = false

        /**
         * Puts this entry into the fragment's arguments, where BackStackHelper finds it.
         */
        fun <T : Fragment> withEntry(fragment: T): T {
            // Existing arguments are kept; the entry is added next to them.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putParcelable(BackStackHelper.ENTRY_KEY, this)
            fragment.arguments = arguments
            return fragment
        }
    }

    companion object {
        /**
         * Upper bound on waiting for exit animations before the old fragments are removed.
         */
        private const val EXIT_TIMEOUT_MS = 1000L

        /**
         * Requires a non-null navigation fragment class; otherwise the call fails.
         */
        fun createNavigationFragment(backStack: BackStack, entry: Entry): NavigationBaseFragment =
            entry.withEntry(entry.navigationFragmentClass(backStack.activity)!!.newInstance())

        /**
         * With no navigation class the tag ends in "null".
         */
        fun navigationTagOf(backStack: BackStack, entry: Entry): String =
            "navigation:${backStack.indexOf(entry)}:${entry.navigationFragmentClass(backStack.activity)?.name}"
    }
}

/**
 * Reads the entries saved under "backstack"; the fragments come back with the fragment manager.
 */
fun Bundle.getBackStack(activity: MainActivity, fm: FragmentManager, listener: BackStack.Listener): BackStack? {
    // Needed so Entry subclasses can be unparcelled.
    classLoader = BackStack::class.java.classLoader
    val saved = getParcelableArrayList<BackStack.Entry>("backstack") ?: return null
    val restored = saved.filter { it.isRestorable(activity) }
    // With no restorable entries there is no stack to rebuild.
    if (restored.isEmpty()) {
        return null
    }
    // When entries were dropped, the saved fragments no longer match the list, so a fresh stack
    // shows the top anew. Otherwise restore reuses the restored fragments.
    if (restored.size != saved.size) {
        return BackStack(activity, fm, listener, *restored.toTypedArray())
    }
    return BackStack(activity, fm, listener).also { it.restore(restored) }
}
