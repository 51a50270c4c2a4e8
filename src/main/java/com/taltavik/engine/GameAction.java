/*
 * Pairs each controller action with one fixed libGDX key code.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Input;

/**
 * Controller actions, each carrying the key code GameApplication's keyDown/keyUp understand.
 */
public enum GameAction {
    /**
     * -1 matches no key code.
     */
    NO_ACTION(-1),
    Back(Input.Keys.ESCAPE),
    SELECT(Input.Keys.ENTER),
    /**
     * Same code as SELECT, so a key event alone cannot tell the two apart.
     */
    JUMP(Input.Keys.ENTER),
    WEAPON(Input.Keys.DPAD_CENTER),
    MOVE_FORWARD(Input.Keys.RIGHT),
    MOVE_BACKWARD(Input.Keys.LEFT),
    ACTION_UP(Input.Keys.UP),
    ACTION_DOWN(Input.Keys.DOWN);

    public final int code;

    GameAction(int code) {
        this.code = code;
    }
}
