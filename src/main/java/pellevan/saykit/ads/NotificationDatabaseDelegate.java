/*
 * Room open delegate for a notification database with a single notifications table at schema
 * version 1. It creates and drops the table, writes the identity hash into Room's master table,
 * starts invalidation tracking when the database opens, and drops FTS sync triggers before
 * migrations. Validation compares the table as it exists against an expected column layout and
 * reports any difference. The hash written in createAllTables must equal the first hash passed to
 * the superclass, or Room treats the schema as changed.
 */
package pellevan.saykit.ads;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import pellevan.saykit.feature.notification.db.NotificationDatabase_Impl;

public final class NotificationDatabaseDelegate extends RoomOpenDelegate {

    public final NotificationDatabase_Impl database;

    public NotificationDatabaseDelegate(final NotificationDatabase_Impl database) {
        // The arguments are the schema version, the identity hash and the legacy identity hash,
        // which Room checks against the stored schema.
        super(1, "50993e6d8e7bbbcdfe10c11b3039da2a", "a29c577f96c1b0f47e26c0b07e460cb8");
        this.database = database;
    }

    @Override
    public void createAllTables(final SQLiteConnection connection) {
        // id is the text primary key. message, deeplink, icon, last_trigger_time and
        // next_trigger_time may be null, and every other column is NOT NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT, `deeplink` TEXT, `icon` TEXT, `recurring` INTEGER NOT NULL, `trigger_type` TEXT NOT NULL, `trigger` TEXT NOT NULL, `added_at` INTEGER NOT NULL, `last_trigger_time` INTEGER, `next_trigger_time` INTEGER, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps the master row current when the tables are created again.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '50993e6d8e7bbbcdfe10c11b3039da2a')");
    }

    @Override
    public void dropAllTables(final SQLiteConnection connection) {
        // Only the notifications table is dropped; Room's master table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notifications`");
    }

    @Override
    public void onCreate(final SQLiteConnection connection) {
    }

    @Override
    public void onOpen(final SQLiteConnection connection) {
        // Starting the invalidation tracker on open lets Room notify observers when the table
        // changes.
        database.internalInitInvalidationTracker(connection);
    }

    @Override
    public void onPreMigrate(final SQLiteConnection connection) {
        // FTS sync triggers are removed before any migration step runs.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    public void onPostMigrate(final SQLiteConnection connection) {
    }

    @Override
    public ValidationResult onValidateSchema(final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> columns = new LinkedHashMap<String, TableInfo.Column>();
        // Each column must match createAllTables in type and NOT NULL flag; primary key position 1
        // marks id as the key, and 0 means not part of the key.
        columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("recurring", new TableInfo.Column("recurring", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("trigger_type", new TableInfo.Column("trigger_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("trigger", new TableInfo.Column("trigger", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("added_at", new TableInfo.Column("added_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("last_trigger_time", new TableInfo.Column("last_trigger_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("next_trigger_time", new TableInfo.Column("next_trigger_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table is expected to have no foreign keys or indices, so any extra
        // index found in the database fails validation.
        final Set<TableInfo.ForeignKey> foreignKeys = new LinkedHashSet<TableInfo.ForeignKey>();
        final Set<TableInfo.Index> indices = new LinkedHashSet<TableInfo.Index>();
        final TableInfo expected = new TableInfo("notifications", columns, foreignKeys, indices);
        final TableInfo existing = TableInfo.Companion.read(connection, "notifications");
        // A mismatch returns false with both layouts in the message, so schema drift shows exactly
        // what differs.
        if (!expected.equals(existing)) {
            return new ValidationResult(false, "notifications(pellevan.saykit.feature.notification.model.Notification).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new ValidationResult(true, null);
    }
}
