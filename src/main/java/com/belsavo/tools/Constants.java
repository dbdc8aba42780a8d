/*
 * Holds shared drawing defaults: a starting color as a hex string and a stroke width.
 */
package com.belsavo.tools;

/**
 * @description 常量
 */
public class Constants {

    public final static String DEFAULT_COLOR = "#000000";

    /** 默认画笔的粗细 */
    public final static float DEFAULT_WIDTH = 4;
}
