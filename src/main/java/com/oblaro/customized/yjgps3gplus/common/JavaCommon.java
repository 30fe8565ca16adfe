package com.oblaro.customized.yjgps3gplus.common;

/**
 * Plain Java helpers.
 */
public class JavaCommon {

    /**
     * True only for a whole number that Integer.parseInt accepts: optional sign, digits, int range.
     * null, "", "1.5" and " 1" are false.
     */
    public static boolean isNumber(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for null, "" and text made only of spaces.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Splits a number of seconds into {days, hours, minutes, seconds}. For example 90061 gives
     * {1, 1, 1, 1} and 3720 gives {0, 1, 2, 0}.
     */
    public static long[] calculateTime(long seconds) {
        long day = seconds / 86400;
        long hour = (seconds % 86400) / 3600;
        long minute = (seconds % 3600) / 60;
        long second = seconds % 60;
        return new long[]{day, hour, minute, second};
    }
}
