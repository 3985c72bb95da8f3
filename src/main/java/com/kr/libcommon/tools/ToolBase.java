/*
 * Empty abstract base type that declares no members for subclasses.
 */
package com.kr.libcommon.tools;

public abstract class ToolBase {}
