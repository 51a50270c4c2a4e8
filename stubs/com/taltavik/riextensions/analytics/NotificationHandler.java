// Stand-in for the maker's analytics SDK (not served anywhere): writes the impression to the log.
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.utilities.Logger;

import org.json.JSONObject;

public class NotificationHandler {
    public static void sendImpression(JSONObject event, String title, String text, String adId) {
        Logger.log("Analytics: impression " + event + " " + title + " " + text + " " + adId);
    }
}
