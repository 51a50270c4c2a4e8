/*
 * Holds a libGDX Matrix4 and applies rotate, scale and translate to it, and converts it to and
 * from a 16-float array in transposed order. Matrix4 stores its values column-major, so the arrays
 * are row-major. Because getValues and setValues both transpose, writing with one and reading back
 * with the other restores the same matrix.
 */
package com.taltavik.engine;

import com.badlogic.gdx.math.Matrix4;

public class Transform {
    
    private Matrix4 matrix;
    
    public Transform() {
        matrix = new Matrix4();
    }
    
    public Matrix4 getMatrix() {
        return matrix;
    }
    
    public void getValues(float[] tmp) {
        // A copy is transposed, so the held matrix is left unchanged; tmp needs room for 16
        // floats.
        Matrix4 test = new Matrix4(matrix).tra();
        final float [] matVal = test.getValues();
        System.arraycopy(matVal, 0, tmp, 0, matVal.length);
    }
    
    public void rotate(float angle, float x, float y, float z) {
        // Matrix4.rotate takes the axis first and the angle in degrees last, so the arguments are
        // reordered.
        matrix.rotate(x, y, z, angle);
    }
    
    public void scale(float x, float y, float z) {
        matrix.scale(x, y, z);
    }
    
    public void translate(float x, float y, float z) {
        matrix.translate(x, y, z);
    }
    
    public void setValues(float[] vals) {
        if(vals == null) throw new NullPointerException();
        // Arrays shorter than 16 are rejected; only the first 16 values are used.
        if(vals.length < 16) throw new IllegalArgumentException();
        Matrix4 mat = new Matrix4(vals);
        mat.tra();
        matrix.set(mat);
    }
    
    public void set(Transform transform) {
        matrix.set(transform.matrix);
    }
    
    public void setIdentity() {
        matrix.idt();
    }
    
    @Override
    public String toString() {
        return matrix.toString();
    }
}
