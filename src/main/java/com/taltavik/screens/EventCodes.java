package com.taltavik.screens;

/**
 * Codes passed to the sound manager, one for each sound.
 */
public interface EventCodes
{
    Integer chatter  =  new Integer(301);
    Integer copSiren =  new Integer(302);
    Integer hit  =  new Integer(303);
    Integer skid =  new Integer(304);
    Integer coin  =  new Integer(305);
    Integer crash = new Integer(306);
}
