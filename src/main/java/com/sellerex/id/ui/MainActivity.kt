/*
 * Hosts the id user interface in one activity. onCreate either restores a stack of BackStack
 * entries or builds one, wires layout listeners, and sets margins for landscape and body overdraw.
 * Navigation goes through pushEntry, replaceEntry, pushEntries and handleBack, and the three
 * entry-adding calls put a maintenance screen in place of body-showing entries while remote
 * maintenance is on. Head and panel sizes are computed on demand from the root layout's size and
 * insets and the top entry, and the companion helpers apply them to views. A static weak reference
 * keeps track of the newest instance, and dialogs and dismissal callbacks are routed through
 * showDialog and a weak listener map.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.HeadPresenter
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.friends.IngameFriendsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.afterLayout
import com.sellerex.id.util.map
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.util.withArgument
import com.sellerex.id.view.RootFrameLayout
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * As a ConfigurationListener it receives maintenance and social-switch changes and reposts each
 * one to the UI thread as an action object instead of handling it inline.
 */
class MainActivity : AppCompatActivity(), SupercellId.ConfigurationListener {

    /**
     * Created lazily by findCachedView and maps a view id to the view found for it. A null lookup
     * is stored too, but findCachedView treats a stored null as a miss and looks the view up
     * again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Assigned in onCreate only after the initialization checks pass, so any member that reads it
     * needs onCreate to have got that far.
     */
    private lateinit var backStack: BackStack
    internal val headPresenter by lazy { HeadPresenter(this) }
    /**
     * StatusMarginProvider computes this once, on the first read. In landscape it becomes
     * endMargin.
     */
    private val statusMargin: Int by lazy(StatusMarginProvider(this))
    /**
     * Added to the root layout only in landscape and removed in onDestroy.
     */
    private val layoutListener by lazy { RootLayoutListener(this) }
    val remoteData by lazy { RemoteDataProvider(this) }
    /**
     * Holds the dismiss animator once dismissAnimator has been read, and isDismissing checks
     * whether it has started.
     */
    private var primaryAnimator: Animator? = null
    private var secondaryAnimator: Animator? = null
    private var clipRect: Rect? = null

    /**
     * Taken first from saved state and otherwise from the launch intent. Its identifier chooses
     * the first screens and whether a profile load is attempted.
     */
    var presentationInfo: PresentationInfo? = null

    /**
     * Last value of the social switch reported to this window; null before the first report.
     */
    internal var socialFeatureDisabled: Boolean? = null

    /**
     * Fades the window out and finishes it at the end. SupercellId.dismiss starts it.
     */
    val dismissAnimator: Animator
        get() {
            // Any earlier dismiss animator is cancelled before a new one is created and stored.
            primaryAnimator?.cancel()
            val root = findCachedView(R.id.root_layout)
            // If there is no root view, a zero-length animator is used so that the end listener
            // still finishes the activity.
            val animator = if (root != null) {
                // The fade starts from the current alpha, so a partly faded root continues from
                // where it is, and lasts 200 ms.
                ObjectAnimator.ofFloat(root, View.ALPHA, root.alpha, 0f).setDuration(200)
            } else {
                ValueAnimator.ofFloat(0f, 1f).setDuration(0)
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish()
                }
            })
            // Stored so that isDismissing can see it once the caller starts it. Reading this
            // property does not start the animation.
            primaryAnimator = animator
            return animator
        }

    /**
     * True from the fade out (or finish) until destroyed: the game has been told it was dismissed.
     */
    internal val isDismissing: Boolean
        get() = !isDestroyed && (isFinishing || primaryAnimator?.isStarted == true)

    // region Sizes

    val endMargin: Int
        get() {
            // In landscape the head reaches into the end area by statusMargin. In portrait the
            // margin is 0.
            if (isLandscape(resources)) {
                return statusMargin
            }
            return 0
        }

    private val bodyOverdraw: Int
        get() {
            if (!isLandscape(resources)) {
                // abs accepts the dimen with either sign. Only portrait applies the overdraw.
                return abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            }
            return 0
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Finish the previous instance of this Activity and keep a reference to this one
        instanceRef?.let {
            // An older instance that is still alive is finished, so only the newest window stays
            // open. The current instance itself is skipped.
            val last = it.get()
            if (last != null) {
                (if (last == this) null else last)?.finish()
            }
        }
        // A weak reference, so the static field does not keep a destroyed activity alive.
        instanceRef = WeakReference(this)

        // If the framework's onCreate throws, the window is dismissed without animation and the
        // rest of setup is skipped.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            SupercellId.dismissWithoutAnimation(this)
            return
        }

        // If the Supercell ID SDK is uninitialized then the activity needs to be
        // dismissed asap
        if (!SupercellId.isInitialized()) {
            SupercellId.dismissWithoutAnimation(this)
            return
        }

        // This is needed to show resources that are SVG in older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Inflate the layout from XML
        setContentView(R.layout.activity_main)

        // Set the background of the head
        ViewCompat.setBackground(findCachedView(R.id.head_background)!!, headPresenter)

        // Below API 18 the head background's layer is rendered in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findCachedView(R.id.head_background)!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        (findCachedView(R.id.panel) as FrameLayout).addOnLayoutChangeListener((findCachedView(R.id.root_layout) as RootFrameLayout).layoutChangeListener)

        // An orientation passed in the intent is applied on every API level except 26.
        if (intent.hasExtra("ORIENTATION") && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = intent.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent status flag is cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Landscape runs full screen and pans for the keyboard. Portrait resizes the window
        // instead, so the content shrinks above the keyboard.
        if (isLandscape(resources)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // Load presentation info
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent, so a recreated window keeps the
            // presentation it had. The intent is read only when nothing was saved.
            presentationInfo = savedInstanceState.getParcelable("INFO")
        }

        if (presentationInfo == null) {
            presentationInfo = intent.getParcelableExtra("INFO")
        }

        // Create a stack for the back navigation
        backStack = if (savedInstanceState != null) {
            // Restore from saved state
            savedInstanceState.getBackStack(this, supportFragmentManager, BackStackListener(this))
        } else {
            // When getBackStack gives nothing, or on a fresh start, a new stack is built by
            // createInitialEntries. That method reads presentationInfo, which is why
            // presentationInfo is loaded first.
            null
        } ?: BackStack(this, supportFragmentManager, BackStackListener(this), *createInitialEntries())

        // Enter animations run only on a fresh start, for the top entry's body, navigation and head
        // fragments. A restored stack skips them.
        if (savedInstanceState == null) {
            val entry = backStack.top()
            if (entry != null) {
                // Fragments are found by the entry's body tag, its navigation tag and its head
                // container id, and any fragment that is absent is skipped by the safe call.
                backStack.fragmentManager.findFragmentByTag(backStack.getBodyTag(entry))?.animate(BaseFragment.Transition.ENTER, true)
                backStack.fragmentManager.findFragmentByTag(backStack.getNavigationTag(entry))?.animate(BaseFragment.Transition.ENTER, true)
                backStack.fragmentManager.findFragmentById(entry.getHeadContainerId())?.animate(BaseFragment.Transition.ENTER, true)
            }

            (findCachedView(R.id.root_layout) as RootFrameLayout).afterLayout(InitialLayoutAction(this))
        } else {
            (findCachedView(R.id.root_layout) as RootFrameLayout).afterLayout(InitialLayoutAction(this))
        }

        // Runs without animation. It returns at once unless the social profile can be shown.
        refreshAccountState(false)

        // onDestroy removes this registration.
        SupercellId.addConfigurationListener(this)

        // Add the end padding of the head in landscape
        if (endMargin > 0) {
            // Example: with endMargin 48, the head gets a right margin of -48 and 48 more right
            // padding, so it extends 48 px past the edge while its content stays in place. The
            // head background gets a right margin of +48.
            val head = findCachedView(R.id.head) as FrameLayout
            head.marginLayoutParams()?.rightMargin = -endMargin
            head.setPadding(head.paddingLeft, head.paddingTop, head.paddingRight + endMargin, head.paddingBottom)

            val headBg = findCachedView(R.id.head_background)!!
            headBg.marginLayoutParams()?.rightMargin = endMargin
        }

        // Add the top padding for the body overdraw
        if (bodyOverdraw > 0) {
            // Example: with an overdraw of 16, the body gets a top margin of -16 and 16 more top
            // padding, so its content stays in place while the body itself extends 16 px up under
            // the head.
            val body = findCachedView(R.id.body) as FrameLayout
            body.marginLayoutParams()?.topMargin = -bodyOverdraw
            body.setPadding(body.paddingLeft, body.paddingTop + bodyOverdraw, body.paddingRight, body.paddingBottom)
        }

        // Only non-tablets get a click handler on the dimmer.
        if (!isTablet(resources)) {
            findCachedView(R.id.dimmer)!!.setOnClickListener(DimmerClickListener)
        }

        // The layout listener is registered only in landscape.
        if (isLandscape(resources)) {
            (findCachedView(R.id.root_layout) as RootFrameLayout).addListener(layoutListener)
        }

    }

    /**
     * Starts the profile refresh and the token read together. Both results then go, as a pair, to
     * ProfileLoadedHandler on the UI thread, or ProfileLoadErrorHandler handles a failure. The
     * animated flag is passed on to the loaded handler.
     */
    fun refreshAccountState(animated: Boolean) {

        // The profile is only loaded when the social profile can be shown
        val shouldLoadProfile =
                !isMaintenanceMode &&
                        presentationInfo?.identifier != "login" &&
                        presentationInfo?.identifier != "profile-selector" &&
                        SupercellId.sharedServices.config.hasGameAccountToken &&
                        SupercellId.sharedServices.account?.canShowProfile == true &&
                        SupercellId.sharedServices.config.socialFeatureEnabled

        // Loading is skipped if any one condition fails: maintenance is on, the presentation is
        // login or profile-selector, there is no game token, the account cannot show a profile, or
        // the social feature is off.
        if (!shouldLoadProfile) {
            return
        }

        // Get needed data
        val profileJobAsync = SupercellId.sharedServices.profile.refresh()
        // The token getter runs inside runAsync, and TokenResultMapper transforms its result.
        val gameAccountAuthTokenJobAsync = runAsync { SupercellId.sharedServices.config.gameAccountToken }.map(TokenResultMapper)

        // Both jobs are already running. This waits for both and pairs the results, so the handler
        // runs once with the profile and the token together.
        GlobalScope.async { Pair(profileJobAsync.await(), gameAccountAuthTokenJobAsync.await()) }
                .subscribeOnUi(this, ProfileLoadedHandler(animated), ProfileLoadErrorHandler)
    }

    /**
     * Picks the first screens, and the first matching branch wins. An explicit login or
     * profile-selector presentation comes first, then the check for a game account token, then the
     * account's and the pending flows' state.
     */
    fun createInitialEntries(): Array<BackStack.Entry> {
        return if (presentationInfo?.identifier == "login") {
            arrayOf(createLoginEntry(SupercellId.pendingLogin, true))
        } else if (presentationInfo?.identifier == "profile-selector") {
            arrayOf(ProfileSelectorFragment.BackStackEntry())
        } else if (SupercellId.sharedServices.config.hasGameAccountToken) {
            val relevantAccount = SupercellId.sharedServices.account

            // With a token and an account that can show a profile, the social switch chooses
            // between ProfileV1Fragment and the social screens.
            if (relevantAccount != null && relevantAccount.canShowProfile) {
                if (!SupercellId.sharedServices.config.socialFeatureEnabled) {
                    arrayOf(ProfileV1Fragment.BackStackEntry())
                } else {
                    // These three identifiers return fixed stacks. For scan-code, the profile sits
                    // below the scanner, so going back returns to it.
                    when (presentationInfo?.identifier) {
                        "invite-players" -> {
                            return arrayOf(IngameInviteToPlayFragment.BackStackEntry())
                        }
                        "add-friends" -> {
                            return arrayOf(IngameFriendsFragment.BackStackEntry())
                        }
                        "scan-code" -> {
                            return arrayOf(ProfileFragment.BackStackEntry(), ScanCodeFragment.BackStackEntry())
                        }
                        else -> Unit
                    }
                    // Otherwise the profile is the root, with createEntry's result on top.
                    // listOfNotNull drops a null result, which leaves only the profile.
                    listOfNotNull<BackStack.Entry>(ProfileFragment.BackStackEntry(), createEntry(presentationInfo)).toTypedArray()
                }
            } else {
                // Token present but the account cannot show a profile. The order of preference is
                // pending login, pending registration, stored accounts, unfinished tutorial,
                // remembered accounts, and last the plain authentication screen.
                val pendingLogin = SupercellId.pendingLogin
                val pendingRegistration = SupercellId.pendingRegistration

                when {
                    // Authentication sits below the flow, so backing out of the flow lands on it.
                    pendingLogin != null ->
                        arrayOf(AuthenticationFragment.BackStackEntry(), createLoginEntry(pendingLogin))
                    pendingRegistration != null ->
                        arrayOf(AuthenticationFragment.BackStackEntry(), createRegistrationEntry(pendingRegistration))
                    SupercellId.getAccounts().isNotEmpty() ->
                        arrayOf(ProfileSelectorFragment.BackStackEntry())
                    !SupercellId.isTutorialComplete ->
                        arrayOf(TutorialFragment.BackStackEntry(true))
                    SupercellId.sharedServices.rememberedAccounts.isNotEmpty() ->
                        arrayOf(SharedAccountSelectorFragment.BackStackEntry())
                    else -> arrayOf(AuthenticationFragment.BackStackEntry())
                }
            }
        } else {
            // Without a token, stored accounts make the selector the root, with a pending login on
            // top if one exists. With no stored accounts, only the login flow is shown, and it is
            // given pendingLogin even when that is null.
            val pendingLogin = SupercellId.pendingLogin

            when {
                pendingLogin != null && SupercellId.getAccounts().isNotEmpty() ->
                    arrayOf(ProfileSelectorFragment.BackStackEntry(), createLoginEntry(pendingLogin))
                SupercellId.getAccounts().isNotEmpty() ->
                    arrayOf(ProfileSelectorFragment.BackStackEntry())
                else -> arrayOf(createLoginEntry(pendingLogin))
            }
        }
    }

    override fun onMaintenanceChanged(inMaintenance: Boolean) {
        // The change is posted to the UI thread through MaintenanceChangedAction rather than
        // applied in this callback.
        runOnUiThread(MaintenanceChangedAction(this, inMaintenance))
    }

    override fun onSocialFeatureDisabledChanged(disabled: Boolean) {
        // Posts the new switch value to the UI thread through SocialFeatureChangedAction.
        runOnUiThread(SocialFeatureChangedAction(this, disabled))
    }

    override fun onDestroy() {

        // Unregisters first, so no configuration callback reaches a destroyed window.
        SupercellId.removeConfigurationListener(this)

        (findCachedView(R.id.root_layout) as RootFrameLayout?)?.removeListener(layoutListener)

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // The presentation info and the entry list are both saved, so that onCreate can rebuild
        // the same screens.
        outState.putParcelable("INFO", presentationInfo)
        outState.putParcelableArrayList("backstack", backStack.entries)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {

        // Paired with the stop call in onStop.
        SupercellId.onWindowClientStart()

        val entry = backStack.top()

        // The head is active only if animations are enabled and the top entry intercepts back, and
        // an empty stack counts as not active. It is visible unless the top entry disallows
        // popping, and an empty stack defaults to visible.
        headPresenter.setActive(isAnimationEnabled(this) && entry?.interceptsBack(this) ?: false)
        headPresenter.setVisible(entry?.allowsPop(this) ?: true, false)

        super.onStart()
    }

    override fun onStop() {

        // Head activity is switched off while the window is stopped.
        headPresenter.setActive(false)

        SupercellId.onWindowClientStop()

        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        when (level) {
            // All seven standard trim levels are listed, so any of them clears the image assets
            // from the memory cache.
            ComponentCallbacks2.TRIM_MEMORY_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, ComponentCallbacks2.TRIM_MEMORY_COMPLETE, ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> SupercellId.clearImageAssetsFromMemoryCache()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches are swallowed while the back stack is animating
        if (backStack.animating) {
            // Returning true consumes the event, so no view receives touches during a stack
            // transition.
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    val backStackList: List<BackStack.Entry>
        get() = backStack.entries

    fun getBackStackSize(): Int {
        return backStack.entries.size
    }

    fun isRootScreen(): Boolean {
        // True in portrait. In landscape it is true when the top entry's side offset is 0 or the
        // stack is empty.
        return leftInset == 0
    }

    fun pushEntry(entry: BackStack.Entry) {
        // During maintenance, a body-showing entry is replaced by the maintenance screen. If
        // maintenance is already on top, nothing is pushed, so the screens never stack up. Entries
        // with a hidden body go through unchanged.
        if (isMaintenanceMode && !entry.isBodyHidden()) {
            if (backStack.top() != null && backStack.top() is MaintenanceModeFragment.BackStackEntry) {
                return
            }

            backStack.push(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.push(entry)
        }
    }

    /**
     * Goes back to the first screen of the stack.
     */
    fun popAll(transition: BackStack.Transition) {
        backStack.popAll(transition)
    }

    fun replaceEntry(entry: BackStack.Entry) {
        // Same substitution as pushEntry, applied to the top entry. There is no check here for a
        // maintenance entry already on top.
        if (isMaintenanceMode && !entry.isBodyHidden()) {
            backStack.replaceTop(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.replaceTop(entry)
        }
    }

    /**
     * Read from remote configuration on every access, so it follows live changes.
     */
    private val isMaintenanceMode: Boolean
        get() = SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.MAINTENANCE)


    /**
     * The body of the top screen may take the system back first.
     */
    override fun onBackPressed() {
        val entry = backStack.top()
        val body = entry?.let { backStack.fragmentManager.findFragmentByTag(backStack.getBodyTag(it)) } as? BaseFragment
        // If the body consumes back, nothing is popped. A missing body, or one that returns false,
        // falls through to handleBack.
        if (body?.onBackPressed() == true) {
            return
        }
        handleBack()
    }

    fun handleBack() {
        hideKeyboard(this)

        // When pop returns false, the whole window is dismissed.
        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    /**
     * Replaces the whole stack rather than appending to it. During maintenance, each run of
     * body-showing entries collapses into one maintenance entry: [A, B, hidden C, D] becomes
     * [Maintenance, C, Maintenance].
     */
    fun pushEntries(vararg entries: BackStack.Entry) {

        // Add the maintenance page in between
        var shownEntries = arrayOf<BackStack.Entry>()
        entries.forEach {
            if (isMaintenanceMode && !it.isBodyHidden()) {
                if (shownEntries.lastOrNull() !is MaintenanceModeFragment.BackStackEntry) {
                    shownEntries += MaintenanceModeFragment.BackStackEntry()
                }
            } else {
                shownEntries += it
            }
        }

        backStack.replaceStack(*shownEntries)
    }

    private val headHeight: Int?
        get() {
            // The top entry computes the height from three values: the root height minus the
            // vertical offset, the top inset minus that offset (at least 0), and the bottom inset.
            // Example: height 2000, offset 100 and top inset 60 give 1900 and 0. An empty stack
            // gives null.
            return backStack.top()?.computeHeadHeight(this, (findCachedView(R.id.root_layout) as RootFrameLayout).height - verticalOffset, Math.max(0, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.top - verticalOffset), (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.bottom)
        }

    private val verticalOffset: Int
        get() {
            // Large screens and tablets get no offset. Otherwise the top entry chooses the panel's
            // top margin, and an empty stack gives 0.
            return if (isLargeScreen(resources) || isTablet(resources)) {
                0
            } else backStack.top()?.computePanelTopMargin(this, (findCachedView(R.id.root_layout) as RootFrameLayout).height, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.top, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.bottom) ?: 0
        }

    val authHeight: Int
        get() {
            // Depends only on the root height and insets, not on the stack.
            return AuthenticationFragment.BackStackEntry.computeHeight((findCachedView(R.id.root_layout) as RootFrameLayout).height, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.top, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.bottom)
        }

    private val leftInset: Int
        get() {
            if (isLandscape(resources)) {
                // Only in landscape does the top entry compute a side offset from the root width
                // and the left and right insets.
                return backStack.top()?.computeSideOffset((findCachedView(R.id.root_layout) as RootFrameLayout).width, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.left, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.right) ?: 0
            }
            return 0
        }

    private val headWidth: Int?
        get() {
            val entry = backStack.top() ?: return null
            val inset = leftInset
            // The part of the left inset already covered by the side offset is removed. With a
            // left inset of 80, an offset of 50 leaves 30, and an offset of 100 leaves 0.
            val start = Math.max(0, (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.left - inset)
            val end = (findCachedView(R.id.root_layout) as RootFrameLayout).systemWindowInsets.right
            // In right-to-left layouts the start inset is on the right
            val left = if (ViewCompat.getLayoutDirection(findCachedView(R.id.root_layout) as RootFrameLayout) == ViewCompat.LAYOUT_DIRECTION_RTL) end else start
            val right = if (ViewCompat.getLayoutDirection(findCachedView(R.id.root_layout) as RootFrameLayout) != ViewCompat.LAYOUT_DIRECTION_RTL) end else start
            // The width leaves out the side offset and adds endMargin, so the head reaches into
            // the end area set up in onCreate.
            return entry.computeHeadWidth(this, (findCachedView(R.id.root_layout) as RootFrameLayout).width - inset, left, right) + endMargin
        }

    /**
     * The head's corner radius: 12 dp when any vertical offset is applied, e.g. 24 px at
     * density 2; otherwise 0.
     */
    private fun getHeadCornerRadius(): Float {
        return if (verticalOffset == 0) 0f else 12 * Dimens.density
    }

    override fun finish() {
        super.finish()
        // Called after super.finish, so the window closes without the default transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Overrides Activity's context base to set language configuration
     * @param newBase Base context
     */
    override fun attachBaseContext(newBase: Context) {
        // Before initialization there is no config to read, so the base context is attached as
        // given, without the locale or the ViewPump wrapper.
        if (!SupercellId.isInitialized()) {
            super.attachBaseContext(newBase)
            return
        }

        val idConfig = SupercellId.sharedServices.config

        val locale = idConfig.locale
        val res = newBase.resources
        // A copy of the current configuration, so only the locale differs.
        val configuration = Configuration(res.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 a new configuration context carries the locale. Older versions update
            // the resources of the given context in place.
            configuration.setLocale(locale)
            val context = newBase.createConfigurationContext(configuration)
            // ViewPump wraps the context so that it can intercept view inflation.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
        } else {
            configuration.locale = locale
            @Suppress("DEPRECATION")
            res.updateConfiguration(configuration, res.displayMetrics)
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        }
    }

    // endregion

    // region Alerts

    fun showDialog(dialogFragment: AlertDialogFragment, tag: String = "popupDialog") {
        // Once state is saved, committing a fragment transaction throws, so the dialog is dropped
        // instead of shown.
        if (supportFragmentManager.isStateSaved) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        val existingDialog = supportFragmentManager.findFragmentByTag(tag)
        // One dialog per tag: an existing dialog with the same tag is removed in the same
        // transaction that shows the new one.
        if (existingDialog != null) {
            transaction.remove(existingDialog)
        }

        dialogFragment.show(transaction, tag)
    }

    fun showException(error: Exception, handler: ((AlertDialogFragment) -> Unit)? = null) {
        // Exceptions and error strings both become a NormalizedError, so a single factory builds
        // every error dialog.
        val e = NormalizedError.fromException(error)
        showNormalizedError(e, handler)
    }

    fun showErrorText(error: String, handler: ((AlertDialogFragment) -> Unit)? = null) {
        val e = NormalizedError.fromErrorString(error)
        showNormalizedError(e, handler)
    }

    private fun showNormalizedError(e: NormalizedError, handler: ((AlertDialogFragment) -> Unit)?) {
        ErrorDialogFactory.create(e).apply {
            dismissHandler = handler

        }.let {
            // All error dialogs use the errorDialog tag, so a new error replaces one already on
            // screen.
            showDialog(it, "errorDialog")
        }
    }

    fun showAlert(titleKey: String, textKey: String, buttonKey: String, handler: ((AlertDialogFragment) -> Unit)? = null) {
        // The title, text and button keys are passed as fragment arguments. The handler runs when
        // the dialog is dismissed.
        val dialog = ErrorDialogFragment()
                .withArgument("title", titleKey)
                .withArgument("text", textKey)
                .withArgument("button", buttonKey)
        dialog.dismissHandler = handler
        showDialog(dialog, "errorDialog")
    }

    /**
     * Weak keys let callbacks be collected even without removeListener. Only the keys matter, so
     * the map works as a weak set.
     */
    private val listeners = WeakHashMap<DialogCallback, Int>()

    fun addListener(listener: DialogCallback) {
        listeners[listener] = 0
    }

    fun removeListener(listener: DialogCallback) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener)
        }
    }

    fun notifyDialogDismissed(dialog: AlertDialogFragment) {
        // The keys are copied to a list before iterating, so a callback that removes itself during
        // notification does not disturb the loop.
        listeners.keys.toList().forEach {
            it.onDialogDismissed(dialog)
        }
    }

    // endregion

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            // On a cache miss the view is looked up and stored, even if the lookup returns null.
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    /**
     * Creates an entry to be used for logging in
     */
    fun createLoginEntry(details: IdLoginDetails? = null, isRestoredFromSession: Boolean = false): BackStack.Entry {
        // Young-player config switches to the young-player login flow, and the details and the
        // restore flag are passed through unchanged.
        return if (SupercellId.sharedServices.config.isYoungPlayer) {
            YoungPlayerLoginFlowFragment.BackStackEntry(details, isRestoredFromSession)
        } else {
            LoginFlowFragment.BackStackEntry(details, isRestoredFromSession)
        }
    }

    /**
     * Creates an entry to be used for registering
     */
    fun createRegistrationEntry(pendingRegistration: IdPendingRegistration? = null): BackStack.Entry {
        // Young-player config switches to the young-player registration flow, and the pending
        // registration is passed through unchanged.
        return if (SupercellId.sharedServices.config.isYoungPlayer) {
            YoungPlayerRegisterFlowFragment.BackStackEntry(pendingRegistration)
        } else {
            RegisterFlowFragment.BackStackEntry(pendingRegistration)
        }
    }

    companion object {

        /**
         * The newest instance. onCreate reads it to finish an older instance.
         */
        private var instanceRef: WeakReference<MainActivity>? = null

        fun activityReference(): WeakReference<MainActivity>? = instanceRef

        /**
         * Presents onboarding for the given profile unless onboarding is already on top of the stack.
         */
        fun showOnboarding(current: MainActivity, account: IdProfile, switched: Boolean, transition: Boolean) {
            // The checks run in order: a finishing window, onboarding already on top, then an
            // account that does not need onboarding. Any one of them stops the push.
            if (current.isFinishing) {
                return
            }

            if (current.backStackList.lastOrNull() is OnboardingFlowFragment.BackStackEntry) {
                return
            }

            if (!account.needsOnboarding) {
                return
            }

            // The onboarding entry is given the current list. pushEntries then replaces the whole
            // stack with that one entry.
            current.pushEntries(OnboardingFlowFragment.BackStackEntry(account, current.backStackList, switched, transition))
        }

        /**
         * Runs PanelLayoutAction after the panel's next layout.
         */
        fun schedulePanelLayout(current: MainActivity) {
            (current.findCachedView(R.id.panel) as FrameLayout).afterLayout(PanelLayoutAction(current))
        }

        fun updateHeadSize(current: MainActivity) {
            // Landscape sizes the head by width and portrait by height. Nothing changes when the
            // computed size is null, that is, when the stack is empty.
            if (isLandscape(current.resources)) {
                // Update the size of the head
                current.headWidth?.let { newWidth ->
                    (current.findCachedView(R.id.head) as FrameLayout).apply {
                        layoutParams.width = newWidth
                    }.requestLayout()
                }
            } else {
                current.headHeight?.let { newHeight ->
                    (current.findCachedView(R.id.head) as FrameLayout).apply {
                        layoutParams.height = newHeight
                    }.requestLayout()
                }
            }
        }

        fun updatePanelMargins(current: MainActivity) {
            // Landscape shifts the panel by leftInset. Portrait phones move it down by
            // verticalOffset and give the head rounded corners when that offset is non-zero.
            // Portrait tablets are left unchanged.
            if (isLandscape(current.resources)) {
                val panel = current.findCachedView(R.id.panel) as FrameLayout
                panel.marginLayoutParams()?.leftMargin = current.leftInset
                panel.requestLayout()
            } else if (!isTablet(current.resources)) {
                val panel = current.findCachedView(R.id.panel) as FrameLayout
                panel.marginLayoutParams()?.topMargin = current.verticalOffset
                current.headPresenter.setCornerRadius(current.getHeadCornerRadius())
                panel.requestLayout()
            }
        }
    }
}
