/*
 * Shows saved logins in a RecyclerView as a header row, then account or profile rows, then one
 * footer row. onViewCreated reads this fragment's back-stack entry. In social mode it starts an
 * async row computation from the saved accounts and subscribes to the profile request. Otherwise
 * it builds the v1 rows synchronously. Row lists are kept in profiles and fed back through
 * profileStore, which serves both the update and removal paths. ProfileAdapter binds each row type
 * and attaches click listeners that receive the adapter, while the dialog helpers pass this
 * fragment and the account to their result handlers.
 */
package com.sellerex.id.ui.profileselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.AccountModel
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.AccountConfirmDialog
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.LocalizationHelper
import com.sellerex.id.util.PhoneNumbers
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.subscribeOnUi

/**
 * Body fragment of the profile selector; which rows it shows depends on the BackStackEntry it was
 * opened with.
 */
internal class ProfileSelectorFragment : BaseFragment() {
    /**
     * Built once per fragment with handlers bound to this instance; updateProfiles and
     * removeAccount both hand their async work to it.
     */
    private val profileStore = AsyncLoader(ProfileListUpdater(this), ErrorDisplayHandler(this))
    /**
     * Current rows, null until first built; onViewCreated reads it for visibility and the adapter,
     * and updateProfiles and removeAccount read it as the starting list.
     */
    internal var profiles: List<DiffItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LocalizationHelper.setHeading(
            requireView().findViewById(R.id.saved_logins),
            "switch_heading",
            "tab_icon_id.png",
            "tab_icon_gear.png"
        )

        val adapter = ProfileAdapter(this)

        // A missing entry leaves isSocialContent not true, so it falls through to the synchronous
        // v1 path.
        val backStackEntry = BackStackHelper.findEntry(this) as BackStackEntry?
        if (backStackEntry?.isSocialContent == true) {
            // Saved accounts are wrapped with the other three model fields null, so rows can be
            // built from local data alone before the profile request below is subscribed.
            val accounts = SupercellId.getAccounts().map { AccountModel(it, null, null, null) }
            updateProfiles(accounts)

            SupercellId.sharedServices.socialApiClient.getAccountProfiles().subscribeOnUi(
                this,
                ProfilesUpdater,
                AccountsLoadErrorHandler
            )
        } else {
            // Fills profiles synchronously, so the list is visible right away on this path.
            loadProfiles()
        }

        // On the social path nothing in this method assigns profiles, so unless it was set earlier
        // or by the loader, it is null and the progress bar shows instead of the list.
        if (profiles == null) {
            requireView().findViewById<RecyclerView>(R.id.profileList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.profileList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.profileList).setHasFixedSize(true)
        // The adapter receives the profiles snapshot at this moment; an empty list is used when it
        // is null.
        adapter.rows = profiles ?: emptyList()
        requireView().findViewById<RecyclerView>(R.id.profileList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.profileList).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackScreen("Saved Credentials")
    }

    /**
     * Builds the v1 list in a fixed order; e.g. two saved accounts give four rows: HeaderRow, two
     * AccountRows, then one footer.
     */
    private fun loadProfiles() {
        val header = listOf(HeaderRow)
        val accounts = SupercellId.getAccounts()
        val accountRows = accounts.map(::AccountRow)
        // The footer variant decides whether the last row offers authenticating another way or
        // logging in with another ID.
        val footerRow = if (isV1Mode()) PlayingWithoutIdFooterRow else FooterRow
        profiles = header + accountRows + footerRow
    }

    /**
     * Captures the current profiles as oldRows at call time; the computation runs through runAsync
     * and its result goes to profileStore's handlers.
     */
    internal fun updateProfiles(accounts: List<AccountModel>) {
        profileStore.load(
            runAsync(
                RowsComputation(
                    fragment = this,
                    accounts = accounts,
                    oldRows = profiles
                )
            )
        )
    }

    /**
     * True only with a game account token and no account allowed to show a profile; e.g. token
     * plus null account gives true, token plus canShowProfile true gives false, no token gives
     * false.
     */
    internal fun isV1Mode(): Boolean {
        return SupercellId.sharedServices.config.hasGameAccountToken &&
                SupercellId.sharedServices.account?.canShowProfile != true
    }

    /**
     * New rows are derived from the current profiles and the removed account, then delivered
     * through the same profileStore as updateProfiles.
     */
    internal fun removeAccount(account: IdAccount) {
        profileStore.load(
            runAsync(
                RowsDiffCalculator(profiles, account)
            )
        )
    }

    /**
     * Does nothing when no main activity can be found.
     */
    fun showForgetAccountDialog(account: IdAccount) {
        ActivityResolver.findMainActivity(this)?.let { activity ->
            val dialog = ConfirmDialog.Builder(
                localizedTitleTerm = "switch_forget_confirm_heading",
                localizedYesTerm = "switch_forget_confirm_btn_confirm",
                localizedNoTerm = "switch_forget_confirm_btn_cancel"
            )
                .setText("switch_forget_confirm_description")
                .build()
            // The handler receives the dialog result together with this fragment and the account
            // to forget.
            dialog.resultCallback = ForgetConfirmHandler(this, account)
            activity.showDialog(dialog)
        }
    }

    /**
     * Like showForgetAccountDialog, this is skipped silently without a main activity.
     */
    fun showRemoveAccountDialog(account: IdAccount) {
        ActivityResolver.findMainActivity(this)?.let { activity ->
            val dialog = AccountConfirmDialog.newInstance(
                localizedTitleTerm = "account_confirm_heading",
                localizedTextTerm = "account_confirm_description",
                localizedYesTerm = "account_confirm_btn_confirm",
                localizedNoTerm = "account_confirm_btn_cancel"
            )
            dialog.resultCallback = LogoutConfirmHandler(this, account)
            activity.showDialog(dialog)
        }
    }

    /**
     * The private primary constructor means entries come only from the no-arg constructor, which
     * reads the social feature flag, or from a parcel.
     */
    data class BackStackEntry private constructor(
        val isSocialContent: Boolean
    ) : BackStack.Entry(), KParcelable {
        override val keepOnBack: Boolean = true
        override fun isHeaderHidden(): Boolean = isSocialContent
        override fun isBodyHidden(): Boolean = false
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
        override val bodyFragmentClass: Class<out BaseFragment> = ProfileSelectorFragment::class.java
        /**
         * Depends only on width, with the multiply done before integer division; e.g. width 1000
         * gives 333.
         */
        override fun computePanelTopMargin(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, topInset: Int): Int = screenWidth * 1 / 3
        override fun allowsPop(mainActivity: MainActivity): Boolean = true
        override fun bodyFragmentClassName(): String {
            // Appends "-social" or "-v1" so the two modes produce different body fragment names.
            return super.bodyFragmentClassName() + '-' + (if (isSocialContent) "social" else "v1")
        }

        constructor() : this(SupercellId.sharedServices.config.socialFeatureEnabled)

        /**
         * Reads the single byte written by writeToParcel; any non-zero byte counts as social.
         */
        internal constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The whole parcel form is one byte: 1 for social, 0 otherwise.
            dest.writeByte(if (isSocialContent) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Binds each DiffItem type to its views; all click listeners receive this adapter, and the
     * profile and account rows' listeners also receive the saved account.
     */
    internal class ProfileAdapter(val fragment: ProfileSelectorFragment) : RowAdapter() {
        override fun onBindRow(viewHolder: RowAdapter.RowViewHolder, position: Int, row: DiffItem) {
            val view = viewHolder.containerView
            when (row) {
                // The footer and header rows are singletons, so these branches match by object
                // equality.
                PlayingWithoutIdFooterRow -> {
                    LocalizedText.setText(
                        view.findViewById<TextView>(R.id.authentication),
                        "switch_another_account_btn",
                        formatter = IconSpanFormatter
                    )
                    view.findViewById<TextView>(R.id.authentication).setOnClickListener(AuthenticateOtherClickListener(this))
                }
                FooterRow -> {
                    view.findViewById<View>(R.id.loginWithAnotherIdButton).setOnClickListener(LoginOtherClickListener(this))
                }
                is AccountRow -> {
                    val savedAccount = row.account
                    // Shows the email, else the formatted phone number, else nothing.
                    view.findViewById<TextView>(R.id.accountEmailViewV1).text = savedAccount.email ?: savedAccount.phone?.let { PhoneNumbers.formatForDisplay(it) }
                    // An empty player ID counts as absent, and the label is then hidden as well as
                    // cleared.
                    view.findViewById<TextView>(R.id.accountPlayerIdViewV1).text = savedAccount.playerId?.takeUnless(String?::isNullOrEmpty)
                    view.findViewById<TextView>(R.id.accountPlayerIdViewV1).visibility = if (savedAccount.playerId.isNullOrEmpty()) View.GONE else View.VISIBLE
                    view.findViewById<View>(R.id.profileAccountViewV1).setOnClickListener(SavedLoginClickListener(this, savedAccount))
                    view.findViewById<View>(R.id.deleteAccountButtonV1).setOnClickListener(AccountActionClickListener(this, savedAccount))
                }
                is ProfileRow -> {
                    val savedAccount = row.profile.account
                    // Avatar loading is skipped when resources are unavailable; the text fields
                    // are still bound.
                    val resources = view.context?.resources
                    if (resources != null) {
                        AvatarLoader.load(
                            row.profile.avatar,
                            view.findViewById<ImageView>(R.id.avatarImageView),
                            resources
                        )
                    }

                    // Fallback order is profile name, then email, then formatted phone number.
                    view.findViewById<TextView>(R.id.profileName).text = row.profile.name ?: savedAccount.email ?: savedAccount.phone?.let { PhoneNumbers.formatForDisplay(it) }
                    // Prefers the connected system's nickname and otherwise uses a non-empty
                    // player ID.
                    val systemNickName = row.profile.connectedSystem?.nickname ?: row.profile.account.playerId.takeUnless(String?::isNullOrEmpty)
                    // Hidden for null, empty or whitespace-only nicknames, e.g. "  ".
                    view.findViewById<ViewGroup>(R.id.systemNicknameContainer).visibility = if (systemNickName == null || systemNickName.isBlank()) View.GONE else View.VISIBLE
                    view.findViewById<ImageView>(R.id.gameIconView).let {
                        // The icon file name embeds the configured game, giving the pattern
                        // AppIcon_<game>.png.
                        LocalizedText.setImage(it, "AppIcon_${SupercellId.sharedServices.config.game}.png")
                    }

                    view.findViewById<TextView>(R.id.systemNicknameLabel).text = systemNickName
                    view.findViewById<TextView>(R.id.systemLevelLabel).apply {
                        val tiers = row.profile.connectedSystem?.levels
                        // This term is only used when tiers is non-null, which requires
                        // connectedSystem to be non-null, so the term used never embeds "null".
                        val levelTerm = "player_level_info_${row.profile.connectedSystem?.game}"
                        // With no nickname or no levels, the label is cleared and hidden rather
                        // than left showing a previous row's text.
                        if (systemNickName.isNullOrBlank() || tiers == null) {
                            LocalizedText.clear(this)
                            text = null
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            // Levels become a 1-based map; e.g. ["Gold", "12"] becomes {"1":
                            // "Gold", "2": "12"}.
                            LocalizedText.setText(
                                this,
                                levelTerm,
                                tiers.mapIndexed { index, tierName ->
                                    Pair((index + 1).toString(), tierName)
                                }.toMap()
                            )
                        }
                    }
                    view.findViewById<View>(R.id.profileAccountView).setOnClickListener(SavedLoginClickListener(this, savedAccount))
                    view.findViewById<View>(R.id.deleteAccountButton).setOnClickListener(AccountActionClickListener(this, savedAccount))
                }
            }
        }
    }

    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }
    }

    /**
     * Like the two footer singletons, it matches only itself and always reports unchanged content.
     */
    internal object HeaderRow : DiffItem {
        override val viewType: Int = R.layout.fragment_profile_selector_list_header
        override fun isSameItem(otherItem: DiffItem): Boolean = otherItem === this
        override fun isContentSame(otherItem: DiffItem): Boolean = true
    }

    internal object PlayingWithoutIdFooterRow : DiffItem {
        override val viewType: Int = R.layout.fragment_profile_selector_list_playing_without_id_footer
        override fun isSameItem(otherItem: DiffItem): Boolean = otherItem === this
        override fun isContentSame(otherItem: DiffItem): Boolean = true
    }

    internal object FooterRow : DiffItem {
        override val viewType: Int = R.layout.fragment_profile_selector_list_footer
        override fun isSameItem(otherItem: DiffItem): Boolean = otherItem === this
        override fun isContentSame(otherItem: DiffItem): Boolean = true
    }

    data class AccountRow(val account: IdAccount) : DiffItem {
        override val viewType: Int = R.layout.fragment_profile_selector_v1_account_row_view
        /**
         * Identity is decided solely by AccountComparison.isSameAccount on the two accounts.
         */
        override fun isSameItem(otherItem: DiffItem): Boolean = otherItem is AccountRow &&
                AccountComparison.isSameAccount(otherItem.account, account)
        /**
         * Any AccountRow pair counts as the same content, so a changed email or player ID on a
         * matched account is not reported as a content change.
         */
        override fun isContentSame(otherItem: DiffItem): Boolean = otherItem is AccountRow
    }

    data class ProfileRow(val profile: AccountModel) : DiffItem {
        override val viewType: Int = R.layout.fragment_profile_selector_profile_row_view
        /**
         * Name, avatar and account must all match, so a renamed profile or new avatar counts as a
         * different item rather than changed content.
         */
        override fun isSameItem(otherItem: DiffItem): Boolean = otherItem is ProfileRow &&
                profile.name == otherItem.profile.name && profile.avatar == otherItem.profile.avatar && AccountComparison.isSameAccount(otherItem.profile.account, profile.account)
        /**
         * As with AccountRow, content is reported as the same for any matched ProfileRow.
         */
        override fun isContentSame(otherItem: DiffItem): Boolean = otherItem is ProfileRow
    }
}
