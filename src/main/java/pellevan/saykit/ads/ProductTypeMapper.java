/*
 * Maps one to one between BillingType and ProductType using the three constants of the same name,
 * so converting one way and back gives the starting value.
 */
package pellevan.saykit.ads;

import kotlin.NoWhenBranchMatchedException;

public abstract class ProductTypeMapper {

    /**
     * A null argument makes the enum switch throw NullPointerException before any case is checked.
     */
    public static final ProductType toProductType(final BillingType billingType) {
        switch (billingType) {
            case Consumable:
                return ProductType.Consumable;
            case NonConsumable:
                return ProductType.NonConsumable;
            case Subscription:
                return ProductType.Subscription;
            default:
                // Any constant other than the three listed ends here with an exception instead of
                // a value.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Mirror of toProductType, with the same null and unmatched-constant behaviour.
     */
    public static final BillingType toBillingType(final ProductType productType) {
        switch (productType) {
            case Consumable:
                return BillingType.Consumable;
            case NonConsumable:
                return BillingType.NonConsumable;
            case Subscription:
                return BillingType.Subscription;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
