/*
 * Loads the dialog artwork into shared static fields: a box texture and two button textures are
 * cut into nine-patches and wrapped as drawables, and a close icon and the dialog font are loaded
 * with them. Call loadDialogAssets before reading any of these fields, because they stay null
 * until it runs.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.engine.Bitmap;

import java.io.IOException;

public class DialogAssets {

	static Texture boxTexture;
	static Texture buttonTexture;
	static Texture greenButtonTexture;
	static NinePatchDrawable buttonDrawable;
	static NinePatchDrawable greenButtonDrawable;
	
	static NinePatchDrawable boxDrawable;
	
	static NinePatch buttonPatch;
	static NinePatch boxPatch;
	static NinePatch greenButtonPatch;
	
	public static SpriteFont dialogFont;
	public static Bitmap closeIcon;

	public static void loadDialogAssets() {

		boxTexture = new Texture("Images/dialogBox/boxpatch_9v3.png");
		// The four numbers are the left, right, top and bottom border widths in pixels; those
		// borders keep their size and only the middle stretches.
		boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);		
		
		buttonTexture = new Texture("Images/dialogBox/buttonpatch.9.png");
		buttonPatch = new NinePatch(buttonTexture,23,24,20,19);
		
		greenButtonTexture = new Texture("Images/dialogBox/buttonpatchGreen.9.png");
		greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);
		
		closeIcon = new Bitmap("Images/dialogBox/close.png");
		
		boxDrawable = new NinePatchDrawable(boxPatch);
		buttonDrawable = new NinePatchDrawable(buttonPatch);
		greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);
		
		try {
			// If the font fails to load, the stack trace is printed and dialogFont stays null.
			dialogFont = new SpriteFont("Font/dialogueBoxFont/font");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
