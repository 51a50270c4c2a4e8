package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.game.PromoView;

public class BoundingBoxAttachment extends VertexAttachment implements PromoView {
	final Color color = new Color(0.38f, 0.94f, 0, 1);

	//Only for focus purpose
	private float savedValue;

	public Slot slot;

	public BoundingBoxAttachment (String name) {
		super(name);
	}

	/**
	 * The colour the Spine editor gives the box; SkeletonJson sets it.
	 */
	public Color getColor () {
		return color;
	}

	/**
	 * Transforms the attachment's local {@link #getVertices() vertices} to world coordinates using the bone's transform and
	 * the bone's world position, which holds the skeleton's.
	 *
	 * @param worldVertices The output world vertices. Must be at least as long as the vertices.
	 */
	public void computeWorldVertices (Bone bone, float[] worldVertices) {
		float skeletonX = bone.getWorldX();
		float skeletonY = bone.getWorldY();
		float a = bone.getA(), b = bone.getB(), c = bone.getC(), d = bone.getD();
		float[] vertices = getVertices();
		for (int i = 0, n = vertices.length; i < n; i += 2) {
			float x = vertices[i], y = vertices[i + 1];
			// Each vertex is mapped through the bone's 2x2 matrix, then offset by the bone's world
			// position; worldVertices must hold at least
			// vertices.length floats.
			worldVertices[i] = x * a + y * b + skeletonX;
			worldVertices[i + 1] = x * c + y * d + skeletonY;
		}
	}

	/**
	 * Returns the world x position of the slot's bone, or Integer.MAX_VALUE without a slot.
	 */
	@Override
	public int getFocusX() {
		// Integer.MAX_VALUE marks an attachment with no slot, so callers can tell it apart from a
		// real coordinate.
		return slot == null ? Integer.MAX_VALUE : (int)slot.getBone().getWorldX();
	}

	/**
	 * Returns the world y position of the slot's bone, or Integer.MAX_VALUE without a slot.
	 */
	@Override
	public int getFocusY() {
		return slot == null ? Integer.MAX_VALUE : (int)slot.getBone().getWorldY();
	}

	@Override
	public boolean isFocusDisabled() {
		return false;
	}

	@Override
	public void setFocusScale(float scale){

		// Scales relative to the value captured when focus was gained, so repeated calls never
		// compound the scale.
		if(slot != null) slot.getBone().setScale(savedValue * scale);
	}

	public float getBoundsWidth(){
		// Start from opposite extremes so the first vertex sets both bounds; with no vertices the
		// result is the negative span of these sentinels.
		float minX = 2147483647;
		float maxX = -2147483647;
		float[] verticesX = getVertices();
		for (int i = 0, n = verticesX.length; i < n; i += 2) {
			float x = verticesX[i];
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}

		return (maxX - minX);
	}

	public float getBoundsHeight(){
		float minY = 2147483647, maxY = -2147483647;
		float[] verticesY = getVertices();
		for (int i = 0, n = verticesY.length; i < n; i += 2) {
			float y = verticesY[i + 1];
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}

		// Unlike the width, both bounds are truncated to int before subtracting, e.g. maxY 10.7
		// and minY 2.9 give 8, not 7.8.
		return (float)(int)maxY - (int)minY;
	}

	@Override
	public void onFocusChanged(boolean focused){
		if(slot != null) {
			// Gaining focus records the current value; losing focus restores it, undoing any
			// setFocusScale in between.
			if(focused)
				savedValue = slot.getBone().getScaleX();
			else
				slot.getBone().setScale(savedValue);
		}
	}

	@Override
	public float getFocusWidth() {
		return getBoundsWidth();
	}

	@Override
	public float getFocusHeight() {
		return getBoundsHeight();
	}

}
