/*
 * Base for menu entries that fill a vertical span from start to end, set by layout; leaf items
 * keep the empty addChild and the null getChild.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class MenuItem {
	
	protected float start;
	protected float end;
	
	void addChild(MenuItem item){
		
	}

	MenuItem getChild(int index){
		return null;
	}
	
	public float getStart(){
		return start;
	}
	
	public float getEnd(){
		return end;
	}

	abstract void layout(float start);
	
	abstract void draw(PolygonSpriteBatch spriteBatch);

}
