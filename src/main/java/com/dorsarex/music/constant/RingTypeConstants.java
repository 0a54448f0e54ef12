/*
 * Holds one mutable static flag. It is not persisted here, so it returns to true whenever the
 * process restarts.
 */
package com.dorsarex.music.constant;

public class RingTypeConstants {
    /**
     * 连续播放开关（设置页），默认打开
     */
    public static boolean isLoopPlay = true;
}
