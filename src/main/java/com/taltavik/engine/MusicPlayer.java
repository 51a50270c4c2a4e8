package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.screens.GameController;

//Music Class to manage music files Loading and playing
public class MusicPlayer {
	/**
	 * Counts loaded players: raised by load and lowered by unload, so every load should be matched
	 * by exactly one unload.
	 */
	public static int activeCount = 0;
	int volume, loops;
	String path;
	Music music;


	//resets the count of active streams
	public static void resetCount() {
		activeCount = 0;
	}

	//Constructor to create music player object with given values
	public MusicPlayer(int newVolume, String newPath, int playMode) {
		if(newPath.startsWith("/"))
			newPath = newPath.substring(1);

		volume = newVolume;
		path = newPath;
		loops = playMode;
		load(newVolume, newPath, playMode);
	}

	//loads the music from the given path
	public boolean load(final int newVolume, final String newPath, final int playMode) {
		Log.logWithLevel("Loading..."+newPath, (short) 1);
		// A play mode of -1 means endless looping; volume is given in percent, e.g. 50 becomes
		// 0.5.
		music = Gdx.audio.newMusic(Gdx.files.internal(newPath));
		music.setLooping(playMode == -1);
		music.setVolume(newVolume/100f);
		activeCount++;
		return true;

	}

	//loads the music again
	public void reload() {
		unload();
		load(volume,path,loops);
	}

	//removes the music object from memory and stops the music
	public boolean unload() {
		// Stops before releasing; afterwards music is null, so every control method below does
		// nothing until reload.
		stop();
		release();
		music = null;
		activeCount--;
		return true;

	}
	
	//resumes the playback of playback already started
	public void resume(){
		// Playback resumes only when this flag is set and the music is not already playing.
		if(GameController.soundEnabled)
			if(music != null && !music.isPlaying())
				music.play();
	}

	
	//backend function to release the music resource
	public void release() {
		if(music!=null)
			music.dispose();
	}

	//stops the music
	public void stop() {
		if(music!=null)
			music.stop();
	}

	//pauses the music
	public void pause() { 
		if(music!=null)
			music.pause();
	}

	//plays the music
	public void play() {
		if(music!=null)
			music.play();
	}
}
