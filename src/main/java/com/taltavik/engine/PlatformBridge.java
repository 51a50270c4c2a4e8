package com.taltavik.engine;

/**
 * Platform-specific services that the host application provides to the engine.
 */
public interface PlatformBridge {

	public void finish();
	public boolean isOnline();
	public String getDeviceId();
	public String getPlatform();
	/**
	 * Prints string or an object on the system console's error.
	 */
	public void logObject(Object n);
	/**
	 * Tracks a particular event.
	 */
	public void trackEvent(int eventId, String event);
	/**
	 * Get the application name or title.
	 */
	public String getAppName();
}
