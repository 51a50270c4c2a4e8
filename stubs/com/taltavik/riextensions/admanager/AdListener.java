// Stand-in for the maker's ad SDK (not served anywhere): the callbacks the ad manager sends.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.ParameterMap;

public interface AdListener {
    void onAdPaused();
    void onAdResumed();
    void onAdShown();
    void onAdHidden();
    void onAdLoaded(String id);
    void onAdClosed(String id);
    void onNativeAdReceived(ParameterMap metadata);
    void onAdSkipped();
}
