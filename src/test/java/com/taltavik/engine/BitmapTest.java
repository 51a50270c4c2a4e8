/*
 * Checks Bitmap on the harness game's render thread. A tinted draw must leave the shared
 * Color.WHITE constant opaque white, and loading an image must not change the number of managed
 * textures.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class BitmapTest {

    @Test
    public void tintedDrawLeavesTheSharedWhiteAlone() throws Exception {
        start();
        Color white = onRender(() -> {
            app().spriteBatch.begin();
            Bitmap.drawTinted(app().spriteBatch, 0, 0, 10, 10, 10, 20, 30, 40);
            app().spriteBatch.end();
            // The copy is made inside the render call, right after the tinted draw, so it reflects
            // the constant as the draw left it.
            return new Color(Color.WHITE);
        });
        assertEquals(new Color(1, 1, 1, 1), white);
    }

    @Test
    public void aLoadedBitmapKeepsOnlyTheTextureItDraws() throws Exception {
        start();
        int before = onRender(Texture::getNumManagedTextures);
        Bitmap bitmap = onRender(() -> new Bitmap("yes.png"));
        // The count must match the one taken before loading; the test image is 80 pixels wide.
        assertEquals(before, (int) onRender(Texture::getNumManagedTextures));
        assertEquals(80, bitmap.getWidth());
    }
}
