package unnamed

import android.location.Location

/** The live values of the tracked activity, as the service publishes them. */
data class TrackingState(
    val clientActivityUuid: String? = null,
    val activityId: Long? = null,
    val activityType: ActivityType? = null,
    val status: TrackingStatus? = null,
    val distanceMeters: Int = 0,
    val elapsedSeconds: Long = 0L,
    val degraded: Boolean = false,
    /** km/h of the last accepted fix; 0 after a rejected one. */
    val currentSpeed: Double = 0.0,
    val autoPaused: Boolean = false,
)

/** One location fix as LocationSampleProcessor checks it; speed in m/s, null when the fix has none. */
data class LocationSample(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val timestamp: Long,
    val isMock: Boolean,
    val speed: Float?,
) {
    @Suppress("DEPRECATION")
    constructor(location: Location) : this(
        location.latitude, location.longitude, location.accuracy, location.time,
        location.isFromMockProvider, if (location.hasSpeed()) location.speed else null,
    )
}

/** An accepted sample, kept as the point the next one is measured from. */
data class SampleRecord(val lat: Double, val lng: Double, val accuracy: Float, val timestamp: Long, val isMock: Boolean)

/** The verdict on one sample: the reject reason, or the meters from the last accepted sample. */
data class ValidationResult(val accepted: Boolean, val reason: String? = null, val distance: Double = 0.0)

/** The sample filter's state for one tracking run. */
class LocationFilter {
    var lastAccepted: SampleRecord? = null
}
