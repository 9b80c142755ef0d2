/*
 * Room data access for purchase validation rows in table t2, keyed by c1. Each method runs a
 * single call through DBUtil.performSuspending on the database passed to the constructor. insert
 * hands the row to a PurchaseValidationInsertAdapter built over this DAO. get maps a row back to
 * DbPurchaseValidation: c2 becomes a result enum found by code, c3 a nullable Boolean and c4 a
 * millisecond count. The write methods return Unit once they finish.
 */
package pellevan.saykit.ads;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao;
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation;

public final class PurchaseValidationDaoImpl implements PurchaseValidationDao {
    public final RoomDatabase database;
    public final PurchaseValidationTypeConverter typeConverter = new PurchaseValidationTypeConverter();
    public final PurchaseValidationInsertAdapter insertAdapter;

    public PurchaseValidationDaoImpl(BillingDatabase_Impl database) {
        this.database = database;
        // The adapter receives this instance after the database field is set.
        this.insertAdapter = new PurchaseValidationInsertAdapter(this);
    }

    @Override
    public Object insert(DbPurchaseValidation validation, Continuation continuation) {
        // Runs as a writable call inside a transaction; the adapter writes the row through the
        // connection it is given.
        Object result = DBUtil.performSuspending(
                database,
                false,
                true,
                (SQLiteConnection _connection) -> {
                    insertAdapter.insert(_connection, validation);
                    return Unit.INSTANCE;
                },
                continuation
        );
        // A suspended call passes COROUTINE_SUSPENDED through; otherwise Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object resetAllTime(Continuation continuation) {
        // Sets c4 to 0 on every row, since the statement has no filter.
        final String query = "UPDATE t2 SET c4 = 0";
        Object result = DBUtil.performSuspending(
                database,
                false,
                true,
                (SQLiteConnection _connection) -> {
                    final SQLiteStatement _stmt = _connection.prepare(query);
                    try {
                        // step runs the update; the finally block closes the statement even if
                        // step throws.
                        _stmt.step();
                        return Unit.INSTANCE;
                    } finally {
                        _stmt.close();
                    }
                },
                continuation
        );
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object delete(String id, Continuation continuation) {
        // Deletes each row whose c1 equals id; when nothing matches, nothing changes and no error
        // is raised.
        final String query = "\n        DELETE FROM t2 \n        WHERE c1 = ?\n    ";
        Object result = DBUtil.performSuspending(
                database,
                false,
                true,
                (SQLiteConnection _connection) -> {
                    final SQLiteStatement _stmt = _connection.prepare(query);
                    try {
                        int _argIndex = 1;
                        // SQLite bind indexes start at 1.
                        _stmt.bindText(_argIndex, id);
                        _stmt.step();
                        return Unit.INSTANCE;
                    } finally {
                        _stmt.close();
                    }
                },
                continuation
        );
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object get(String id, Continuation continuation) {
        final String query = "\n        SELECT * FROM t2 \n        WHERE c1 = ?\n    ";
        // Read-only and outside a transaction, the reverse of the write calls.
        return DBUtil.performSuspending(
                database,
                true,
                false,
                (SQLiteConnection _connection) -> {
                    final SQLiteStatement _stmt = _connection.prepare(query);
                    try {
                        int _argIndex = 1;
                        _stmt.bindText(_argIndex, id);

                        // Each lookup throws if the SELECT * result lacks that column.
                        final int _cursorIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                        final int _cursorIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                        final int _cursorIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                        final int _cursorIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");

                        DbPurchaseValidation _result = null;
                        // Only the first row is read; with no row, _result stays null and get
                        // returns null.
                        if (_stmt.step()) {
                            final String _tmpC1;
                            _tmpC1 = _stmt.getText(_cursorIndexOfC1);
                            final Integer _tmpC2;
                            if (_stmt.isNull(_cursorIndexOfC2)) {
                                _tmpC2 = null;
                            } else {
                                // Stored as a long and narrowed to int.
                                _tmpC2 = (int) _stmt.getLong(_cursorIndexOfC2);
                            }

                            // first result whose code matches the stored value
                            PurchaseValidationResult _tmpC22 = null;
                            // Example: a stored 2 picks the first entry whose code is 2; a NULL
                            // c2, or a code that no entry has, leaves the value null, and the
                            // check below throws.
                            Iterator iterator = PurchaseValidationResult.entries.iterator();
                            while (iterator.hasNext()) {
                                PurchaseValidationResult entry = (PurchaseValidationResult) iterator.next();
                                if (_tmpC2 != null && entry.code == _tmpC2.intValue()) {
                                    _tmpC22 = entry;
                                    break;
                                }
                            }

                            PurchaseValidationResult _tmpC22NotNull;
                            if (_tmpC22 == null) {
                                // A row whose result cannot be resolved makes get fail instead of
                                // returning a partial object.
                                throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbPurchaseValidation.Result', but it was NULL.");
                            } else {
                                _tmpC22NotNull = _tmpC22;
                            }

                            final Boolean _tmpC3;
                            final Integer _tmp;
                            if (_stmt.isNull(_cursorIndexOfC3)) {
                                _tmp = null;
                            } else {
                                _tmp = (int) _stmt.getLong(_cursorIndexOfC3);
                            }
                            if (_tmp != null) {
                                // Any nonzero value reads as true, 0 as false and NULL as null.
                                _tmpC3 = _tmp != 0;
                            } else {
                                _tmpC3 = null;
                            }

                            final Duration _durationC4;
                            final Long _tmpMillisC4;
                            if (_stmt.isNull(_cursorIndexOfC4)) {
                                _tmpMillisC4 = null;
                            } else {
                                _tmpMillisC4 = _stmt.getLong(_cursorIndexOfC4);
                            }

                            if (_tmpMillisC4 != null) {
                                // Round trip: a stored c4 of 1500 becomes a Duration of 1500 ms,
                                // then 1500 again for the constructor.
                                _durationC4 = KotlinInterop.ofMillis(_tmpMillisC4.longValue());
                            } else {
                                _durationC4 = null;
                            }

                            if (_durationC4 == null) {
                                // A NULL c4 makes get throw instead of returning a row.
                                throw new IllegalStateException("Expected NON-NULL 'kotlin.time.Duration', but it was NULL.");
                            } else {
                                long _tmpC4 = KotlinInterop.toMillis(_durationC4);

                                _result = new DbPurchaseValidation(_tmpC1, _tmpC22NotNull, _tmpC3, _tmpC4);
                            }
                        }

                        return _result;
                    } finally {
                        // The statement is closed on every path, including the throws above.
                        _stmt.close();
                    }
                },
                continuation
        );
    }
}
