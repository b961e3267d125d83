package com.ralvira.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import unnamed.InstallationRegistrar

/**
 * Registers this installation with the backend through [InstallationRegistrar]. A failed
 * attempt is retried under WorkManager's backoff policy.
 */
@HiltWorker
class RegisterInstallationWorker @AssistedInject constructor(
  @Assisted context: Context,
  @Assisted workerParams: WorkerParameters,
  private val installationRegistrar: InstallationRegistrar,
) : CoroutineWorker(context, workerParams) {

  /**
   * A false result always means retry. This worker sets no attempt limit, so WorkManager's backoff
   * decides when to try again.
   */
  override suspend fun doWork(): Result =
    if (installationRegistrar.register()) Result.success() else Result.retry()
}
