// Stand-in for the maker's promo SDK (not served anywhere): promos are not forced on.
package com.taltavik.riextensions.admanager.promo;

public class PromoSettings {
    public static boolean forceEnabled = false;
}
