/*
 * Turns a Unix timestamp in seconds or milliseconds into a short English age label that steps from
 * "Just now" through minutes, hours and days to weeks.
 */
package inst.savestoryig;

public class TimeAgoInst {

    public static final long AVERAGE_MONTH_IN_MILLIS = 30*24*60*60 * 1000L;
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public static String getTimeAgoInst(long time) {
        // Values below 10^12 are read as seconds: 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (time < 1000000000000f) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future times and 0 or negative input yield null, so callers must accept a null label.
        if (time > now || time <= 0) {
            return null;
        }

        // Buckets round the quotient, so 200 minutes gives round(3.33) as "3 hours ago" and 10
        // days gives round(1.43) as "1w ago".
        final float diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1 minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return Math.round(diff / MINUTE_MILLIS) + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "1 hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return Math.round(diff / HOUR_MILLIS) + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return 1 + "d"+" ago";
        } else if (diff < 7 * DAY_MILLIS) {
            return Math.round(diff / DAY_MILLIS) + "d"+" ago";
        } else {
            return Math.round(diff / (7 * DAY_MILLIS)) + "w"+" ago";
        }
    }
}
