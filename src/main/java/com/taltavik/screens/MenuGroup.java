/*
 * A titled menu section that stacks its child items below its heading, then draws the heading
 * centred at scale 0.7 followed by each child. The font and padding are static and shared by every
 * group, so setStyle must run before layout or draw.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ObjectList;
import com.taltavik.game.GameManager;
import com.taltavik.game.SpriteFont;

public class MenuGroup extends MenuItem{
	ObjectList<MenuItem>children = new ObjectList<MenuItem>();
	private static SpriteFont font;
	private String text;
	private static int padding;
	
	public MenuGroup(String text){
		this.text = text.toUpperCase();
	}
	
	@Override
	public void addChild(MenuItem item){
		children.add(item);
	}
	
	@Override
	MenuItem getChild(int index){
		return children.get(index);
	}
	
	@Override
	public void layout(float start){
		// Each child starts where the previous one ends, with padding after the heading and after
		// the last child. Example: start 100, line height 40, padding 10 and two children 40 tall
		// give spans 150–190 and 190–230, and the group ends at 240.
		super.start = start;
		
		float pos  = super.start + getFont().getLineHeight();
		pos += padding;
		
		for(int i = 0;i < children.size();i++){
			MenuItem item =  getChild(i);
			item.layout(pos);
			pos = item.getEnd();
			if(i == children.size() - 1){
				pos += padding;
			}
		}
		
		super.end = pos;
	}
	
	@Override
	void draw(PolygonSpriteBatch spriteBatch) {
		int xPos = (int) (GameManager.screenWidth/2 - font.getTextWidth(text) * 0.70f/2);
		font.drawTextScaled(text, spriteBatch, xPos, (int) getStart(), 255,255,255,255, 0.7f);
		
		for(int i = 0;i < children.size();i++){
			MenuItem item =  getChild(i);
			item.draw(spriteBatch);
		}
	}
	
	public SpriteFont getFont(){
		return font;
	}
	
	public static void setStyle(SpriteFont font, int padding){
		MenuGroup.font = font;
		MenuGroup.padding = padding;
	}
	
	public static void clearStyle(){
		font = null;
	}

}
