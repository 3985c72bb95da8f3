/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.eltetix.tinker;

public abstract class KuroAbstractBase {
}
