/*
 * Hand-written Room database for purchase validations, with the single table t2 at schema version
 * 1. On creation the open delegate builds t2 and Room's master table. On open it starts
 * invalidation tracking, and on validation it compares t2's schema on disk with the expected
 * definition, reporting both on a mismatch. The DAO comes lazily from PurchaseValidationDaoImpl
 * and is shared.
 */
package pellevan.saykit.feature.purchase.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pellevan.saykit.ads.PurchaseValidationDaoImpl
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao

abstract class BillingDatabase : RoomDatabase() {
    abstract fun purchaseValidationDao(): PurchaseValidationDao
}

/** The billing database, schema version 1: table t2 of purchase validations. */
class BillingDatabase_Impl : BillingDatabase() {
    private val dao by lazy { PurchaseValidationDaoImpl(this) }

    override fun purchaseValidationDao(): PurchaseValidationDao = dao

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, mapOf(), mapOf(), "t2")

    override fun clearAllTables() = performClear(false, "t2")

    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // c1 is the TEXT primary key and c3 the only nullable column; this must match
            // onValidateSchema's columns or validation fails.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `t2` (`c1` TEXT NOT NULL, `c2` INTEGER NOT NULL, `c3` INTEGER, `c4` INTEGER NOT NULL, PRIMARY KEY(`c1`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps one master row even if this runs again.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) = connection.execSQL("DROP TABLE IF EXISTS `t2`")
        override fun onCreate(connection: SQLiteConnection) = Unit
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
        override fun onPreMigrate(connection: SQLiteConnection) = Unit
        override fun onPostMigrate(connection: SQLiteConnection) = Unit

        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
            // Arguments are name, type, notNull, primary-key position (1 for c1, 0 for the
            // others), default value and origin.
            val columns = mapOf(
                "c1" to TableInfo.Column("c1", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                "c2" to TableInfo.Column("c2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                "c3" to TableInfo.Column("c3", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                "c4" to TableInfo.Column("c4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
            )
            // The empty sets mean t2 is expected to have no foreign keys and no indices.
            val expected = TableInfo("t2", columns, setOf(), setOf())
            val existing = TableInfo.read(connection, "t2")
            // On a mismatch the message carries both descriptions, so the differing column can be
            // read off.
            return if (expected == existing) ValidationResult(true, null)
            else ValidationResult(false, "t2(DbPurchaseValidation).\n Expected:\n$expected\n Found:\n$existing")
        }
    }

    private companion object {
        const val IDENTITY_HASH = "7d1c5b0f3e2a4c6d8b9a0f1e2d3c4b5a"
    }
}
