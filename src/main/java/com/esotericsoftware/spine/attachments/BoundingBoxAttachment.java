package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.taltavik.game.PromoView;

public class BoundingBoxAttachment extends Attachment implements PromoView {
	private float[] vertices;

	//Only for focus purpose
	private float savedValue;

	public Slot slot;

	public BoundingBoxAttachment (String name) {
		super(name);
	}

	/**
	 * Transforms the attachment's local {@link #getVertices() vertices} to world coordinates using the bone's transform and
	 * the skeleton's position.
	 *
	 * @param worldVertices The output world vertices. Must be at least as long as the vertices.
	 */
	public void computeWorldVertices (Bone bone, float[] worldVertices) {
		Skeleton skeleton = bone.c();
		float skeletonX = skeleton.g() + bone.l();
		float skeletonY = skeleton.h() + bone.m();
		float a = bone.h(), b = bone.i(), c = bone.j(), d = bone.k();
		float[] vertices = this.vertices;
		for (int i = 0, n = vertices.length; i < n; i += 2) {
			float x = vertices[i], y = vertices[i + 1];
			// Each vertex is mapped through the bone's 2x2 matrix, then offset by the skeleton
			// position plus the bone's world offset; worldVertices must hold at least
			// vertices.length floats.
			worldVertices[i] = x * a + y * b + skeletonX;
			worldVertices[i + 1] = x * c + y * d + skeletonY;
		}
	}

	/**
	 * The local vertices of the polygon, as x, y pairs.
	 */
	public float[] getVertices () {
		return vertices;
	}

	public void setVertices(float[] vertices){
		this.vertices = vertices;
	}

	/**
	 * Returns the x position of the slot's bone plus the skeleton's x, or Integer.MAX_VALUE without a slot.
	 */
	@Override
	public int getFocusX() {
		// Integer.MAX_VALUE marks an attachment with no slot, so callers can tell it apart from a
		// real coordinate.
		return slot == null ? Integer.MAX_VALUE : (int)(slot.a().l() + slot.b().g());
	}

	/**
	 * Returns the y position of the slot's bone plus the skeleton's y, or Integer.MAX_VALUE without a slot.
	 */
	@Override
	public int getFocusY() {
		return slot == null ? Integer.MAX_VALUE : (int)(slot.a().m() + slot.b().h());
	}

	@Override
	public boolean isFocusDisabled() {
		return false;
	}

	@Override
	public void setFocusScale(float scale){

		// Scales relative to the value captured when focus was gained, so repeated calls never
		// compound the scale.
		if(slot != null) slot.a().d(savedValue * scale);
	}

	public float getWidth2(){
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

	public float getHeight2(){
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
	public void onFocusChanged(boolean color){
		if(slot != null) {
			// Gaining focus records the current value; losing focus restores it, undoing any
			// setFocusScale in between.
			if(color)
				savedValue = slot.a().f();
			else
				slot.a().d(savedValue);
		}
	}

	@Override
	public float getFocusWidth() {
		return getWidth2();
	}

	@Override
	public float getFocusHeight() {
		return getHeight2();
	}

}
