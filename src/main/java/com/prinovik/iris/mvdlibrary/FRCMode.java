/*
 * FRC mode codes, each a distinct bit from 1 to 32, so several can be ORed into one mask, e.g. 4 |
 * 8 = 12.
 */
package com.prinovik.iris.mvdlibrary;

class FRCMode {
    public static final int FRC_X7_SINGLE_CH_IMV = 1;
    public static final int FRC_X7_DUAL_CH_IMV= 2;
    public static final int FRC_X7_SINGLE_CH_EMV= 4;
    public static final int FRC_X7_DUAL_CH_EMV= 8;
    public static final int FRC_X7_DUAL_CH_EMV3= 16;
    public static final int FRC_X7P_SINGLE_CH_EMV= 32;
}
