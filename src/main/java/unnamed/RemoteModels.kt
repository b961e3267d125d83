/*
 * Plain models of server data for the screens: dashboard totals, an activity summary with the
 * server's decision, and a wallet with its ledger entries.
 */
package unnamed

/** The server's decision on an activity. */
enum class ActivityStatus { ACCEPTED, PENDING, SOFT_FLAGGED, REJECTED, MANUAL_REVIEW, UNKNOWN }

data class Dashboard(
    val totalActivities: Int,
    val totalDistanceMeters: Double,
    val totalDurationSeconds: Long,
    val totalRewards: Int,
    val pendingActivities: Int,
    val rejectedActivities: Int,
)

/**
 * endedAt, score, distance, reward and reason are nullable, while type and status use enums.
 */
data class ActivitySummary(
    val id: Long,
    val clientActivityId: String,
    val type: ActivityType,
    val startedAt: String,
    val endedAt: String?,
    val validationScore: Double?,
    val distanceMeters: Double?,
    val rewardPoints: Int?,
    val status: ActivityStatus,
    val decisionReason: String?,
)

data class Wallet(val balance: Long, val lockedBalance: Long, val ledger: List<LedgerEntry>)

data class LedgerEntry(val id: Long, val walletId: Long, val userId: Long, val type: String, val amount: Long, val meta: String?)
