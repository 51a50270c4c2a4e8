/*
 * Pins Transform's operations in the object's own frame and MatrixUtils' operations in world axes
 * against worked translations, along with the row-major layout of getValues and setValues.
 */
package com.taltavik.engine;

import com.taltavik.screens.MatrixUtils;
import org.junit.Test;

import static org.junit.Assert.*;

public class TransformTest {

    @Test
    public void translatePlacesAndScaleSizesInTheOwnFrame() {
        Transform t = new Transform();
        t.translate(1, 2, 3);
        assertArrayEquals(new float[]{1, 2, 3}, MatrixUtils.getTranslation(t), 1e-6f);
        t.scale(2, 2, 2);
        // After scaling by 2, a local move of -1 on Z shifts the origin by -2, so Z goes from 3 to
        // 1.
        t.translate(0, 0, -1);
        assertArrayEquals(new float[]{1, 2, 1}, MatrixUtils.getTranslation(t), 1e-6f);
        t.rotate(180, 0, 1, 0);
        // After a 180 degree turn about Y, local -Z points along world +Z, so the scaled move of
        // -1 takes Z from 1 back to 3.
        t.translate(0, 0, -1);
        assertArrayEquals(new float[]{1, 2, 3}, MatrixUtils.getTranslation(t), 1e-5f);
    }

    @Test
    public void setCopiesAndValuesAreTransposed() {
        Transform a = new Transform();
        Transform b = new Transform();
        b.translate(4, 5, 6);
        a.set(b);
        float[] values = new float[16];
        a.getValues(values);
        // getValues is row-major, so the translation sits at indices 3, 7 and 11, while the
        // column-major val array keeps it at 12.
        assertEquals(4, values[3], 0);
        assertEquals(5, values[7], 0);
        assertEquals(6, values[11], 0);
        values[3] = 7;
        a.setValues(values);
        assertEquals(7, a.getMatrix().val[12], 0);
        // An array shorter than 16 is rejected.
        assertThrows(IllegalArgumentException.class, () -> a.setValues(new float[4]));
    }

    @Test
    public void matrixUtilsMoveInWorldAxesAndRotateInPlace() {
        Transform t = new Transform();
        t.translate(1, 0, -2);
        MatrixUtils.rotateEuler(t, 0, 90, 0);
        assertArrayEquals(new float[]{1, 0, -2}, MatrixUtils.getTranslation(t), 1e-5f);
        // The 90 degree yaw leaves the position as it was, and this move follows the world Z axis
        // rather than the turned one, giving -3 with no sideways shift.
        MatrixUtils.translate(t, 0, 0, -1);
        assertArrayEquals(new float[]{1, 0, -3}, MatrixUtils.getTranslation(t), 1e-5f);
        MatrixUtils.setTranslationX(t, -1.85f);
        assertEquals(-1.85f, MatrixUtils.getTranslationX(t), 1e-6f);
        // Here the last three shorts (256, 384, 128) divided by 128 give (2, 3, 1).
        assertArrayEquals(new float[]{2, 3, 1}, MatrixUtils.boundsSize(new short[]{0, 0, 0, 256, 384, 128}), 0);
    }
}
