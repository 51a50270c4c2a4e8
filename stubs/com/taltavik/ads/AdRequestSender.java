// Stand-in for the maker's ad SDK (not served anywhere): writes the analytics event to the log.
package com.taltavik.ads;

import com.taltavik.engine.ObjectMap;
import com.taltavik.riextensions.utilities.Logger;

public class AdRequestSender {
    public static void sendAdRequest(String event, ObjectMap params, boolean immediate) {
        Logger.log("Analytics: " + event + " " + params);
    }
}
