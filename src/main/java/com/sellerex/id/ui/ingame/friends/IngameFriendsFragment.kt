/*
 * Shows the player's in-game friends who are not yet friends here, and lets the user send or
 * accept friend requests one at a time or for all at once. Profiles arrive through friendsSource,
 * are wrapped as FriendEntry and passed to applyFriends, which marks entries the profile already
 * lists, sorts them, builds rows and hands them to showFriends. showFriends stores the rows in
 * friends, switches between list and progress bar, and computes a diff off the UI thread that
 * FriendsAdapter applies only if its rows are still the ones the diff started from. Clicks,
 * listener events and failed requests all rebuild from the FriendEntry rows held in friends, never
 * by editing the adapter directly. Scids passed through applyFriends are collected and sent to the
 * profile service on detach, and BackStackEntry describes how the screen is placed in the
 * activity's back stack.
 */
package com.sellerex.id.ui.ingame.friends

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IngameFriendProfile
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.HeadFragment
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.LayoutDimens
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isTablet
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.FriendsService
import com.sellerex.id.util.GridPosition
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.ViewPaddingHelper
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.ValueAction
import com.sellerex.id.util.catchError
import com.sellerex.id.util.map
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Registered as a FriendsService.RelationshipListener from onViewCreated until onDetach, so
 * relationship changes made elsewhere update or remove entries here.
 */
class IngameFriendsFragment : BaseFragment(), FriendsService.RelationshipListener {

    /**
     * In pixels: 20 scaled by screen density, so 40 at a density of 2.
     */
    override val listMargin = 20 * Dimens.density
    /**
     * On success each profile that is not a friend yet is wrapped as a FriendEntry (as in
     * onRelationShipStatusChanged) and the rows are rebuilt. On failure the list becomes a single
     * error row.
     */
    private val friendsSource = AsyncLoader<List<IngameFriendProfile>>(
            { profiles -> applyFriends(profiles.filterNot { it.relationship is IdRelationshipStatus.Friends }.map { FriendEntry(it) }) },
            { error -> showError(NormalizedError.fromException(error)) })
    /**
     * Rows last passed to showFriends; null before the first load finishes and while a retry is
     * loading. Rebuilds start from the FriendEntry rows in it, so the add-all and error rows are
     * regenerated each time.
     */
    private var friends: List<DiffItem>? = null
    /**
     * Every scid that has gone through applyFriends while attached, including ones later removed
     * from the list; onDetach hands the whole set to the profile service as a ValueAction.AddScids
     * update.
     */
    private val addedScids = mutableSetOf<String>()

    /**
     * Each toolbar getter looks the view up on every access and gives null once the fragment has
     * no view.
     */
    override val backButton: View? get() = view?.findViewById(R.id.toolbar_back_button)
    override val toolbarWrapper: View? get() = view?.findViewById(R.id.toolbar_wrapper)
    override val toolbarShadowViews: List<View?> get() = listOf(
            view?.findViewById(R.id.toolbar_background), view?.findViewById(R.id.toolbar_shadow))
    override val recyclerView: RecyclerView? get() = view?.findViewById(R.id.friendsList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fetch the localized game name to replace it in the title
        val weakThis = WeakReference(this)
        // The weak reference keeps the pending callback from holding the fragment; if the fragment
        // is gone, or the name is null, the title stays as inflated.
        SupercellId.sharedServices.config.gameLocalizedName { gameName ->
            val fragment = weakThis.get() ?: return@gameLocalizedName
            gameName?.apply {
                fragment.view?.findViewById<TextView>(R.id.title)?.also {
                    it.setLocalizedText("account_ingame_friend_title", "game" to this)
                }
            }
        }

        // The view was just inflated, so the list exists. When friends survived from an earlier
        // view, its rows show at once, without the progress bar and without a new load.
        recyclerView!!.apply {
            if (friends == null) {
                visibility = View.INVISIBLE
                view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                visibility = View.VISIBLE
                view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
            }
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@IngameFriendsFragment.context)
            // The adapter starts from the kept rows or an empty list; after this, rows reach it
            // only through diffs from showFriends.
            adapter = FriendsAdapter(view.context, this@IngameFriendsFragment, friends ?: listOf())
        }

        // Registered once: a recreated view must not add the listener again.
        SupercellId.sharedServices.friends.removeFriendsListener(this)
        SupercellId.sharedServices.friends.addFriendsListener(this)
        // Loads only when no rows exist yet, so a recreated view reuses loaded data.
        if (friends == null) {
            loadFriends()
        }
    }

    /**
     * Stops listener updates and pushes the collected scids; the profile update also runs when
     * nothing loaded, with an empty set.
     */
    override fun onDetach() {
        SupercellId.sharedServices.friends.removeFriendsListener(this)
        SupercellId.sharedServices.profile.update(ValueAction.AddScids(addedScids))
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.trackScreen("In-game Friends")
    }

    /**
     * Results come back through friendsSource's callbacks, into applyFriends on success or
     * showError on failure.
     */
    private fun loadFriends() {
        friendsSource.load(SupercellId.sharedServices.socialApiClient.getIngameFriendProfiles())
    }

    /**
     * The profile's effectiveProfile.addedScids decide each entry's seenBefore mark, and the
     * entries' scids are remembered for onDetach. The previous rows in friends are passed on so
     * the add-all row can keep its allAdded flag when entries is empty.
     */
    internal fun applyFriends(entries: List<FriendEntry>) {
        // With no loaded profile, no scid counts as already added.
        val alreadyAdded = SupercellId.sharedServices.profile.value?.effectiveProfile?.addedScids ?: setOf()
        val ownScids = entries.map { it.scid }
        addedScids.addAll(ownScids)

        showFriends(buildFriendsItems(entries, friends, alreadyAdded))
    }

    /**
     * Ignored until the first load has produced rows. Strangers and RequestReceived keep the entry
     * but replace its relationship, which changes how its add button is drawn; any other status
     * drops it. For example, Friends for scid A removes A's row, while an unknown scid leaves the
     * entries unchanged in either branch.
     */
    override fun onRelationShipStatusChanged(scid: String, relationshipStatus: IdRelationshipStatus) {
        val current = (friends ?: return).filterIsInstance<FriendEntry>()
        when (relationshipStatus) {
            is IdRelationshipStatus.Strangers, is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                applyFriends(current.map {
                    if (it.scid == scid) {
                        it.copy(relationship = relationshipStatus)
                    } else {
                        it
                    }
                })
            }
            else -> applyFriends(current.filterNot { it.scid == scid })
        }
    }

    /**
     * A loaded profile is handled as a relationship update for its scid.
     */
    override fun onProfileLoaded(profile: FriendProfile) {
        onRelationShipStatusChanged(profile.scid, profile.relationshipStatus)
    }

    /**
     * Null means loading: the list is hidden and the progress bar shown. With no adapter, only
     * friends changes. The old rows are captured before the diff starts so applyUpdate can tell
     * whether the adapter changed while it ran.
     */
    private fun showFriends(rows: List<DiffItem>?) {
        friends = rows
        if (rows == null) {
            recyclerView?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        val adapter = recyclerView?.adapter as? FriendsAdapter
        if (adapter != null) {
            val oldRows = adapter.rows
            adapter.itemUpdates.load(runAsync { RowDiffUtilResult.calculate(oldRows, rows) })
        }
    }

    /**
     * allAdded is true whenever entries is non-empty; with no entries it comes from the previous
     * AddAllRow, or false if there was none. Entries whose scid is in addedScids get seenBefore =
     * true. Each sortedWith is stable, so the last, NameComparator, sets the order, and the
     * earlier two only break its ties, ScidComparator before PlayingFirstComparator.
     */
    private fun buildFriendsItems(entries: List<FriendEntry>, oldItems: List<DiffItem>?, addedScids: Set<String>): List<DiffItem> {
        val allAdded = entries.isNotEmpty() || ((oldItems?.find { it is AddAllRow } as AddAllRow?)?.allAdded ?: false)
        val marked = entries.map { if (addedScids.contains(it.scid)) it.copy(seenBefore = true) else it }
        val collator = SupercellId.sharedServices.config.collator
        val sorted = marked
            .sortedWith(PlayingFirstComparator(collator))
            .sortedWith(ScidComparator)
            .sortedWith(NameComparator)

        return FriendRowBuilder.build(sorted, allAdded)
    }

    /**
     * The entry leaves the list before the request is sent. RequestReceived entries are accepted,
     * all others get a new request with a null second argument; success needs no further change.
     */
    private fun addFriend(entry: FriendEntry) {
        friends?.let { current ->
            applyFriends(current.filterIsInstance<FriendEntry>().filterNot { it.isSameItem(entry) })
        }
        val friendsService = SupercellId.sharedServices.friends
        val request = if (entry.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
            friendsService.acceptFriendRequest(entry.scid)
        } else {
            friendsService.sendFriendRequest(entry.scid, null)
        }
        // A failed result for the scid fails the request.
        request.map(ErrorResultMapper).map { errors -> errors[entry.scid]?.also { throw it } }
                .subscribeOnUi(this, { _, _ -> }) { fragment, error ->
            // Put the entry back when the request failed
            // On failure the entry is appended at the end. buildFriendsItems re-sorts it into
            // place.
            fragment.applyFriends(fragment.friends.orEmpty().filterIsInstance<FriendEntry>() + entry)
            // If no activity is found the entry is still restored, but no error is shown.
            fragment.findActivity()?.showException(error)
        }
    }

    /**
     * Does nothing before the first load. Every entry is cleared first, so the add-all row is
     * rebuilt with no entries and keeps the allAdded flag of the previous add-all row.
     */
    private fun addAllFriends() {
        val current = friends ?: return
        val entries = current.filterIsInstance<FriendEntry>()
        applyFriends(listOf())
        // groupBy has keys only for values that occur, so a side with no entries is null. For
        // example, two RequestReceived entries and one other give requests of size 2 and others of
        // size 1.
        val (requests, others) = entries
            .groupBy { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
            .let { it[true] to it[false] }

        // Each request yields the failed scids with their errors
        val accepted: Deferred<Map<String, Exception>> = if (requests != null) {
            val friendsService = SupercellId.sharedServices.friends
            // The failed results of a batch are kept. Any error fails every scid in that batch
            // with the same error.
            friendsService.acceptFriendRequests(requests.map { it.scid }).map(ErrorResultMapper)
                    .catchError(FriendErrorsByKey(requests))
        } else {
            // An empty group completes immediately, so the handler does not wait on it.
            CompletableDeferred(emptyMap())
        }
        // Same shape as the accept side, with sendFriendRequests for every entry that is not
        // RequestReceived.
        val sent: Deferred<Map<String, Exception>> = if (others != null) {
            val friendsService = SupercellId.sharedServices.friends
            friendsService.sendFriendRequests(others.map { it.scid }).map(ErrorResultMapper)
                    .catchError(FriendErrorsByKey(others))
        } else {
            CompletableDeferred(emptyMap())
        }
        // The async block waits for both batches, then FriendsResultHandler gets the two error
        // maps in accept-then-send order, along with every entry that was cleared. The error
        // handler does nothing.
        val deferreds = arrayOf(accepted, sent)
        GlobalScope.async { deferreds.map { it.await() } }
                .subscribeOnUi(this, FriendsResultHandler(entries), { _, _ -> })
    }

    /**
     * The error replaces all rows, leaving no FriendEntry in friends; a later relationship event
     * then rebuilds from an empty entry list, which drops the error row.
     */
    private fun showError(error: NormalizedError) {
        showFriends(listOf(ErrorRow(error)))
    }

    /**
     * Binds FriendEntry, AddAllRow and ErrorRow rows; onBindRow does nothing for other DiffItem
     * kinds. Click listeners call back into the owning fragment.
     */
    class FriendsAdapter(context: Context, val fragment: IngameFriendsFragment, data: List<DiffItem>)
        : RowAdapter(data) {
        private val iconCache = ImageCache<Drawable>(AppIconLoader)
        private val isTablet = context.resources.isTablet

        /**
         * Diff results are applied through applyUpdate; failures are ignored and the current rows
         * stay.
         */
        val itemUpdates = AsyncLoader<RowDiffUtilResult>({ applyUpdate(this, it) }, { _ -> })

        private class AddFriendClick(private val adapter: FriendsAdapter, private val entry: FriendEntry) : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter.fragment.addFriend(entry)
            }
        }

        /**
         * Only RequestReceived entries react to a row tap: the back stack is cleared without a
         * transition and the sender's profile opens as a dialog. Taps on other rows do nothing.
         */
        private class RowClick(private val adapter: FriendsAdapter, private val entry: FriendEntry) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (entry.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
                    val activity = v?.context as? MainActivity
                    activity?.apply {
                        popAll(BackStack.Transition.None)

                        showDialog(ProfileFragment.dialogFragment(
                                scid = entry.scid,
                                name = entry.name,
                                avatar = entry.avatar,
                                playing = false))
                    }
                }
            }
        }

        private class AddAllClick(private val adapter: FriendsAdapter) : View.OnClickListener {
            override fun onClick(v: View?) {
                (v?.context as? MainActivity)?.apply {
                    showAddAllDialog(adapter, this)
                }
            }
        }

        /**
         * Puts the screen back into loading, whose diff to null rows empties the adapter, then
         * starts a new load.
         */
        private class RetryClick(private val adapter: FriendsAdapter) : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter.fragment.showFriends(null)
                adapter.fragment.loadFriends()
            }
        }

        /**
         * Rows that have both the new-friend indicator and the avatar get one extra layout request
         * for the indicator after the row's first layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowAdapter.RowViewHolder {
            return super.onCreateViewHolder(parent, viewType).also {
                if (it.containerView.findViewById<ImageView?>(R.id.newFriendIndicator) != null &&
                        it.containerView.findViewById<ImageView?>(R.id.friendImageView) != null) {
                    ViewUtils.afterLayout(it.containerView) {
                        it.containerView.findViewById<ImageView>(R.id.newFriendIndicator).requestLayout()
                    }
                }
            }
        }

        /**
         * holder.containerView is named context here; its own context supplies resources and
         * colors.
         */
        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, row: DiffItem) {
            val context = holder.containerView

            if (row is FriendEntry) {
                context.findViewById<LinearLayout>(R.id.friendContainer).apply {
                    // Horizontal padding comes from the row's grid position within rows; vertical
                    // padding is always zero.
                    ViewPaddingHelper.setPadding(this, left = GridPosition.left(rows, position),
                            right = GridPosition.right(rows, position), top = 0, bottom = 0)
                }
                context.context?.resources?.also { resources ->
                    AvatarLoader.load(row.avatar, context.findViewById(R.id.friendImageView), resources)
                }
                context.findViewById<TextView>(R.id.friendNameLabel).apply {
                    // Without a name the formatted scid is shown, in gray40 instead of black.
                    text = row.name ?: NameFormatter.format(row.scid)
                }
                context.findViewById<TextView>(R.id.friendNameLabel).apply {
                    setTextColor(ContextCompat.getColor(context.context,
                            if (row.name != null) R.color.black else R.color.gray40))
                }

                // The icon may arrive after binding; the weak holder check skips the update once
                // the holder is no longer reachable.
                val weakHolder = WeakReference(holder)
                iconCache.load("AppIcon_${SupercellId.sharedServices.config.game}.png") {
                    if (weakHolder.get() != null) {
                        context.findViewById<ImageView>(R.id.friendGameIconView)?.setImageDrawable(it)
                    }
                }

                context.findViewById<TextView>(R.id.friendPlayingNameLabel).apply {
                    text = row.playingName
                }
                context.findViewById<Button>(R.id.addButton).apply {
                    isEnabled = true
                }
                // Full opacity while a request waits to be accepted or the entry is not added yet,
                // otherwise 0.4; the button stays enabled either way.
                context.findViewById<Button>(R.id.addButton).apply {
                    alpha = if (row.relationship is IdRelationshipStatus.Acquaintance.RequestReceived || !row.isAdded) 1f else 0.4f
                }
                // Listeners are replaced on every bind, so a recycled view acts on the entry it
                // currently shows.
                context.findViewById<Button>(R.id.addButton).setOnClickListener(AddFriendClick(this, row))
                context.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener(RowClick(this, row))
                // Shown only for entries the profile did not list when the rows were built.
                context.findViewById<ImageView>(R.id.newFriendIndicator).apply {
                    visibility = if (!row.seenBefore) View.VISIBLE else View.GONE
                }
            } else if (row is AddAllRow) {
                // A positive count shows the add-all button and the count; zero hides the button,
                // shows the sent icon and picks the title from allAdded.
                if (row.count > 0) {
                    context.findViewById<WidthAdjustingMultilineButton?>(R.id.addAllFriendsButton)?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener(AddAllClick(this@FriendsAdapter))
                    }
                    context.findViewById<ImageView?>(R.id.allSentIconView)?.apply {
                        visibility = View.INVISIBLE
                    }
                    context.findViewById<TextView?>(R.id.friendsToAddView)?.apply {
                        setLocalizedText("account_ingame_friend_add_all_title",
                                "count" to row.count.toString())
                    }
                } else {
                    context.findViewById<WidthAdjustingMultilineButton?>(R.id.addAllFriendsButton)?.apply {
                        visibility = View.GONE
                    }
                    context.findViewById<ImageView?>(R.id.allSentIconView)?.apply {
                        visibility = View.VISIBLE
                    }
                    context.findViewById<TextView?>(R.id.friendsToAddView)?.apply {
                        setLocalizedText(if (row.allAdded) "account_ingame_friend_all_added_title"
                                    else "account_ingame_friend_none_to_add_title")
                    }
                }
            } else if (row is ErrorRow) {
                // The error container's top margin is forced to zero; without margin params
                // nothing is changed, but a layout is still requested.
                context.findViewById<LinearLayout>(R.id.errorContainer).apply {
                    ViewUtils.marginLayoutParams(this)?.topMargin = 0
                    requestLayout()
                }
                context.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).apply {
                    setOnClickListener(RetryClick(this@FriendsAdapter))
                }
            }
        }

        companion object {
            /**
             * The dialog's result callback starts addAllFriends on the adapter's fragment.
             */
            private fun showAddAllDialog(adapter: FriendsAdapter, activity: MainActivity) {
                val dialog = ConfirmDialog.Builder(
                        localizedTitleTerm = "account_ingame_friend_dialog_add_all_heading",
                        localizedYesTerm = "account_ingame_friend_dialog_add_all_ok",
                        localizedNoTerm = "account_ingame_friend_dialog_add_all_cancel")
                        .withParam("game" to SupercellId.sharedServices.config.instantGameLocalizedName)
                        .build()
                dialog.resultCallback = { adapter.fragment.addAllFriends() }
                activity.showDialog(dialog)
            }

            /**
             * Applies a diff only if the adapter still shows the rows it was computed from,
             * compared with ==, so an equal but distinct list also passes. A diff computed against
             * rows that were replaced meanwhile is dropped. Null new rows become an empty list.
             */
            fun applyUpdate(adapter: FriendsAdapter, update: RowDiffUtilResult) {
                if (adapter.rows == update.oldRows) {
                    adapter.rows = update.newRows.orEmpty()
                    update.result.dispatchUpdatesTo(adapter)
                }
            }
        }
    }

    /**
     * Places this screen in the back stack and picks its navigation and head fragments for phone,
     * tablet and landscape.
     */
    class BackStackEntry() : BackStack.Entry() {
        /**
         * On tablets this entry cannot be popped.
         */
        override fun allowsPop(activity: MainActivity): Boolean {
            return !activity.resources.isTablet
        }

        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int = HeadFragment.calculateTabInset(width, insetLeft, insetRight)
        override fun computeHeadHeight(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            // Top inset plus the offset for the current orientation, rounded. For example, an
            // inset of 100 with an offset of 12.6 gives 113.
            return insetTop + (if (activity.resources.isLandscape) LayoutDimens.landscapeOffset else LayoutDimens.portraitOffset).roundToInt()
        }

        override fun computeHeadWidth(activity: MainActivity, width: Int, insetLeft: Int, insetRight: Int): Int = HeadFragment.calculateTabWidth(width, insetLeft, insetRight)

        /**
         * Tablets get the light navigation, phones the back navigation.
         */
        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment> =
                if (activity.resources.isTablet) {
                   LightNavigationFragment::class.java
                } else {
                   BackNavigationFragment::class.java
                }

        /**
         * Tablet is checked before orientation, so a landscape tablet still gets HeadFragment.
         */
        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            return when {
                activity.resources.isTablet -> HeadFragment::class.java
                activity.resources.isLandscape -> LandscapeFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override val bodyFragmentClass: Class<out BaseFragment> get() = IngameFriendsFragment::class.java

        override val visibleIds: Set<Int> get() = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        override val isNavigationHidden: Boolean get() = true
        override val isTransitionAnimated: Boolean get() = true

        /* Parcelable */

        override fun describeContents(): Int = 0

        /**
         * The entry has no state, so nothing is written and CREATOR builds a fresh entry without
         * reading the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField val CREATOR = object: Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }

    }
}
