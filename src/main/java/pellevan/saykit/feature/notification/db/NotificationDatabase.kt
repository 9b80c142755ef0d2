/*
 * Room database for local notifications, written by hand. NotificationDatabase_Impl lazily creates
 * one NotificationDao_Impl, hands opening to NotificationDatabaseDelegate and tracks only the
 * notifications table. Each DAO call prepares one statement inside performSuspending. It binds
 * Notification fields by position and reads rows back through column indices looked up by name,
 * mapping nullable fields to SQL NULL in both directions.
 */
package pellevan.saykit.feature.notification.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import pellevan.saykit.ads.NotificationDatabaseDelegate
import pellevan.saykit.feature.notification.model.Notification

abstract class NotificationDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao
}

interface NotificationDao {
    suspend fun getAll(): List<Notification>
    suspend fun insert(notification: Notification)
    suspend fun delete(id: String)
}

class NotificationDatabase_Impl : NotificationDatabase() {
    private val dao by lazy { NotificationDao_Impl(this) }

    override fun notificationDao(): NotificationDao = dao

    override fun createOpenDelegate(): RoomOpenDelegate = NotificationDatabaseDelegate(this)

    /**
     * The two empty maps mean there are no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, mapOf(), mapOf(), "notifications")

    override fun clearAllTables() = performClear(false, "notifications")

    /** The open delegate's way in to Room's protected tracker setup. */
    fun internalInitInvalidationTracker(connection: AutoCloseable) =
        super.internalInitInvalidationTracker(connection as SQLiteConnection)
}

/** The notifications DAO, each call run through DBUtil.performSuspending. */
class NotificationDao_Impl(private val database: RoomDatabase) : NotificationDao {

    /**
     * Runs as a read outside a transaction; rows come back in ascending added_at order.
     */
    override suspend fun getAll(): List<Notification> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM notifications ORDER BY added_at").use { statement ->
            val columns = listOf("id", "title", "message", "deeplink", "icon", "recurring", "trigger_type", "trigger",
                "added_at", "last_trigger_time", "next_trigger_time").map { getColumnIndexOrThrow(statement, it) }
            // Indices were looked up by name before the first step, so a missing column throws
            // before any row is read; toNotification reads them in that list's order.
            buildList {
                while (statement.step()) add(statement.toNotification(columns))
            }
        }
    }

    /**
     * Runs inside a transaction; INSERT OR REPLACE lets a notification with an existing id
     * overwrite that row instead of failing.
     */
    override suspend fun insert(notification: Notification) = performSuspending(database, false, true) { connection ->
        connection.prepare(
            "INSERT OR REPLACE INTO `notifications` (`id`,`title`,`message`,`deeplink`,`icon`,`recurring`,`trigger_type`,`trigger`,`added_at`,`last_trigger_time`,`next_trigger_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"
        ).use { statement ->
            with(notification) {
                // Placeholders are 1-based and follow the column list in the SQL text, so adding a
                // column means changing both.
                statement.bindText(1, id)
                statement.bindText(2, title)
                statement.bindTextOrNull(3, message)
                statement.bindTextOrNull(4, deeplink)
                statement.bindTextOrNull(5, icon)
                // recurring is stored as 1 or 0 and read back as true for any nonzero value.
                statement.bindLong(6, if (recurring) 1L else 0L)
                statement.bindText(7, triggerType)
                statement.bindText(8, trigger)
                statement.bindLong(9, addedAt)
                statement.bindLongOrNull(10, lastTriggerTime)
                statement.bindLongOrNull(11, nextTriggerTime)
            }
            statement.step()
        }
        // step() returns a Boolean, so the explicit Unit makes the method return Unit.
        Unit
    }

    /**
     * Deleting an id that has no row changes nothing and is not an error.
     */
    override suspend fun delete(id: String) = performSuspending(database, false, true) { connection ->
        connection.prepare("DELETE FROM notifications WHERE id = ?").use { statement ->
            statement.bindText(1, id)
            statement.step()
        }
        Unit
    }

    private fun SQLiteStatement.toNotification(columns: List<Int>) = Notification(
        getText(columns[0]), getText(columns[1]), textOrNull(columns[2]), textOrNull(columns[3]),
        textOrNull(columns[4]), getLong(columns[5]) != 0L, getText(columns[6]), getText(columns[7]),
        getLong(columns[8]), longOrNull(columns[9]), longOrNull(columns[10]),
    )

    private fun SQLiteStatement.textOrNull(index: Int) = if (isNull(index)) null else getText(index)
    private fun SQLiteStatement.longOrNull(index: Int) = if (isNull(index)) null else getLong(index)
    /**
     * Null values go through bindNull because bindText and bindLong take non-null values.
     */
    private fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) = if (value == null) bindNull(index) else bindText(index, value)
    private fun SQLiteStatement.bindLongOrNull(index: Int, value: Long?) = if (value == null) bindNull(index) else bindLong(index, value)
}
