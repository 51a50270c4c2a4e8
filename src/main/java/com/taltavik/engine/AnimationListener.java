package com.taltavik.engine;

/**
 * Receives the events and finished loops of a SkeletonAnimator.
 */
public interface AnimationListener {
    void onAnimationEvent(int value, float time, String type);

    /**
     * animationKey is PlatformService.hashString of the animation's name, as LoadersTest checks.
     */
    void onAnimationComplete(int animationKey);
}
