// Stand-in for the maker's ad SDK (not served anywhere): the ad network loads nothing.
package com.taltavik.riextensions.admanager;

public class AdNetworkHub {
    public static void loadAd(String id) {
        AdManager.loadAdAsync(id);
    }
}
