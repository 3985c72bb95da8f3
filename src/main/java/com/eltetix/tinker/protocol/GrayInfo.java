/*
 * Holds the Down, Up and Divisor integers parsed from Gray.
 */
package com.eltetix.tinker.protocol;

public class GrayInfo {
    public int Down;
    public int Up;
    public int Divisor;
}
