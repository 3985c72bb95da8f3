package com.kr.libcommon.model;

/**
 * The answer to an event report: the plain {code, msg} envelope.
 */
public class EventsReportedResult extends CommonBaseResult {
}
