/*
 * Wraps a Spine skeleton and its AnimationState on track 0, picking animations by the hash of
 * their names and counting completions so that an animation repeats a set number of times.
 * playAnimation records the key and the loop count. Each Spine complete callback then either
 * restarts the animation or sets loopsDone. update, called once per frame, advances the state by a
 * fixed step, applies it to the skeleton, refreshes bounds and reports a finished run to the
 * AnimationListener. Animation events reach the listener as their int, float and string values.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonAnimator {
	public TextureAtlas atlas;
	public Skeleton skeleton;
	public AnimationStateData stateData;
	public AnimationState state;
	public float timeScale;
	/**
	 * Shared by all instances; it is read from GameApplication when the class loads and read again
	 * by each constructor.
	 */
	static SkeletonRenderer renderer = GameApplication.instance.skeletonRenderer;
	public int currentAnimation;
	public String animationName;
	private AnimationListener listener;
	private int loopCount, playCount;
	private boolean loopsDone;
	boolean paused = false;

	public SkeletonAnimator(AnimationListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
		renderer = GameApplication.instance.skeletonRenderer;
		this.atlas = atlas;
		skeleton = new Skeleton(skeletonData);
		skeleton.setFlipY(true);
		stateData = new AnimationStateData(skeleton.getData());
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				onEvent(entry.getTrackIndex(), event);
			}

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// The second argument is the number of passes completed, track time over animation
				// end, so 2.1 s over a 1 s animation gives 2; onComplete keeps its own count
				// instead.
				onComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
			}
		});
		timeScale = 1;
		this.listener = listener;
	}

	public void onComplete(int index, int loopCount) {
		// A loopCount of -1 means Spine loops the animation itself, so completions are not
		// counted.
		if(this.loopCount != -1){
			playCount++;
			// With loops=3, completions 1 and 2 restart the animation and the third sets
			// loopsDone.
			if(playCount < this.loopCount)
				state.setAnimation(0, findAnimation(currentAnimation), false);
			else if(playCount == this.loopCount){
				loopsDone = true;
			}
		}
	}

	public void onEvent(int index, Event event) {
		if(listener!=null)
			listener.onAnimationEvent(event.getInt(), event.getFloat(), event.getString());
	}

	public void setAnimation(String name, boolean loop) {
		animationName = name;
		// The name is hashed so findAnimation can match it against the hashes of the skeleton
		// data's animation names.
		setAnimationByKey(PlatformService.hashString(name), loop);
	}

	public void setAnimationByKey(int key, boolean loop) {
		// A loop value of true maps to -1 (endless) and false to a single play.
		playAnimation(key, loop?-1:1);
	}

	public void playAnimation(int key, int loops) {
		currentAnimation = key;
		loopCount = loops;
		playCount = 0;
		state.setAnimation(0, findAnimation(currentAnimation), loops==-1);
	}

	/**
	 * The skeleton data's animation whose name hashes to the key.
	 */
	private Animation findAnimation(int key) {
		for (Animation animation : skeleton.getData().getAnimations()) {
			if (PlatformService.hashString(animation.getName()) == key)
				return animation;
		}
		// An unknown key throws here, so a misspelt name fails when the animation is set.
		throw new IllegalArgumentException("No animation for key " + key);
	}

	public boolean update() {
		skeleton.updateWorldTransform();
		// Fixed step of 1/60 s per call, independent of real frame time; a timeScale of 0.5
		// advances 1/120 s per call.
		state.update(0.016666668F * timeScale);
		state.apply(skeleton);
		bounds.update(skeleton, true);
        boolean done = false;
        // loopsDone is cleared so the listener hears of each finished run once, and update returns
        // true on that frame only.
        if(loopsDone){
            done = true;
            loopsDone = false;
            if(listener!=null)
                listener.onAnimationComplete(currentAnimation);
        }
        return done;
	}

	public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
		renderer.draw(batch, skeleton);
	}
	
    public SkeletonBounds bounds = new SkeletonBounds();
    
    @Override
	protected void finalize() throws Throwable {
         Log.info("GC : "+ toString());
    }
}
