/*
 * Shows friends to invite to play, plus an invite-all row, and sends the invites through the
 * social API client. On view creation the fragment passes the friends service's current value to
 * its listener, registers that listener weakly and asks the service to refresh. While inviteItems
 * is null, a progress bar stands in for the list. Invite actions mark items as invited locally at
 * once and rebuild the rows through loadInvites, which computes InviteItemsUpdate asynchronously
 * on a loader built with InviteRowsHandler and InviteLoadErrorHandler. BackStackEntry sets the
 * screen's layout, and its sizes depend on orientation and screen density.
 */
package com.sellerex.id.ui.ingame.invite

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
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.EmptyHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.GridPosition
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NameFormatter
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.ViewPaddingHelper
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class IngameInviteToPlayFragment : BaseFragment() {

    /**
     * Looked up from the current view on each access, so it is null before the view exists.
     */
    override val closeButton: View? get() = view?.findViewById(R.id.toolbar_close_button)

    /**
     * Kept as a field so the fragment holds a strong reference. The service stores it only through
     * a WeakReference, so without this field it could be collected.
     */
    private val serviceListener = ServiceListener(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_invite_to_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val friendsList = view.findViewById<RecyclerView>(R.id.friends_list)
        val progressBar = view.findViewById<View>(R.id.progressBar)

        // Null means no rows have been built yet, so the spinner shows in place of the list.
        if (inviteItems == null) {
            friendsList.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            friendsList.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
        }

        // Fixed size tells RecyclerView that item changes do not alter the list's own dimensions,
        // so it can skip full relayouts.
        friendsList.setHasFixedSize(true)

        val adapter = FriendsAdapter(this)
        // Each new view gets a new adapter seeded with the current rows, or with an empty list
        // before the first load.
        adapter.rows = inviteItems ?: emptyList()
        friendsList.layoutManager = LinearLayoutManager(context)
        friendsList.adapter = adapter

        SupercellId.sharedServices.friends.also { service ->
            // Deliver the current value, then keep the listener weakly registered
            serviceListener(service.value)
            // The listeners map is shared, so it is only changed while holding its own lock.
            // Updates reach the listener on the main thread.
            synchronized(service.mainThreadListeners) {
                service.mainThreadListeners.put(WeakReference(serviceListener), 0)
            }
        }
        // Registering before the refresh means any value the refresh publishes finds the listener
        // already in the map.
        SupercellId.sharedServices.friends.refresh()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackScreen("Invite to Play")
    }

    /**
     * Built with this fragment, so row results and load errors come back to the two handlers. Each
     * loadInvites call passes it a new async job.
     */
    private val loader = AsyncLoader<RowDiffUtilResult>(InviteRowsHandler(this), InviteLoadErrorHandler(this))

    /**
     * The rows the adapter is seeded with, or null until the first set arrives. They are also
     * passed to InviteItemsUpdate together with the new friend list.
     */
    internal var inviteItems: List<DiffItem>? = null

    internal fun loadInvites(friends: List<InviteFriendItem>) {
        loader.load(runAsync(InviteItemsUpdate(friends, inviteItems)))
    }

    /**
     * Binds rows by a type check. Any DiffItem that is neither a friend item nor an invite-all
     * item is left unbound.
     */
    class FriendsAdapter(val fragment: IngameInviteToPlayFragment) : RowAdapter() {

        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: DiffItem) {
            val view = holder.containerView

            if (item is InviteFriendItem) {
                // Friend rows never get left padding. Their right padding depends on
                // GridPosition.right for this position in rows.
                ViewPaddingHelper.setPadding(
                        view.findViewById<LinearLayout>(R.id.friend_container),
                        false,
                        GridPosition.right(rows, position),
                        0,
                        0
                )

                // The avatar loads only when the view still has a context with resources.
                view.context?.resources?.let { res ->
                    AvatarLoader.load(item.avatar, view.findViewById<ImageView>(R.id.friendImageView), res)
                }

                // A friend without a name falls back to the formatted id, and the label turns
                // gray40 instead of black.
                view.findViewById<TextView>(R.id.friendNameLabel).text = item.name ?: NameFormatter.format(item.id)
                view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(ContextCompat.getColor(view.context, if (item.name == null) R.color.gray40 else R.color.black))
                // A new listener is set on each bind, so a recycled view acts on the item bound
                // now and not on an earlier one.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).setOnClickListener(
                        InviteFriendClickListener(this, item)
                )
                // Once the item is invited, the button is disabled and shows the sent key. For
                // example, invited = true gives a disabled button reading
                // ingame_invite_to_play_sent.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).isEnabled = !item.invited
                view.findViewById<WidthAdjustingMultilineButton>(R.id.inviteButton).setLocalizedText(
                        if (item.invited) "ingame_invite_to_play_sent" else "ingame_invite_to_play_invite"
                )

            } else if (item is InviteAllItem) {
                ViewPaddingHelper.setPadding(
                        view.findViewById<LinearLayout>(R.id.invite_all_container),
                        GridPosition.left(rows, position),
                        GridPosition.right(rows, position),
                        0,
                        0
                )
                val count = item.count
                // The count label is set only when it is found in the layout.
                view.findViewById<TextView>(R.id.online_friend_count_label)?.also {
                    it.setLocalizedText("ingame_invite_to_play_online_count", "count" to count.toString())
                }
                view.findViewById<Button>(R.id.invite_all_button).setOnClickListener(InviteAllClickListener(this))
                // When every friend is invited, the button is disabled and gray80. Otherwise it is
                // enabled and text_blue.
                view.findViewById<Button>(R.id.invite_all_button).setTextColor(ContextCompat.getColor(view.context, if (!item.allInvited) R.color.text_blue else R.color.gray80))
                view.findViewById<Button>(R.id.invite_all_button).isEnabled = !item.allInvited
            }
        }

    }

    companion object {

        /**
         * Marks one friend as invited locally before the request is sent, so the row shows the
         * sent state at once. If inviteItems is null, the local update is skipped but the request
         * still goes out.
         */
        @JvmStatic
        fun inviteFriend(fragment: IngameInviteToPlayFragment, item: InviteFriendItem) {
            SupercellId.sharedServices.analytics.track("Invite to Play", "click", "Invite")

            // Only friend rows are kept, so the invite-all row is left out of what goes to
            // loadInvites.
            fragment.inviteItems?.filterIsInstance<InviteFriendItem>()?.map {
                // isSameItem picks the row to mark, and copy leaves every other field unchanged.
                if (it.isSameItem(item)) it.copy(invited = true) else it
            }?.also(fragment::loadInvites)

            // The result is routed back through the fragment to an InviteErrorHandler for this
            // one item.
            SupercellId.sharedServices.socialApiClient
                    .inviteToPlay(setOf(item.id))
                    .subscribeOnUi(fragment, { _, _ -> }, InviteErrorHandler(item))
        }

        /**
         * Sends one request for every friend not yet invited. For example, rows A invited and B, C
         * not invited give ids {B, C}. When inviteItems is null or everyone is already invited, it
         * returns before any analytics event or request.
         */
        @JvmStatic
        fun inviteAll(fragment: IngameInviteToPlayFragment) {
            val items = fragment.inviteItems?.filterIsInstance<InviteFriendItem>()
            val ids = items?.filter { !it.invited }?.map { it.id }?.toSet() ?: return

            if (ids.isEmpty()) return

            SupercellId.sharedServices.analytics.track("Invite to Play", "click", "Invite all")

            // Every friend row ends up invited. Rows already invited are kept as they are, and the
            // rest are copied with invited = true.
            items.map {
                if (it.invited) it else it.copy(invited = true)
            }.also(fragment::loadInvites)

            // Errors go to InviteAllErrorHandler with the same id set that was requested. Success
            // does nothing here.
            SupercellId.sharedServices.socialApiClient
                    .inviteToPlay(ids)
                    .subscribeOnUi(fragment, { _, _ -> }, InviteAllErrorHandler(ids))
        }

    }

    /**
     * Portrait header for this screen. Its close button comes from the head layout.
     */
    class HeadFragment : BaseFragment() {

        override val closeButton: View? get() = view?.findViewById(R.id.head_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_ingame_invite_to_play_head, container, false)
        }

    }

    /**
     * Holds no state, so the Parcel constructor reads nothing and writeToParcel writes nothing.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        override val bodyFragmentClass: Class<out BaseFragment> get() = IngameInviteToPlayFragment::class.java

        /**
         * The entry can be popped only in landscape.
         */
        override fun allowsPop(activity: MainActivity): Boolean {
            return activity.resources.isLandscape
        }

        override fun navigationFragmentClass(activity: MainActivity): Class<out NavigationBaseFragment> {
            return BackNavigationFragment::class.java
        }

        override val isNavigationHidden: Boolean get() = true

        override val isTransitionAnimated: Boolean get() = false

        constructor(parcel: Parcel) : this()

        override fun headFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            // Landscape shows EmptyHeadFragment in the head slot; portrait uses this screen's own
            // header.
            return if (activity.resources.isLandscape) EmptyHeadFragment::class.java else HeadFragment::class.java
        }

        /**
         * This screen always gets a head width of 0.
         */
        override fun computeHeadWidth(
            activity: MainActivity,
            width: Int,
            insetLeft: Int,
            insetRight: Int
        ): Int = 0

        override fun computePanelTopMargin(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            // The offset applies only when the height left after both insets is at least 460 dp.
            // Example at density 2: height 2400 with insets 1080 and 0 leaves 1320, which is at
            // least 920, so the offset is 720.
            return if (height - insetTop - insetBottom >= (460 * Dimens.density).roundToInt()) (height * 0.3f).roundToInt() else 0
        }

        override fun computeSideOffset(width: Int, insetLeft: Int, insetRight: Int): Int {
            // The content keeps at least 320 dp plus insetRight, or 55.6% of width. Example at
            // density 2, insetRight 0, width 1000: max(640, 556) is 640, so the offset is 360.
            val offset = width - maxOf(320 * Dimens.density + insetRight, width * 0.556f).roundToInt()
            // Offsets within 40 dp of insetLeft collapse to 0.
            return if (offset < insetLeft + (40 * Dimens.density).roundToInt()) 0 else offset
        }

        /**
         * The head height is 68 dp plus the top inset. For example, density 2 and insetTop 48 give
         * 136 + 48 = 184.
         */
        override fun computeHeadHeight(activity: MainActivity, height: Int, insetTop: Int, insetBottom: Int): Int {
            return (68 * Dimens.density).roundToInt() + insetTop
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

}
