/*
 * Static wrapper over Throwable.addSuppressed, which rejects a null suppressed throwable and an
 * owner suppressing itself.
 */
package errors;

/**
 * Records one throwable as suppressed by another.
 */
public final class SuppressionHandler {

    public static void addSuppressed(Throwable owner, Throwable suppressed) {
        owner.addSuppressed(suppressed);
    }
}
