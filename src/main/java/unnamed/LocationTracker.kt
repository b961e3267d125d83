package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import location.LocationManagerFusedClient

/** Requests location updates from the fused client and hands each result on through [locations]. */
class LocationTracker(private val context: Context) {
    // Play services can't run here: the stand-in client takes its fixes from LocationManager.
    val client: FusedLocationProviderClient = LocationManagerFusedClient.create(context)
    var callback: LocationCallback? = null
    // Buffered, so a fix that arrives before the collector starts is not lost.
    private val results = Channel<LocationResult>(64)
    val locations: Flow<LocationResult> = results.receiveAsFlow()

    /** Throws SecurityException when no location permission is granted. */
    fun startLocationUpdates() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) throw SecurityException("Location permission not granted")
        // One request at a time: a request made again replaces the earlier one.
        this.callback?.let(client::removeLocationUpdates)
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                results.trySend(result)
            }
        }
        this.callback = callback
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
    }
}
