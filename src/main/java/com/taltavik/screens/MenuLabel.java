/*
 * A single menu line drawn centred in yellow at scale 0.4, using a static font and padding shared
 * through setStyle.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.game.GameManager;
import com.taltavik.game.SpriteFont;

public class MenuLabel extends MenuItem{
	private String text;
	private static SpriteFont font;
	
	private static int padding;
	
	public MenuLabel(String text){
		this.text = text.toUpperCase();		
	}	
	
	@Override
	public void layout(float start){
		super.start = start;
		super.end = getFont().getLineHeight() + padding + super.start;
	}

	@Override
	void draw(PolygonSpriteBatch spriteBatch) {
		int x = GameManager.screenWidth/2 - (int)(font.getTextWidth(text) / 2.0f * 0.4f);
		font.drawTextScaled(text, spriteBatch, x, (int)getStart(), 255, 255,0,255, 0.4f);
	}
	
	public SpriteFont getFont(){
		return font;
	}
	
	public static void setStyle(SpriteFont font, int padding){
		MenuLabel.font = font;
		MenuLabel.padding = padding;
	}
	
	public static void clearStyle(){
		font = null;
	}

}
