// Stand-in for the maker's analytics SDK (not served anywhere): writes to the log.
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.utilities.Logger;

public class AnalyticsTracker {
    public static void init() {
        Logger.log("Analytics: session start");
    }

    public static void release() {
        Logger.log("Analytics: session end");
    }

    public static void trackEvent(int eventId, String event) {
        Logger.log("Analytics: event " + eventId + " " + event);
    }
}
