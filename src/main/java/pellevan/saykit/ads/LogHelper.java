/*
 * Sends log records through Analytics.track with a fixed argument layout. logException sends
 * sk_exception with the place and, unless masked, the throwable's message. logDebug and logVerbose
 * send the given message at their level, with optional ids and details that mask bits can clear.
 * Both log overloads are logDebug with zero ids and a zero mask.
 */
package pellevan.saykit.ads;

public abstract class LogHelper {

    public static void logException(Analytics analytics, String place, Throwable throwable, int mask) {
        // Bit 0x2 suppresses the message, and a null throwable also gives null; with mask 0 and a
        // throwable whose message is "x", "x" is sent.
        String exceptionMessage = (mask & 2) != 0 ?
                null : ((throwable != null) ? throwable.getMessage() : null);

        Analytics.track(
                analytics, "sk_exception", null, false, null,
                null, null, 0L, 0L, 0L, place, exceptionMessage, null, null, 12290);
    }

    public static void logDebug(Analytics analytics, String message,
                         long bannerId, long rewardedId,
                         String details, String extraDetails,
                         int mask) {
        // Bits 0x20 and 0x40 zero the ids; bits 0x100 and 0x200 null the strings. Example: mask
        // 0x120 sends bannerId 0 and details null.
        long actualBannerId = (mask & 0x20) != 0 ? 0L : bannerId;
        long actualRewardedId = (mask & 0x40) != 0 ? 0L : rewardedId;
        String actualDetails = (mask & 0x100) != 0 ? null : details;
        String actualExtraDetails = (mask & 0x200) != 0 ? null : extraDetails;

        Analytics.track(
                analytics, message,
                LogLevel.Debug, false, null,
                null, null, actualBannerId, actualRewardedId, 0L,
                actualDetails, actualExtraDetails, null, null,
                12288
        );
    }

    public static void logVerbose(Analytics analytics, String message, String details, String extraDetails, int mask) {
        // Uses the same string mask bits as logDebug; verbose records carry no ids, all are 0.
        String actualDetails = (mask & 0x100) != 0 ? null : details;
        String actualExtraDetails = (mask & 0x200) != 0 ? null : extraDetails;

        Analytics.track(
                analytics, message,
                LogLevel.Verbose, false, null,
                null, null, 0L, 0L, 0L,
                actualDetails, actualExtraDetails, null, null,
                12288
        );
    }

    public static void log(Analytics analytics, String message, String payload) {
        logDebug(analytics, message, 0L, 0L, payload, null, 0);
    }

    /**
     * from and to become the details and extra details of a debug record.
     */
    public static void log(Analytics analytics, String message, String from, String to) {
        logDebug(analytics, message, 0L, 0L, from, to, 0);
    }
}
