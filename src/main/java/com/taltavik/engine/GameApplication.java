/*
 * Runs the libGDX application loop for the game: create() builds the sprite and Spine renderers
 * and the GameManager, render() steps engine updates at a fixed 16 ms rate and then draws, and the
 * InputProcessor callbacks turn keys and touches into engine calls. Key codes go through one
 * translation into the engine's own codes held in the key constants, whether they come from the
 * keyboard or from GdxControllerAdapter. Touch points are scaled from window pixels into a fixed
 * 360 by 640 space. The public static loading and loadRequested flags switch update and draw
 * between the game and a plain please-wait screen. The constructor stores itself in the static
 * instance field, through which the controller adapter reaches the host bridge.
 */
package com.taltavik.engine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.game.GameManager;
import com.taltavik.game.PromoFlags;
import com.taltavik.game.ResourceCleaner;
import com.taltavik.riextensions.analytics.AnalyticsTracker;
import com.taltavik.screens.GameController;

import java.util.Random;

/**
 * Registered as the only input processor in create(), so every keyboard and touch event arrives at
 * the methods below; each handler returns true except keyTyped, mouseMoved and scrolled.
 */
public class GameApplication extends ApplicationAdapter implements InputProcessor {

    /**
     * The static instance is set here, before create() runs, so GdxControllerAdapter can reach
     * host through GameApplication.instance; constructing a second GameApplication would replace
     * it.
     */
    public GameApplication(PlatformBridge h) {
        instance = this;
        host = h;
    }

    /**
     * Id of the thread that ran create(); it is set there and nowhere else in this class.
     */
    public static long mainThreadId;

    public static GameApplication instance;

    /**
     * True while this code treats controllerListener as registered with Controllers. create() and
     * update() set it, and update() and GdxControllerAdapter.disconnected() clear it. update()
     * adds the listener again when it finds the flag false and either the host is online or a
     * controller is connected.
     */
    public static boolean controllersActive;

    /**
     * One shared array reused by readAccelerometer(), so every caller holds the same three values,
     * and the next call overwrites them.
     */
    static float[] accelValues = new float[3];
    public static boolean vsyncEnabled = false;

    private final int buttonBackCode = 6;
    private final int buttonSelectCode = 10;

    public final int padButton101 = 101;
    public final int padButton102 = 102;
    public final int padButton103 = 103;

    /**
     * Average frame rate shown by drawFps, refreshed about once a second; frameTimeSum and
     * frameCount collect the samples for the current window.
     */
    private int fpsDisplay;
    private int frameTimeSum;
    private int frameCount;
    /**
     * Time of the previous drawFps call. It is 0 until the first call, which makes the first
     * sample close to zero.
     */
    private long lastFrameMillis;

    public SkeletonRenderer skeletonRenderer;

    public GameManager engine;
    /**
     * Not a copy but the world camera's combined matrix object itself, which libGDX's
     * Camera.update() rewrites in place, so draw() always uses the camera's latest matrix.
     */
    private Matrix4 projectionMatrix;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;

    /**
     * Last window size in pixels from resize(); the touch handlers divide by these to map touches
     * into the 360 by 640 space.
     */
    int lastWidth;
    int lastHeight;
    long lastFrameTime; // Used to update at 60hz.
    /**
     * Milliseconds of real time not yet consumed by update steps; render() always leaves it below
     * 16.
     */
    long frameAccumulator;

    private long fpsWindowStart = 0L;
    public boolean showFps = false;

    /**
     * While true and skipUpdates is false, update() stops stepping the engine and draw() paints
     * the please-wait screen instead of the game; resetFlags() clears it together with
     * loadRequested.
     */
    public static boolean loading = false;
    /**
     * Makes GameManager.pause() run only once per loading spell rather than on every step.
     */
    public static boolean loadRequested = false;

    GdxControllerAdapter controllerListener;
    public SwipeDetector swipeDetector;

    /**
     * Clears both loading flags together, so the next loading spell pauses the engine again.
     */
    public static void resetFlags() {
        loading = false;
        loadRequested = false;
    }

    @Override
    public void create() {
        mainThreadId = Thread.currentThread().getId();
        controllerListener = new GdxControllerAdapter(this);
        Controllers.removeListener(controllerListener);
        // The flag is set to match this registration, so the first update() does not add the
        // listener a second time.
        Controllers.addListener(controllerListener);
        controllersActive = true;

        Gdx.input.setInputProcessor(this); // Alternative to listener. Single listener.
        spriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer();
        // Tells the Spine renderer to blend with straight alpha rather than premultiplied alpha.
        skeletonRenderer.setPremultipliedAlpha(false);

        ResourceCleaner.releaseAll();

        engine = new GameManager();

        AnalyticsTracker.init();

        // Reads GameManager.assets only after the GameManager constructor above has run.
        projectionMatrix = GameManager.assets.worldCamera.combined;
        transformMatrix = GameManager.assets.uiCamera.combined;

        engine.releaseResources();

    }

    @Override
    public void resize(int width, int height) {
        // The viewports are reached through GameManager.assets, so they are updated only once the
        // engine exists, while the size is stored either way for touch scaling. Passing true
        // recentres each viewport's camera.
        if (engine != null) {
            GameManager.assets.worldViewport.update(width, height, true);
            GameManager.assets.uiViewport.update(width, height, true);
        }
        lastWidth = width;
        lastHeight = height;
    }

    @Override
    public void render() {
        host.finish();
        // Used to update at 60hz.

        long t = System.currentTimeMillis();
        // Real milliseconds since the previous frame. On the very first frame lastFrameTime is 0,
        // so this is the whole clock value, and the clamp below catches it.
        long elapsed = t - lastFrameTime;

        lastFrameTime = t;
        // A gap over 80 ms, such as the first frame or a return from the background, counts as a
        // single 16 ms step, so the game does not run a burst of catch-up updates.
        if (elapsed > 80L) {
            elapsed = 16L;
        } // 60hz adjustment

        frameAccumulator += elapsed;
        // Fixed-step loop: each 16 ms of accumulated time runs one update(), and the remainder
        // carries over. A 40 ms frame runs two updates (40 to 24 to 8) and keeps 8 ms for the next
        // frame. A 10 ms frame runs none, and draw() shows the unchanged state.
        while (frameAccumulator >= 16L) {
            update();
            frameAccumulator -= 16L;
        }

        // Drawn once per render call however many updates ran, including none.
        draw();
    }

    /**
     * Set by pause() and cleared by resume().
     */
    boolean backgrounded = false;
    boolean reserved = false;
    public boolean unusedFlag = false;
    /**
     * When true, update() skips engine.update() but keeps detecting swipes, and draw() keeps
     * painting the game even while loading is set.
     */
    public boolean skipUpdates = false;
    final int updateStepMillis = 16;
    int lastIndex = -1;
    private Runnable[] pendingTasks = null;

    /**
     * Runs once per 16 ms step from render(). It first keeps the controller listener registration
     * in line with the host's online state and the connected controllers. It then either advances
     * the game or, while loading, pauses it once.
     */
    void update() {
        // Online: the listener stays registered. Offline: it is kept only while at least one
        // controller is connected, and removed when none are.
        if (instance.host.isOnline()) {
            if (!controllersActive) {
                Controllers.addListener(controllerListener);
                controllersActive = true;
            }
        } else {
            if (Controllers.getControllers() != null && Controllers.getControllers().size != 0) {
                if (Controllers.getControllers() != null && Controllers.getControllers().size != 0) {
                    if (!controllersActive) {
                        Controllers.addListener(controllerListener);
                        controllersActive = true;
                    }
                }

            } else {
                Controllers.removeListener(controllerListener);
                controllersActive = false;
            }
        }

        // The game advances unless loading is set. skipUpdates overrides loading here but still
        // stops engine.update(), leaving only swipe detection.
        if (!loading || skipUpdates) {
            if (!skipUpdates) {
                engine.update();
            }
            if (swipeDetector != null) {
                swipeDetector.detectSwipes();
            }

        } else if (!loadRequested) {
            GameManager.pause();
            loadRequested = true;

        }
    }

    /**
     * Uses the same loading test as update(), so while loading the engine is neither stepped nor
     * painted.
     */
    void draw() {
        if (!loading || skipUpdates) {
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(this.projectionMatrix);
            // The projection is set just after begin(), so the world is painted in world camera
            // space. The layers follow in order (world, then GUI, then the fps overlay), each
            // drawn over the one before.
            engine.paint(spriteBatch, 0.0f);
            engine.paintGui(spriteBatch);
            drawFps(spriteBatch);
            spriteBatch.end();
        } else {
            // Paint loading
            spriteBatch.begin();
            // Covers the full 360 by 640 logical area before the text is drawn on top.
            Bitmap.drawTinted(spriteBatch, 0.0f, 0.0f, getWidth(), getHeight(), 0, 0, 0, 255);
            // Centres the text on the logical area: with a text width of 100, x is 180 - 50 = 130,
            // and y is 320 minus half the line height.
            Bitmap.drawText(spriteBatch, "Please wait...", getWidth() / 2 - Bitmap.textWidth("Please wait...") / 2, getHeight() / 2 - Bitmap.getLineHeight() / 2,
                    255, 255, 255, 255);
            spriteBatch.end();
        }

    }

    @Override
    public void dispose() {
        // The controller listener goes with the application: Controllers drops its manager for
        // this application, and the manager's listeners with it, when the application ends.
        spriteBatch.dispose();
    }

    @Override
    public void pause() {
        // The flag is set even before the engine exists, but the static GameManager.pause() is
        // called only once an engine has been created.
        backgrounded = true;
        if (engine != null) {
            GameManager.pause();
        }
    }

    @Override
    public void resume() {
        // Matches pause(), except that resuming goes through the engine instance rather than a
        // static call.
        backgrounded = false;
        if (engine != null) {
            engine.resume();
        }
    }

    private void drawFps(PolygonSpriteBatch batch) {
        if (showFps) {
            long now = System.currentTimeMillis();
            // Adds instantaneous FPS per frame, then every second shows the average. Frames 10 ms
            // and 20 ms apart add 100 and 50, giving 75. Two frames in the same millisecond count
            // as 1 ms apart.
            frameTimeSum += 1000.0f / Math.max(1, now - lastFrameMillis);

            // The compound += above casts each float sample to int, so a 3 ms gap adds 333, not
            // 333.3.
            frameCount++;
            lastFrameMillis = now;

            // The window closes after more than one second. On the first call fpsWindowStart and
            // lastFrameMillis are 0, so it closes at once and shows the near-zero first sample.
            // frameCount is always at least 1 at the division.
            if (now - fpsWindowStart > 1000L) {
                fpsDisplay = frameTimeSum / frameCount;
                frameTimeSum = 0;
                frameCount = 0;
                fpsWindowStart = now;
            }
            Bitmap.drawText(batch, "fps: " + fpsDisplay, 0.0f, 0.0f, 255, 0, 0, 255);
            // The second line shows how many render calls the batch has issued since begin() in
            // this frame.
            Bitmap.drawText(batch, "rc: " + batch.renderCalls, 0.0f, Bitmap.getLineHeight(), 255, 0, 0, 255);

        }
    }

    /**
     * Fixed logical width used for drawing and touch scaling, independent of the real window size;
     * getHeight() is its 640 counterpart.
     */
    public int getWidth() {
        return 360;
    }

    public int getHeight() {
        return 640;
    }

    /**
     * Releases analytics, waits 100 ms, then asks libGDX to exit. libGDX ends the app after the
     * current frame and calls pause() and dispose() on the way out.
     */
    public void shutdown() {
        AnalyticsTracker.release();
        PlatformService.sleepThread(100);
        Gdx.app.exit();

    }

    /**
     * Platform bridge given to the constructor; update() and the controller adapter query its
     * online state through it.
     */
    public PlatformBridge host;

    /**
     * Scales libGDX's readings, which are in m/s² and roughly -10 to 10 each, down by 10, so
     * gravity alone gives about 1.0 on its axis. With the display rotated 270 degrees, X and Y are
     * negated. The same shared array is returned on every call.
     */
    public float[] readAccelerometer() {
        accelValues[0] = Gdx.input.getAccelerometerX() / 10.0f;
        accelValues[1] = Gdx.input.getAccelerometerY() / 10.0f;
        accelValues[2] = Gdx.input.getAccelerometerZ() / 10.0f;

        if (Gdx.input.getRotation() == 270) // Landscape
        {
            accelValues[0] = -accelValues[0];
            accelValues[1] = -accelValues[1];
        }

        return accelValues;
    }

    // Middleware

    public String getExternalPath() {
        return host.getAppName();
    }

    public String getInternalPath() {
        return host.getPlatform();
    }

    /**
     * Passes the id and string straight to the engine's onMessage.
     */
    public void setStringValue(int id, String v) {
        engine.onMessage(id, v);

    }

    void restart(String s) {
        shutdown();
    }

    // / Keypad

    public final int key1 = 104;
    /**
     * Engine-side key codes that keyDown and keyUp hand to the engine in place of libGDX codes;
     * the digit codes run from key1 at 104 to key0 at 113.
     */
    public final int key2 = 105;
    public final int key3 = 106;
    public final int key4 = 107;
    public final int key5 = 108;
    public final int key6 = 109;
    public final int key7 = 110;
    public final int key8 = 111;
    public final int key9 = 112;
    public final int key0 = 113;

    /**
     * Direction codes 114 to 117 follow the digit codes.
     */
    public final int dpadUp = 114;
    public final int dpadDown = 115;
    public final int dpadLeft = 116;
    public final int dpadRight = 117;

    /**
     * Letter codes 151 to 155, kept apart from enterKey and deleteKey below.
     */
    public final int keyS = 151;
    public final int keyD = 152;
    public final int keyW = 153;
    public final int keyJ = 154;
    public final int keyK = 155;
    public final int enterKey = 118;
    public final int deleteKey = 123;

    // Events

    // Incoming key codes are libGDX Input.Keys values
    @Override
    public boolean keyDown(int keycode) {

        // Canvas children get the raw libGDX code before any translation, and only while
        // GameManager.vibrationEnabled is set. The engine still receives the translated code
        // below.
        if(GameManager.vibrationEnabled && GameManager.currentCanvas.children.size() > 0) {
            // Every child gets the key once, the last one first.
            for (int i = GameManager.currentCanvas.children.size() - 1; i >= 0; i--) {
                (GameManager.currentCanvas.children.get(i)).onKeyPressed(keycode);
            }
        }

        // Debug translation. With PromoFlags.enabled false, more keys are remapped and the up and
        // down arrows are redirected. Tracing UP (19) with PromoFlags off, the first test matches
        // and the engine gets dpadLeft. With PromoFlags on, the first two tests fail and it gets
        // dpadUp.
        if (GameController.debugEnabled && GameManager.debugMode) {
            if (keycode == 21 || (keycode == 19 && !PromoFlags.enabled)) {
                engine.onKeyPressed(dpadLeft);
            } else if (keycode == 22 || (keycode == 20 && !PromoFlags.enabled)) {
                engine.onKeyPressed(dpadRight);
            } else if (keycode == 19 || (keycode == 90 && !PromoFlags.enabled)) {
                engine.onKeyPressed(dpadUp);
            } else if (keycode == 20) {
                engine.onKeyPressed(dpadDown);
            } else if (keycode == 47 || ((keycode == 82 || keycode == 89) && !PromoFlags.enabled)) {
                engine.onKeyPressed(keyS);
            } else if (keycode == 7) {
                engine.onKeyPressed(key0);
            } else if (keycode == 32) {
                engine.onKeyPressed(keyD);
            } else if (keycode == 51) {
                engine.onKeyPressed(keyW);
            } else if (keycode == 38) {
                engine.onKeyPressed(keyJ);
            } else if (keycode == 39) {
                engine.onKeyPressed(keyK);
            } else if (keycode == 8) {
                engine.onKeyPressed(key1);
            } else if (keycode == 9) {
                engine.onKeyPressed(key2);
            } else if (keycode == 10) {
                engine.onKeyPressed(key3);
            } else if (keycode == 11) {
                engine.onKeyPressed(key4);
            } else if (keycode == 12) {
                engine.onKeyPressed(key5);
            } else if (keycode == 13) {
                engine.onKeyPressed(key6);
            } else if (keycode == 14) {
                engine.onKeyPressed(key7);
            } else if (keycode == 15) {
                engine.onKeyPressed(key8);
            } else if (keycode == 16) {
                engine.onKeyPressed(key9);
            } else if (keycode == 29) {
                Log.info("keyPressed GDX " + keycode);
                engine.onKeyPressed(150);
            } else if (keycode == 23) {
                engine.onKeyPressed(23);
            } else if (keycode == 50) {
                engine.onKeyPressed(50);
            } else if (keycode == 66) {
                engine.onKeyPressed(enterKey);
            } else if (keycode == 67) {
                engine.onKeyPressed(deleteKey);
            } else if (keycode == Input.Keys.ESCAPE) {
                engine.onKeyPressed(179);
            }

        } else {
            // Normal translation: arrows go to the dpad codes, number keys 0 to 9 to key0 to key9,
            // A to 150, and S, D, W, J and K to their letter codes. Enter and Delete go to
            // enterKey and deleteKey. L reaches the engine as 156 only while PromoFlags.enabled is
            // set, and E always becomes 157.
            if (keycode == 21) {
                engine.onKeyPressed(dpadLeft);
            } else if (keycode == 22) {
                engine.onKeyPressed(dpadRight);
            } else if (keycode == 19) {
                engine.onKeyPressed(dpadUp);
            } else if (keycode == 20) {
                engine.onKeyPressed(dpadDown);
            } else if (keycode == 29) {
                engine.onKeyPressed(150);
            } else if (keycode == 47) {
                engine.onKeyPressed(keyS);
            } else if (keycode == 32) {
                engine.onKeyPressed(keyD);
            } else if (keycode == 51) {
                engine.onKeyPressed(keyW);
            } else if (keycode == 38) {
                engine.onKeyPressed(keyJ);
            } else if (keycode == 39) {
                engine.onKeyPressed(keyK);
            } else if (keycode == 7) {
                engine.onKeyPressed(key0);
            } else if (keycode == 8) {
                engine.onKeyPressed(key1);
            } else if (keycode == 9) {
                engine.onKeyPressed(key2);
            } else if (keycode == 10) {
                engine.onKeyPressed(key3);
            } else if (keycode == 11) {
                engine.onKeyPressed(key4);
            } else if (keycode == 12) {
                engine.onKeyPressed(key5);
            } else if (keycode == 13) {
                engine.onKeyPressed(key6);
            } else if (keycode == 14) {
                engine.onKeyPressed(key7);
            } else if (keycode == 15) {
                engine.onKeyPressed(key8);
            } else if (keycode == 16) {
                engine.onKeyPressed(key9);
            } else if (keycode == 40 && PromoFlags.enabled) {
                engine.onKeyPressed(156);
            } else if (keycode == 33) {
                engine.onKeyPressed(157);
            } else if (keycode == 66) {
                engine.onKeyPressed(enterKey);
            } else if (keycode == 67) {
                engine.onKeyPressed(deleteKey);
            } else if (keycode == Input.Keys.ESCAPE) {
                engine.onKeyPressed(179);
            }

            // Checked after the else-if chain. No branch above matches 23, so it is passed on
            // unchanged, once.
            if (keycode == 23) {
                engine.onKeyPressed(23);
            }
        }


        // Every key is reported as handled, whether it was mapped or not.
        return true;
    }

    /**
     * Translates key releases into engine.onKeyReleased calls with a chain parallel to keyDown's.
     * Unlike keyDown, it does not notify canvas children.
     */
    @Override
    public boolean keyUp(int keycode) {
        // As in keyDown's debug branch, with PromoFlags off, releasing UP and DOWN releases
        // dpadLeft and dpadRight.
        if (GameController.debugEnabled && GameManager.debugMode) {
            if (keycode == 21 || (keycode == 19 && !PromoFlags.enabled)) {
                engine.onKeyReleased(dpadLeft);
            } else if (keycode == 22 || (keycode == 20 && !PromoFlags.enabled)) {
                engine.onKeyReleased(dpadRight);
            } else if (keycode == 19 || (keycode == 90 && !PromoFlags.enabled)) {
                engine.onKeyReleased(dpadUp);
            } else if (keycode == 20) {
                engine.onKeyReleased(dpadDown);
            } else if (keycode == 47 || ((keycode == 82 || keycode == 89) && !PromoFlags.enabled)) {
                engine.onKeyReleased(keyS);
            } else if (keycode == 7) {
                engine.onKeyReleased(key0);
            } else if (keycode == 32) {
                engine.onKeyReleased(keyD);
            } else if (keycode == 51) {
                engine.onKeyReleased(keyW);
            } else if (keycode == 38) {
                engine.onKeyReleased(keyJ);
            } else if (keycode == 39) {
                engine.onKeyReleased(keyK);
            } else if (keycode == 7) {
                engine.onKeyReleased(key0);
            } else if (keycode == 8) {
                engine.onKeyReleased(key1);
            } else if (keycode == 9) {
                engine.onKeyReleased(key2);
            } else if (keycode == 10) {
                engine.onKeyReleased(key3);
            } else if (keycode == 11) {
                engine.onKeyReleased(key4);
            } else if (keycode == 12) {
                engine.onKeyReleased(key5);
            } else if (keycode == 13) {
                engine.onKeyReleased(key6);
            } else if (keycode == 14) {
                engine.onKeyReleased(key7);
            } else if (keycode == 15) {
                engine.onKeyReleased(key8);
            } else if (keycode == 29) {
                engine.onKeyReleased(150);
            } else if (keycode == 16) {
                engine.onKeyReleased(key9);
            } else if (keycode == 40) {
                engine.onKeyReleased(156);
            } else if (keycode == 23) {
                engine.onKeyReleased(23);
            } else if (keycode == 50) {
                engine.onKeyReleased(50);
            } else if (keycode == 66) {
                engine.onKeyReleased(enterKey);
            } else if (keycode == 67) {
                engine.onKeyReleased(deleteKey);
            } else if (keycode == Input.Keys.ESCAPE) {
                engine.onKeyReleased(179);
            }
        } else {
            if (keycode == 21) {
                engine.onKeyReleased(dpadLeft);
            } else if (keycode == 22) {
                engine.onKeyReleased(dpadRight);
            } else if (keycode == 19) {
                engine.onKeyReleased(dpadUp);
            } else if (keycode == 20) {
                engine.onKeyReleased(dpadDown);
            } else if (keycode == 29) {
                engine.onKeyReleased(150);
            } else if (keycode == 47) {
                engine.onKeyReleased(keyS);
            } else if (keycode == 32) {
                engine.onKeyReleased(keyD);
            } else if (keycode == 51) {
                engine.onKeyReleased(keyW);
            } else if (keycode == 38) {
                engine.onKeyReleased(keyJ);
            } else if (keycode == 39) {
                engine.onKeyReleased(keyK);
            } else if (keycode == 7) {
                engine.onKeyReleased(key0);
            } else if (keycode == 8) {
                engine.onKeyReleased(key1);
            } else if (keycode == 9) {
                engine.onKeyReleased(key2);
            } else if (keycode == 10) {
                engine.onKeyReleased(key3);
            } else if (keycode == 11) {
                engine.onKeyReleased(key4);
            } else if (keycode == 12) {
                engine.onKeyReleased(key5);
            } else if (keycode == 13) {
                engine.onKeyReleased(key6);
            } else if (keycode == 14) {
                engine.onKeyReleased(key7);
            } else if (keycode == 15) {
                engine.onKeyReleased(key8);
            } else if (keycode == 16) {
                engine.onKeyReleased(key9);
            } else if (keycode == 40 && PromoFlags.enabled) {
                engine.onKeyReleased(156);
            } else if (keycode == 33) {
                engine.onKeyReleased(157);
            } else if (keycode == 23) {
                engine.onKeyReleased(23);
            } else if (keycode == 66) {
                engine.onKeyReleased(enterKey);
            } else if (keycode == 67) {
                engine.onKeyReleased(deleteKey);
            } else if (keycode == Input.Keys.ESCAPE) {
                engine.onKeyReleased(179);
            }
        }


        return true;
    }

    /**
     * Returns false for every typed character, so text input is left unhandled.
     */
    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    private Matrix4 transformMatrix;

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Any press sets GameManager.touchEnabled; releases and drags do not.
        GameManager.touchEnabled = true;
        // Maps window pixels to the 360 by 640 logical space: on a 1080 by 1920 window, a touch at
        // (540, 960) becomes (180, 320). The int cast truncates the float result toward zero.
        screenX = (int) ((float) (getWidth() * screenX) / lastWidth);
        screenY = (int) ((float) (getHeight() * screenY) / lastHeight);

        engine.onPointerPressed(pointer, screenX, screenY);
        if (swipeDetector != null) {
            // A new press first ends any swipe still tracked for this pointer, then starts a fresh
            // one at the press point.
            swipeDetector.endSwipe(pointer);
            swipeDetector.addSample(pointer, screenX, screenY);
        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        screenX = (int) ((float) (getWidth() * screenX) / lastWidth);
        screenY = (int) ((float) (getHeight() * screenY) / lastHeight);

        engine.onPointerReleased(pointer, screenX, screenY);
        if (swipeDetector != null) {
            // The release point is added as the last sample before the pointer is let go, so the
            // swipe includes it.
            swipeDetector.addSample(pointer, screenX, screenY);
            swipeDetector.releasePointer(pointer);
        }

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        screenX = (int) ((float) (getWidth() * screenX) / lastWidth);
        screenY = (int) ((float) (getHeight() * screenY) / lastHeight);

        // Drags feed the engine first and then the swipe detector, in the same order as presses
        // and releases.
        engine.onPointerDragged(pointer, screenX, screenY);
        if (swipeDetector != null) {
            swipeDetector.addSample(pointer, screenX, screenY);
        }

        return true;
    }

    /**
     * Hover and scroll input are left unhandled.
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public boolean waitingForInput = false;
    /**
     * One Random shared through this instance, created when the application is constructed.
     */
    public Random random = new Random();
}
