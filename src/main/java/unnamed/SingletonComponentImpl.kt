/*
 * Builds the app's object graph once per component. The database and session store come first, the
 * HTTP client is made from the session store, and both APIs come from that one client.
 * Repositories, the scheduler, the tracker and the registrar are then assembled from these. The
 * worker factories close over the registrar and the activity repository, so workers get this
 * component's instances.
 */
package unnamed

import android.content.Context
import androidx.hilt.work.WorkerAssistedFactory
import androidx.room.Room
import com.ralvira.data.local.AppDatabase
import com.ralvira.sync.RegisterInstallationWorker
import com.ralvira.sync.SyncActivityWorker

/** The app's singleton component: builds and holds everything the screens and workers use. */
class SingletonComponentImpl(context: Context) : ApplicationComponent {
    @JvmField val database: AppDatabase =
        Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "ralvira.db").build()
    @JvmField val sessionStore = SessionStore(context.applicationContext)
    /**
     * Property initializers run top to bottom, so this must stay below sessionStore, or the client
     * would receive an uninitialized store.
     */
    private val retrofit = ApiClient.retrofit(context, sessionStore)
    @JvmField val authApi: AuthApi = retrofit.create(AuthApi::class.java)
    @JvmField val remoteApi: RemoteApi = retrofit.create(RemoteApi::class.java)
    /**
     * The checker and the listener share this component's authApi and sessionStore, so a failed
     * check clears the same store the repository was given.
     */
    @JvmField val authRepository = AuthRepository(authApi, sessionStore, TokenChecker(authApi), SessionListener(sessionStore))
    @JvmField val activityRepository = ActivityRepository(database.localActivityDao(), database.pointDao(), remoteApi)
    @JvmField val syncScheduler = SyncScheduler(context.applicationContext)
    @JvmField val locationTracker = LocationTracker(context.applicationContext)
    @JvmField val installationRegistrar = InstallationRegistrar(context.applicationContext, remoteApi)

    @JvmField val registerInstallationWorkerProvider =
        WorkerAssistedFactory { c, params -> RegisterInstallationWorker(c, params, installationRegistrar) }
    @JvmField val syncActivityWorkerProvider =
        WorkerAssistedFactory { c, params -> SyncActivityWorker(c, params, activityRepository) }
}
