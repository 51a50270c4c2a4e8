/*
 * Resets engine and game static state in a fixed order and then reloads the game assets. Every
 * subsystem reset runs before GameController.loadAssets(), so the assets load into the freshly
 * reset state.
 */
package com.taltavik.game;

import com.taltavik.engine.Bitmap;
import com.taltavik.engine.GameApplication;
import com.taltavik.engine.Log;
import com.taltavik.engine.MusicPlayer;
import com.taltavik.engine.PreferenceStore;
import com.taltavik.engine.SoundPlayer;
import com.taltavik.screens.GameController;

public class ResourceCleaner {
    public static void releaseAll() {
        GameApplication.resetFlags();
        Bitmap.initStatics();
        MusicPlayer.resetCount();
        SoundPlayer.resetCount();
        Log.enableAllLogs();
        PreferenceStore.init();
        GameManager.reset();
        ViewChanger.reset();
        noOp();

        GameController.loadAssets();
    }

    /**
     * Has an empty body; releaseAll() calls it between the resets and the asset load.
     */
    public static void noOp() {
    }
}
