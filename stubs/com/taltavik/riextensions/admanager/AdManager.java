// Stand-in for the maker's ad SDK (not served anywhere): an ad manager that serves no ad. It keeps
// the listener it is given; no ad is ever ready or loading, so callers take their no-ad branch.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Logger;

public class AdManager {
    public static AdListener listener;

    public static void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static void loadAdAsync(String id) {
        Logger.log("AdManager: no ad to load for " + id);
    }

    public static void cacheAd(String id) {
        loadAdAsync(id);
    }

    public static boolean isAdReady(String id) {
        return false;
    }

    public static boolean isAdLoading(String id) {
        return false;
    }

    public static void prepareAd(String id) {
        Logger.log("AdManager: no ad to show for " + id);
    }

    public static void showAllAds() {
    }

    public static void markAdShown(String id) {
    }
}
