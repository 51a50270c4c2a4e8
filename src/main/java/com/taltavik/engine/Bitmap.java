/*
 * Wraps one image as a libGDX Sprite and Texture, taken from a region of a loaded TextureAtlas
 * when one matches and otherwise loaded from an internal file, and offers static drawing, text and
 * clear-screen helpers over a PolygonSpriteBatch. initStatics must run before any drawing, because
 * it creates the shared tint color, the helper sprite, the bitmap used for filled rectangles and
 * the font. The draw helpers here all end in drawFull, which mutates either the bitmap's own
 * sprite or the shared helper sprite on each call. Texture creation and filter changes that start
 * off the main thread are posted to it and awaited.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.game.Color2;
import com.taltavik.game.SpriteFont;

import java.io.IOException;

public class Bitmap
{
	static Color tintColor;
	static GameApplication renderer;
	static Bitmap pixelBitmap;

	/**
	 * drawFrame draws this four times; it stays null if initStatics was never called or its load
	 * threw, and drawFrame then draws nothing.
	 */
	private static Bitmap selectionCorner;

	public static SpriteFont font;
	public static Bitmap placeholder = null;


	// DEBUG VARIABLES
	public static boolean debugLog = false; //When enabled, "road" textures are multiplied with textures/glow.png
	public static boolean logCalls = false; //Logs the path of every drawn bitmap
	//    END DEBUG VARIABLES
	static Sprite spriteHelper;
	static ObjectMap atlasPackages;
	/**
	 * Set false before work is posted to the main thread and set true by that work. It is volatile
	 * so the waiting thread sees the write. Both the constructor and setLinearFilter use it.
	 */
	volatile boolean textureReady = false;

	public String path;
	public Sprite sprite;
	public Texture texture;
	public Pixmap pixmap;

	/**
	 * drawFull dereferences tintColor and spriteHelper, and drawTinted uses pixelBitmap, so this
	 * must run before drawing. If a load throws IOException, the fields after it stay unset and
	 * the error is logged and reported.
	 */
	public static void initStatics()
	{
		tintColor = new Color(Color.WHITE);

		try
		{
			selectionCorner = new Bitmap("selectionCorner.png");
			pixelBitmap = new Bitmap("donotdelete/pixel");
			font = new SpriteFont("/donotdelete/font");
			renderer = GameApplication.instance;
			spriteHelper = new Sprite();
		}
		catch(IOException e)
		{
			Log.logException("Bitmap->static initializer", e);
			PlatformService.reportError("Bitmap->static initializer", e);
		}
	}

	public Bitmap(){}

	/**
	 * The sprite comes from an atlas region when findRegion finds one, otherwise from a texture
	 * file. Either way it ends up flipped vertically with linear filtering. Off the main thread
	 * the file texture is built on the main thread while this thread waits, and pixmap stays null.
	 */
	public Bitmap( String path )
	{
		Log.logWithLevel("Loading..." + path, (short) 1);

		// Normalization order: ".png" is appended, every "Content/" is removed, then one leading
		// "/" is cut. So "Content/cars/red" becomes "cars/red.png" and "/ui/logo" becomes
		// "ui/logo.png".
		if( !path.endsWith(".png") )
			path += ".png";

		if( path.startsWith( "Content/" ) )
		{
			path = path.replace( "Content/", "" );
		}

		if( path.startsWith( "/" ) )
		{
			path = path.substring( 1 );
		}

		this.path = path;
		this.path.replace('/', '\\');

		TextureAtlas.AtlasRegion region = findRegion( path );
		if( region != null )
		{
			sprite = new Sprite(region);
			texture = sprite.getTexture();
		}
		else
		{
			//Cater for Textures required to be loaded on non-UI thread
			if (Thread.currentThread().getId() != GameApplication.mainThreadId)
			{
				textureReady = false;
				final String texturePath2 = path;

				// The texture is created through postRunnable, and this thread polls textureReady
				// with PlatformService.sleepThread(5). The constructor therefore continues only
				// once the runnable has stored the texture.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						texture = new Texture(Gdx.files.internal(texturePath2));
						textureReady = true;
					}
				});
				while(!textureReady)
					PlatformService.sleepThread(5);

			} else
			{
				// On the main thread the file's pixels are copied into a new RGBA8888 pixmap. The
				// file texture and its consumed pixmap are then disposed, and the texture is
				// rebuilt from the copy, which is kept in pixmap.
				texture = new Texture(Gdx.files.internal(path));
				Pixmap textureDataPixMap = getPixmap();
				pixmap = new Pixmap(texture.getWidth(), texture.getHeight(), Pixmap.Format.RGBA8888);
				pixmap.drawPixmap(textureDataPixMap,0,0);
				textureDataPixMap.dispose();
				texture.dispose();
				texture = new Texture(pixmap);
			}

			//Debug Glow
			if(debugLog && path.contains("road"))
				texture = multiplyTextures(this, new Bitmap("textures/glow.png"));

			TextureCache.track(texture);
			sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());            // default texture
		}

		//Flip textures vertically: sprite upside down fix
		sprite.flip(false, true);

		//Apply Linear Filtering
		setLinearFilter();
	}

	/**
	 * Draws foreground's pixels onto background's consumed pixmap at 0,0, then copies the result
	 * into a new pixmap of the same size and format for the caller.
	 */
	public static Pixmap overlayPixmap(Bitmap background, Bitmap foreground) {
		Pixmap pixmap1 = background.getPixmap();
		pixmap1.drawPixmap(foreground.getPixmap(), 0, 0);
		Pixmap p = new Pixmap(pixmap1.getWidth(), pixmap1.getHeight(), pixmap1.getFormat());
		p.drawPixmap(pixmap1, 0, 0);
		return p;
	}

	public Pixmap getPixmap()
	{
		if(!texture.getTextureData().isPrepared())
			texture.getTextureData().prepare();

		return texture.getTextureData().consumePixmap();
	}

	/**
	 * Multiplies bg by fg pixel by pixel. Each of the top three bytes becomes main times overlay
	 * divided by 255, so 200 and 128 give 25600 / 255 = 100, and the lowest byte is copied from
	 * bg. Pixels pair by index, so fg needs at least as many pixels as bg; the result is a new
	 * texture of bg's size.
	 */
	private Texture multiplyTextures(Bitmap bg, Bitmap fg) {

		int[] pixelOverlay = readPixels(fg);
		int[] pixelsMultiplied = readPixels(bg);

		for (int p = 0; p < pixelsMultiplied.length; p++) {

			int colorArgbMain = pixelsMultiplied[p];
			int colorArgbOverlay = pixelOverlay[p];
			int colorArgbResult = 0;

			int colorAlphaMain = (colorArgbMain & 0xff000000)>>>24;
			int colorRedMain = (colorArgbMain & 0xff0000)>>>16;
			int colorGreenMain = (colorArgbMain & 0xff00)>>>8;
			int colorAlphaOverlay = (colorArgbOverlay & 0xff000000)>>>24;
			int colorRedOverlay = (colorArgbOverlay & 0xff0000)>>>16;
			int colorGreenOverlay = (colorArgbOverlay & 0xff00)>>>8;

			int resultAlpha = (colorAlphaMain * colorAlphaOverlay) / 255;
			int resultRed = (colorRedMain * colorRedOverlay) / 255;
			int resultGreen = (colorGreenMain * colorGreenOverlay) / 255;


			resultAlpha = Math.min(Math.max(0, resultAlpha), 255);
			resultRed = Math.min(Math.max(0, resultRed), 255);
			resultGreen = Math.min(Math.max(0, resultGreen), 255);

			colorArgbResult = colorArgbMain & 0x0000ff;

			colorArgbResult += (resultAlpha << 24) + (resultRed << 16) + (resultGreen << 8);

			pixelsMultiplied[p] = colorArgbResult;

		}

		//Create a Pixmap from the modified Pixels
		Pixmap p = new Pixmap(bg.texture.getWidth(), bg.texture.getHeight(), Pixmap.Format.RGB888);

		int x = 0; int y = 0;
		for (int i = 0; i < pixelsMultiplied.length; i++) {
			//4 byte format = ARGB
			p.drawPixel(x, y, pixelsMultiplied[i]);
			x++;

			if (x == bg.texture.getWidth()) {
				x = 0;
				y += 1;
			}
		}

		return new Texture(p);

	}

	/**
	 * Reads the pixels row by row into a flat array of width * height entries, so index i holds
	 * pixel (i % width, i / width); with width 4, index 5 is pixel (1, 1).
	 */
	private static int[] readPixels(Bitmap bmp) {

		if(!bmp.texture.getTextureData().isPrepared())
			bmp.texture.getTextureData().prepare();

		Pixmap p = bmp.texture.getTextureData().consumePixmap();

		int[] pixels = new int[bmp.texture.getWidth() * bmp.texture.getHeight()];

		int x = 0, y = 0;
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = p.getPixel(x, y);
			x++;

			if (x == bmp.texture.getWidth()) {
				x = 0;
				y += 1;
			}

		}

		return pixels;
	}

	public int getWidth()
	{
		return (int)sprite.getWidth();
	}

	public int getHeight()
	{
		return (int)sprite.getHeight();
	}

	/**
	 * Only sets the clear color, scaling 0–255 channels to 0–1 (128 gives about 0.502).
	 * clearColorBuffer performs the clear using it.
	 */
	public static void clearScreen(Color2 color)
	{
		Gdx.gl.glClearColor( color.red/255.0f, color.green/255.0f, color.blue/255.0f, color.alpha/255.0f );
	}

	public static void clearColorBuffer() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	public static void draw(PolygonSpriteBatch batch, Bitmap img2d, int x, int y ) {
		drawFull( batch, img2d, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1 );
	}

	public static void drawScaled(PolygonSpriteBatch batch, Bitmap img2d, int x, int y, float originX, float originY, float rotation, float scaleX, float scaleY)
	{
		drawFull( batch, img2d, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY );
	}

	public static void drawRotated(PolygonSpriteBatch batch, Bitmap img2d, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY)
	{
		drawFull( batch, img2d, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY );
	}

	/**
	 * When x1, y1, x2 and y2 are all -1, the bitmap's own sprite is drawn. Any other value draws a
	 * sub-rectangle through the shared spriteHelper: x1 and y1 offset into the bitmap's region,
	 * and x2 and y2 are its width and height. r, g, b and a are 0–255 tint channels, and rotation
	 * is negated before use.
	 */
	public static void drawFull(PolygonSpriteBatch batch, Bitmap img2d, int x, int y, int x1, int y1, int x2, int y2, int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY)
	{
		if(img2d == null)
			return;

		if(Bitmap.logCalls)
			Log.info(img2d.path);

		rotation = -rotation;
		tintColor.r = (r) / 255.0f;
		tintColor.g = (g) / 255.0f;
		tintColor.b = (b) / 255.0f;
		tintColor.a = (a) / 255.0f;

		if(x1 == -1 && y1 == -1 && x2 == -1 && y2 == -1)
		{
			img2d.sprite.setColor(tintColor);
			img2d.sprite.setPosition(x, y);
			// Origin, rotation and scale persist on the sprite between draws, so each is set only
			// when it differs from the value already held.
			if(img2d.sprite.getOriginX() != originX || img2d.sprite.getOriginY() != originY)
				img2d.sprite.setOrigin(originX, originY);
			if(img2d.sprite.getRotation() != rotation)
				img2d.sprite.setRotation(rotation);
			if(img2d.sprite.getScaleX() != scaleX || img2d.sprite.getScaleY() != scaleY)
				img2d.sprite.setScale(scaleX, scaleY);
			img2d.sprite.draw(batch);
		}
		else	//Draws a sub-region of the texture through the helper sprite
		{
			// The flip flags are saved and cleared while the region offsets are read; with the
			// vertical flip in place, getRegionY would report the region's other edge.
			boolean sx = img2d.sprite.isFlipX();
			boolean sy = img2d.sprite.isFlipY();
			img2d.sprite.setFlip(false, false);		//Flip false, will be flipped (if needed) on the helper sprite.

			spriteHelper.setTexture(img2d.texture);
			spriteHelper.setRegion(img2d.sprite.getRegionX() + x1, img2d.sprite.getRegionY() + y1, x2, y2);
			spriteHelper.setSize(Math.abs(x2), Math.abs(y2));
			spriteHelper.flip(false, true);	//Because -->the sprite (img2d) is also flipped earlier in this block.

			img2d.sprite.setFlip(sx, sy);	//Restore original flip;
			spriteHelper.setColor(tintColor);
			spriteHelper.setPosition((int) x, (int) y);

			if(spriteHelper.getOriginX() != originX || spriteHelper.getOriginY() != originY)
				spriteHelper.setOrigin(originX, originY);
			if(spriteHelper.getRotation() != rotation)
				spriteHelper.setRotation(rotation);
			if(spriteHelper.getScaleX() != scaleX || spriteHelper.getScaleY() != scaleY)
				spriteHelper.setScale(scaleX, scaleY);
			spriteHelper.draw(batch);
		}
	}

	/**
	 * Fills a width by height rectangle at x, y in the given color. It does this by drawing
	 * pixelBitmap with width and height as scale factors around origin 0,0.
	 */
	public static void drawTinted( PolygonSpriteBatch batch, float x, float y, int width, int height, int r, int g, int b, int a )
	{
		drawFull( batch, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);
	}

	public static void drawText(PolygonSpriteBatch batch, String s, float x, float y, int r, int g, int b, int a)
	{
		font.drawTextTinted(s, batch, (int) x, (int) y, r, g, b, a);
	}

	public static int textWidth( String text )
	{
		return font.measureText(text);
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	/**
	 * Shares the source's texture and path. The source sprite is flipped, so its getRegionY
	 * reports the lower edge, and subtracting the height gives the upper edge. A 64-high source at
	 * region y 0 therefore yields region y equal to the requested y. The result gets no pixmap and
	 * no filter call.
	 */
	public static Bitmap createSubBitmap(Bitmap source, int x, int y, int width, int height)
	{
		Bitmap subBitmap = new Bitmap();
		subBitmap.path = source.path;
		subBitmap.texture = source.texture;
		subBitmap.sprite = new Sprite(subBitmap.texture, source.sprite.getRegionX()+ x, source.sprite.getRegionY() - source.getHeight() + y, width, height);
		subBitmap.sprite.flip(false, true);	//Cater for the image flip.
		return subBitmap;
	}

	/**
	 * Normalizes the name to an atlas key, so "/packs/ui.png" becomes "packs/ui.atlas". A missing
	 * key is only logged at level 2; a found atlas is removed from the map and then disposed.
	 */
	public static void disposePackage(String path) {
		if (path.endsWith(".png"))
			path = path.replace(".png", "");
		if(!path.endsWith(".atlas"))
			path += ".atlas";
		if (path.startsWith("/"))
			path = path.substring(1);

		if (!atlasPackages.containsKey(path))
			Log.logWithLevel("Package not found: " + path, (short) 2);
		else
			((TextureAtlas) atlasPackages.remove(path)).dispose();

	}

	public static void disposeAll() {
		if(atlasPackages != null) {
			Object[] keys = atlasPackages.keys();
			for (int i = 0; i < keys.length; i++) {
				disposePackage((String) keys[i]);
			}
		}
	}

	/**
	 * Turns backslashes into slashes and drops ".png", then strips each atlas key's directory part
	 * from the path to get the region name. With key "packs/ui.atlas", "packs/button.png" looks up
	 * "button". The first atlas in map iteration order that has the region wins, and null means
	 * none matched or no atlases are loaded.
	 */
	public static TextureAtlas.AtlasRegion findRegion( String path ) {
		if(atlasPackages != null) {
			path = path.replace('\\', '/');
			path = path.replace(".png", "");
			Object[] keys = atlasPackages.keys();
			for (int i = 0; i < keys.length; i++) {
				TextureAtlas atlas = (TextureAtlas) atlasPackages.get(keys[i]);
				String regionName = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
				if (atlas.findRegion(regionName) != null) {
					Log.logWithLevel("***Found in package: Bitmap: " + path + ", Package:" + keys[i], (short) 1);
					return atlas.findRegion(regionName);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public void setLinearFilter() {
		//The filter is set on the UI thread
		if (Thread.currentThread().getId() != GameApplication.mainThreadId)
		{
			// textureReady is reused here as this bitmap's completion flag for setting the filter
			// on the main thread.
			textureReady = false;

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					textureReady = true;
				}
			});

			while(!textureReady)
				PlatformService.sleepThread(5);

		} else
		{
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	/**
	 * Draws selectionCorner at the four corners of an sx by sy box centered on px, py. Each corner
	 * image is centered on its point by a half-size origin and mirrored by -1 scales. With px 100,
	 * sx 40 and a corner 10 wide, x0 = 100 - 20 - 5 = 75 and x1 = 20 + 100 - 5 = 115.
	 */
	public static void drawFrame(PolygonSpriteBatch batch, float px, float py, float sx, float sy) {

		if (selectionCorner != null) {
			float x0 = px - (sx / 2) - selectionCorner.getWidth() / 2;
			float x1 = (sx / 2) + px - selectionCorner.getWidth() / 2;
			float y0 = py - (sy / 2) - selectionCorner.getHeight() / 2;
			float y1 = (sy / 2) + py - selectionCorner.getHeight() / 2;

			drawFull(batch, selectionCorner, (int) x0, (int)y0, -1,-1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0, 1 , 1);
			drawFull(batch, selectionCorner, (int)x0, (int)y1, -1,-1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0, 1 , -1);
			drawFull(batch, selectionCorner, (int)x1, (int)y0, -1,-1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0, -1 , 1);
			drawFull(batch, selectionCorner, (int)x1, (int)y1, -1,-1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth()/2, selectionCorner.getHeight()/2, 0, -1 , -1);
		}
	}
}
