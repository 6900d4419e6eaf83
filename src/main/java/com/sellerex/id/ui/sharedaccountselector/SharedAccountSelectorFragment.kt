/*
 * Shows a list of profiles with shared credentials that the user can pick from, ending with a
 * footer for creating or signing in with another ID. On view creation it subscribes to the social
 * API's full profiles. While profiles is still null, it shows the progress bar instead of the
 * list. updateProfiles diffs new profiles against the current rows on a background loader built
 * with ProfileListUpdater and ErrorReporter. The adapter binds profile rows and the footer, whose
 * holder observes accountsObservable while attached. BackStackEntry places this screen in the main
 * activity's navigation.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.IconSpanFormatter
import com.sellerex.id.model.IdWithAccounts
import com.sellerex.id.ui.localization.clearLocalizedText
import com.sellerex.id.ui.localization.setLocalizedImage
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.LocalizationHelper
import com.sellerex.id.util.onAttach
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.subscribeOnUi

class SharedAccountSelectorFragment : BaseFragment(){
    /**
     * Navigation entry for this screen: the body is always this fragment, the head depends on
     * device type, and it reports that it intercepts back presses.
     */
    class BackStackEntry: BackStack.Entry() {
        override var isNavigationHidden = false
        override val isTransitionAnimated = true
        override val bodyFragmentClass : Class<out BaseFragment>? = SharedAccountSelectorFragment::class.java

        override fun computeHeadHeight(mainActivity: MainActivity,
                                  availableSpace: Int,
                                  headWidth: Int,
                                  contentWidth: Int): Int {
            // The head gets a third of the available space, rounded down by integer division; for
            // example, 1000 gives 333, whatever the widths are.
            return availableSpace * 1 / 3
        }

        override fun interceptsBack(mainActivity: MainActivity) = true

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>? {
            val resources = mainActivity.resources
            // Tablets reuse the authentication screen's head, and other devices get this screen's
            // own HeaderFragment.
            return if (ActivityResolver.isTablet(resources)) {
                AuthenticationFragment.HeadFragment::class.java
            } else {
                HeaderFragment::class.java
            }
        }

        override fun describeContents() = 0

        /**
         * Nothing is written, so after restore createFromParcel returns a fresh entry and any
         * change to isNavigationHidden is lost.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        /**
         * Builds a fresh entry without reading the parcel, which matches writeToParcel writing
         * nothing.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }

    /**
     * Head used on non-tablet devices; it only inflates a fixed layout.
     */
    class HeaderFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_shared_account_selector_head, container, false)
        }
    }

    /**
     * Rows currently known to the fragment. The field lives on the fragment rather than the view,
     * so a recreated view can show the list at once instead of the progress bar.
     */
    internal var profiles: List<DiffItem>? = null
    /**
     * Receives diff results started by updateProfiles; both handlers are given this fragment.
     */
    private val profileState = AsyncLoader<RowDiffUtilResult>(ProfileListUpdater(this),
            ErrorReporter(this))

    /**
     * Footer holders are added when their view is attached and removed on recycle or when the
     * fragment's view is destroyed.
     */
    internal val accountsObservable = AlwaysChangedObservable()

    /**
     * Binds the footer and profile rows only; any other item, such as the header, keeps its
     * inflated layout.
     */
    class ProfileAdapter(val fragment: SharedAccountSelectorFragment): RowAdapter() {
        override fun onBindRow(holder: RowAdapter.RowViewHolder, position: Int, item: DiffItem) {
            val itemView = holder.containerView
            when (item) {
                FooterItem -> {
                    // The action needs the view's parent, so it runs through onAttach rather than
                    // during binding.
                    onAttach(itemView, AttachObserverAction(this, itemView, holder))
                    val button = itemView.findViewById<TextView>(R.id.authentication)
                    button.setLocalizedText("shared_accounts_another_btn", IconSpanFormatter)
                    // Each bind sets a new listener, replacing the one from the holder's previous
                    // item.
                    itemView.findViewById<TextView>(R.id.authentication).setOnClickListener(
                        AnotherIdClickListener(
                            this
                        )
                    )
                }
                is ProfileRowItem -> {
                    val profile = item.profile
                    // first() throws on an empty list, so every profile is expected to carry at
                    // least one account; that account supplies the contact fallback and the click
                    // target.
                    val account = profile.accounts.first()
                    val game = SupercellId.sharedServices.config.game
                    // The connected system for the running game, if any; it decides whether the
                    // game icon, nickname and level are shown.
                    val system = profile.connectedSystems.find { it.game == game }

                    itemView.context?.resources?.let { resources ->
                        AvatarLoader.load(profile.avatarUrl,
                            itemView.findViewById<ImageView>(R.id.avatarImageView), resources)
                    }

                    // Display email or phone as fallback to name
                    val email = account.email ?: account.phone?.let { phone ->
                        PhoneNumbers.formatForDisplay(phone)
                    }

                    // The label falls back from name to email to formatted phone; with none of
                    // them, the text is null and the label shows empty.
                    itemView.findViewById<TextView>(R.id.profileName).text = profile.name ?: email

                    // Game specific data
                    if (system != null) {
                        // Both branches set every view's visibility and text, because a reused
                        // holder would otherwise keep another profile's state.
                        itemView.findViewById<ImageView>(R.id.gameIconView).isVisible = true
                        itemView.findViewById<TextView>(R.id.systemNicknameLabel).isVisible = true

                        itemView.findViewById<ImageView>(R.id.gameIconView)
                            .setLocalizedImage("AppIcon_${game}.png")

                        if (system.nickname != null) {
                            itemView.findViewById<TextView>(R.id.systemNicknameLabel)
                                .clearLocalizedText()
                            // Localized text is cleared before the plain nickname is set, and set
                            // in the other branch, so either path fully defines the label.
                            itemView.findViewById<TextView>(R.id.systemNicknameLabel).text =
                                system.nickname
                        } else {
                            itemView.findViewById<TextView>(R.id.systemNicknameLabel)
                                .setLocalizedText("shared_accounts_connected", AccentTextBinder)
                        }

                        if (system.levels != null) {
                            itemView.findViewById<TextView>(R.id.systemLevelLabel).isVisible = true
                            // Levels become numbered placeholders: a list of two levels a and b
                            // becomes the map 1→a, 2→b.
                            itemView.findViewById<TextView>(R.id.systemLevelLabel).setLocalizedText(
                                "player_level_info_$game",
                                system.levels.mapIndexed { i, s -> (i + 1).toString() to s }
                                        .toMap())
                        } else {
                            itemView.findViewById<TextView>(R.id.systemLevelLabel).isVisible = false
                        }
                    } else {
                        itemView.findViewById<ImageView>(R.id.gameIconView).isVisible = false
                        itemView.findViewById<TextView>(R.id.systemNicknameLabel).isVisible = false
                        // Without a system for this game, the level label shows the contact. It is
                        // visible only when a name took the main label, since otherwise the
                        // contact already fills it.
                        itemView.findViewById<TextView>(R.id.systemLevelLabel).isVisible =
                            profile.name != null

                        itemView.findViewById<TextView>(R.id.systemLevelLabel)
                            .clearLocalizedText()
                        itemView.findViewById<TextView>(R.id.systemLevelLabel).text = email
                    }

                    // Game icons
                    val iconSize = itemView.context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                    val gameIconsLayout = itemView.findViewById<LinearLayout>(R.id.gameIcons)
                    // Existing icons are reused by position. With 3 icons and 2 other systems,
                    // icons 0 and 1 are updated and icon 2 is removed below. With 1 icon and 2
                    // systems, one icon is created.
                    val iconViews = gameIconsLayout.children.mapNotNull { it as? ImageView }.toList()
                    // Icons are shown for each connected game except the running one, whose icon
                    // has its own view.
                    val otherSystems = profile.connectedSystems.filterNot { it.game == game }
                    otherSystems.forEachIndexed { index, connectedSystem ->
                        val iconView = iconViews.getOrNull(index) ?: ImageView(itemView.context).also { imageView ->
                            imageView.layoutParams = ViewGroup.MarginLayoutParams(iconSize, iconSize).also { params ->
                                MarginLayoutParamsCompat.setMarginStart(params, (4 * Dimens.density).toInt())
                            }
                            // New icons are square at the game icon size, have a 4 dp start margin
                            // scaled by density, and are appended last.
                            itemView.findViewById<LinearLayout>(R.id.gameIcons).addView(imageView)
                        }
                        iconView.setLocalizedImage("AppIcon_${connectedSystem.game}.png")
                    }
                    // Remove icons left over from an earlier binding
                    for (iconView in iconViews.drop(otherSystems.size)) {
                        itemView.findViewById<LinearLayout>(R.id.gameIcons).removeView(iconView)
                    }

                    // Listeners
                    itemView.findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener(
                        AccountClickListener(this, account, system))
                }
            }
        }

        // A recycled holder stops observing and drops its padding callback, so it no longer
        // updates a view it has stopped binding.
        override fun onViewRecycled(holder: RowAdapter.RowViewHolder) {
            holder.updateCallback = null
            fragment.accountsObservable.deleteObserver(holder)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shared_account_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = ProfileAdapter(this)

        // Header
        LocalizationHelper.setHeading(
                requireView().findViewById<View>(R.id.shared_accounts),
                "shared_accounts_heading",
                "tab_icon_id.png",
                "tab_icon_gear.png"
        )

        // Profile List
        SupercellId.sharedServices.socialApiClient.getFullProfiles().subscribeOnUi(this, ProfilesSetter,
                ErrorDisplayer)
        // profiles may already be set if the fragment outlived an earlier view; then the list is
        // shown immediately.
        if (profiles == null) {
            requireView().findViewById<RecyclerView>(R.id.profileList).isInvisible = true
            requireView().findViewById<View>(R.id.progressBar).isInvisible = false
        } else {
            requireView().findViewById<RecyclerView>(R.id.profileList).isInvisible = false
            requireView().findViewById<View>(R.id.progressBar).isInvisible = true
        }

        requireView().findViewById<RecyclerView>(R.id.profileList).setHasFixedSize(true)
        // Rows are set before the adapter is attached; later changes arrive through updateProfiles
        // and the loader.
        adapter.rows = profiles ?: listOf()
        requireView().findViewById<RecyclerView>(R.id.profileList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.profileList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.profileList).addOnLayoutChangeListener(
            ProfileLayoutChangeListener(
                this
            )
        )
    }

    override fun onDestroyView() {
        // Drops every remaining holder subscription, so none outlives the destroyed view.
        accountsObservable.deleteObservers()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so each return to the screen counts again.
        SupercellId.sharedServices.analytics.trackScreen("Shared Credentials")
    }

    internal fun updateProfiles(profiles: List<IdWithAccounts>) {
        // this.profiles is read at call time as the old rows, so the diff is against the rows
        // known when the call is made.
        profileState.load(runAsync(RowDiffCalculator(profiles, this.profiles)))
    }
}
