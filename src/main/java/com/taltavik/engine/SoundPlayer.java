package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.taltavik.screens.GameController;

//Class to manage the playback of sounds.
public class SoundPlayer{
	/**
	 * Counts loaded sounds: raised by load and lowered by unload.
	 */
	public static int instances = 0;
	Sound sound;
	int soundId;
	CompletionListener listener;
	boolean playing = false;
	public int delayMs = -1;
	String path;
	int playMode;
	//constructs the object with the given values for volume, file path, playback mode and delay
	public SoundPlayer(int volume, String path, int playMode, int delay){
		if (path.startsWith("/")){
            path = path.substring(1);
        }
        // The volume argument is stored in soundId.
        this.soundId = volume;
		this.path = path;
		this.playMode = playMode;
		this.delayMs = delay;
		load(volume, path, playMode);
	}
	

	
	//resets the count of instances in the app currently
	public static void resetCount() {
		instances = 0;
	}

	//returns the priority of the given sound file
	public static int getPriority(String sound) {
		return 99;
	}

	public SoundPlayer(int volume, String path, int playMode){
		this(volume, path, playMode, -1);
	}


	//loads the sound file from the given path
    public boolean load(final int volume, final String path, final int playMode){

        Log.logWithLevel("Loading..." + path, (short) 1);
        sound = Gdx.audio.newSound(Gdx.files.internal(path));
        this.soundId = volume;
        instances ++;
        return true;
    }

    //removes the sound file from memory and stops playing it
    public boolean unload(){
        // Throws if called twice, because sound becomes null.
        sound.stop();
        sound.dispose();
        sound = null;
        instances --;
        return true;
    }
    
    //plays the current sound
    public void play(){
	    // Playback depends on the same flag as the music; a play mode of -1 never plays.
	    if(GameController.soundEnabled){
	        playing = true;
	        if(playMode != -1){
	            sound.play();
	            // With a delay set, the listener is called after that many milliseconds on a new
	            // thread, not when the sound actually ends.
	            if(delayMs != -1){
	                new Thread(){
	                    @Override
	                    public void run() {
	                        PlatformService.sleepThread(delayMs);
	                        notifyFinished();
	                    }
	                }.start();
	            }
	        }
	    }
        
    }
    
    //stops the sound
    public void stop(){
    	playing = false;
        sound.stop();
    }
    
    //notifies the listener that the sound has finished playing
    private void notifyFinished() {
        playing = false;
        if(listener != null)
            listener.onComplete();
    }
}
