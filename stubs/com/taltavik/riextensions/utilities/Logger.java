// Stand-in for the maker's utilities SDK (not served anywhere): logs to standard error.
package com.taltavik.riextensions.utilities;

public class Logger {
    public static void log(String text) {
        System.err.println(text);
    }
}
