/*
 * Holds one public ModelBatch field, null until a caller assigns it.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class RenderContext {
    public ModelBatch modelBatch;

    public RenderContext() {
    }
}
