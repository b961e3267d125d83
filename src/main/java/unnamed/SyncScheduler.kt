package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ralvira.sync.RegisterInstallationWorker
import com.ralvira.sync.SyncActivityWorker

/** Enqueues the app's background uploads; each runs once the network is up. */
class SyncScheduler(private val context: Context) {
    private val network = Constraints(requiredNetworkType = NetworkType.CONNECTED)

    /** One upload per activity, under the input key the worker reads; a pending upload of the same uuid is kept. */
    fun scheduleSync(uuid: String) {
        val request = OneTimeWorkRequestBuilder<SyncActivityWorker>()
            .setInputData(workDataOf("client_activity_uuid" to uuid))
            .setConstraints(network)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("sync_activity_$uuid", ExistingWorkPolicy.KEEP, request)
    }

    /** Registers this installation; a pending registration is kept, a finished one answers from its saved id. */
    fun scheduleInstallation() {
        val request = OneTimeWorkRequestBuilder<RegisterInstallationWorker>().setConstraints(network).build()
        WorkManager.getInstance(context).enqueueUniqueWork(INSTALLATION_WORK, ExistingWorkPolicy.KEEP, request)
    }

    companion object {
        const val INSTALLATION_WORK = "register_installation"
    }
}
