// Stand-in for the maker's ad SDK (not served anywhere): a native ad view; none is ever received.
package com.taltavik.riextensions.admanager;

import java.util.HashMap;

public class NativeAd {
    public boolean useAlternateAnimation;

    public void show(float height, float width, float x, float y, HashMap<String, Object> params, boolean hasButton) {
    }

    public void updatePosition(float titleX, float titleY, float ctaX, float ctaY) {
    }

    public void hide() {
    }

    public void dismiss() {
    }
}
