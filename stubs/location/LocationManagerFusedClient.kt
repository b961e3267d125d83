// STAND-IN: not Google Play services. A FusedLocationProviderClient for the members the app calls
// (requestLocationUpdates with a LocationCallback and a Looper, removeLocationUpdates of that
// callback), built as a java.lang.reflect.Proxy. It takes its fixes from Android's LocationManager
// (GPS provider) and hands each one to the callback as a LocationResult, so a run (or Robolectric's
// ShadowLocationManager.simulateLocation) feeds it fixes. Any other member throws.
package location

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

object LocationManagerFusedClient {
    fun create(context: Context): FusedLocationProviderClient {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listeners = HashMap<LocationCallback, LocationListener>()
        val client = Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader,
            arrayOf(FusedLocationProviderClient::class.java),
        ) { _, method, args ->
            val callback = args?.firstOrNull() as? LocationCallback ?: args?.getOrNull(1) as? LocationCallback
            when {
                callback == null -> throw UnsupportedOperationException("stand-in: ${method.name}")
                method.name == "requestLocationUpdates" && args!![2] is Looper -> {
                    val request = args[0] as LocationRequest
                    val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                    listeners.put(callback, listener)?.let(manager::removeUpdates)
                    manager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, request.intervalMillis, request.minUpdateDistanceMeters,
                        listener, args[2] as Looper,
                    )
                }
                method.name == "removeLocationUpdates" -> listeners.remove(callback)?.let(manager::removeUpdates)
                else -> throw UnsupportedOperationException("stand-in: ${method.name}")
            }
            Tasks.forResult<Void>(null)
        }
        return client as FusedLocationProviderClient
    }
}
