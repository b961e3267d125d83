/*
 * Tests of ActivityRepository's local operations, with a remote API whose every call throws. Each
 * test therefore passes only if starting, numbering points, status and count updates, and marking
 * pending sync use the Room DAOs alone. Rows and point sequences are read back through raw IdQuery
 * calls on the DAO's database, so the checks do not depend on the repository's own read paths. The
 * database is closed after each test.
 */
package unnamed

import android.app.Application
import androidx.room.Room
import androidx.room.util.performSuspending
import androidx.test.core.app.ApplicationProvider
import com.ralvira.data.local.AppDatabase
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The local jobs of ActivityRepository on the database that Room builds from AppDatabase_Impl.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityRepositoryLocalTest {
    private val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "local.db").build()
    /**
     * A dynamic proxy implementing RemoteApi; any method called on it throws IllegalStateException
     * with "no remote call".
     */
    private val remote = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RemoteApi::class.java)) { _, _, _ -> error("no remote call") } as RemoteApi
    private val repo = ActivityRepository(db.localActivityDao(), db.pointDao(), remote)
    private val dao = repo.localDao

    @After fun close() = db.close()

    /**
     * Raw read of one activity row by id; the nullable cast lets a missing id come back as null.
     */
    private suspend fun row(id: Long) = performSuspending(dao.db, true, false, IdQuery(0, id)) as LocalActivity?

    @Suppress("UNCHECKED_CAST")
    private suspend fun sequences(id: Long) =
        (performSuspending(dao.db, true, false, IdQuery(2, id)) as List<ActivityPoint>).map { it.sequence }

    /**
     * Inserts a point with fixed coordinates and timestamp, since only the numbering is checked.
     */
    private suspend fun point(id: Long) = repo.insertPoints(id, 1.0, 2.0, 5f, "t", false, null, false)

    @Test fun startStoresRunningRow() = runBlocking {
        val id = repo.startActivity(ActivityType.CYCLING, "a", "2024-01-01T00:00:00Z")
        // A fresh row holds the type's lowercase name, status "running" and the given start time,
        // with zero counts and every later-filled field null.
        assertEquals(LocalActivity(id, "a", "cycling", "running", "2024-01-01T00:00:00Z", null, 0,
            null, null, null, null, null, null, null, 0), dao.getActive())
    }

    @Test fun secondActiveStartIsRefusedWritingNothing() = runBlocking {
        repo.startActivity(ActivityType.WALKING, "a", "s")
        // A second start while "a" is still running throws, and no row "b" is written.
        assertThrows(IllegalStateException::class.java) { runBlocking { repo.startActivity(ActivityType.WALKING, "b", "s") } }
        assertNull(dao.findByClientId("b"))
    }

    @Test fun pointsAreNumberedPerActivity() = runBlocking {
        val first = repo.startActivity(ActivityType.WALKING, "a", "s")
        repeat(3) { point(first) }
        // Marking the first activity pending sync ends it, so the second start is allowed.
        repo.markPendingSync(first, "e", 3)
        val second = repo.startActivity(ActivityType.WALKING, "b", "s")
        point(second)
        assertEquals(listOf(1, 2, 3), sequences(first))
        // Sequence numbers start at 1 for each activity rather than running on across activities.
        assertEquals(listOf(1), sequences(second))
    }

    @Test fun updatesChangeOnlyTheirRow() = runBlocking {
        val first = repo.startActivity(ActivityType.WALKING, "a", "s")
        repo.markPendingSync(first, "e", 4)
        val second = repo.startActivity(ActivityType.WALKING, "b", "s")
        // Snapshot of the second row before the first is changed, compared after all three
        // updates.
        val untouched = row(second)
        repo.markPendingSync(first, "f", 5)
        repo.updateStatus(first, TrackingStatus.SYNC_FAILED)
        repo.updatePointsCount(first, 9)
        assertEquals(untouched, row(second))
        assertEquals(listOf("sync_failed", "f", 9), row(first)!!.run { listOf(status, endedAt, pointsCount) })
    }

    @Test fun unknownIdChangesNothing() = runBlocking {
        val id = repo.startActivity(ActivityType.WALKING, "a", "s")
        val before = row(id)
        // id + 1 names no row, so these updates must neither fail nor touch row id.
        repo.updateStatus(id + 1, TrackingStatus.PAUSED)
        repo.updatePointsCount(id + 1, 5)
        repo.markPendingSync(id + 1, "e", 5)
        assertEquals(before, row(id))
        assertNull(row(id + 1))
    }
}
