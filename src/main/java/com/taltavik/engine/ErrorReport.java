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

	/**
	 * Two reports are one when their tags match and their exceptions print the same.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ErrorReport)) return false;
		ErrorReport other = (ErrorReport) o;
		return String.valueOf(tag).equals(String.valueOf(other.tag))
				&& String.valueOf(exception).equals(String.valueOf(other.exception));
	}

	@Override
	public int hashCode() {
		return String.valueOf(tag).hashCode() * 31 + String.valueOf(exception).hashCode();
	}
}
