// Stand-in for the maker's utilities SDK (not served anywhere). A desktop has no separate UI
// thread, so runOnUiThread runs the runnable at once.
package com.taltavik.riextensions.utilities;

public class AppUtils {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runnable.run();
    }
}
