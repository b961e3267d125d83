package unnamed

/** One locally recorded activity (table activities_local); status holds a TrackingStatus in lower case. */
data class LocalActivity(
    val id: Long,
    val clientActivityId: String,
    val type: String,
    val status: String,
    val startedAt: String,
    val endedAt: String?,
    val pointsCount: Int,
    val serverActivityId: Long?,
    val validationScore: Double?,
    val distanceMeters: Double?,
    val rewardPoints: Int?,
    val decisionStatus: String?,
    val decisionReason: String?,
    val lastSyncAttemptAt: String?,
    val syncAttempts: Int
)

/** One location sample of an activity (table activity_points_local), numbered by sequence within its activity. */
data class ActivityPoint(
    val id: Long,
    val activityId: Long,
    val sequence: Int,
    val lat: Double,
    val lon: Double,
    val accuracyMeters: Float,
    val recordedAt: String,
    val suspectedMock: Boolean,
    val clientPointId: String?,
    val flaggedBySensors: Boolean,
    val uploaded: Boolean
)

enum class ActivityType { WALKING, CYCLING }

/** The local state of an activity, stored lower-case in LocalActivity.status. */
enum class TrackingStatus { RUNNING, PAUSED, PENDING_SYNC, SYNCING, SYNCED, SYNC_FAILED }
