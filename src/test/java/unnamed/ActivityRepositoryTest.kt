/*
 * Tests of ActivityRepository's remote operations, wired with the same SessionStore, ApiClient
 * Retrofit and Room database the app uses. Before each test the local backend is started and
 * reset, and user "ana" is registered through AuthRepository on the same Retrofit and store. The
 * repository's calls thus run under that session, and they fail once the stored token is removed.
 * Most tests first sync one known walk and then check the decision, dashboard, activity list,
 * detail and wallet that the backend derives from it. The last test checks that the installation
 * registrar remembers a successful registration.
 */
package unnamed

import android.app.Application
import androidx.room.Room
import backend.LocalBackend
import com.ralvira.data.local.AppDatabase
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The remote jobs of ActivityRepository against the backend stand-in, built as the app builds them.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.databaseBuilder(context, AppDatabase::class.java, "local.db").build()
    private val store = SessionStore(context)
    private val retrofit = ApiClient.retrofit(context, store)
    private val remote = retrofit.create(RemoteApi::class.java)
    private val repo = ActivityRepository(db.localActivityDao(), db.pointDao(), remote)

    @Before fun setUp() = runBlocking {
        LocalBackend.start()
        LocalBackend.reset()
        val auth = retrofit.create(AuthApi::class.java)
        AuthRepository(auth, store, TokenChecker(auth), SessionListener(store)).register("ana", "ana@example.org", "pw", "pw")
        // JUnit needs a void @Before method, so the block ends with Unit instead of returning
        // register's result.
        Unit
    }

    @After fun tearDown() {
        LocalBackend.stop()
        db.close()
    }

    /**
     * Removes the token straight from the preferences with a synchronous commit, so the next call
     * runs without a session.
     */
    private fun signOut() = store.preferences.value.edit().remove("auth_token").commit()

    // A 5-minute walk of 30 points 10 s and about 11 m apart, stored locally and pending sync.
    private suspend fun walk(uuid: String) {
        val id = repo.startActivity(ActivityType.WALKING, uuid, "2024-05-01T10:00:00Z")
        repeat(30) { i ->
            repo.insertPoints(id, 52.0 + i * 0.0001, 13.0, 5f, Instant.parse("2024-05-01T10:00:00Z").plusSeconds(10L * i).toString(), false, "p$i", false)
        }
        repo.markPendingSync(id, "2024-05-01T10:05:00Z", 30)
    }

    private suspend fun synced(): Long {
        walk("w1")
        // getOrThrow fails the test if the sync fails; the server id is then read from the updated
        // local row.
        repo.syncActivity("w1").getOrThrow()
        return repo.localDao.findByClientId("w1")!!.serverActivityId!!
    }

    @Test fun syncActivityMarksSyncedWithDecision() = runBlocking {
        synced()
        val row = repo.localDao.findByClientId("w1")!!
        // The backend's verdict for this walk is accepted, with 3 reward points and a validation
        // score of 1.0.
        assertEquals(listOf("synced", "accepted", 3, 1.0), listOf(row.status, row.decisionStatus, row.rewardPoints, row.validationScore))
        // Distance is compared within 0.5 m of the 322.5 m worked out for the walk.
        assertEquals(322.5, row.distanceMeters!!, 0.5)
    }

    @Test fun refusedSyncIsMarkedFailed() = runBlocking {
        walk("w2")
        signOut()
        assertTrue(repo.syncActivity("w2").isFailure)
        // A failed upload of an existing row leaves that row marked "sync_failed".
        assertEquals("sync_failed", repo.localDao.findByClientId("w2")!!.status)
        // An unknown client uuid fails with a message instead of throwing.
        assertEquals("Local activity not found", repo.syncActivity("none").exceptionOrNull()!!.message)
    }

    @Test fun fetchDashboard() = runBlocking {
        synced()
        // One activity of 322.5 m over 300 s, from 10:00:00 to 10:05:00, earning 3 points.
        assertEquals(Dashboard(1, 322.5, 300, 3, 0, 0), repo.fetchDashboard().getOrThrow())
    }

    @Test fun fetchActivities() = runBlocking {
        val id = synced()
        val page = repo.fetchActivities(1).getOrThrow()
        assertEquals(listOf(id to ActivityStatus.ACCEPTED), page.map { it.id to it.status })
        assertEquals(ActivityType.WALKING, page[0].type)
        // Only one activity exists, so page 2 is empty.
        assertEquals(emptyList<ActivitySummary>(), repo.fetchActivities(2).getOrThrow())
    }

    @Test fun fetchActivity() = runBlocking {
        val id = synced()
        val a = repo.fetchActivity(id).getOrThrow()
        assertEquals(listOf("w1", "2024-05-01T10:05:00Z", ActivityStatus.ACCEPTED), listOf(a.clientActivityId, a.endedAt, a.status))
        // A server id that does not exist fails with "Not found".
        assertEquals("Not found", repo.fetchActivity(id + 100).exceptionOrNull()!!.message)
    }

    @Test fun fetchWallet() = runBlocking {
        val id = synced()
        val wallet = repo.fetchWallet().getOrThrow()
        assertEquals(3L to 0L, wallet.balance to wallet.lockedBalance)
        assertEquals(listOf("reward" to 3L), wallet.ledger.map { it.type to it.amount })
        // The reward's meta ties it to the synced activity's server id.
        assertEquals("activity:$id", wallet.ledger[0].meta)
    }

    @Test fun fetchesFailWithoutSession() = runBlocking {
        signOut()
        assertTrue(repo.fetchDashboard().isFailure)
        assertTrue(repo.fetchActivities(1).isFailure)
        assertTrue(repo.fetchWallet().isFailure)
    }

    @Test fun installationIsRegisteredOnce() = runBlocking {
        val registrar = InstallationRegistrar(context, remote)
        assertTrue(registrar.register())
        LocalBackend.stop()
        // A second call succeeds with the backend down, because the first success is kept in the
        // "installation" preferences.
        assertTrue(registrar.register())
        context.getSharedPreferences("installation", 0).edit().clear().commit()
        // Once those preferences are cleared, a call with the backend down reports false.
        assertFalse(registrar.register())
    }
}
