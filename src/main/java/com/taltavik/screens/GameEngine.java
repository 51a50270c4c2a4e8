/*
 * Runs one driving session frame by frame. update switches on the static state: it steers and
 * advances DrivingGame, coasts after a crash, or counts down the revive offer, and then it ages
 * the floating messages. paint renders the 3D scene through a perspective camera built from the
 * static camera Transform, and paintGui draws the health, distance, coin and speed readouts over
 * it. Most run data lives in static fields shared with DrivingGame and GameController. Focus
 * targets and the game-over view follow a state change only when refresh is called.
 */
package com.taltavik.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.GameApplication;
import com.taltavik.engine.MusicPlayer;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.RenderContext;
import com.taltavik.engine.Transform;
import com.taltavik.game.CountdownTimer;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.Message;
import com.taltavik.game.Point3D;

import java.util.Vector;

/**
 * The driving screen (view 601). It runs DrivingGame by state: 401 driving, 405 crashing, 407
 * revive offer, 406 game over. It is also the hud that holds the floating messages.
 */
public class GameEngine extends GameScreen {
    /**
     * Static, so there is one value for the whole process. It is 0 until something sets it, and
     * neither update nor refresh acts on 0.
     */
    public static int state;
    /**
     * Holds the inverse of a look-at view matrix, which is the camera's own world placement. paint
     * reads its translation and rotated axes back into eye.
     */
    public static Transform camera = new Transform();
    public static DrivingGame game;
    /**
     * All four aliases point at the most recently constructed GameEngine.
     */
    public static GameEngine instance, hud, view, screen;
    public static int returnMode;
    public static boolean randomStart;
    public static MusicPlayer backgroundMusic;
    public static CountdownTimer penaltyTimer = new CountdownTimer(10);

    /**
     * Raw Vector of Message objects. update drops an entry once its update reports the end, and
     * paintGui draws the rest.
     */
    public Vector messages = new Vector();
    private final PerspectiveCamera eye = new PerspectiveCamera(120, 360, 640);
    private final RenderContext context = new RenderContext();
    /**
     * Set to +1 by key 116 and to -1 by key 117. While it is non-zero it overrides the
     * accelerometer in update.
     */
    private int steer;

    public GameEngine() {
        layer = 601;
        instance = hud = view = screen = this;
        // The model batch is created only if none exists yet; later instances reuse the
        // application's single batch.
        if (GameApplication.instance.modelBatch == null) {
            PlatformService.initModelBatch();
        }
        PlatformService.initSwipeDetector();
        context.modelBatch = GameApplication.instance.modelBatch;
        eye.near = 0.1f;
        eye.far = 100f;
        // restart runs before refresh, so refresh acts on whatever state the restart leaves.
        game = new DrivingGame();
        game.restart();
        refresh();
    }

    /**
     * Starts a new run: driving state, camera at the origin, no messages.
     */
    public static void resetEngine() {
        state = 401;
        // With the identity matrix the camera sits at the origin looking down -Z until setCamera
        // is called.
        camera.setIdentity();
        // Reads the hud alias, so a GameEngine must have been constructed first; only the messages
        // of the latest instance are cleared.
        hud.reset();
    }

    /**
     * Places the eye at pos, looking along lookOffset.
     */
    public static void setCamera(float[] pos, float[] lookOffset) {
        // pos and lookOffset each need at least three elements. Example: pos (0,2,5) with offset
        // (0,0,-1) looks from (0,2,5) toward (0,2,4).
        Vector3 from = new Vector3(pos[0], pos[1], pos[2]);
        Vector3 to = new Vector3(from).add(lookOffset[0], lookOffset[1], lookOffset[2]);
        // setToLookAt builds the world-to-view matrix; inverting it stores the camera's world
        // transform instead, which is what paint expects.
        camera.getMatrix().setToLookAt(from, to, Vector3.Y).inv();
    }

    public static float getCameraZ() {
        return MatrixUtils.getTranslationZ(camera);
    }

    public static float getPlayerZ() {
        return MatrixUtils.getTranslationZ(DrivingGame.playerCar.transform);
    }

    /**
     * Returns the camera's Z, the same value as getCameraZ.
     */
    public static float getSpawnZ() {
        return getCameraZ();
    }

    /**
     * Also the camera's Z, identical to getCameraZ.
     */
    public static float getLength() {
        return getCameraZ();
    }

    /**
     * Touches neither state nor the camera.
     */
    public void reset() {
        messages.clear();
        DrivingGame.showBuyPrompt = false;
    }

    /**
     * Health reached 0: the car crashes.
     */
    public void showGameOver() {
        // Only delegates to DrivingGame.onCrash; state is not changed here.
        game.onCrash();
    }

    /**
     * Follows a state change: the revive offer is the one focus target, and game over opens the
     * scores as the game-over screen.
     */
    public void refresh() {
        // Targets are cleared on every call, so in any state but 407 no focus target remains.
        TargetSelector.clearTargets();
        if (state == 407) {
            // Centres the icon on the screen. Example: on a 360x640 screen a 100x100 icon gets the
            // point (130, 270).
            Point3D saveMe = new Point3D(GameManager.screenWidth / 2 - DrivingGame.saveMeIcon.getWidth() / 2, GameManager.screenHeight / 2 - DrivingGame.saveMeIcon.getHeight() / 2);
            saveMe.setSizeFromImage(DrivingGame.saveMeIcon, true);
            TargetSelector.addPoint(saveMe);
            TargetSelector.selectAndCenter(saveMe);
        } else if (state == 406) {
            // The scores view is told it comes from game over before view 604 is requested.
            HighScoreView.gameMode = 406;
            GameController.requestView(604);
        }
    }

    private void startBoost() {
        // Allowed only while driving, with no boost timer running and speed at or above topSpeed.
        // It drops currentSpeed to 0, sets the timer to 60 and targets brakeLimit; update restores
        // idleSpeed once boostTimer is back at or below 0.
        if (state == 401 && DrivingGame.boostTimer <= 0 && DrivingGame.currentSpeed >= DrivingGame.topSpeed) {
            DrivingGame.currentSpeed = 0;
            DrivingGame.boostTimer = 60;
            DrivingGame.targetSpeed = DrivingGame.brakeLimit;
        }
    }

    @Override
    public void update() {
        switch (state) {
            case 401:
                // Key steering wins over tilt: steer of ±1 gives ±maxSteering/10, so a maxSteering
                // of 40 gives 4. Tilt x is multiplied by 10 and clamped to [minSteering,
                // maxSteering], so 0.5 reads as 5 when that lies within the range. With neither
                // input, steering is 0.
                if (steer != 0) {
                    GameController.steering = steer * GameController.maxSteering / 10;
                } else if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer)) {
                    GameController.steering = Math.max(GameController.minSteering, Math.min(GameController.maxSteering, PlatformService.getAccelerometer()[0] * 10));
                } else {
                    GameController.steering = 0;
                }
                // DrivingGame.update runs before updateSteering, and the road is then moved along
                // Z by half the speed on each frame.
                game.update();
                game.updateSteering();
                MatrixUtils.translate(DrivingGame.road.transform, 0, 0, DrivingGame.speed / 2);
                // Ends a boost: once the timer has run out, a target still at brakeLimit goes back
                // to idleSpeed. A target that has been changed in the meantime is left alone.
                if (DrivingGame.boostTimer <= 0 && DrivingGame.targetSpeed == DrivingGame.brakeLimit) {
                    DrivingGame.targetSpeed = DrivingGame.idleSpeed;
                }
                break;
            case 405:
                game.coast();
                break;
            case 407:
                // The offer shrinks by 0.5 per update, so a cooldown of 30 reaches 0 and calls
                // gameOver on the 60th update.
                DrivingGame.reviveCooldown -= 0.5f;
                if (DrivingGame.reviveCooldown <= 0) {
                    DrivingGame.gameOver();
                }
                break;
        }
        // Walks backward so that removing an element does not skip the next one. Messages move in
        // every state, because this loop sits after the switch.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (((Message) messages.elementAt(i)).update()) {
                messages.removeElementAt(i);
            }
        }
    }

    /**
     * The sprite batch is already begun: it is ended around the 3D pass, which binds its own shader.
     */
    @Override
    public void paint(PolygonSpriteBatch g, float dt) {
        g.end();
        // Colour and depth are cleared on each frame, so anything the sprite batch drew before
        // this call is flushed by end and then wiped.
        Gdx.gl.glClearColor(0.5f, 0.7f, 0.9f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Matrix4 m = camera.getMatrix();
        // The position is the matrix's translation. Direction and up are the view's -Z and +Y
        // axes, turned by the matrix's rotation only (rot ignores translation) and then
        // normalised.
        eye.position.setZero().mul(m);
        eye.direction.set(0, 0, -1).rot(m).nor();
        eye.up.set(0, 1, 0).rot(m).nor();
        // Rebuilds the projection and view from these fields; this has to happen before the model
        // batch begins with eye.
        eye.update();
        context.modelBatch.begin(eye);
        game.drawScene(context);
        context.modelBatch.end();
        // Leaves the sprite batch begun, as it was on entry.
        g.begin();
    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        int w = GameManager.screenWidth;
        int h = GameManager.screenHeight;
        Bitmap.drawTinted(g, 10, 10, 100, 12, 0, 0, 0, 150);
        // Health below 0 shows an empty bar, and a startingHealth of 0 is treated as 1. Example:
        // 30 of 120 fills 100*30/120 = 25 pixels.
        Bitmap.drawTinted(g, 10, 10, 100 * Math.max(0, DrivingGame.health) / Math.max(1, GameController.startingHealth), 12, 220, 30, 30, 255);
        Bitmap.drawText(g, "" + (int) DrivingGame.distance, w / 2 - Bitmap.textWidth("" + (int) DrivingGame.distance) / 2, 10, 255, 255, 255, 255);
        Bitmap.drawText(g, "Coins: " + DrivingGame.bonus, w - 10 - Bitmap.textWidth("Coins: " + DrivingGame.bonus), 10, 255, 215, 0, 255);
        Bitmap.draw(g, DrivingGame.nitrousIcon, 10, h - 10 - DrivingGame.nitrousIcon.getHeight());
        Bitmap.drawTinted(g, 20 + DrivingGame.nitrousIcon.getWidth(), h - 22, 100, 12, 0, 0, 0, 150);
        // Fills 100*currentSpeed/topSpeed pixels, so 45 of 60 gives 75. The bar is empty right
        // after a boost, because startBoost sets currentSpeed to 0.
        Bitmap.drawTinted(g, 20 + DrivingGame.nitrousIcon.getWidth(), h - 22, (int) (100 * DrivingGame.currentSpeed / DrivingGame.topSpeed), 12, 30, 140, 255, 255);
        if (DrivingGame.reverseFrames > 0) {
            Bitmap.draw(g, DrivingGame.reverseIcon, w / 2 - DrivingGame.reverseIcon.getWidth() / 2, h / 4);
        }
        for (int i = 0; i < messages.size(); i++) {
            Message message = (Message) messages.elementAt(i);
            // Centred on message.x, with a negative alpha clamped to 0.
            Bitmap.drawText(g, message.text, message.x - Bitmap.textWidth(message.text) / 2, message.y, 255, 255, 255, Math.max(0, message.alpha()));
        }
        if (state == 407) {
            Bitmap.draw(g, DrivingGame.saveMeIcon, w / 2 - DrivingGame.saveMeIcon.getWidth() / 2, h / 2 - DrivingGame.saveMeIcon.getHeight() / 2);
            // The countdown is truncated, so 12.5 shows as 12.
            String offer = "Save me: " + DrivingGame.reviveCost + " coins (" + (int) DrivingGame.reviveCooldown + ")";
            Bitmap.drawText(g, offer, w / 2 - Bitmap.textWidth(offer) / 2, h / 2 + DrivingGame.saveMeIcon.getHeight() / 2 + 10, 255, 255, 255, 255);
            if (DrivingGame.showBuyPrompt) {
                Bitmap.draw(g, DrivingGame.buyPromptIcon, w / 2 - DrivingGame.buyPromptIcon.getWidth() / 2, h / 4);
            }
        }
    }

    @Override
    public void onBack() {
        // While driving, back opens view 602; during the revive offer it declines and ends the
        // run; in other states it does nothing.
        if (state == 401) {
            GameController.requestView(602);
        } else if (state == 407) {
            DrivingGame.gameOver();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void onKeyPressed(int key) {
        // Keys other than 116, 117 and 114 are ignored.
        if (key == 116) {
            steer = 1;
        } else if (key == 117) {
            steer = -1;
        } else if (key == 114) {
            startBoost();
        }
    }

    @Override
    public void onKeyReleased(int key) {
        // Clears steer only when the released key is the one that set it, so releasing 117 while
        // 116 is held keeps steering at +1.
        if ((key == 116 && steer == 1) || (key == 117 && steer == -1)) {
            steer = 0;
        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        // Any press during the revive offer tries to buy it, wherever on the screen it lands.
        if (state == 407) {
            DrivingGame.purchaseRevive();
        }
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onSwipe(int swipeCode, int time) {
        // Only swipe code 120 starts a boost; all other codes are ignored.
        if (swipeCode == 120) {
            startBoost();
        }
    }

    @Override
    public void unload() {
        SoundManager.unloadSounds();
    }

    @Override
    public void onUserSelection(int choice, int code) {
    }

    @Override
    public void onMessage(int msgId, String data) {
    }

    @Override
    public void onAdFailed(String adId) {
    }

    @Override
    public void onAdDownloaded(String adId) {
    }
}
