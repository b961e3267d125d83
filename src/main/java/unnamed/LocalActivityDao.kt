/*
 * Reads and writes the activities_local and activity_points_local tables over Room's SQLite
 * connection. Reads run through performSuspending as read-only calls outside a transaction. Writes
 * run writable inside a transaction through the ActivityInsert and PointInsert callables, which
 * choose insert, update or delete by their mode. bindRow maps Kotlin values onto numbered
 * statement parameters. readActivity and readPoint read result columns by position, so their order
 * must match the column specs of ACTIVITIES and POINTS.
 */
package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** DAO of activities_local, written like Room's generated implementation. */
class LocalActivityDao(val db: RoomDatabase) {
    /**
     * Binds activityValues in column order. The insert SQL wraps the first parameter in nullif(?,
     * 0), so an activity with id 0 gets a new key from SQLite.
     */
    val insertAdapter = object : EntityInsertAdapter<LocalActivity>() {
        override fun createQuery() = ACTIVITIES.insertSql
        override fun bind(statement: SQLiteStatement, entity: LocalActivity) = bindRow(statement, activityValues(entity))
    }

    /**
     * The update SQL sets every column, id included, and ends with WHERE id = ?. The id is
     * therefore bound twice: first as the id column, then as the last parameter.
     */
    val updateAdapter = object : EntityDeleteOrUpdateAdapter<LocalActivity>() {
        override fun createQuery() = ACTIVITIES.updateSql
        override fun bind(statement: SQLiteStatement, entity: LocalActivity) =
            bindRow(statement, activityValues(entity) + entity.id)
    }

    // The most recent activity that is running or paused.
    suspend fun getActive(): LocalActivity? = performSuspending(db, true, false) { connection ->
        connection.prepare("SELECT * FROM activities_local WHERE status IN (?, ?) ORDER BY id DESC LIMIT 1").use {
            // Status is stored in lower case, so the enum names are lower-cased to match, e.g.
            // RUNNING is bound as "running".
            bindRow(it, listOf(TrackingStatus.RUNNING.name.lowercase(), TrackingStatus.PAUSED.name.lowercase()))
            // LIMIT 1 with ORDER BY id DESC means one step reads the newest matching row, or finds
            // none and gives null.
            if (it.step()) readActivity(it) else null
        }
    }

    /**
     * Matches on clientActivityId, which carries a unique index, so at most one row is found.
     */
    suspend fun findByClientId(clientActivityId: String): LocalActivity? = performSuspending(db, true, false) {
        queryActivity(it, "clientActivityId", clientActivityId)
    }

    suspend fun update(activity: LocalActivity) {
        // Mode 0 makes ActivityInsert update the row whose id equals activity.id inside a write
        // transaction. The count of updated rows is dropped.
        performSuspending(db, false, true, ActivityInsert(this, activity, 0))
    }
}

/** DAO of activity_points_local. */
class PointDao(val db: RoomDatabase) {
    /**
     * Values follow the POINTS column order. An id of 0 becomes NULL through the insert SQL, so
     * SQLite assigns the key.
     */
    val insertAdapter = object : EntityInsertAdapter<ActivityPoint>() {
        override fun createQuery() = POINTS.insertSql
        override fun bind(statement: SQLiteStatement, entity: ActivityPoint) = with(entity) {
            bindRow(statement, listOf(id, activityId, sequence, lat, lon, accuracyMeters, recordedAt,
                suspectedMock, clientPointId, flaggedBySensors, uploaded))
        }
    }

    suspend fun deleteByIds(ids: List<Long>) {
        // Mode 0 tells PointInsert to delete, with the id list passed as its value.
        performSuspending(db, false, true, PointInsert(0, this, ids))
    }
}

/** Writes an activity: mode 1 inserts it and returns its new id, mode 0 updates the row with its id. */
class ActivityInsert(private val dao: LocalActivityDao, private val activity: LocalActivity, private val mode: Int) :
    (SQLiteConnection) -> Long {
    /**
     * insertAndReturnId gives the new row id. handle gives the number of rows updated, widened to
     * Long.
     */
    override fun invoke(connection: SQLiteConnection): Long =
        if (mode == 1) dao.insertAdapter.insertAndReturnId(connection, activity)
        else dao.updateAdapter.handle(connection, activity).toLong()
}

/** Writes points: mode 1 inserts the ActivityPoint given, mode 0 deletes the points whose ids are given. */
class PointInsert(private val mode: Int, private val dao: PointDao, private val value: Any) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        if (mode == 1) return dao.insertAdapter.insert(connection, value as ActivityPoint)
        val ids = value as List<*>
        // One placeholder per id, joined by ", ". For example, three ids give IN (?, ?, ?).
        connection.prepare("DELETE FROM activity_points_local WHERE id IN (${ids.joinToString { "?" }})").use {
            bindRow(it, ids)
            // A DELETE yields no rows, so a single step runs it.
            it.step()
        }
    }
}

/**
 * Reads by activity id: kind 0 the activity (null when absent), 1 the last point sequence (0 when
 * none), 2 the next batch of the activity's points in sequence order.
 */
class IdQuery(private val kind: Int, private val activityId: Long) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? = when (kind) {
        0 -> queryActivity(connection, "id", activityId)
        // MAX over no rows is NULL, and COALESCE turns it into 0, so an activity without points
        // gives 0.
        1 -> connection.prepare("SELECT COALESCE(MAX(sequence), 0) FROM activity_points_local WHERE activityId = ?").use {
            it.bindLong(1, activityId)
            it.step()
            it.getInt(0)
        }
        else -> connection.prepare("SELECT * FROM activity_points_local WHERE activityId = ? ORDER BY sequence LIMIT ?").use {
            // Gives at most POINTS_BATCH (100) of the points still stored for the activity, lowest
            // sequence first.
            bindRow(it, listOf(activityId, POINTS_BATCH))
            buildList { while (it.step()) add(readPoint(it)) }
        }
    }
}

private const val POINTS_BATCH = 100

/**
 * column is spliced into the SQL text while value is bound as a parameter, so column must be a
 * literal column name such as "id".
 */
private fun queryActivity(connection: SQLiteConnection, column: String, value: Any): LocalActivity? =
    connection.prepare("SELECT * FROM activities_local WHERE $column = ?").use {
        bindRow(it, listOf(value))
        if (it.step()) readActivity(it) else null
    }

/**
 * Order matches the ACTIVITIES column spec and the indexes readActivity reads.
 */
private fun activityValues(a: LocalActivity): List<Any?> = with(a) {
    listOf(id, clientActivityId, type, status, startedAt, endedAt, pointsCount, serverActivityId, validationScore,
        distanceMeters, rewardPoints, decisionStatus, decisionReason, lastSyncAttemptAt, syncAttempts)
}

// Binds the values to the parameters 1, 2, ... in order.
private fun bindRow(statement: SQLiteStatement, values: List<Any?>) = values.forEachIndexed { i, v ->
    when (v) {
        // Parameters are 1-based, hence i + 1. Float and Double are bound as double. Any other
        // number, such as Int or Long, is bound as long.
        null -> statement.bindNull(i + 1)
        is String -> statement.bindText(i + 1, v)
        is Boolean -> statement.bindBoolean(i + 1, v)
        is Double, is Float -> statement.bindDouble(i + 1, (v as Number).toDouble())
        else -> statement.bindLong(i + 1, (v as Number).toLong())
    }
}

/**
 * Gives null for an SQL NULL column, otherwise its text.
 */
private fun SQLiteStatement.text(i: Int) = if (isNull(i)) null else getText(i)

/**
 * Nullable numeric columns test isNull first, because SQLite's numeric getters return 0 for NULL
 * and the null would be lost.
 */
private fun readActivity(s: SQLiteStatement) = LocalActivity(
    s.getLong(0), s.getText(1), s.getText(2), s.getText(3), s.getText(4), s.text(5), s.getInt(6),
    if (s.isNull(7)) null else s.getLong(7), if (s.isNull(8)) null else s.getDouble(8),
    if (s.isNull(9)) null else s.getDouble(9), if (s.isNull(10)) null else s.getInt(10),
    s.text(11), s.text(12), s.text(13), s.getInt(14)
)

/**
 * The Boolean fields are stored as INTEGER and read back with getBoolean.
 */
private fun readPoint(s: SQLiteStatement) = ActivityPoint(
    s.getLong(0), s.getLong(1), s.getInt(2), s.getDouble(3), s.getDouble(4), s.getFloat(5), s.getText(6),
    s.getBoolean(7), s.text(8), s.getBoolean(9), s.getBoolean(10)
)
