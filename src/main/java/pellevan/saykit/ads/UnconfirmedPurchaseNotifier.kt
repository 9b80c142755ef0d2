/*
 * Asks BillingManager for purchases and rewards not yet confirmed for the given kinds, logs them
 * under tag and passes both lists to handleUnconfirmed. When collectUnconfirmed is set, the keys
 * found are added to manager.unconfirmed, and a later call skips the query while that set is
 * non-empty. Failures are logged and swallowed, while cancellation is rethrown.
 */
package pellevan.saykit.ads

import java.util.concurrent.CancellationException

class UnconfirmedPurchaseNotifier(
    private val collectUnconfirmed: Boolean,
    private val manager: BillingManager,
    private val tag: String,
    private val kinds: Set<ProductKind>,
) {
    companion object {
        /**
         * Log key for a purchase: its orderId, or productId when the order id is null.
         */
        private fun purchaseKey(purchase: Purchase): String = purchase.orderId ?: purchase.productId
        private fun rewardKey(reward: Reward): String = reward.key
    }

    suspend fun notifyUnconfirmed() {
        try {
            // With collecting on, a non-empty set means earlier results are still pending, so no
            // new query is made.
            if (collectUnconfirmed && manager.unconfirmed.isNotEmpty()) {
                SdkLog.log(manager.components.logger, "BillingManager", tag, "Skipped because of not confirmed purchases: ${manager.unconfirmed}")
                return
            }

            SdkLog.log(manager.components.logger, "BillingManager", tag, "Got notification about not confirmed purchases: kinds=${kinds}")

            val purchaseResponse = manager.queryUnconfirmed(kinds)
            val unconfirmedPurchases = purchaseResponse.unconfirmed?.purchases.orEmpty()
            val unconfirmedRewards = purchaseResponse.unconfirmed?.rewards.orEmpty()
            if (unconfirmedPurchases.isNotEmpty()) {
                SdkLog.log(manager.components.logger, "BillingManager", tag, "Found not confirmed purchases: ${ListFormatter.format(unconfirmedPurchases, ::purchaseKey)}")
                if (collectUnconfirmed) {
                    // Only purchases that have an orderId are collected, even though the log above
                    // falls back to productId.
                    unconfirmedPurchases.forEach { purchase -> purchase.orderId?.let { manager.unconfirmed.add(it) } }
                }
            }

            if (unconfirmedRewards.isNotEmpty()) {
                SdkLog.log(manager.components.logger, "BillingManager", tag, "Found not confirmed rewards: ${ListFormatter.format(unconfirmedRewards, ::rewardKey)}")
                if (collectUnconfirmed) {
                    unconfirmedRewards.forEach { manager.unconfirmed.add(it.key) }
                }
            }

            // Called even when both lists are empty.
            manager.handleUnconfirmed(unconfirmedPurchases, unconfirmedRewards)
        }
        catch (e: CancellationException) { throw e }
        catch (e: Throwable) {
            SdkLog.log(manager.components.logger, "BillingManager", tag, "Failed to notify about not confirmed purchases", e)
        }
    }
}
