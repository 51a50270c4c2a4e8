/*
 * Holds a single global on/off switch that starts off.
 */
package com.taltavik.game;

public class PromoFlags {

    public static boolean enabled = false;

}
