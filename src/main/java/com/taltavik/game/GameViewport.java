/*
 * Builds two y-down orthographic cameras, one for the world and one for the UI, each wrapped in a
 * StretchViewport sized to GameManager's screen size. Zoom, position and rotation are applied to
 * the world camera only.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameViewport {
    private Batch batch;
    
    public float zoom;
    public float rotation;
    private Vector2 position;
    
    public OrthographicCamera worldCamera;
    public OrthographicCamera uiCamera;
    
    public StretchViewport worldViewport;
    public StretchViewport uiViewport;
    
    boolean ready = false;
    
    public GameViewport(Batch batch) {
        this.batch = batch;
        
        zoom = 1;
        rotation = 0;
        position = Vector2.Zero;
        
        // ----------------------------- Cameras and Viewports ----------------------------------
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // setToOrtho(true) makes y grow downward and sizes the camera to the window; near and far
        // are set after this update, so they apply from the next update.
        worldCamera.setToOrtho(true);
        worldCamera.update(false);
        worldCamera.near = -1000;
        worldCamera.far = 1000;
        
        uiCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);
        uiCamera.near = -1000;
        uiCamera.far = 1000;
        
        worldViewport = new StretchViewport(GameManager.screenWidth, GameManager.screenHeight, worldCamera);
        
        uiViewport = new StretchViewport(GameManager.screenWidth, GameManager.screenHeight, uiCamera);
        
        updateCameras();
    }
    
    private void updateCameras() {
        // zoom is inverted, so zoom 2 gives a camera zoom of 0.5 and shows the world twice as
        // large; translate and rotate are relative and add to the camera's current state on each
        // call.
        worldCamera.zoom = 1 / zoom;
        worldCamera.translate(position);
        worldCamera.rotate(rotation);
        worldCamera.update(false);
        
    }
}
