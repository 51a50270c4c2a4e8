/*
 * Drives the running game's input paths on its render thread: a proxy gamepad through the
 * controller adapter, the settings save and reload cycle, and touch drags through the swipe
 * detector into a recording screen. Each test first reaches a fresh main menu through the shared
 * harness.
 */
package com.taltavik.engine;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.screens.GameController;
import com.taltavik.screens.TargetSelector;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class InputTest {

    /**
     * Dynamic proxy: getName returns the given name and every other method returns null. Any
     * method the adapter calls with a primitive return type would therefore fail while unboxing
     * null.
     */
    static Controller pad(String name) {
        return (Controller) Proxy.newProxyInstance(InputTest.class.getClassLoader(), new Class[]{Controller.class},
                (proxy, method, args) -> method.getName().equals("getName") ? name : null);
    }

    @Test
    public void gamepadButtonsStickAndHatReachTheKeysAndReleaseEveryDirection() throws Exception {
        // Set again because the flag is static and shared by every test in this JVM.
        GameManager.touchEnabled = false;
        menu();
        GdxControllerAdapter adapter = app().controllerListener;
        Controller pad = pad("USB pad");
        // Axis 0 pushed to 0.9 and then back to 0.1 must move focus once, to X 255; a west hat
        // press followed by centre then brings it to 105.
        run(() -> adapter.axisMoved(pad, 0, 0.9f));
        run(() -> adapter.axisMoved(pad, 0, 0.1f));
        assertEquals(255, TargetSelector.currentTarget.getFocusX());
        run(() -> adapter.povMoved(pad, 0, PovDirection.west));
        run(() -> adapter.povMoved(pad, 0, PovDirection.center));
        assertEquals(105, TargetSelector.currentTarget.getFocusX());

        // Straight across, and back to centre from two axes, every held direction is released.
        run(() -> adapter.axisMoved(pad, 0, 0.9f));
        // A swing from +0.9 straight to -0.9 skips the neutral zone. The asserts pin the focus
        // after the swing and again after the return to 0.1.
        run(() -> adapter.axisMoved(pad, 0, -0.9f));
        assertEquals(255, TargetSelector.currentTarget.getFocusX());
        run(() -> adapter.axisMoved(pad, 0, 0.1f));
        assertEquals(105, TargetSelector.currentTarget.getFocusX());
        // The hat moves from south straight to east and only then to centre, so each held
        // direction has to be released without passing centre first.
        run(() -> adapter.povMoved(pad, 0, PovDirection.south));
        run(() -> adapter.povMoved(pad, 0, PovDirection.east));
        run(() -> adapter.povMoved(pad, 0, PovDirection.center));
        assertEquals(605, TargetSelector.currentTarget.getFocusY());
        // dialog() waits until the opened dialog has fully faded in before its layer is read.
        run(() -> adapter.buttonDown(pad, 6));
        assertEquals(704, dialog().layer);
    }

    @Test
    public void settingsAreSavedAndLoadedBack() throws Exception {
        menu();
        run(() -> {
            // Values are saved, zeroed and then reloaded by loadAssets, so the asserts pass only
            // if loadAssets reads back what saveSettings wrote.
            GameController.topScore = 4321;
            GameController.totalCoins = 77;
            GameController.hasItemTwo = true;
            GameController.saveSettings();
            GameController.topScore = 0;
            GameController.totalCoins = 0;
            GameController.hasItemTwo = false;
            GameController.loadAssets();
        });
        assertEquals(4321, GameController.topScore);
        assertEquals(77, GameController.totalCoins);
        assertTrue(GameController.hasItemTwo);
        try (Stream<Path> files = Files.list(prefsDir)) {
            // Reads the first file in the fresh preferences folder whose name does not end in
            // _local and looks for topScore in its XML entries.
            String saved = Files.readString(files.filter(f -> !f.toString().endsWith("_local")).findFirst().get());
            assertTrue(saved.contains("<entry key=\"topScore\">4321</entry>"));
        }
    }

    /** A screen that only notes the swipes it gets. */
    static class SwipeRecorder extends GameScreen {
        final List<Integer> swipes = new ArrayList<>();
        public void onSwipe(int swipeCode, int time) { swipes.add(swipeCode); }
        public void unload() { }
        public void update() { }
        public void paint(PolygonSpriteBatch g, float dt) { }
        public void paintGui(PolygonSpriteBatch g) { }
        public void onBack() { }
        public void pause() { }
        public void resume() { }
        public void onKeyPressed(int key) { }
        public void onKeyReleased(int key) { }
        public void onPointerPressed(int pointerId, int x, int y) { }
        public void onPointerReleased(int pointerId, int x, int y) { }
        public void onPointerDragged(int pointerId, int x, int y) { }
        public void onUserSelection(int choice, int code) { }
        public void onMessage(int msgId, String data) { }
        public void onAdFailed(String adId) { }
        public void onAdDownloaded(String adId) { }
    }

    static void drag(int x0, int y0, int x1, int y1) throws Exception {
        // Each step is posted to the render thread separately, with 5 ms pauses, so the detector
        // sees down, one midpoint drag and up as distinct events.
        run(() -> app().touchDown(x0, y0, 0, 0));
        Thread.sleep(5);
        run(() -> app().touchDragged((x0 + x1) / 2, (y0 + y1) / 2, 0));
        Thread.sleep(5);
        run(() -> app().touchUp(x1, y1, 0, 0));
    }

    @Test
    public void swipesReachTheScreenWithTheirDirection() throws Exception {
        menu();
        SwipeRecorder recorder = new SwipeRecorder();
        run(() -> {
            // The detector is re-initialised and the recorder made the current screen on the
            // render thread, so the drags below reach it.
            PlatformService.initSwipeDetector();
            GameManager.currentCanvas = recorder;
        });
        // The first four drags give 120 (up), 121 (down), 118 (leftward) and 119 (rightward). The
        // last two, a short drag and a diagonal one, add only one more 121.
        drag(180, 500, 180, 300);
        drag(180, 300, 180, 500);
        drag(300, 300, 100, 300);
        drag(100, 300, 300, 300);
        drag(100, 300, 120, 310);
        drag(100, 100, 200, 200);
        assertEquals(List.of(120, 121, 118, 119, 121), recorder.swipes);
    }
}
