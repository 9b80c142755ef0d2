/*
 * Suspend data-access methods over stored purchase validations, keyed by a String id.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

interface PurchaseValidationDao {
    suspend fun insert(validation: DbPurchaseValidation)
    suspend fun resetAllTime()
    suspend fun delete(id: String)
    suspend fun get(id: String): DbPurchaseValidation?
}
