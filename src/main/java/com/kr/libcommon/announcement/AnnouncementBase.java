/*
 * Declares an abstract class that has no fields or methods.
 */
package com.kr.libcommon.announcement;

public abstract class AnnouncementBase {
}
