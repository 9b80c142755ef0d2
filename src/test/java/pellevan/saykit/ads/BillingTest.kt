/*
 * Tests of billing storage and of the unconfirmed-purchase flow. The first two run the purchase
 * validation DAO against table t2, including a row whose stored code matches no result. The last
 * two drive BillingManager.notifyUnconfirmed with backends that either return purchases and
 * rewards or throw. They check what the manager keeps, what it hands to its listener and what it
 * logs.
 */
package pellevan.saykit.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.backend.BillingBackend
import pellevan.saykit.backend.Unconfirmed
import pellevan.saykit.backend.UnconfirmedResponse
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val components = newComponents()

    private fun logs() = ShadowLog.getLogsForTag(LoggerImpl.TAG).map { it.msg }

    @Test
    fun purchaseValidationsAreStoredInT2() {
        val dao = components.billingDatabase.purchaseValidationDao()
        val rows = runOnScope(components) {
            // The null flag and the 1500 duration check that the nullable column and the long
            // column both round-trip.
            dao.insert(DbPurchaseValidation("p1", PurchaseValidationResult.Pending, null, 1500))
            val first = dao.get("p1")
            // resetAllTime sets the stored duration to 0, as the second read shows.
            dao.resetAllTime()
            val reset = dao.get("p1")
            dao.delete("p1")
            // Deleting an id that was never stored does not throw.
            dao.delete("unknown")
            listOf(first, reset, dao.get("p1"))
        }
        assertEquals(listOf("p1", PurchaseValidationResult.Pending, null, 1500L), rows[0]!!.let { listOf(it.id, it.result, it.flag, it.duration) })
        assertEquals(0L, rows[1]!!.duration)
        assertNull(rows[2])
    }

    @Test
    fun aStoredCodeWithNoResultThrows() {
        // Raw SQL goes past the DAO to store code 99, which the DAO cannot map to a result.
        components.billingDatabase.openHelper.writableDatabase.execSQL("INSERT INTO t2 VALUES('bad', 99, 1, 5)")
        val error = runOnScope(components) { runCatching { components.billingDatabase.purchaseValidationDao().get("bad") }.exceptionOrNull() }
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun unconfirmedPurchasesAreCollectedLoggedAndHandedOn() {
        var queries = 0
        val backend = object : BillingBackend() {
            override suspend fun queryUnconfirmed(kinds: Set<ProductKind>): UnconfirmedResponse {
                queries++
                return UnconfirmedResponse(Unconfirmed(listOf(Purchase("o1", "p1"), Purchase(null, "p2")), listOf(Reward("r1"))))
            }
        }
        val manager = BillingManager(components, backend)
        val handed = mutableListOf<Any>()
        manager.unconfirmedListener = { purchases, rewards -> handed.addAll(purchases + rewards) }
        runOnScope(components) { manager.notifyUnconfirmed(true, "resume", setOf(ProductKind.Consumable)) }
        // On the second call the backend is not queried again and the listener is not called
        // again.
        runOnScope(components) { manager.notifyUnconfirmed(true, "resume", setOf(ProductKind.Consumable)) }

        // The set holds o1 and r1; the purchase whose first value is null is logged as p2 and
        // handed on, but it is not kept.
        assertEquals(setOf("o1", "r1"), manager.unconfirmed)
        assertEquals(listOf(Purchase("o1", "p1"), Purchase(null, "p2"), Reward("r1")), handed)
        assertEquals(1, queries)
        assertTrue(logs().contains("[BillingManager][resume] Found not confirmed purchases: [o1, p2]"))
        assertTrue(logs().contains("[BillingManager][resume] Skipped because of not confirmed purchases: [o1, r1]"))
    }

    @Test
    fun aFailingBackendIsLogged() {
        val backend = object : BillingBackend() {
            override suspend fun queryUnconfirmed(kinds: Set<ProductKind>): UnconfirmedResponse = error("offline")
        }
        runOnScope(components) { BillingManager(components, backend).notifyUnconfirmed(false, "t", setOf()) }
        // Both the message and the exception's own message must appear in the log entry.
        assertTrue(ShadowLog.getLogsForTag(LoggerImpl.TAG).any { it.msg == "[BillingManager][t] Failed to notify about not confirmed purchases" && it.throwable?.message == "offline" })
        // The start's own pass asks the stand-in backend, which answers that nothing is unconfirmed.
        assertTrue(components.billingManager.unconfirmed.isEmpty())
    }
}
