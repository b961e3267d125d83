/*
 * Compose screens for the signed-in account: server history with each activity's detail, the
 * wallet, settings, and the result of a locally stored activity. Each screen gets its ViewModel
 * from appViewModel and draws into ScreenColumn, which takes a title and an optional error line.
 * Content appears only once the ViewModel holds a value. History opens details through a
 * NavigationRoutes built with 4. Settings and the result screen leave through
 * navigator.replaceAll.
 */
package unnamed

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** history: the server's activities, 20 a page, each opening its detail. */
@Composable
fun HistoryScreen(navigator: AppNavigator) {
    val model = appViewModel<HistoryViewModel>()
    // In each row, open.invoke(a.id) opens that activity's detail.
    val open = NavigationRoutes(navigator, 4)
    // A load error takes priority. Otherwise the empty message needs at least one loaded page, so
    // the first load shows nothing: with page 0 and no items the error is null, and with page 1
    // and no items it is "No activities yet".
    val error = model.error?.let { "Could not load the history: $it" }
        ?: if (model.page > 0 && model.items.isEmpty()) "No activities yet" else null
    ScreenColumn("History", error) {
        // Rows keep the ViewModel's order. Type and status are lowercased, and a missing distance
        // shows as 0.0 m.
        model.items.forEach { a ->
            TextButton({ open.invoke(a.id) }) {
                Text("${a.type.name.lowercase()} ${a.startedAt} ${a.distanceMeters ?: 0.0} m ${a.status.name.lowercase()}")
            }
        }
        // The button shows only while hasMore is true; pressing it asks the ViewModel for the
        // following page.
        if (model.hasMore) Button({ model.nextPage() }) { Text("Next page") }
    }
}

/** activity_detail/{id}: one server activity. */
@Composable
fun ActivityDetailScreen(id: Long) {
    val model = appViewModel<ActivityDetailViewModel>()
    // Keyed on id, so the load runs again only when the id changes, not on every recomposition.
    LaunchedEffect(id) { model.load(id) }
    ScreenColumn("Activity $id", model.error?.let { "Could not load the activity: $it" }) {
        // Nothing is drawn until the activity has loaded. A missing end time or score shows as
        // "-", and a missing distance or reward shows as 0.
        model.value?.let {
            Text("Type: ${it.type.name.lowercase()}")
            Text("Started: ${it.startedAt}")
            Text("Ended: ${it.endedAt ?: "-"}")
            Text("Distance: ${it.distanceMeters ?: 0.0} m")
            Text("Score: ${it.validationScore ?: "-"}")
            Text("Reward: ${it.rewardPoints ?: 0}")
            Text("Decision: ${it.status.name.lowercase()}")
            // The reason line appears only when the activity has a decision reason.
            it.decisionReason?.let { reason -> Text("Reason: $reason") }
        }
    }
}

/** wallet: balance, locked balance and the ledger. */
@Composable
fun WalletScreen() {
    val model = appViewModel<WalletViewModel>()
    ScreenColumn("Wallet", model.error?.let { "Could not load the wallet: $it" }) {
        // Nothing is drawn until the wallet loads. An empty ledger gets a placeholder line;
        // otherwise each entry gets one "type: amount" line.
        model.value?.let { w ->
            Text("Balance: ${w.balance}")
            Text("Locked: ${w.lockedBalance}")
            if (w.ledger.isEmpty()) Text("No ledger entries yet")
            w.ledger.forEach { Text("${it.type}: ${it.amount}") }
        }
    }
}

/** settings: the profile, logout and account deletion confirmed with the identifier. */
@Composable
fun SettingsScreen(navigator: AppNavigator) {
    val model = appViewModel<SettingsViewModel>()
    // The confirmation text is held only in this composition through remember, not in the
    // ViewModel.
    var identifier by remember { mutableStateOf("") }
    // Keyed on signedOut, so the effect reruns when the flag changes; once it is true the app goes
    // to login through replaceAll.
    LaunchedEffect(model.signedOut) {
        if (model.signedOut) navigator.replaceAll("login")
    }
    ScreenColumn("Settings", model.error) {
        model.profile?.let {
            Text("Username: ${it.username}")
            Text("Email: ${it.email}")
        }
        Button({ model.logout() }) { Text("Log out") }
        OutlinedTextField(identifier, { identifier = it }, label = { Text("Username or email to confirm") })
        // The delete button stays disabled while the field is blank; checking the typed identifier
        // is left to deleteAccount.
        Button({ model.deleteAccount(identifier) }, enabled = identifier.isNotBlank()) { Text("Delete account") }
    }
}

/** activity_result/{uuid}: the stored activity and its sync outcome, as the worker moves it on. */
@Composable
fun ActivityResultScreen(navigator: AppNavigator, uuid: String) {
    val model = appViewModel<ActivityResultViewModel>()
    // Keyed on uuid, so watching starts once for each activity shown.
    LaunchedEffect(uuid) { model.watch(uuid) }
    val activity = model.activity
    // The error line appears only when the ViewModel reports no stored activity for this uuid.
    ScreenColumn("Activity result", if (model.missing) "No stored activity for $uuid" else null) {
        if (activity != null) {
            Text(
                when (activity.status) {
                    "synced" -> "Synced: ${activity.decisionStatus}"
                    "syncing" -> "Syncing"
                    "sync_failed" -> "Sync failed, it will be retried"
                    "pending_sync" -> "Waiting to sync"
                    else -> "Status: ${activity.status}"
                }
            )
            Text("Type: ${activity.type}")
            activity.validationScore?.let { Text("Score: $it") }
            activity.distanceMeters?.let { Text("Distance: $it m") }
            activity.rewardPoints?.let { Text("Reward: $it") }
            activity.decisionReason?.let { Text("Reason: $it") }
        }
        // The Home button is shown in every state, including when the activity is missing or has
        // not loaded yet.
        Button({ navigator.replaceAll("home") }) { Text("Home") }
    }
}
