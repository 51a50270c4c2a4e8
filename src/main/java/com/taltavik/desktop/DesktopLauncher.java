/*
 * Starts the game in a desktop window and answers the game's platform queries from the JVM and
 * host. Network state is sampled once per launcher, the device id is the host name, the platform
 * is the os.name property, logs go to standard error and events go to AnalyticsTracker.
 */
package com.taltavik.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.engine.GameApplication;
import com.taltavik.engine.PlatformBridge;
import com.taltavik.game.GameManager;
import com.taltavik.riextensions.analytics.AnalyticsTracker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Starts the game in a 360x640 desktop window. A desktop has no touchscreen, so the game starts in
 * key mode until the first mouse press.
 */
public class DesktopLauncher implements PlatformBridge {

    public static void main(String[] args) {
        GameManager.touchEnabled = false;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        DesktopLauncher bridge = new DesktopLauncher();
        config.setTitle(bridge.getAppName());
        config.setWindowedMode(360, 640);
        // The Lwjgl3Application constructor runs the render loop and returns only once the window
        // is closed, so the exit below runs at shutdown.
        new Lwjgl3Application(new GameApplication(bridge), config);
        // The error-report thread is not a daemon; the process ends with the window.
        System.exit(0);
    }

    @Override
    public void finish() {
    }

    /**
     * Evaluated once at construction, so isOnline reports this snapshot and does not see a network
     * that appears or drops later.
     */
    private final boolean online = hasNetwork();

    private static boolean hasNetwork() {
        try {
            for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Any interface that is up and not loopback counts as online. An exception, such
                // as Collections.list being handed a null list, is printed and the result is
                // offline.
                if (net.isUp() && !net.isLoopback()) return true;
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        return false;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public String getDeviceId() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Returned whenever the local host name cannot be resolved, so this method does not
            // throw.
            return "desktop";
        }
    }

    @Override
    public String getPlatform() {
        return System.getProperty("os.name");
    }

    @Override
    public void logObject(Object n) {
        System.err.println(n);
    }

    @Override
    public void trackEvent(int eventId, String event) {
        AnalyticsTracker.trackEvent(eventId, event);
    }

    @Override
    public String getAppName() {
        return "Endless Driving 3D";
    }
}
