/*
 * Records the TextureData of each texture that is not managed, keyed by the texture, so reloadAll
 * can reload every recorded texture from its data.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

public class TextureCache
{
	private static ObjectMap<Texture, TextureData> textureData = new ObjectMap<Texture, TextureData>();

	public static void reloadAll()
	{
        IteratorCursor<Texture> cursor = textureData.keyIterator();
        while (cursor.advance()) {
            Texture new_name = cursor.current();
            new_name.load(textureData.get(new_name));
        }
	}

	public static void track(Texture texture)
    {
        if(texture.isManaged()) {
            return;
        }
        // Tracking the same texture again only overwrites its entry, so reloadAll reloads it once.
        textureData.put(texture, texture.getTextureData());
    }
}
