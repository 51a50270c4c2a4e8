package com.taltavik.engine;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.taltavik.game.GameManager;
import com.taltavik.screens.GameController;
import com.taltavik.screens.TargetSelector;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class InputTest {

    static Controller pad(String name) {
        return (Controller) Proxy.newProxyInstance(InputTest.class.getClassLoader(), new Class[]{Controller.class},
                (proxy, method, args) -> method.getName().equals("getName") ? name : null);
    }

    @Test
    public void gamepadButtonsStickAndHatReachTheKeys() throws Exception {
        GameManager.touchEnabled = false;
        menu();
        GdxControllerAdapter adapter = app().controllerListener;
        Controller pad = pad("USB pad");
        run(() -> adapter.axisMoved(pad, 0, 0.9f));
        run(() -> adapter.axisMoved(pad, 0, 0.1f));
        assertEquals(255, TargetSelector.currentTarget.getFocusX());
        run(() -> adapter.povMoved(pad, 0, PovDirection.west));
        run(() -> adapter.povMoved(pad, 0, PovDirection.center));
        assertEquals(105, TargetSelector.currentTarget.getFocusX());
        run(() -> adapter.buttonDown(pad, 6));
        assertEquals(704, dialog().layer);
    }

    @Test
    public void settingsAreSavedAndLoadedBack() throws Exception {
        menu();
        run(() -> {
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
            String saved = Files.readString(files.filter(f -> !f.toString().endsWith("_local")).findFirst().get());
            assertTrue(saved.contains("<entry key=\"topScore\">4321</entry>"));
        }
    }
}
