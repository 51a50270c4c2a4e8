/*
 * Drives the menu through GameHarness taps and keys and checks the splash timing, the store and
 * its dialogs, help, about, the sound toggle and keyboard focus. Tests set the GameController
 * flags and coins they rely on before acting. Tests of keyboard focus first turn
 * GameManager.touchEnabled off. Some tests call MenuScreen and TargetSelector directly inside run,
 * so selection rules are checked without input timing.
 */
package com.taltavik.screens;

import com.taltavik.engine.PreferenceStore;
import com.taltavik.game.DialogBox;
import com.taltavik.game.GameManager;
import com.taltavik.game.Point3D;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class MenuTest {

    @Test
    public void splashShowsAboutThreeSecondsThenTheMenu() throws Exception {
        start();
        assertTrue(firstScreen instanceof SplashView);
        // firstScreen and splashMillis come from the harness after start; the accepted range is
        // 2800 ms up to just under 6000 ms.
        assertTrue("splash shown " + splashMillis + " ms", splashMillis >= 2800 && splashMillis < 6000);
    }

    @Test
    public void storeBuysThroughTheBuyDialogAndRefusesWhenCoinsAreShort() throws Exception {
        MenuScreen menu = menu();
        // 300 coins minus the first item's price of 200 leaves 100. That purchase is later read
        // back from the preferences as "true" for item1Purchased and "100" for totalCoins.
        GameController.totalCoins = 300;
        GameController.hasItemOne = false;
        // The tap at (270, 460) must move the menu to canvas -1. There, (300, 120) opens the buy
        // dialog on layer 702, and choice 0 buys.
        tap(270, 460);
        assertEquals(-1, menu.getCanvasId());
        tap(300, 120);
        DialogBox buy = dialog();
        assertEquals(702, buy.layer);
        choose(buy, 0);
        assertTrue(GameController.hasItemOne);
        assertEquals(100, GameController.totalCoins);
        assertEquals("true", PreferenceStore.getString("item1Purchased"));

        // The tap at (300, 240) must bring the dialog on layer 445 instead. Key 111 closes it with
        // the coins kept and hasItemTwo still false.
        tap(300, 240);
        DialogBox refused = dialog();
        assertEquals(445, refused.layer);
        key(111);
        waitFor(() -> screen().children.size() == 0, 5000);
        assertEquals(100, GameController.totalCoins);
        assertFalse(GameController.hasItemTwo);

        // A second key 111 returns to canvas 0. About then opens from (30, 600) and is used to
        // check that totalCoins was already saved.
        key(111);
        assertEquals(0, menu.getCanvasId());
        tap(30, 600);
        waitForScreen(AboutView.class);
        assertEquals("100", PreferenceStore.getString("totalCoins"));
    }

    @Test
    public void helpAndAboutOpenAndClose() throws Exception {
        MenuScreen menu = menu();
        // (120, 600) moves to canvas -1 and (30, 600) goes back to 0. From canvas 0, the same (30,
        // 600) opens AboutView instead.
        tap(120, 600);
        assertEquals(-1, menu.getCanvasId());
        tap(30, 600);
        assertEquals(0, menu.getCanvasId());

        tap(30, 600);
        AboutView about = waitForScreen(AboutView.class);
        // scrollY must drop within 30 frames with no input; (20, 610) then returns to the menu.
        float top = (Float) field(about, "scrollY");
        frames(30);
        assertTrue((Float) field(about, "scrollY") < top);
        tap(20, 610);
        waitForScreen(MenuScreen.class);
    }

    @Test
    public void soundButtonTogglesTheSound() throws Exception {
        menu();
        // Each tap at (200, 600) flips soundEnabled. musicVolume must be 0 when sound turns off
        // and 100 when it turns on.
        boolean before = GameController.soundEnabled;
        tap(200, 600);
        assertEquals(!before, GameController.soundEnabled);
        assertEquals(before ? 0 : 100, GameController.musicVolume);
        tap(200, 600);
        assertEquals(before, GameController.soundEnabled);
    }

    @Test
    public void arrowKeysMoveTheFocusAndEnterPressesIt() throws Exception {
        GameManager.touchEnabled = false;
        MenuScreen menu = menu();
        // With touch off, the focus starts at x 105 and key 22 moves it to x 255. Key 66 then
        // presses that target and opens canvas -1.
        assertEquals(105, TargetSelector.currentTarget.getFocusX());
        key(22);
        assertEquals(255, TargetSelector.currentTarget.getFocusX());
        key(66);
        assertEquals(-1, menu.getCanvasId());
    }

    /** Holds Enter across frames, as a person presses it. */
    static void holdEnter() throws Exception {
        // Ten frames held down and ten released, so the press and the release reach the game in
        // separate frames.
        run(() -> app().keyDown(66));
        frames(10);
        run(() -> app().keyUp(66));
        frames(10);
    }

    @Test
    public void enterHeldOnAnIconLeavesTheViewItOpensOpenAndTheNextEnterPressesThere() throws Exception {
        GameManager.touchEnabled = false;
        menu();
        // Two presses of key 22 move the focus to the icon whose held Enter must leave
        // HighScoreView open.
        key(22);
        key(22);
        holdEnter();
        assertTrue(screen() instanceof HighScoreView);

        // With the first item owned, the held Enter on the start focus must leave
        // VehicleSelectView on screen. The next Enter picks the focused car, whose run uses
        // carType "taxi".
        GameController.hasItemOne = true;
        menu();
        holdEnter();
        assertTrue(screen() instanceof VehicleSelectView);
        holdEnter();
        waitForScreen(GameEngine.class);
        waitFor(() -> GameEngine.state == 401 && DrivingGame.playerCar != null, 10000);
        assertEquals("taxi", DrivingGame.carType);
    }

    @Test
    public void storeSelectionSkipsOwnedItemsAndPricesAreFixed() throws Exception {
        MenuScreen menu = menu();
        // Each item index has a fixed price, and an index with no item, such as 9, gives 0.
        assertEquals(200, GameController.getItemPrice(1));
        assertEquals(800, GameController.getItemPrice(2));
        assertEquals(1500, GameController.getItemPrice(3));
        assertEquals(500, GameController.getItemPrice(4));
        assertEquals(0, GameController.getItemPrice(9));
        // With items one and three owned, starting at 4, the selection must alternate between 2
        // and 4 on every press of either key 115 or key 114.
        run(() -> {
            GameController.hasItemOne = true;
            GameController.hasItemTwo = false;
            GameController.hasItemThree = true;
            menu.inStore = true;
            menu.selectedIndex = 4;
            menu.onKeyPressed(115);
            assertEquals(2, menu.selectedIndex);
            menu.onKeyPressed(115);
            assertEquals(4, menu.selectedIndex);
            menu.onKeyPressed(114);
            assertEquals(2, menu.selectedIndex);
            menu.onKeyPressed(114);
            assertEquals(4, menu.selectedIndex);
        });
    }

    @Test
    public void focusMovesToTheNearestTargetInTheKeysDirection() throws Exception {
        menu();
        run(() -> {
            // Three points 100 apart along y 100, plus one below the middle at (210, 300).
            Point3D left = new Point3D(100, 100), middle = new Point3D(200, 100), right = new Point3D(300, 100), below = new Point3D(210, 300);
            TargetSelector.clearTargets();
            TargetSelector.addPoint(left);
            TargetSelector.addPoint(middle);
            TargetSelector.addPoint(right);
            TargetSelector.addPoint(below);
            TargetSelector.selectAndCenter(middle);
            // From middle, key 117 picks right, and a second 117 keeps right because no point lies
            // beyond it. Then 116 returns to middle, 115 picks below and 114 returns to middle.
            TargetSelector.selectNearest(117);
            assertSame(right, TargetSelector.currentTarget);
            TargetSelector.selectNearest(117);
            assertSame(right, TargetSelector.currentTarget);
            TargetSelector.selectNearest(116);
            assertSame(middle, TargetSelector.currentTarget);
            TargetSelector.selectNearest(115);
            assertSame(below, TargetSelector.currentTarget);
            TargetSelector.selectNearest(114);
            assertSame(middle, TargetSelector.currentTarget);
        });
    }
}
