// Stand-in for the SDK's billing backend, a server that can't be had here: it answers unpaid, so
// nothing is ever unconfirmed. Only test code may make it report purchases.
package pellevan.saykit.backend

import pellevan.saykit.ads.ProductKind
import pellevan.saykit.ads.Purchase
import pellevan.saykit.ads.Reward

class Unconfirmed(val purchases: List<Purchase>?, val rewards: List<Reward>?)

class UnconfirmedResponse(val unconfirmed: Unconfirmed?)

open class BillingBackend {
    open suspend fun queryUnconfirmed(kinds: Set<ProductKind>): UnconfirmedResponse = UnconfirmedResponse(null)
}
