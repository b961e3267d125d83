package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ralvira.sync.RegisterInstallationWorker
import com.ralvira.sync.SyncActivityWorker

/** Enqueues the app's background work as unique work: a pending one of the same name is kept. Each runs once the network is up. */
class SyncScheduler(private val context: Context) {
    /** One upload per activity, with the uuid under the input key the worker reads. */
    fun scheduleSync(uuid: String) = enqueue("sync_activity_$uuid",
        OneTimeWorkRequestBuilder<SyncActivityWorker>().setInputData(workDataOf("client_activity_uuid" to uuid)))

    /** Registers this installation; once done, the registrar answers from its saved id. */
    fun scheduleInstallation() = enqueue(INSTALLATION_WORK, OneTimeWorkRequestBuilder<RegisterInstallationWorker>())

    private fun enqueue(name: String, request: OneTimeWorkRequest.Builder) {
        val network = Constraints(requiredNetworkType = NetworkType.CONNECTED)
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request.setConstraints(network).build())
    }

    companion object {
        const val INSTALLATION_WORK = "register_installation"
    }
}
