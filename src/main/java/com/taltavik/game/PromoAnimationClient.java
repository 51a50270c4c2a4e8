/*
 * Shows promotional Spine skeleton animations and native ads over game screens. initialize()
 * starts a background thread that loads the promo config, has the render thread build the atlases,
 * and caches one animator and one hit tester for each configured animation that has a name. Each
 * frame, render() first calls update(). On a screen change, update() picks the promo for the new
 * screen and swaps in its cached animator; for native ads it alternates between two ad slots. It
 * then resets the skeleton transform and keeps the native ad overlay aligned with its title and
 * CTA bones. All state is static and is shared by the game thread, the loader thread and UI-thread
 * runnables, and animation callbacks, clicks and ad-download events change the same flags and
 * lists.
 */
package com.taltavik.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.AnimationListener;
import com.taltavik.engine.SkeletonAnimator;
import com.taltavik.engine.PlatformService;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promo.PromoAnimation;
import com.taltavik.riextensions.admanager.promo.PromoAnimationData;
import com.taltavik.riextensions.admanager.promo.PromoSettings;
import com.taltavik.riextensions.analytics.NotificationHandler;
import com.taltavik.riextensions.utilities.AppUtils;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.ParameterMap;
import com.taltavik.screens.GameController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for showing ads in the form of Spine Animation.
 */
public class PromoAnimationClient extends PromoAnimation implements AnimationListener, PromoAnimation.Listener {

    /**
     * Set true by playAnimation() once the native ad overlay has been requested. While it is true,
     * render() stops drawing the icon bitmap and update() pushes the overlay positions to the UI
     * thread.
     */
    private static boolean animReady = false;
    /**
     * Lets only the first impression event after each screen selection start a send; update()
     * clears it on a screen change.
     */
    private static boolean impressionSent = false;
    /**
     * True only while render() is drawing a native-ad skeleton; onClick() handles native-ad taps
     * only while it is set.
     */
    private static boolean drawingAd = false;

    /**
     * Bone whose world position centres the native ad bitmap; while it is null, render() takes the
     * fallback path for native promos.
     */
    private static Bone iconBone;
    /**
     * Created by playAnimation() when a delay is configured; update() advances it each frame and,
     * when it fires, returns to the base animation and hides the ad.
     */
    private static CountdownTimer delayTimer;

    /**
     * Animator of the active promo, looked up in spineCache by current.id.
     */
    public static SkeletonAnimator currentSpine;
    /**
     * Hit tester paired with currentSpine, looked up in wrapperCache by the same id.
     */
    public static BoundsHitTester currentPromo;
    /**
     * Once set, render() draws nothing for a native promo and clears drawingAd, so native-ad
     * clicks are ignored.
     */
    public static boolean fallbackActive = false;

    /**
     * Name of the icon or image animation chosen for the native ad; handleButtonClick() compares
     * its hash with the playing animation, and onAnimationComplete() replays it.
     */
    private static String currentImagePath;
    private static Bitmap currentImage;
    /**
     * images, imageTypes and nativeAds are filled together for each downloaded ad, and index 0 is
     * the ad on display; images can trail the other two because loadImage() adds to it later on
     * the render thread.
     */
    private static ArrayList<Bitmap> images;
    private static ArrayList<String> imageTypes;

    public static ArrayList<NativeAd> nativeAds;

    /**
     * Both caches are keyed by the animation id from the config; the loader thread fills them and
     * update() reads them.
     */
    public static ParameterMap spineCache;
    public static ParameterMap wrapperCache;
    public static Thread initThread;
    private static PromoAnimationClient instance;
    private static boolean initialized;

    /**
     * Written by the runnable on the render thread and polled by the loader thread, hence
     * volatile.
     */
    static volatile boolean imageLoaded;

    /**
     * Bone that anchors the call-to-action button; it is only looked up when the config names one.
     */
    private static Bone ctaBone;
    private static Bone titleBone;
    private static float titleX;
    private static float titleY;
    private static float ctaX;
    private static float ctaY;
    /**
     * Multipliers applied to bone world positions and ad sizes before they are handed to the
     * native ad overlay.
     */
    private static float scaleY;
    private static float scaleX;

    /**
     * The single instance serves only as the listener for animation callbacks and promo events.
     */
    private PromoAnimationClient() {
    }

    /**
     * Clears state, replaces both caches and starts the loader thread unless one is still running.
     * The loader tries once and then retries every 5 seconds until isInitialized() is true.
     */
    public static void initialize() {
        log("init()");

        // Created once and reused on later calls, so the registered listener stays the same
        // object.
        if(instance == null){
            instance = new PromoAnimationClient();
        }

        resetState();

        spineCache = new ParameterMap();
        wrapperCache = new ParameterMap();

        // A live thread means an earlier load is still filling the caches, so a second loader is
        // not started.
        if (initThread != null && initThread.isAlive()) {
            log("Initialization already in progress");
        } else {
            PromoAnimation.setListener(instance);
            initThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int trial = 0;
                    setInitialized(false);
                    loadSpineAnimations();
                    // Trace: when the first attempt fails, the loop runs at most 12 more attempts
                    // with a 5 s sleep after each, so at most 13 attempts over about a minute.
                    while (!isInitialized() && trial < 12) {
                        loadSpineAnimations();
                        trial++;
                        log("Failed to initialize PromoAnim. trying again " + trial);
                        AppUtils.sleep(5000);
                    }
                }
            });
            initThread.start();
        }
    }

    /**
     * Drops the active promo and both caches. With spineCache null, update() returns at once, and
     * clearing configLoaded lets the next load read the config again.
     */
    public static void release() {
        currentSpine = null;
        currentPromo = null;
        wrapperCache = null;
        spineCache = null;
        configLoaded = false;
    }

    /**
     * Recreates the three ad lists empty, so ads downloaded before this call are no longer used.
     */
    private static void resetState() {
        drawingAd = false;
        fallbackActive = false;
        titleX = 0f;
        titleY = 0f;
        titleBone = null;
        iconBone = null;
        currentImagePath = null;

        images = new ArrayList<Bitmap>();
        imageTypes = new ArrayList<String>();
        nativeAds = new ArrayList<NativeAd>();
    }

    /**
     * Runs on the loader thread in a fixed order: load the config, build the atlases on the render
     * thread and wait for them, then parse each skeleton here.
     */
    private static void loadSpineAnimations() {
        // Returns without doing anything once a load has succeeded or the config is already
        // loaded.
        if (isInitialized() || configLoaded) {
            return;
        }

        PromoAnimation.loadConfig();

        try {
            if (configLoaded) {
                // Indexed like animations. Entries for animations without a name stay null, and
                // both loops skip them.
                final TextureAtlas[] atlases = new TextureAtlas[animations.length];

                // Cleared before posting, so the wait below blocks until this batch's runnable has
                // finished.
                imageLoaded = false;

                // Atlases have to be created on the render thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < animations.length; i++) {
                            PromoAnimationData spec = animations[i];

                            if (spec.animationName != null) {
                                atlases[i] = new TextureAtlas(new FileHandle(spec.atlasPath));
                            }
                        }
                        imageLoaded = true;
                    }
                });

                // Blocks the calling thread, polling every 500 ms, until the render thread has run
                // the runnable above.
                while (!imageLoaded) {
                    AppUtils.sleep(500);
                }

                for (int i = 0; i < animations.length; i++) {
                    PromoAnimationData spec = animations[i];

                    if (spec.animationName != null) {
                        SkeletonJson json = new SkeletonJson(atlases[i]);
                        json.setScale(spec.scale);

                        SkeletonData data = json.readSkeletonData(new FileHandle(spec.jsonPath));
                        SkeletonAnimator animator = new SkeletonAnimator(instance, atlases[i], data);

                        spineCache.put(spec.id, animator);
                        wrapperCache.put(spec.id, new BoundsHitTester(animator.skeleton));
                        // Becomes true as soon as the first animator is cached.
                        setInitialized(!spineCache.map.isEmpty());
                        log("Spine animation initialized "+ isInitialized());
                    }
                }
            } else {

                log("SuperInitialization failed");
            }
        } catch (Exception e) {
            // The exception is printed and swallowed; the retry loop in initialize() decides from
            // isInitialized() whether to try again.
            imageLoaded = false;
            e.printStackTrace();
        }
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Called once per frame from render(). Steps: read the screen id, handle "no promo", set up a
     * new promo on a screen change, then reposition, tick the delay timer, sync the overlay and
     * advance the animation.
     */
    public static void update() {
        // Does nothing before initialization unless PromoSettings.forceEnabled is set, and does
        // nothing after release().
        if((!isInitialized() && !PromoSettings.forceEnabled) || spineCache == null) return;

        try {
            if (GameManager.currentCanvas != null) {
                currentScreen = GameManager.currentCanvas.getCanvasId();
            }

            /**
             * We have no ad to load in this screen. set states to defaults and go back
             */
            if (currentScreen == -1) {
                // Storing -1 makes the next screen that has a promo count as a change.
                previousScreen = currentScreen;
                if(nativeAds.size() > 0) {
                    nativeAds.get(0).hide();
                }
                animReady = false;
                fallbackActive = false;
                titleX = 0f;
                titleY = 0f;
                titleBone = null;
                iconBone = null;
                currentImagePath = null;

                drawingAd = false;
                return;
            }

            /**
             * Retrieve the Spine/Native animation
             */
            if (currentScreen != previousScreen) {

                if(nativeAds.size() > 0) {
                    nativeAds.get(0).hide();
                }

                // selectAnimation() is inherited; it picks current for this screen, and
                // currentScreen is checked again straight after it.
                selectAnimation(currentScreen);

                if (currentScreen == -1) {
                    return;
                }

                try {
                    impressionSent = false;
                    fallbackActive = false;
                    animReady = false;
                    currentSpine = (SkeletonAnimator) spineCache.get(current.id);
                    currentPromo = (BoundsHitTester) wrapperCache.get(current.id);

                    if (currentSpine == null && currentPromo == null) {
                        return;
                    }

                    // A plain promo just loops its named animation.
                    if (!current.isNativeAd) {
                        currentSpine.setAnimation(current.animationName, true);
                    } else {
                        // If any of the three lists is empty, all three are reset together so they
                        // stay parallel, slot nativeAd1 is requested, and this frame's setup stops
                        // here.
                        if (images.size() < 1 || imageTypes.size() < 1 || nativeAds.size() < 1) {
                            images = new ArrayList<Bitmap>();
                            imageTypes = new ArrayList<String>();
                            nativeAds = new ArrayList<NativeAd>();
                            AdManager.cacheAd("nativeAd1");
                            return;
                        }
                        // Drops the oldest ad so that index 0 moves to the next one. For example,
                        // sizes 2, 2 and 2 become 1, 1 and 1; only one entry is removed per screen
                        // change.
                        if (images.size() > 1 && imageTypes.size() > 1 && nativeAds.size() > 1) {
                            Logger.log("<<Native ad >> will remove 0th index of all lists");
                            images.remove(0);
                            imageTypes.remove(0);
                            nativeAds.remove(0);
                            Logger.log("<<Native ad >> bitmap list size = "+images.size());
                            Logger.log("<<Native ad >> bitmapType list size = "+imageTypes.size());
                            Logger.log("<<Native ad >> nativeAd list size = "+nativeAds.size());
                        }
                        // A zero button size removes any earlier size from the parameters sent to
                        // show(). Otherwise the size is scaled, so buttonWidth 200 with scaleX 1.5
                        // is sent as 300.
                        if (current.buttonHeight == 0 && current.buttonWidth == 0) {
                            if (current.nativeAdParams.containsKey("buttonHeight") && current.nativeAdParams.containsKey("buttonWidth")) {
                                current.nativeAdParams.remove("buttonHeight");
                                current.nativeAdParams.remove("buttonWidth");
                            }
                        } else {
                            current.nativeAdParams.put("buttonHeight", (float) current.buttonHeight * scaleY);
                            current.nativeAdParams.put("buttonWidth", (float) current.buttonWidth * scaleX);
                        }
                        // Two ad slots alternate. When nativeAd1 is ready it is shown and
                        // nativeAd2 is requested, and the other way round, so one slot can load
                        // while the other is on screen.
                        if (AdManager.isAdReady("nativeAd1")) {
                            Logger.log("<<Native ad >> native ad 1 donwloaded ");
                            // If both image and icon animations are configured, the type of the ad
                            // at index 0 decides: "icon" or "logo" picks the icon animation,
                            // anything else the image animation. Otherwise playAnimation() starts
                            // the reveal.
                            if (current.imageAnimation != null && current.iconAnimation != null) {
                                if (imageTypes.get(0).equalsIgnoreCase("icon") || imageTypes.get(0).equalsIgnoreCase("logo")) {
                                    currentImagePath = current.iconAnimation;
                                    currentSpine = (SkeletonAnimator) spineCache.get(current.id);
                                    currentSpine.setAnimation(currentImagePath, true);
                                    currentPromo = (BoundsHitTester) wrapperCache.get(current.id);
                                } else {
                                    currentImagePath = current.imageAnimation;
                                    currentSpine = (SkeletonAnimator) spineCache.get(current.id);
                                    currentSpine.setAnimation(currentImagePath, true);
                                    currentPromo = (BoundsHitTester) wrapperCache.get(current.id);
                                }
                            } else {
                                playAnimation();
                            }

                            // Both bones are looked up on the skeleton now active; a null iconBone
                            // sends render() to the fallback.
                            titleBone = currentSpine.skeleton.findBone(current.titleBoneName);
                            iconBone = currentSpine.skeleton.findBone(current.iconBoneName);
                            Logger.log("<<Native ad >> downloading native ad 2");
                            AdManager.cacheAd("nativeAd2");
                            AdManager.markAdShown("nativeAd1");
                        } else if (AdManager.isAdReady("nativeAd2")) {
                            Logger.log("<<Native ad >> native ad 2 donwloaded ");
                            if (current.imageAnimation != null && current.iconAnimation != null) {
                                if (imageTypes.get(0).equalsIgnoreCase("icon") || imageTypes.get(0).equalsIgnoreCase("logo")) {
                                    currentImagePath = current.iconAnimation;
                                    currentSpine = (SkeletonAnimator) spineCache.get(current.id);
                                    currentSpine.setAnimation(currentImagePath, true);
                                    currentPromo = (BoundsHitTester) wrapperCache.get(current.id);
                                } else {
                                    currentImagePath = current.imageAnimation;
                                    currentSpine = (SkeletonAnimator) spineCache.get(current.id);
                                    currentSpine.setAnimation(currentImagePath, true);
                                    currentPromo = (BoundsHitTester) wrapperCache.get(current.id);
                                }
                            } else {
                                playAnimation();
                            }

                            titleBone = currentSpine.skeleton.findBone(current.titleBoneName);
                            iconBone = currentSpine.skeleton.findBone(current.iconBoneName);
                            Logger.log("<<Native ad >> Re-download native ad 1 ");
                            AdManager.cacheAd("nativeAd1");
                            AdManager.markAdShown("nativeAd2");
                        } else if (!AdManager.isAdLoading("nativeAd1") && !AdManager.isAdLoading("nativeAd2")) {
                            AdManager.cacheAd("nativeAd1");
                            Logger.log("No animation Downloading ad");
                            fallbackActive = true;
                        } else {
                            AdManager.cacheAd("nativeAd1");
                            fallbackActive = true;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Clearing initialized makes later frames skip promos unless forceEnabled is
                    // set.
                    setInitialized(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (current == null) {
                return;
            }

            /**
             * Reset the skeleton transform every frame unless the click animation is playing.
             */
            if (current.clickAnimation == null || currentSpine.currentAnimation != PlatformService.hashString(current.clickAnimation)) {
                currentSpine.skeleton.setPosition(current.x, current.y);
                currentSpine.skeleton.getRootBone().setScale(current.scaleX, current.scaleY);
                currentSpine.skeleton.getRootBone().setRotation(current.rotation);
            }

            /**
             * Play the native ad type Animation when wait time is over
             */
            if(delayTimer != null) {

                // update() runs first, so the timer advances every frame. At 60 frames per second,
                // delaySeconds 2 fires on the 121st update (frameCount 121 > 120). stop() makes it
                // fire only once.
                if (delayTimer.update() && delayTimer.isRunning()) {
                    delayTimer.stop();
                    currentSpine.setAnimation(current.animationName, true);
                    nativeAds.get(0).hide();
                    animReady = false;
                }
            }

            if (titleBone != null) {
                // Bone world position, which holds the promo offset, times the screen scale.
                // The CTA is further shifted by half the button size so that it is centred on its
                // bone.
                titleX = titleBone.getWorldX() * scaleX;
                titleY = titleBone.getWorldY() * scaleY;
            }

            if (ctaBone != null) {
                // For example, a bone at world x 400, buttonWidth 200 and scaleX 2 give ctaX (400
                // - 100) * 2 = 600.
                ctaX = (ctaBone.getWorldX() - (current.buttonWidth / 2)) * scaleX;
                ctaY = (ctaBone.getWorldY() - (current.buttonHeight / 2)) * scaleY;
            }

            // Positions are only sent while animReady is set; title and CTA values keep their last
            // values when their bones are null.
            updateNativeAdBounds(titleX, titleY, ctaX, ctaY);

            // The animator is advanced before the hit tester, so the hit bounds follow this
            // frame's pose.
            currentSpine.update();
            currentPromo.update();

        } catch (Exception e) {
            // Any exception is printed and swallowed, so one bad frame does not stop the game
            // loop.
            e.printStackTrace();
        }
    }

    /**
     * Updates and draws the promo animation.
     *
     * @param batch {@link PolygonSpriteBatch}
     */
    public static void render(PolygonSpriteBatch batch) {

        // When ads are skipped, neither update() nor drawing runs.
        if (GameController.skipAds) {
            return;
        }

        try {
            // update() runs before drawing, so this frame is drawn with the state it has just set.
            update();
            if((!isInitialized() && !PromoSettings.forceEnabled) || current == null || PromoAnimationClient.previousScreen == -1 || currentSpine == null) {
                return;
            }

            if (current.isNativeAd) {
                // With no icon bone, or once fallback is active, nothing is drawn, and clearing
                // drawingAd makes onClick() ignore native-ad taps.
                if (iconBone == null || fallbackActive) {
                    drawingAd = false;
                    fallbackActive = true;
                } else {
                    SkeletonAnimator.draw(batch, currentSpine.skeleton);
                    drawingAd = true;

                    // The bitmap is set to the configured icon size before its width and height
                    // are read for centring.
                    images.get(0).sprite.setSize(current.iconWidth, current.iconHeight);
                    // The bitmap is drawn on top of the skeleton only until playAnimation() has
                    // shown the ad.
                    if (!animReady) {
                        // Centred on the icon bone and rotated by the parent bone's rotation minus
                        // rotationOffset. For example, a 100x80 bitmap at bone (300, 500) is drawn
                        // from (250, 460) with pivot (50, 40).
                        Bitmap.drawRotated(batch, images.get(0), (float) (iconBone.getWorldX() - (images.get(0).getWidth() / 2)),
                                (int) (iconBone.getWorldY() - (images.get(0).getHeight() / 2)),
                                (images.get(0).getWidth() / 2), (images.get(0).getHeight() / 2),
                                (iconBone.getParent().getRotation() - current.rotationOffset), iconBone.getScaleX(),
                                iconBone.getScaleY());
                    }
                }
            } else {
                SkeletonAnimator.draw(batch, currentSpine.skeleton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The coordinates are passed as final values because the runnable runs later on the UI thread.
     */
    private static void updateNativeAdBounds(final float titleX, final float titleY, final float ctaX, final float ctaY) {
        if (animReady && titleBone != null) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because the list can change before the UI thread
                    // runs it.
                    if (nativeAds.size() > 0 && nativeAds.get(0) != null) {
                        nativeAds.get(0).updatePosition(titleX, titleY, ctaX, ctaY);
                    }
                }
            });
        }
    }

    /**
     * Called through the listener passed to each SkeletonAnimator. When the reveal ends and
     * repeatMode is non-zero, the promo returns to the image or icon loop and the overlay is
     * hidden. When the click animation ends, playAnimation() replays the reveal.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {
        if (currentSpine.currentAnimation == PlatformService.hashString(current.revealAnimation) && current.repeatMode != 0) {
            if(currentImagePath != null){
                currentSpine.setAnimation(currentImagePath, true);
            }
            else {
                currentSpine.setAnimation(current.iconAnimation, true);
            }
            nativeAds.get(0).hide();
            animReady = false;
        }

        if (current.clickAnimation == null) {
            return;
        }

        if(currentSpine.currentAnimation == PlatformService.hashString(current.clickAnimation)) {
            playAnimation();
        }
    }

    /**
     * Needs an ad at index 0 and a current promo. With a delay, it plays the reveal once and
     * starts the timer. With no delay and a non-zero repeatMode, it plays the reveal and loops it
     * unless repeatMode is 1. With both zero, the animation is left unchanged. In each case the
     * overlay is then shown at the title bone.
     */
    private static void playAnimation() {

        if(nativeAds != null && nativeAds.size() > 0 && nativeAds.get(0) != null && current != null) {
            if (current.delaySeconds != 0) {
                // The alternate animation is used only if the ad asks for it and the config names
                // one other than the literal text "null".
                if (nativeAds.get(0).useAlternateAnimation && current.alternateAnimation != null && !current.alternateAnimation.equalsIgnoreCase("null")) {
                    currentSpine.setAnimation(current.alternateAnimation, false);
                } else {
                    currentSpine.setAnimation(current.revealAnimation, false);
                }
                titleBone = currentSpine.skeleton.findBone(current.titleBoneName);
                if (current.ctaBoneName != null) {
                    ctaBone = currentSpine.skeleton.findBone(current.ctaBoneName);
                }
                delayTimer = new CountdownTimer(current.delaySeconds);
                delayTimer.start();
            } else if (current.repeatMode != 0) {
                if (nativeAds.get(0).useAlternateAnimation && current.alternateAnimation != null && !current.alternateAnimation.equalsIgnoreCase("null")) {
                    currentSpine.setAnimation(current.alternateAnimation, !(current.repeatMode == 1));
                } else {
                    currentSpine.setAnimation(current.revealAnimation, !(current.repeatMode == 1));
                }
                titleBone = currentSpine.skeleton.findBone(current.titleBoneName);
                if (current.ctaBoneName != null) {
                    ctaBone = currentSpine.skeleton.findBone(current.ctaBoneName);
                }
            }

            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleBone != null) {
                        // The arguments are height, width and position, all scaled, plus whether a
                        // CTA bone was found.
                        nativeAds.get(0).show(
                                current.adHeight * scaleY,
                                current.adWidth * scaleX,
                                titleBone.getWorldX() * scaleX,
                                titleBone.getWorldY() * scaleY,
                                current.nativeAdParams,
                                ctaBone != null);
                    }
                }
            });
        } else {
            drawingAd = false;
            fallbackActive = true;
        }

        // Both lines run on the fallback path too. The slot name is built from the id, so id "1"
        // marks "nativeAd1".
        animReady = true;
        AdManager.markAdShown("nativeAd" + current.id);
    }

    /**
     * Looks up the JSON actions listed for the event name. change_animation switches the loop, and
     * the first impressionURL event (matched case-insensitively) starts the impression send.
     */
    @Override
    public void onAnimationEvent(int trackIndex, float time, String type) {
        log("Animation Event : " + type);

        try {
            final JSONArray events = PromoAnimation.events.get(type);

            if (events != null) {
                for (int i = 0; i < events.length(); i++) {
                    final JSONObject event = events.getJSONObject(i);
                    String eventType = event.getString("type");

                    if (eventType.equals("change_animation")) {
                        changeAnimation(event);
                    } else if ((!eventType.equals("sound") || GameController.soundEnabled)
                            && eventType.equalsIgnoreCase("impressionURL") && !impressionSent) {
                        impressionSent = true;
                        // The send runs on its own thread, so the animation callback does not wait
                        // for it. The ad values are read when that thread runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String text = "unknown";
                                String title = "unknown";
                                String adId = "unknown";
                                if (current != null) {
                                    text = current.text;
                                    title = current.animationName;
                                    adId = current.id;
                                }

                                NotificationHandler.sendImpression(event, title, text, adId);

                            }
                        }).start();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loops the named animation; it throws JSONException if the event has no "animation" key.
     */
    public static void changeAnimation(JSONObject data) throws JSONException {
        String animationName = data.getString("animation");
        currentSpine.setAnimation(animationName, true);
    }

    /**
     * Returns true when the tap is consumed. Taps outside the promo bounds, and native-ad taps
     * while nothing is drawn, return false so the game can handle them.
     */
    public static boolean onClick(int x, int y) {
        if((!isInitialized() && !PromoSettings.forceEnabled) || currentScreen == -1 || current == null || currentPromo == null) return false;

        if (!currentPromo.contains(x, y)) {
            return false;
        }

        if (current.isNativeAd && titleBone != null && drawingAd) {
            GameController.playClick();
            handleButtonClick(x, y);
            return true;
        } else if (!current.isNativeAd) {

            log("Promo anim clicked");

            String text = "unknown";
            String title = "unknown";
            String adId = "unknown";
            if (current != null) {
                text = current.text;
                title = current.animationName;
                adId = current.id;
            }

            // onPromoClicked() is inherited and receives the promo's name, text and id.
            onPromoClicked(title, text, adId);
            return true;
        }
        return false;
    }

    /**
     * What a tap does depends on the playing animation. On the image or icon loop, it plays the
     * click animation at the tap point or replays the reveal. On the reveal or alternate
     * animation, it switches to the icon loop, or falls back if the tapped attachment's name
     * contains clickAttachment.
     */
    private static void handleButtonClick(float x, float y) {
        if (currentImagePath != null && currentSpine.currentAnimation == PlatformService.hashString(currentImagePath)) {
            if (current.clickAnimation != null) {
                currentSpine.setAnimation(current.clickAnimation, !(current.repeatMode == 1));
                // The skeleton is moved to the tap point only when the root bone's world x is
                // non-zero.
                if (currentSpine.skeleton.getRootBone().getWorldX() != 0) {
                    currentSpine.skeleton.setPosition(x, y);
                }
            } else {
                playAnimation();
            }

        } else if (currentSpine.currentAnimation == PlatformService.hashString(current.revealAnimation) || (current.alternateAnimation != null && currentSpine.currentAnimation == PlatformService.hashString(current.alternateAnimation))) {
           if(current.imageAnimation != null && current.iconAnimation != null) {
               currentSpine.setAnimation(current.iconAnimation, true);
               nativeAds.get(0).hide();
               animReady = false;
           }
           else {
               if (currentPromo != null && currentPromo.attachmentNameAt(x, y).contains(current.clickAttachment)) {
                   fallbackActive = true;
                   nativeAds.get(0).hide();
               }
           }
        }
    }

    /**
     * Every message gets the class prefix so promo logs can be filtered.
     */
    public static void log(String text) {
        Logger.log("PromoAnimationClient >>> " + text);
    }

    /**
     * Adds the ad object stored under "AdClass" and one type tag, trying icon, then logo, then
     * image; with none of them it uses a bundled texture. Images from files are added later on the
     * render thread.
     */
    public static void onNativeAdDownloaded(ParameterMap data) {
        log("native ad download Event called");
        Object[] keys = data.keys();

        for (Object key : keys) {
            if (data.get(key) != null) {
            }
        }
        nativeAds.add((NativeAd) data.get("AdClass"));
        log("<<Native ad >> AD name" + data.get("headline"));
        if (data.get("icon") != null) {
            imageTypes.add("icon");
            loadImage((File) data.get("icon"));
        } else if (data.get("logo") != null) {
            imageTypes.add("logo");
            loadImage((File) data.get("logo"));
        } else if (data.get("image") != null) {
            imageTypes.add("image");
            loadImage((File) data.get("image"));
        } else {
            imageTypes.add("image");
            currentImage = new Bitmap();
            // The fallback texture is created at once on the calling thread and flipped
            // vertically, as in loadImage().
            currentImage.texture = new Texture("images/company_logo.png");
            currentImage.sprite = new Sprite(currentImage.texture, 0, 0, currentImage.texture.getWidth(),
                    currentImage.texture.getHeight());
            currentImage.sprite.flip(false, true);
            images.add(currentImage);
        }
    }

    /**
     * Posted to the render thread because libGDX textures must be created where the GL context is
     * current.
     */
    private static void loadImage(final File file) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                currentImage = new Bitmap();
                currentImage.texture = new Texture(new FileHandle(file));
                currentImage.sprite = new Sprite(currentImage.texture, 0, 0, currentImage.texture.getWidth(), currentImage.texture.getHeight());
                currentImage.sprite.flip(false, true);
                currentImage.setLinearFilter();
                images.add(currentImage);
            }
        });
    }

    /**
     * Hides the ad at index 0 and forces the fallback, so render() stops drawing the native promo.
     */
    public static void skipAnimation(){
        nativeAds.get(0).hide();
        fallbackActive = true;
    }
}
