package com.sellerex.id.ui

/**
 * Maintenance on: the screens that show a body become the maintenance page. Off: the window
 * opens again on the screens the state calls for.
 */
internal class MaintenanceChangedAction(private val activity: MainActivity, private val inMaintenance: Boolean) : Runnable {
    override fun run() {
        if (activity.isFinishing) {
            return
        }
        val showing = activity.backStackList.any { it is MaintenanceModeFragment.BackStackEntry }
        if (inMaintenance && !showing) {
            activity.pushEntries(*activity.backStackList.toTypedArray())
        } else if (!inMaintenance && showing) {
            activity.pushEntries(*activity.createInitialEntries())
            activity.refreshAccountState(false)
        }
    }
}
