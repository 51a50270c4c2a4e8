package com.taltavik.engine;

/**
 * Holds a tag and an exception together as one record.
 */
class ErrorReport
{
	public String tag;
	public Throwable exception;

	public ErrorReport(String tag, Throwable ex) {
		this.tag = tag;
		this.exception = ex;
	}
}
