/*
 * info prints to standard output with the level-1 prefix. logException brackets an exception's
 * stack trace, printed by printStackTrace, with level-4 calls to logWithLevel.
 */
package com.taltavik.engine;

public class Log {
    public static short logLevel;

    /**
     * Levels are single bits from 1 to 128, so 0xff (255) sets all eight.
     */
    public static void enableAllLogs() {
        logLevel = 0xff;
    }

    public static void logWithLevel(String message, short atLevel) {
    }

    public static void info(String message){
        System.out.println(levelPrefix((short) 1) + message);
    }
    /**
     * Maps each single-bit level to its tag; any other value, including combined bits such as 3,
     * gives null.
     */
    private static String levelPrefix(short level) {
        switch (level) {
            case 1:
                return "[INFO] ";
            case 2:
                return "[WARNING] ";
            case 4:
                return "[ERROR] ";
            case 8:
                return "[USER_A] ";
            case 16:
                return "[USER_B] ";
            case 32:
                return "[USER_C] ";
            case 64:
                return "[USER_D] ";
            case 128:
                return "[AD_MANAGER] ";
            default:
                return null;
        }
    }

    public static void logException(String tag, Exception ex) {
        logWithLevel("=========================Exception==============================", (short) 4);
        logWithLevel("TAG:\t" + tag, (short) 4);
        logWithLevel("EXCEPTION:\t" + ex, (short) 4);
        logWithLevel("STACK_TRACE:\t", (short) 4);

        ex.printStackTrace();

        logWithLevel("====================================================================", (short) 4);
    }

}
