/*
 * Writes purchase validation records to Room and passes unconfirmed purchases on to the host. The
 * insert adapter binds a DbPurchaseValidation into one row and stores its result as the enum's
 * code. BillingManager asks the billing backend for unconfirmed items and forwards any non-empty
 * result to its listener.
 */
package pellevan.saykit.ads

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

class PurchaseValidationTypeConverter {
    fun toCode(result: PurchaseValidationResult): Int = result.code
}

/** Inserts or replaces one row of t2. */
class PurchaseValidationInsertAdapter(private val dao: PurchaseValidationDaoImpl) : EntityInsertAdapter<DbPurchaseValidation>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `t2` (`c1`,`c2`,`c3`,`c4`) VALUES (?,?,?,?)"

    /**
     * Placeholders are 1-based, in column order. The nullable flag is stored as NULL, 1 or 0, so
     * all three states survive the round trip. A result of Pending is stored as 2.
     */
    override fun bind(statement: SQLiteStatement, entity: DbPurchaseValidation) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, dao.typeConverter.toCode(entity.result).toLong())
        val flag = entity.flag
        if (flag == null) statement.bindNull(3) else statement.bindLong(3, if (flag) 1L else 0L)
        statement.bindLong(4, entity.duration)
    }
}

enum class ProductKind { Consumable, NonConsumable, Subscription, Reward }

data class Purchase(val orderId: String?, val productId: String)

data class Reward(val key: String)

object ListFormatter {
    /**
     * For ["a", "b"] this gives "[a, b]", and an empty list gives "[]".
     */
    fun <T> format(items: List<T>, key: (T) -> String): String = items.joinToString(", ", "[", "]") { key(it) }
}

/**
 * Keeps the purchases and rewards that the billing backend has not confirmed yet, and hands them on
 * to the host.
 */
class BillingManager(val components: SdkComponents, private val backend: pellevan.saykit.backend.BillingBackend) {
    val unconfirmed: MutableSet<String> = mutableSetOf()
    var unconfirmedListener: ((List<Purchase>, List<Reward>) -> Unit)? = null

    suspend fun queryUnconfirmed(kinds: Set<ProductKind>) = backend.queryUnconfirmed(kinds)

    fun handleUnconfirmed(purchases: List<Purchase>, rewards: List<Reward>) {
        // Calls the listener only when at least one list is non-empty, and does nothing when no
        // listener is set.
        if (purchases.isNotEmpty() || rewards.isNotEmpty()) unconfirmedListener?.invoke(purchases, rewards)
    }

    /**
     * Builds a new notifier for each call. SdkComponents makes the first call at start, with
     * collect true, tag "start" and every ProductKind.
     */
    suspend fun notifyUnconfirmed(collect: Boolean, tag: String, kinds: Set<ProductKind>) =
        UnconfirmedPurchaseNotifier(collect, this, tag, kinds).notifyUnconfirmed()
}
