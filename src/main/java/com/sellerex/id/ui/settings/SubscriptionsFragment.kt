/*
 * Loads the account settings once per view, then builds one switch row per scope; the progress bar
 * shows until the load ends either way. Each click sends the switch's state for that scope, and on
 * success the switch is set to the consent the server returned.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.AccountSettings
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.util.subscribeOnUi
import com.sellerex.id.view.Switch

/**
 * The "Subscriptions" tab: one switch per marketing scope of the account settings. A toggle sends
 * the consent for that scope; a failure shows the error and resets the switch.
 */
class SubscriptionsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        SupercellId.sharedServices.apiClient.getSettings()
            .subscribeOnUi(viewLifecycleOwner, { _, settings -> showScopes(settings) }, { _, e ->
                view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
                ActivityResolver.findMainActivity(this)?.showException(e)
            })
    }

    private fun showScopes(settings: AccountSettings) {
        val view = view ?: return
        view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        val list = view.findViewById<LinearLayout>(R.id.subscriptionsList)
        // Clearing first keeps rows from piling up if showScopes runs again.
        list.removeAllViews()
        settings.scopes.forEach { scope ->
            val row = layoutInflater.inflate(R.layout.fragment_settings_subscription_row, list, false)
            val switch = row.findViewById<Switch>(R.id.subscriptionSwitch)
            // Each scope name becomes part of its localization key; for example, scope news reads
            // account_settings_subscription_news.
            switch.setLocalizedText("account_settings_subscription_${scope.scope}")
            switch.isChecked = scope.hasConsent
            switch.setOnClickListener { toggle(switch, scope.scope) }
            list.addView(row)
        }
    }

    private fun toggle(switch: Switch, scope: String) {
        // The value read here is the one sent, and its negation is what the error path restores.
        val consent = switch.isChecked
        SupercellId.sharedServices.apiClient.setMarketingConsent(scope, consent)
            .subscribeOnUi(viewLifecycleOwner, { _, result -> switch.isChecked = result.hasConsent }, { _, e ->
                ActivityResolver.findMainActivity(this)?.showException(e)
                switch.isChecked = !consent
            })
    }
}
