/*
 * Mutable holder for one libGDX Material reference, read and written directly.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g3d.Material;

public class MaterialHolder
{
    public Material material;
}
