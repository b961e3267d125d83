/*
 * Keeps tracked activities in a local Room-backed store and pushes them to a remote API, wrapping
 * most network work in Result. startActivity creates the one running record, insertPoints appends
 * numbered points to it, and updateStatus, updatePointsCount and markPendingSync edit that row as
 * tracking goes on. syncActivity then creates the server activity, uploads and deletes local
 * points in batches, finishes the activity, polls awaitServerValidation and writes the server's
 * verdict back to the local row. Status strings are always stored lowercased. The fetch methods
 * only read server data and map it into app models.
 */
package unnamed

import android.util.Log
import androidx.room.util.performSuspending
import com.ralvira.data.remote.dto.*
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.delay

class ActivityRepository(
    val localDao: LocalActivityDao,
    private val pointDao: PointDao,
    private val remoteApi: RemoteApi
) {
    companion object {
        @JvmStatic
        fun parseStatus(s: String?): ActivityStatus {
            // Matching is case-insensitive and null falls through to UNKNOWN, so "Soft_Flagged"
            // gives SOFT_FLAGGED while "approved" or null gives UNKNOWN.
            return when (s?.lowercase()) {
                "accepted" -> ActivityStatus.ACCEPTED
                "pending" -> ActivityStatus.PENDING
                "soft_flagged" -> ActivityStatus.SOFT_FLAGGED
                "rejected" -> ActivityStatus.REJECTED
                "manual_review" -> ActivityStatus.MANUAL_REVIEW
                else -> ActivityStatus.UNKNOWN
            }
        }
    }

    // Start a new local activity (persist as unsynced)
    suspend fun startActivity(type: ActivityType, clientActivityId: String, startedAt: String): Long {
        // At most one activity may be active at a time; the exception is thrown straight to the
        // caller, not wrapped in a Result.
        val active = localDao.getActive()
        if (active != null) {
            throw IllegalStateException("An activity is already active")
        }
        // Row id is 0L, the type is stored lowercased (WALKING becomes "walking") and the status
        // starts as "running"; the other optional fields are null and the counters 0.
        val local = LocalActivity(
            0L,
            clientActivityId,
            type.name.lowercase(),
            "RUNNING".lowercase(),
            startedAt,
            null,
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            0
        )
        // The Long returned by the insert is handed back as the new activity's local id, which the
        // other methods here take as activityId.
        return performSuspending(localDao.db, false, true, ActivityInsert(localDao, local, 1))
    }

    // Insert point with local sequence assignment
    suspend fun insertPoints(
        activityId: Long,
        lat: Double,
        lon: Double,
        accuracy: Float,
        recordedAt: String,
        suspectedMock: Boolean,
        clientPointId: String?,
        flagged: Boolean
    ) {
        // The query yields the highest sequence stored so far as a Number; the new point takes the
        // next value, so a last sequence of 41 gives 42.
        val lastSeq = (performSuspending(pointDao.db, true, false, IdQuery(1, activityId)) as Number).toInt()
        val nextSeq = lastSeq + 1
        val point = ActivityPoint(
            0L, activityId, nextSeq,
            lat, lon,
            accuracy, recordedAt,
            suspectedMock, clientPointId, flagged, false
        )
        performSuspending(pointDao.db, false, true, PointInsert(1, pointDao, point))
    }

    // push a local activity, its points and its finish to the server, then wait for validation
    suspend fun syncActivity(clientActivityId: String): Result<Unit> {
        val result: Result<Unit> = runCatching {
            val local = localDao.findByClientId(clientActivityId)
                ?: throw IllegalStateException("Local activity not found")
            // Marks the row as syncing and counts the attempt (2 becomes 3) before any network
            // call, so even a failed sync leaves a record of the try.
            localDao.update(
                local.copy(
                    status = "SYNCING".lowercase(),
                    lastSyncAttemptAt = Instant.now().toString(),
                    syncAttempts = local.syncAttempts + 1
                )
            )
            // map to api body
            val startBody = CreateActivityRequest(clientActivityId, local.type, local.startedAt)
            // When the response has no data, the server's error text becomes the exception
            // message, or "Create failed" if that is null too.
            val response = remoteApi.createActivity(clientActivityId, startBody)
            val created = response.data
                ?: throw IllegalStateException(response.error ?: "Create failed")
            val serverId = created.id

            // update local parent with server id
            val refreshed = localDao.findByClientId(clientActivityId) ?: local
            localDao.update(refreshed.copy(serverActivityId = serverId))

            // upload local points in batches until none are left
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val points = performSuspending(pointDao.db, true, false, IdQuery(2, local.id)) as List<ActivityPoint>
                if (points.isEmpty()) break
                // The batch id joins the client id with the first point's sequence, for example
                // "abc-points-1".
                val pointsBatchId = "$clientActivityId-points-${points.first().sequence}"
                val dtos = points.map {
                    PointDto(
                        it.lat, it.lon, it.accuracyMeters, it.recordedAt,
                        it.suspectedMock, it.clientPointId, it.flaggedBySensors
                    )
                }
                remoteApi.uploadPoints(pointsBatchId, serverId, SubmitPointsRequest(dtos))
                pointDao.deleteByIds(points.map { it.id })
            }

            // finish activity on server
            val finishId = "$clientActivityId-finish"
            // A missing end time falls back to the current time; pointsCount comes from the row as
            // read at the start of this sync.
            val finishReq = FinishActivityRequest(
                local.endedAt ?: Instant.now().toString(),
                local.pointsCount
            )
            remoteApi.finishActivity(finishId, serverId, finishReq)

            // Blocks for up to 45 polls; an exception from the polling fails the whole sync.
            val validated = awaitServerValidation(serverId)

            // mark SYNCED
            val latest = localDao.findByClientId(clientActivityId) ?: local
            localDao.update(
                latest.copy(
                    status = "SYNCED".lowercase(),
                    validationScore = validated.validationScore,
                    distanceMeters = validated.distanceMeters,
                    rewardPoints = validated.rewardPoints,
                    decisionStatus = validated.decisionStatus ?: "pending",
                    decisionReason = validated.decisionReason
                )
            )
        }
        // On success the result is returned unchanged; on failure the error is logged, the row (if
        // it still exists) becomes "sync_failed", and the same failure is returned.
        val error = result.exceptionOrNull() ?: return result
        Log.w("ActivityRepository", "sync failed", error)
        val current = localDao.findByClientId(clientActivityId) ?: return result
        localDao.update(current.copy(status = "SYNC_FAILED".lowercase()))
        return result
    }

    /**
     * Polls the server activity until either the validation status or the decision status reaches
     * a final value, ignoring case. With 5 waits of 1 s and 40 of 2 s, it waits at most 85 s in
     * total. After the last attempt it returns the most recent response even if unfinished, and
     * throws only when that last response had no data.
     */
    suspend fun awaitServerValidation(activityId: Long): ActivityDto {
        var last: ActivityDto? = null
        var attempt = 0
        val maxAttempts = 45
        while (attempt < maxAttempts) {
            val response = remoteApi.getActivity(activityId)

            val dto = response.data
            last = dto

            val status = dto?.validationStatus?.lowercase()
            val decision = dto?.decisionStatus?.lowercase()

            val validationDone = listOf("validated", "rejected", "flagged").contains(status)
            val decisionDone = listOf("accepted", "rejected", "soft_flagged", "manual_review").contains(decision)

            if (dto != null && (validationDone || decisionDone)) {
                return dto
            }

            // poll faster during the first attempts
            delay(if (attempt < 5) 1_000L else 2_000L)
            attempt++
        }

        return last ?: throw IllegalStateException("Timed out waiting for server validation of activity $activityId")
    }

    // update local activity status
    suspend fun updateStatus(activityId: Long, status: TrackingStatus) {
        // A missing row makes this a silent no-op; the enum name is stored lowercased.
        val local = performSuspending(localDao.db, true, false, IdQuery(0, activityId)) as LocalActivity? ?: return
        localDao.update(local.copy(status = status.name.lowercase()))
    }

    suspend fun updatePointsCount(activityId: Long, pointsCount: Int) {
        val local = performSuspending(localDao.db, true, false, IdQuery(0, activityId)) as LocalActivity? ?: return
        localDao.update(local.copy(pointsCount = pointsCount))
    }

    /**
     * Records the end time and final point count and marks the row "pending_sync", the state a
     * later syncActivity picks up.
     */
    suspend fun markPendingSync(activityId: Long, endedAt: String, pointsCount: Int) {
        val local = performSuspending(localDao.db, true, false, IdQuery(0, activityId)) as LocalActivity? ?: return
        localDao.update(
            local.copy(
                status = "PENDING_SYNC".lowercase(),
                endedAt = endedAt,
                pointsCount = pointsCount,
            )
        )
    }

    suspend fun fetchDashboard(): Result<Dashboard> = runCatching {
        val response = remoteApi.getDashboard()
        // A response without data becomes a failed Result rather than an empty dashboard.
        val body = response.data ?: throw IllegalStateException("Empty dashboard")
        Dashboard(
            body.totalActivities,
            body.totalDistanceMeters,
            body.totalDurationSeconds,
            body.totalRewards,
            body.pendingActivities,
            body.rejectedActivities
        )
    }

    suspend fun fetchActivities(page: Int): Result<List<ActivitySummary>> = runCatching {
        // Requests 20 items per page. A missing client id is replaced by a fresh random UUID, any
        // type other than "cycling" (any case) maps to WALKING, and a null start time becomes "".
        val resp = remoteApi.listActivities(page, 20)
        resp.items.map { a ->
            ActivitySummary(
                a.id,
                a.clientActivityId ?: UUID.randomUUID().toString(),
                if (a.type.equals("cycling", true)) ActivityType.CYCLING else ActivityType.WALKING,
                a.startedAt ?: "",
                a.endedAt,
                a.validationScore,
                a.distanceMeters,
                a.rewardPoints,
                parseStatus(a.decisionStatus),
                a.decisionReason
            )
        }
    }

    /**
     * Two calls: a missing wallet fails the whole Result, while a missing ledger yields an empty
     * list. Only the first 50 ledger entries are fetched.
     */
    suspend fun fetchWallet(): Result<Wallet> = runCatching {
        val wRes = remoteApi.getWallet()
        val wallet = wRes.data ?: throw IllegalStateException("Empty wallet")
        val lRes = remoteApi.getLedger(1, 50)
        val ledger = (lRes.data ?: emptyList()).map {
            LedgerEntry(id = it.id, walletId = it.walletId, userId = it.userId, type = it.type, amount = it.amount, meta = it.meta)
        }
        Wallet(balance = wallet.balance, lockedBalance = wallet.lockedBalance, ledger = ledger)
    }

    suspend fun fetchActivity(serverId: Long): Result<ActivitySummary> = runCatching {
        val r = remoteApi.getActivity(serverId)
        val a = r.data ?: throw IllegalStateException("Not found")
        // Same mapping as fetchActivities, except that a missing client id becomes "" here instead
        // of a random UUID.
        ActivitySummary(
            a.id,
            a.clientActivityId ?: "",
            if (a.type.equals("cycling", true)) ActivityType.CYCLING else ActivityType.WALKING,
            a.startedAt ?: "",
            a.endedAt,
            a.validationScore,
            a.distanceMeters,
            a.rewardPoints,
            parseStatus(a.decisionStatus),
            a.decisionReason
        )
    }

}
