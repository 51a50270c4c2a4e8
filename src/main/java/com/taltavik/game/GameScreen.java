/*
 * Base type of every screen that GameManager drives: each subclass supplies the frame, input,
 * lifecycle and ad callbacks, and each screen holds an ordered list of child screens. GameManager
 * treats the last child as the one on top and sends it most input, pause and resume. So addChild
 * puts a screen on top, and removeChild takes it off.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ObjectList;

public abstract class GameScreen {


    public ObjectList<GameScreen> children;
    public int layer;

    public GameScreen() {
        children = new ObjectList<GameScreen>();
    }

    public int getCanvasId() {
        // Screens that do not override this return -1.
        return -1;
    }

    public abstract void unload();

    public abstract void update();

    public abstract void paint(PolygonSpriteBatch g, float dt);

    public abstract void paintGui(PolygonSpriteBatch g);

    public abstract void onBack();

    public abstract void pause();

    public abstract void resume();

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public abstract void onPointerPressed(int pointerId, int x, int y);

    public abstract void onPointerReleased(int pointerId, int x, int y);

    public abstract void onPointerDragged(int pointerId, int x, int y);

    public abstract void onUserSelection(int choice, int code);

    public abstract void onMessage(int msgId, String data);
    
    public abstract void onSwipe(int swipeCode, int time);

    public abstract void onAdFailed(String adId);

    public abstract void onAdDownloaded(String adId);
    
    public void addChild(GameScreen child) {
    	children.add(child);
    }
    
    public void removeChild(GameScreen child){
    	children.remove(child);
    }

    public ObjectList<GameScreen> getChildren() { return children; }
}
