/*
 * Compose screens for the signed-in part of the app. ScreenColumn gives them a shared titled,
 * scrolling layout with an error line. HomeScreen shows HomeViewModel's dashboard and routes
 * elsewhere. Starting an activity walks a chain of screens: the location primer, then the
 * notification primer, then the activity type picker. Each primer asks for its permission and
 * moves on only once it is granted. The picker passes the chosen type to NavigationRoutes with
 * case 3.
 */
package unnamed

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A titled, scrolling screen; the error, if any, shows below the title. */
@Composable
fun ScreenColumn(title: String, error: String?, content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        // The error sits right under the title, above the content.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        content()
    }

/** home: the dashboard, the start of an activity and the ways to history, wallet and settings. */
@Composable
fun HomeScreen(navigator: AppNavigator) {
    val model = appViewModel<HomeViewModel>()
    // The bottom routes pop back to the start and keep each route's state (NavigationRoutes case 0).
    fun tab(route: String) = navigator.navigate(route) { NavigationRoutes(navigator, 0).invoke(it) }
    // The load error gets a prefix. Until a dashboard value exists, no statistics show, but the
    // buttons still do.
    ScreenColumn("Home", model.error?.let { "Could not load the dashboard: $it" }) {
        model.value?.let {
            Text("Activities: ${it.totalActivities}")
            Text("Distance: ${it.totalDistanceMeters} m")
            Text("Duration: ${it.totalDurationSeconds} s")
            Text("Rewards: ${it.totalRewards}")
            Text("Pending: ${it.pendingActivities}")
            Text("Rejected: ${it.rejectedActivities}")
        }
        // This enters the permission chain; each primer pushes the next screen itself.
        Button({ AppNavigator.navigateTo(navigator, "location_primer") }) { Text("Start activity") }
        Row {
            TextButton({ tab("history") }) { Text("History") }
            TextButton({ tab("wallet") }) { Text("Wallet") }
            TextButton({ tab("settings") }) { Text("Settings") }
        }
    }
}

/** Asks for [permission] (none: nothing to ask), then runs [next]; a refusal stays here with [reason]. */
@Composable
fun PermissionPrimer(title: String, reason: String, permission: String?, next: () -> Unit) {
    var refused by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        refused = !granted
        // A refusal keeps the user here with the message and the Allow button, so they can ask
        // again; a later grant clears the message.
        if (granted) next()
    }
    ScreenColumn(title, if (refused) "Permission refused. $reason" else null) {
        Text(reason)
        // With a null permission the launcher is skipped and next runs at once.
        Button({ if (permission == null) next() else launcher.launch(permission) }) { Text("Allow") }
    }
}

@Composable
fun LocationPrimerScreen(navigator: AppNavigator) = PermissionPrimer(
    "Location",
    "Your route is recorded from the phone's precise location.",
    Manifest.permission.ACCESS_FINE_LOCATION,
) { AppNavigator.navigateTo(navigator, "notification_primer") }

@Composable
fun NotificationPrimerScreen(navigator: AppNavigator) = PermissionPrimer(
    "Notifications",
    "A notification shows while an activity is being recorded.",
    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.POST_NOTIFICATIONS else null,
) { AppNavigator.navigateTo(navigator, "activity_type_picker") }

@Composable
fun ActivityTypePickerScreen(navigator: AppNavigator) {
    // The same case-3 handler serves both buttons, and only the ActivityType passed in differs.
    val track = NavigationRoutes(navigator, 3)
    ScreenColumn("Choose an activity", null) {
        Button({ track.invoke(ActivityType.WALKING) }) { Text("Walking") }
        Button({ track.invoke(ActivityType.CYCLING) }) { Text("Cycling") }
    }
}
