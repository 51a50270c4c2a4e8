/*
 * Keeps a static table of sound players keyed by event code. Each method checks
 * GameController.musicVolume at call time and does nothing while it is 0. loadSounds must run
 * first: until it creates the map, addSound, playSound, stopSound and unloadSounds all return
 * early. unloadSounds unloads every player and drops the map, so loadSounds has to run again
 * before any sound can play.
 */
package com.taltavik.screens;

import com.taltavik.engine.ObjectMap;
import com.taltavik.engine.SoundPlayer;

public class SoundManager {

    public static ObjectMap sounds;

    public static void loadSounds() {
        if (GameController.musicVolume != 0) {
            sounds = new ObjectMap<>();

            addSound(EventCodes.copSiren, 100, "/audio/cop_siren.ogg", 1);
            addSound(EventCodes.hit, 100, "/audio/hit.ogg", 1);
            addSound(EventCodes.skid, 100, "/audio/skid.ogg", 1);
            addSound(EventCodes.coin, 100, "/audio/coin.ogg", 1);
            addSound(EventCodes.crash, 100, "/audio/crash.ogg", 1);
        }
    }

    /**
     * A second add with an existing ID keeps the first player and ignores the new path.
     */
    public static void addSound(Integer soundID, int nType, String audiopath, int loops) {
        if (GameController.musicVolume != 0) {
            if (sounds == null) {
                return;
            }

            if (sounds.containsKey(soundID)) {
                return;
            }

            sounds.put(soundID, new SoundPlayer(nType, audiopath, loops));
        }
    }

    public static void playSound(Integer soundID) {
        if (GameController.musicVolume != 0) {
            if (sounds == null) {
                return;
            }

            // An ID with no registered player is ignored.
            SoundPlayer sound = (SoundPlayer) sounds.get(soundID);
            if (sound != null) {
                sound.play();
            }
        }
    }

    public static void stopSound(Integer soundID) {
        if (GameController.musicVolume != 0) {
            if (sounds == null) {
                return;
            }

            SoundPlayer sound = (SoundPlayer) sounds.get(soundID);
            if (sound != null) {
                sound.stop();
            }
        }
    }

    public static void unloadSounds() {
        if (GameController.musicVolume != 0) {
            if (sounds == null) {
                return;
            }

            // Unloads each stored player before clearing the map, so none stays loaded once the
            // table is gone.
            Object[] soundsArray = sounds.values();
            int size = soundsArray.length;
            for (int i = 0; i < size; i++) {
                SoundPlayer sound = (SoundPlayer) soundsArray[i];
                sound.unload();
            }
            sounds.clear();
            sounds = null;
        }
    }
}
