package pellevan.saykit.ads;

import java.util.List;

/** The outcome of a purchase validation, stored by its code. */
public enum PurchaseValidationResult {
    Valid(0),
    Invalid(1),
    Pending(2),
    Error(3);

    public static final List<PurchaseValidationResult> entries = List.of(values());

    public final int code;

    PurchaseValidationResult(int code) {
        this.code = code;
    }
}
