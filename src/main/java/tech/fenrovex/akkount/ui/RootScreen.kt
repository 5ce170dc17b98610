/*
 * Gates the app behind two steps and then shows the main tabbed interface. RootScreen keeps two
 * flags: onboarded, seeded from the store, and unlocked, which starts false. Together they pick
 * onboarding, the lock screen or MainTabs. MainTabs collects the store's snapshot, load state and
 * last-sync flows and passes them to the screen for the selected tab. Changing the folder in
 * settings resets the store and then clears onboarded through a callback, which sends the UI back
 * to onboarding.
 */
package tech.fenrovex.akkount.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import tech.fenrovex.akkount.data.SnapshotStore
import tech.fenrovex.akkount.ui.balance.BalanceScreen
import tech.fenrovex.akkount.ui.dashboard.DashboardScreen
import tech.fenrovex.akkount.ui.etats.EtatsScreen
import tech.fenrovex.akkount.ui.lock.LockScreen
import tech.fenrovex.akkount.ui.onboarding.OnboardingScreen
import tech.fenrovex.akkount.ui.settings.SettingsScreen

@Composable
fun RootScreen(activity: FragmentActivity, store: SnapshotStore) {
    // Held only in memory, so each new composition of RootScreen starts locked.
    var unlocked by remember { mutableStateOf(false) }
    // The store is read only on first composition. Later changes to onboarding must also update
    // this flag, as both callbacks below do.
    var onboarded by remember { mutableStateOf(store.isOnboarded()) }
    when {
        // Onboarding is checked before the lock, so the first import runs without unlocking. The
        // lock follows once onboarded becomes true.
        !onboarded -> {
            // Collected only in this branch, so onboarding can show load progress for the first
            // import.
            val state by store.state.collectAsState()
            // The store records the picked folder before the flag flips, so the next branch sees
            // the store already onboarded.
            OnboardingScreen(
                state = state,
                onFolderPicked = { uri ->
                    store.completeOnboarding(uri)
                    onboarded = true
                },
            )
        }
        // Nothing shown ever sets unlocked back to false, so after a reset and a new import the lock
        // screen is skipped until this composable is recreated.
        !unlocked -> LockScreen(
            activity = activity,
            onUnlocked = { unlocked = true },
        )
        else -> MainTabs(
            store = store,
            onResetOnboarding = { onboarded = false },
        )
    }
}

@Composable
private fun MainTabs(store: SnapshotStore, onResetOnboarding: () -> Unit) {
    // Index into Tab.entries
    var tab by remember { mutableIntStateOf(0) }
    val tabs = Tab.entries
    // All three flows are collected here once, and any update recomposes whichever tab is showing.
    val snapshot by store.snapshot.collectAsState()
    val loadState by store.state.collectAsState()
    val lastSyncedAt by store.lastSyncedAt.collectAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                // The items use the indices 0 to 3, which are looked up in Tab.entries, so their
                // order must match the declared order of Tab.
                NavigationBarItem(
                    selected = tab == 0,
                    onClick = { tab = 0 },
                    icon = { Icon(Icons.Outlined.Home, null) },
                    label = { Text("Accueil") },
                )
                NavigationBarItem(
                    selected = tab == 1,
                    onClick = { tab = 1 },
                    icon = { Icon(Icons.Outlined.List, null) },
                    label = { Text("Balance") },
                )
                NavigationBarItem(
                    selected = tab == 2,
                    onClick = { tab = 2 },
                    icon = { Icon(Icons.Outlined.Info, null) },
                    label = { Text("États") },
                )
                NavigationBarItem(
                    selected = tab == 3,
                    onClick = { tab = 3 },
                    icon = { Icon(Icons.Outlined.Settings, null) },
                    label = { Text("Réglages") },
                )
            }
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Tab.entries is indexed directly, so a value of tab outside 0 to 3 would throw.
            when (tabs[tab]) {
                Tab.DASHBOARD -> DashboardScreen(
                    snapshot = snapshot,
                    state = loadState,
                    lastSyncedAt = lastSyncedAt,
                    onRefresh = { store.refresh() },
                )
                // Before the first snapshot loads, snapshot is null and each screen receives null
                // sections.
                Tab.BALANCE -> BalanceScreen(
                    balance = snapshot?.trial_balance,
                )
                Tab.ETATS -> EtatsScreen(
                    sig = snapshot?.sig,
                    bilan = snapshot?.bilan,
                )
                // Resetting onboarding removes MainTabs from composition, so the remembered tab is
                // dropped and the dashboard shows first when it returns.
                Tab.SETTINGS -> SettingsScreen(
                    lastSyncAt = lastSyncedAt,
                    onRefresh = { store.refresh() },
                    onChangeFolder = {
                        store.resetOnboarding()
                        onResetOnboarding()
                    },
                )
            }
        }
    }
}
