/*
 * Runs the screen of one live tracking session. On first composition it starts the foreground
 * service with a fresh uuid, the type and the start time. It stays bound to the service for as
 * long as the effect lives and renders the state the service publishes. The buttons send pause,
 * resume or finish as start intents that carry only an action, and finish also navigates on with
 * the activity's uuid.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ralvira.service.TrackingService
import java.time.Instant
import java.util.UUID

/**
 * tracking/{type}: starts the service with the extras of a new activity, binds to it and shows
 * its live state; pause, resume and finish are the service's actions.
 */
@Composable
fun TrackingScreen(navigator: AppNavigator, type: String) {
    val context = LocalContext.current
    // rememberSaveable keeps the same uuid across recreation, so the extras and the effect key
    // keep pointing at the same activity.
    val uuid = rememberSaveable { UUID.randomUUID().toString() }
    var service by remember { mutableStateOf<TrackingService?>(null) }
    // Saved alongside the uuid, so a recreated screen whose effect runs again does not send a
    // second start intent.
    var started by rememberSaveable { mutableStateOf(false) }
    // The key never changes for this screen, so the effect runs on entry and after recreation, and
    // its onDispose unbinds on exit.
    DisposableEffect(uuid) {
        // Started once: coming back to this screen after a finish starts no second activity.
        if (!started) {
            context.startForegroundService(
                Intent(context, TrackingService::class.java)
                    .putExtra("client_activity_uuid", uuid)
                    .putExtra("activity_type", type)
                    .putExtra("started_at", Instant.now().toString())
            )
            started = true
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // A binder of any other type leaves service null, and the screen keeps showing the
                // waiting text.
                service = (binder as? TrackingBinder)?.service
            }
            override fun onServiceDisconnected(name: ComponentName?) { service = null }
        }
        context.bindService(Intent(context, TrackingService::class.java), connection, Context.BIND_AUTO_CREATE)
        onDispose { context.unbindService(connection) }
    }
    // A service that tracks nothing (yet) shows no state.
    val state = service?.state?.collectAsState()?.value?.takeIf { it.activityId != null }
    // Each control is a new start command to the same service, carrying only an action string and
    // none of the start extras.
    fun send(action: String) = context.startService(Intent(context, TrackingService::class.java).setAction(action))
    ScreenColumn("Tracking $type", if (state == null) "Waiting for the tracking service" else null) {
        if (state != null) {
            Text("Status: ${state.status?.name?.lowercase()}")
            Text("Distance: ${state.distanceMeters} m")
            // For example, 125 elapsed seconds show as 2:05. Minutes do not wrap at the hour, so
            // 3725 seconds show as 62:05.
            Text("Elapsed: %d:%02d".format(state.elapsedSeconds / 60, state.elapsedSeconds % 60))
            // currentSpeed is already in km/h, and %.1f rounds a value such as 3.46 to 3.5.
            Text("Speed: %.1f km/h".format(state.currentSpeed))
            if (state.degraded) Text("Degraded: no background location")
            if (state.autoPaused) Text("Auto-paused: poor location fixes")
            Row {
                // Only a paused status offers Resume. Every other status, including null, offers
                // Pause.
                if (state.status == TrackingStatus.PAUSED) {
                    Button({ send(TrackingService.ACTION_RESUME) }) { Text("Resume") }
                } else {
                    Button({ send(TrackingService.ACTION_PAUSE) }) { Text("Pause") }
                }
                Button({
                    send(TrackingService.ACTION_FINISH)
                    // The finish intent is only sent, not awaited, before navigating. The screen's
                    // own uuid is used when the state carries none.
                    NavigationRoutes(navigator, 2).invoke(state.clientActivityUuid ?: uuid)
                }) { Text("Finish") }
            }
        }
    }
}
