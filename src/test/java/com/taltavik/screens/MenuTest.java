package com.taltavik.screens;

import com.taltavik.engine.PreferenceStore;
import com.taltavik.game.DialogBox;
import com.taltavik.game.GameManager;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class MenuTest {

    @Test
    public void splashShowsAboutThreeSecondsThenTheMenu() throws Exception {
        start();
        assertTrue(firstScreen instanceof SplashView);
        assertTrue("splash shown " + splashMillis + " ms", splashMillis >= 2800 && splashMillis < 6000);
    }

    @Test
    public void storeBuysThroughTheBuyDialogAndRefusesWhenCoinsAreShort() throws Exception {
        MenuScreen menu = menu();
        GameController.totalCoins = 300;
        GameController.hasItemOne = false;
        tap(270, 460);
        assertEquals(-1, menu.getCanvasId());
        tap(300, 120);
        DialogBox buy = dialog();
        assertEquals(702, buy.layer);
        choose(buy, 0);
        assertTrue(GameController.hasItemOne);
        assertEquals(100, GameController.totalCoins);
        assertEquals("true", PreferenceStore.getString("item1Purchased"));

        tap(300, 240);
        DialogBox refused = dialog();
        assertEquals(445, refused.layer);
        key(111);
        waitFor(() -> screen().children.size() == 0, 5000);
        assertEquals(100, GameController.totalCoins);
        assertFalse(GameController.hasItemTwo);

        key(111);
        assertEquals(0, menu.getCanvasId());
        tap(30, 600);
        waitForScreen(AboutView.class);
        assertEquals("100", PreferenceStore.getString("totalCoins"));
    }

    @Test
    public void helpAndAboutOpenAndClose() throws Exception {
        MenuScreen menu = menu();
        tap(120, 600);
        assertEquals(-1, menu.getCanvasId());
        tap(30, 600);
        assertEquals(0, menu.getCanvasId());

        tap(30, 600);
        AboutView about = waitForScreen(AboutView.class);
        float top = (Float) field(about, "scrollY");
        frames(30);
        assertTrue((Float) field(about, "scrollY") < top);
        tap(20, 610);
        waitForScreen(MenuScreen.class);
    }

    @Test
    public void soundButtonTogglesTheSound() throws Exception {
        menu();
        boolean before = GameController.vibrationEnabled;
        tap(200, 600);
        assertEquals(!before, GameController.vibrationEnabled);
        assertEquals(before ? 0 : 100, GameController.musicVolume);
        tap(200, 600);
        assertEquals(before, GameController.vibrationEnabled);
    }

    @Test
    public void arrowKeysMoveTheFocusAndEnterPressesIt() throws Exception {
        GameManager.touchEnabled = false;
        MenuScreen menu = menu();
        assertEquals(105, TargetSelector.currentTarget.getFocusX());
        key(22);
        assertEquals(255, TargetSelector.currentTarget.getFocusX());
        key(66);
        assertEquals(-1, menu.getCanvasId());
    }
}
