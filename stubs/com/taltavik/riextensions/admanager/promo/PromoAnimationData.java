// Stand-in for the maker's promo SDK (not served anywhere): one promo animation's settings.
package com.taltavik.riextensions.admanager.promo;

import java.util.HashMap;

public class PromoAnimationData {
    public String id, text, animationName, atlasPath, jsonPath;
    public String revealAnimation, alternateAnimation, clickAnimation, imageAnimation, iconAnimation;
    public String titleBoneName, iconBoneName, ctaBoneName, clickAttachment;
    public boolean isNativeAd;
    public int repeatMode, delaySeconds, buttonWidth, buttonHeight;
    public float x, y, scale, scaleX, scaleY, rotation, rotationOffset, adWidth, adHeight, iconWidth, iconHeight;
    public HashMap<String, Object> nativeAdParams = new HashMap<String, Object>();
}
