package com.taltavik.screens;

/**
 * Codes passed to the sound manager; eventTwo plays when a police car spawns.
 */
public interface EventCodes
{
    Integer eventOne  =  new Integer(301);
    Integer eventTwo =  new Integer(302);
    Integer eventThree  =  new Integer(303);
    Integer eventFour =  new Integer(304);
    Integer eventFive  =  new Integer(305);
    Integer eventSix = new Integer(306);
}
