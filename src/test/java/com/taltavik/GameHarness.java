package com.taltavik;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.desktop.DesktopLauncher;
import com.taltavik.engine.GameApplication;
import com.taltavik.game.GameManager;
import com.taltavik.game.Button2;
import com.taltavik.game.DialogBox;
import com.taltavik.game.DialogOption;
import com.taltavik.game.GameScreen;
import com.taltavik.screens.GameController;
import com.taltavik.screens.MenuScreen;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real game, as DesktopLauncher starts it, in a 360x640 window (under Xvfb) on a
 * background thread, once per test JVM, with its preferences in a fresh folder.
 */
public class GameHarness {
    /**
     * Lwjgl3 keeps one application in the Gdx statics, so the game starts once and every test
     * shares it.
     */
    private static boolean started;
    public static Thread gameThread;
    public static java.nio.file.Path prefsDir;

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        // A fresh folder keeps saved settings from other runs out of the tests.
        prefsDir = java.nio.file.Files.createTempDirectory("prefs");
        String prefs = prefsDir.toString();
        // Set before the application is built, as DesktopLauncher does.
        GameManager.touchEnabled = false;
        gameThread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(360, 640);
            config.setPreferencesConfig(prefs, Files.FileType.Absolute);
            // This constructor blocks for the game's whole life, which is why it runs on its own
            // thread.
            new Lwjgl3Application(new GameApplication(new DesktopLauncher()), config);
        }, "game");
        // Daemon, so the JVM can exit when the tests end without the window being closed.
        gameThread.setDaemon(true);
        gameThread.start();
        waitFor(() -> GameManager.currentCanvas != null, 20000);
        firstScreen = GameManager.currentCanvas;
        // The splash time is measured from the first screen until the menu appears.
        long shown = System.currentTimeMillis();
        waitForScreen(MenuScreen.class);
        splashMillis = System.currentTimeMillis() - shown;
    }

    /** The first screen the game showed, and how long it stayed before the menu came. */
    public static GameScreen firstScreen;
    public static long splashMillis;

    /** Runs the call on the render thread and returns its result. */
    public static <T> T onRender(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Game state must be touched on the render thread. The task runs on the next frame.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Throws TimeoutException if the render thread doesn't get to the task within 20 s.
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void run(Runnable r) throws Exception {
        onRender(() -> { r.run(); return null; });
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Polls every 20 ms and fails with AssertionError once the deadline has passed.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static GameApplication app() {
        return GameApplication.instance;
    }

    public static GameScreen screen() {
        return GameManager.currentCanvas;
    }

    /** Waits until the screen of the given class is current. */
    public static <T extends GameScreen> T waitForScreen(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(GameManager.currentCanvas), 20000);
        return type.cast(GameManager.currentCanvas);
    }

    public static void key(int keycode) throws Exception {
        // Press and release happen in the same frame.
        run(() -> { app().keyDown(keycode); app().keyUp(keycode); });
    }

    public static void tap(int x, int y) throws Exception {
        run(() -> { app().touchDown(x, y, 0, 0); app().touchUp(x, y, 0, 0); });
    }

    /** Lets about n game steps (16 ms each) pass. */
    public static void frames(int n) throws Exception {
        // 17 ms a step. The empty task then waits for a frame boundary, so the steps' effects are
        // visible.
        Thread.sleep(n * 17L);
        run(() -> { });
    }

    /** A fresh main menu, as the splash or a back button leaves it. */
    public static MenuScreen menu() throws Exception {
        start();
        waitFor(() -> GameManager.currentCanvas != null, 20000);
        // Removing the current screen's children drops leftover dialogs before the menu is
        // requested.
        run(() -> { GameManager.currentCanvas.children.clear(); GameController.requestView(602); });
        return waitForScreen(MenuScreen.class);
    }

    /** The dialog on top of the current screen, once it has faded in and takes taps. */
    public static DialogBox dialog() throws Exception {
        waitFor(() -> screen() != null && screen().children.size() > 0, 5000);
        // The last child is taken as the top dialog. The cast fails if it is not a DialogBox.
        DialogBox box = (DialogBox) screen().children.get(screen().children.size() - 1);
        Field alpha = DialogBox.class.getDeclaredField("alpha");
        alpha.setAccessible(true);
        // Read by reflection. An alpha of 255 means fully faded in.
        waitFor(() -> { try { return alpha.getFloat(box) >= 255; } catch (Exception e) { return false; } }, 5000);
        return box;
    }

    /** Taps the dialog's option and waits until the dialog has closed. */
    public static void choose(DialogBox box, int option) throws Exception {
        Field field = DialogBox.class.getDeclaredField("options");
        field.setAccessible(true);
        Button2 button = ((DialogOption[]) field.get(box))[option].button;
        tap((int) button.getCenterX(), (int) button.getCenterY());
        waitFor(() -> screen() == null || screen().children.size() == 0, 5000);
    }

    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
