package unnamed

import android.app.Notification
import android.content.Context
import android.os.Binder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ralvira.R
import com.ralvira.service.TrackingService

/** Handed to a bound client, which reaches the running service through it. */
class TrackingBinder(val service: TrackingService) : Binder()

/** The ongoing notification of a tracked activity: its type, elapsed time and distance. */
fun buildTrackingNotification(context: Context, type: ActivityType, elapsedSeconds: Long, distanceMeters: Int): Notification =
    NotificationCompat.Builder(context, TrackingService.NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
        .setContentTitle(context.getString(R.string.notification_channel_tracking))
        .setContentText(
            "%s · %d:%02d:%02d · %.2f km".format(
                type.name.lowercase(), elapsedSeconds / 3600, elapsedSeconds / 60 % 60, elapsedSeconds % 60,
                distanceMeters / 1000.0,
            )
        )
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .build()

fun logTrackingEvent(message: String) {
    Log.i("TrackingService", message)
}
