package com.ralvira.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import unnamed.ActivityRepository

/**
 * Uploads one locally stored activity, identified by its client UUID in the input data,
 * through [ActivityRepository.syncActivity].
 *
 * Result mapping: a successful sync -> [Result.success]. A missing input argument, or a
 * failed sync whose stored activity is marked "rejected" -> [Result.failure]. Any other
 * failed sync -> [Result.retry], leaving the backoff to WorkManager.
 */
@HiltWorker
class SyncActivityWorker @AssistedInject constructor(
  @Assisted context: Context,
  @Assisted workerParams: WorkerParameters,
  private val activityRepository: ActivityRepository,
) : CoroutineWorker(context, workerParams) {

  override suspend fun doWork(): Result {
    // The key must match the one used when the sync work is enqueued.
    val activityUUID = inputData.getString("client_activity_uuid")
      ?: return Result.failure()

    if (activityRepository.syncActivity(activityUUID).isSuccess) {
      return Result.success()
    }

    val activity = activityRepository.localDao.findByClientId(activityUUID)
    // A missing row gives a null status. equals on null returns false, so the work retries. A
    // rejected activity fails, which ends retrying.
    return if (activity?.decisionStatus.equals("rejected", ignoreCase = true)) {
      Result.failure()
    } else {
      Result.retry()
    }
  }
}
