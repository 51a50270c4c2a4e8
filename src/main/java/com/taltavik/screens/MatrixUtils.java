/*
 * Static helpers for 3-float vectors, packed short vertex arrays and Transform translations.
 * Vertex arrays hold x, y, z triples and UV arrays hold u, v pairs. The min/max helpers step by 3
 * from the first index of their component, and boundsSize turns their spans into floats at 128
 * short units per unit. The Transform helpers copy the 16 values out, treat indices 3, 7 and 11 as
 * the x, y and z translation, and write them back; rotateEuler relies on this to rotate about the
 * object's own position.
 */
package com.taltavik.screens;

import com.taltavik.engine.Transform;

public class MatrixUtils {

    /**
     * Smallest x over all triples, starting from the first vertex. An empty array throws
     * ArrayIndexOutOfBoundsException. The other min and max helpers work the same way on offsets 1
     * and 2.
     */
    public static short minX(short[] vertices) {
        short min = vertices[0];
        for (int i = 3; i < vertices.length; i += 3) {
            if (vertices[i] < min) {
                min = vertices[i];
            }
        }
        return min;
    }

    public static short minY(short[] vertices) {
        short min = vertices[1];
        for (int i = 4; i < vertices.length; i += 3) {
            if (vertices[i] < min) {
                min = vertices[i];
            }
        }
        return min;
    }

    public static short minZ(short[] vertices) {
        short min = vertices[2];
        for (int i = 5; i < vertices.length; i += 3) {
            if (vertices[i] < min) {
                min = vertices[i];
            }
        }
        return min;
    }

    public static short maxX(short[] vertices) {
        short max = vertices[0];
        for (int i = 3; i < vertices.length; i += 3) {
            if (vertices[i] > max) {
                max = vertices[i];
            }
        }
        return max;
    }

    public static short maxY(short[] vertices) {
        short max = vertices[1];
        for (int i = 4; i < vertices.length; i += 3) {
            if (vertices[i] > max) {
                max = vertices[i];
            }
        }
        return max;
    }

    public static short maxZ(short[] vertices) {
        short max = vertices[2];
        for (int i = 5; i < vertices.length; i += 3) {
            if (vertices[i] > max) {
                max = vertices[i];
            }
        }
        return max;
    }

    /**
     * Size of each axis in float units: x running from -64 to 192 gives 256 / 128 = 2.0.
     */
    public static float[] boundsSize(short[] vertices) {
        return new float[]{
                ((float) (maxX(vertices) - minX(vertices))) / 128.0f,
                ((float) (maxY(vertices) - minY(vertices))) / 128.0f,
                ((float) (maxZ(vertices) - minZ(vertices))) / 128.0f
        };
    }

    public static float[] scaleVector(float scale, float[] vector) {
        return new float[]{
                vector[0] * scale,
                vector[1] * scale,
                vector[2] * scale
        };
    }

    public static float[] scaleComponents(float scaleX, float scaleY, float scaleZ, float[] vector) {
        return new float[]{
                vector[0] * scaleX,
                vector[1] * scaleY,
                vector[2] * scaleZ
        };
    }


    /**
     * Fills a fresh 16-value array on every call and returns index 3, the entry that translate and
     * setTranslationX change for x.
     */
    public static float getTranslationX(Transform transform) {
        float[] m = new float[16];
        transform.getValues(m);
        return m[3];
    }

    public static float getTranslationY(Transform transform) {
        float[] m = new float[16];
        transform.getValues(m);
        return m[7];
    }

    public static float getTranslationZ(Transform transform) {
        float[] m = new float[16];
        transform.getValues(m);
        return m[11];
    }

    // rotates about the transform's own origin: the translation is cleared before and restored after each rotation
    public static void rotateEuler(Transform transform, float xAngle, float yAngle, float zAngle) {
        // Angles are applied in x, y, z order. A zero angle skips its step without reading or
        // writing the transform.
        if (xAngle != 0 || yAngle != 0 || zAngle != 0) {
            float[] m = new float[16];
            if (xAngle != 0) {
                transform.getValues(m);
                float tx = m[3];
                float ty = m[7];
                float tz = m[11];
                m[11] = 0;
                m[7] = 0;
                m[3] = 0;
                transform.setValues(m);
                transform.rotate(xAngle, 1.0f, 0.0f, 0.0f);
                transform.getValues(m);
                m[3] = tx; m[7] = ty; m[11] = tz;
                transform.setValues(m);
            }
            if (yAngle != 0) {
                transform.getValues(m);
                float tx = m[3];
                float ty = m[7];
                float tz = m[11];
                m[11] = 0;
                m[7] = 0;
                m[3] = 0;
                transform.setValues(m);
                transform.rotate(yAngle, 0.0f, 1.0f, 0.0f);
                transform.getValues(m);
                m[3] = tx; m[7] = ty; m[11] = tz;
                transform.setValues(m);
            }
            if (zAngle != 0) {
                transform.getValues(m);
                float tx = m[3];
                float ty = m[7];
                float tz = m[11];
                m[11] = 0;
                m[7] = 0;
                m[3] = 0;
                transform.setValues(m);
                transform.rotate(zAngle, 0.0f, 0.0f, 1.0f);
                transform.getValues(m);
                m[3] = tx; m[7] = ty; m[11] = tz;
                transform.setValues(m);
            }
        }
    }

    /**
     * Adds straight to the translation entries, so the move follows the parent axes whatever the
     * transform's rotation. Zero components are skipped.
     */
    public static void translate(Transform transform, float x, float y, float z) {
        float[] m;
        if (x != 0) {
            m = new float[16];
            transform.getValues(m);
            m[3] += x;
            transform.setValues(m);
        }
        if (y != 0) {
            m = new float[16];
            transform.getValues(m);
            m[7] += y;
            transform.setValues(m);
        }
        if (z != 0) {
            m = new float[16];
            transform.getValues(m);
            m[11] += z;
            transform.setValues(m);
        }
    }

    public static void setTranslationX(Transform transform, float x) {
        float[] m = new float[16];
        transform.getValues(m);
        m[3] = x;
        transform.setValues(m);
    }

    public static void setTranslationZ(Transform transform, float z) {
        float[] m = new float[16];
        transform.getValues(m);
        m[11] = z;
        transform.setValues(m);
    }

    public static float[] getTranslation(Transform transform) {
        return new float[]{getTranslationX(transform), getTranslationY(transform), getTranslationZ(transform)};
    }

    public static float[] vector3(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * Scales each triple per axis. The short cast truncates toward zero, so 100 × 1.5 gives 150
     * and -3 × 0.5 gives -1, and results beyond the short range wrap. The length must be a
     * multiple of 3, or the last partial triple throws.
     */
    public static short[] scaleVertices(short[] vertices, float[] scale) {
        short[] result = new short[vertices.length];
        for (int i = 0; i < vertices.length; i += 3) {
            result[i] = (short) (vertices[i] * scale[0]);
            result[i + 1] = (short) (vertices[i + 1] * scale[1]);
            result[i + 2] = (short) (vertices[i + 2] * scale[2]);
        }
        return result;
    }

    /**
     * Same as scaleVertices, for u, v pairs.
     */
    public static short[] scaleUVs(short[] uvs, float[] scale) {
        short[] result = new short[uvs.length];
        for (int i = 0; i < uvs.length; i += 2) {
            result[i] = (short) (uvs[i] * scale[0]);
            result[i + 1] = (short) (uvs[i + 1] * scale[1]);
        }
        return result;
    }

    /**
     * Offsets count in steps of 255 short units: an offset of 0.5 adds 127.5, so a vertex at 10
     * becomes 137 after truncation.
     */
    public static short[] offsetVertices(short[] vertices, float[] offset) {
        short[] result = new short[vertices.length];
        for (int i = 0; i < vertices.length; i += 3) {
            result[i] = (short) (vertices[i] + 255 * offset[0]);
            result[i + 1] = (short) (vertices[i + 1] + 255 * offset[1]);
            result[i + 2] = (short) (vertices[i + 2] + 255 * offset[2]);
        }
        return result;
    }
}
