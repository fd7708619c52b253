/*
 * Formats seconds as zero-padded minutes:seconds, e.g. 125 becomes 02:05.
 */
package custom.utils;

public class TimeUtils {
    public static String minuteTime(long second){
        long s = second % 60;
        return String.format("%1$02d:%2$02d", (long) Math.ceil(second / 60), s);
    }
}
