/*
 * Singleton penalty with a value of 3; all instances are equal and share one constant hash code.
 */
package pellevan.saykit.ads;

public final class PenaltySkip extends Penalty {

    public static final PenaltySkip INSTANCE = new PenaltySkip();

    @Override
    public long getPenaltyValue() {
        return 3L;
    }

    @Override
    public String toString() {
        return "PenaltySkip";
    }

    @Override
    public int hashCode() {
        return 1142379994;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof PenaltySkip;
    }
}
