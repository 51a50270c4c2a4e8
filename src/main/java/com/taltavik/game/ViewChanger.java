/*
 * Runs a view change on a background thread and allows one run at a time, using a running flag
 * that startChangeView sets under its lock and the worker clears.
 */
package com.taltavik.game;

import com.taltavik.engine.PlatformService;
import com.taltavik.screens.GameController;

public class ViewChanger {

    private static volatile boolean running = false;
    private static Thread workerThread;

    public static synchronized void startChangeView(final int view) {
        if (running) return;
        running = true;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                changeView(view);
                // This line is not reached if changeView throws, which leaves running set until
                // reset is called.
                running = false;
            }
        });
        workerThread.start();
    }

    public static void changeView(int view) {
        // With no canvas, the view is switched; otherwise only GameController.exitState changes,
        // and the platform exits when that state was 54.
        if (GameManager.currentCanvas == null) {
            System.out.println("Changing View !!");
            GameController.setView(view);
        } else if (GameManager.currentCanvas.layer == 401) {
            GameController.exitState = 50;
        } else if (GameController.exitState == 54) {
            GameController.exitState = 50;
            PlatformService.exit();
        }
    }

    public static void reset() {
        workerThread = null;
        running = false;
    }
}
