/*
 * Reads fixed positions from the end of a time like "00:12:34" and drops leading zero minutes:
 * "00:12:34" gives "12分34秒", "00:05:09" gives "5分09秒", and "00:00:09" gives "09秒"; hours are
 * ignored.
 */
package com.dorsarex.music.utils;

public class TimeUtils {

    /**
     * 00:00:00
     * @param time
     * @return
     */
    public static String formatTime(String time) {
        String timeStr = "";
        String shifen = time.substring(time.length() - 5, time.length() - 4);
        String fen = time.substring(time.length() - 4, time.length() - 3);
        String miao = time.substring(time.length() - 2, time.length());
        if (shifen.equals("0") && !fen.equals("0")) {
            timeStr = fen + "分" + miao + "秒";
        } else if (shifen.equals("0") && fen.equals("0")) {
            timeStr = miao + "秒";
        } else {
            timeStr = shifen + fen + "分" + miao + "秒";
        }
        return timeStr;
    }
}
