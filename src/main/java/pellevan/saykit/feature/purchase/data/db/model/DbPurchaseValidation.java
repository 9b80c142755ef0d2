package pellevan.saykit.feature.purchase.data.db.model;

import pellevan.saykit.ads.PurchaseValidationResult;

/** A row of t2: c1 id, c2 the result's code, c3 a nullable flag, c4 a duration in milliseconds. */
public final class DbPurchaseValidation {

    public final String id;
    public final PurchaseValidationResult result;
    public final Boolean flag;
    public final long duration;

    public DbPurchaseValidation(String id, PurchaseValidationResult result, Boolean flag, long duration) {
        this.id = id;
        this.result = result;
        this.flag = flag;
        this.duration = duration;
    }
}
