// Stand-in for the maker's promo SDK (not served anywhere): the promo base class. Its configuration
// holds no promo: no animations and no events, so no screen has an animation to show.
package com.taltavik.riextensions.admanager.promo;

import com.taltavik.riextensions.utilities.Logger;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class PromoAnimation {
    public interface Listener {
    }

    public static boolean configLoaded;
    public static PromoAnimationData[] animations = new PromoAnimationData[0];
    public static PromoAnimationData current;
    public static int currentScreen = -1, previousScreen = -1;
    public static Map<String, JSONArray> events = new HashMap<String, JSONArray>();
    protected static Listener listener;

    public static void setListener(Listener promoListener) {
        listener = promoListener;
    }

    public static void loadConfig() {
        animations = new PromoAnimationData[0];
        events.clear();
        configLoaded = true;
    }

    public static void selectAnimation(int screen) {
        current = null;
        for (PromoAnimationData data : animations) {
            if (data.id != null && data.id.equals(String.valueOf(screen))) {
                current = data;
            }
        }
        previousScreen = screen;
    }

    public static void onPromoClicked(String title, String text, String adId) {
        Logger.log("Promo clicked: " + title + " " + text + " " + adId);
    }
}
