/*
 * Describes both local tables from compact column specs and derives from each spec its create,
 * insert and update SQL and its expected TableInfo. OpenDelegateImpl creates the tables when Room
 * first creates the database and drops them when Room asks. On validation it compares each table
 * with what TableInfo.read finds and reports the first mismatch. The identity hash comes from the
 * create statements, so any change to a spec changes the hash.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.ralvira.data.local.AppDatabase_Impl

/**
 * A table of AppDatabase. Columns are "name TYPE", a trailing "!" meaning NOT NULL; `id` is the
 * generated key. One unique index over the given columns.
 */
internal class LocalTable(val name: String, spec: String, unique: List<String>) {
    /**
     * Splits each entry at its first space. For example, "endedAt TEXT" gives endedAt to TEXT and
     * "id INTEGER!" gives id to INTEGER!.
     */
    private val columns = spec.split(", ").map { it.substringBefore(' ') to it.substringAfter(' ') }
    private val names = columns.joinToString { "`${it.first}`" }
    /**
     * A unique index named index_<table>_<columns> with every column ascending, e.g.
     * index_activity_points_local_activityId_sequence.
     */
    private val index = TableInfo.Index("index_${name}_${unique.joinToString("_")}", true, unique, unique.map { "ASC" })
    val createSql = listOf(
        "CREATE TABLE IF NOT EXISTS `$name` (" + columns.joinToString { (n, t) ->
            "`$n` ${t.trimEnd('!')}" + (if (t.endsWith('!')) " NOT NULL" else "") +
                (if (n == "id") " PRIMARY KEY AUTOINCREMENT" else "")
        } + ")",
        "CREATE UNIQUE INDEX IF NOT EXISTS `${index.name}` ON `$name` (${unique.joinToString { "`$it`" }})"
    )
    /**
     * nullif(?, 0) stores a 0 id as NULL so AUTOINCREMENT assigns the key. Each other column gets
     * one more placeholder, e.g. 15 columns give nullif(?, 0) plus 14.
     */
    val insertSql = "INSERT OR ABORT INTO `$name` ($names) VALUES (nullif(?, 0)${", ?".repeat(columns.size - 1)})"
    /**
     * Every column is set, id included, followed by one more placeholder for WHERE id, so the
     * binder must pass the id again at the end.
     */
    val updateSql = "UPDATE OR ABORT `$name` SET ${columns.joinToString { "`${it.first}` = ?" }} WHERE `id` = ?"

    // The schema that the entity expects, compared with the one that the database holds.
    fun check(connection: SQLiteConnection): String? {
        // id gets primary-key position 1 and all other columns 0. No foreign keys are expected.
        val expected = TableInfo(name, columns.associate { (n, t) ->
            n to TableInfo.Column(n, t.trimEnd('!'), t.endsWith('!'), if (n == "id") 1 else 0, null, TableInfo.CREATED_FROM_ENTITY)
        }, emptySet(), setOf(index))
        val found = TableInfo.read(connection, name)
        // null means the schemas match. Otherwise both schemas go into the validation message.
        return if (expected == found) null else "$name.\n Expected:\n$expected\n Found:\n$found"
    }
}

internal val ACTIVITIES = LocalTable(
    "activities_local",
    "id INTEGER!, clientActivityId TEXT!, type TEXT!, status TEXT!, startedAt TEXT!, endedAt TEXT, " +
        "pointsCount INTEGER!, serverActivityId INTEGER, validationScore REAL, distanceMeters REAL, " +
        "rewardPoints INTEGER, decisionStatus TEXT, decisionReason TEXT, lastSyncAttemptAt TEXT, syncAttempts INTEGER!",
    listOf("clientActivityId")
)

internal val POINTS = LocalTable(
    "activity_points_local",
    "id INTEGER!, activityId INTEGER!, sequence INTEGER!, lat REAL!, lon REAL!, accuracyMeters REAL!, " +
        "recordedAt TEXT!, suspectedMock INTEGER!, clientPointId TEXT, flaggedBySensors INTEGER!, uploaded INTEGER!",
    listOf("activityId", "sequence")
)

private val SCHEMA = ACTIVITIES.createSql + POINTS.createSql
/**
 * The String hashCode of the joined statements as eight hex digits, passed as both the identity
 * hash and the legacy hash.
 */
private val IDENTITY_HASH = "%08x".format(SCHEMA.joinToString("\n").hashCode())

/** AppDatabase's open delegate (version 1): creates both tables on first open and checks them. */
class OpenDelegateImpl(private val db: AppDatabase_Impl) : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
    override fun createAllTables(connection: SQLiteConnection) = SCHEMA.forEach { connection.execSQL(it) }

    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `${ACTIVITIES.name}`")
        connection.execSQL("DROP TABLE IF EXISTS `${POINTS.name}`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) = db.initInvalidationTracker(connection)

    override fun onPreMigrate(connection: SQLiteConnection) = dropFtsSyncTriggers(connection)

    override fun onPostMigrate(connection: SQLiteConnection) {}

    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // POINTS is checked only when ACTIVITIES matches, so at most one problem is reported.
        val problem = ACTIVITIES.check(connection) ?: POINTS.check(connection)
        return RoomOpenDelegate.ValidationResult(problem == null, problem)
    }
}

/** Builds AppDatabase_Impl's DAO number 0 (LocalActivityDao) or 1 (PointDao). */
class DaoFactory(private val db: RoomDatabase, private val which: Int) : () -> Any {
    /**
     * Any value of which other than 0 gives PointDao.
     */
    override fun invoke(): Any = if (which == 0) LocalActivityDao(db) else PointDao(db)
}

/** Kotlin's synchronized lazy under the name AppDatabase_Impl uses. */
class SynchronizedLazy(initializer: () -> Any) : Lazy<Any> by lazy(initializer)
