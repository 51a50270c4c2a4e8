/*
 * Turns libGDX controller events into GameAction codes and feeds them to GameApplication.keyDown
 * and keyUp, where they are translated like keyboard keys. Buttons map by index, sticks by axis
 * with thresholds, and the d-pad by direction. horizontalAction and verticalAction remember the
 * direction held on each axis, so a later centred stick or d-pad releases it. The controller kind
 * is guessed from its name on each button and axis event; it picks the axis layout and one
 * button's meaning. A disconnect clears GameApplication.controllersActive and turns PromoFlags
 * off.
 */
package com.taltavik.engine;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.game.PromoFlags;

import java.util.Iterator;

public class GdxControllerAdapter implements ControllerListener {

    private GameApplication game;

    /**
     * Direction currently held on the horizontal axis, NO_ACTION when none; handleStickX and
     * povMoved set it, and handleStickX releases it. verticalAction does the same for the vertical
     * axis.
     */
    private GameAction horizontalAction;
    private GameAction verticalAction;
    // 1 = Xbox, 3 = PlayStation / USB pad, 2 = any other controller
    private static int lastControllerType = 0;

    public GdxControllerAdapter(GameApplication game) {
        this.game = game;
        horizontalAction = GameAction.NO_ACTION;
        verticalAction = GameAction.NO_ACTION;
        log("const ");
    }

    /**
     * Position of the controller in libGDX's current list, compared by identity, or -1 if it is
     * not listed; it is used only for log text.
     */
    public int getControllerIndex(Controller controller) {
        return Controllers.getControllers().indexOf(controller, true);
    }

    /**
     * Only logs the new controller and the full list; this listener's registration is handled by
     * GameApplication.
     */
    @Override
    public void connected(Controller controller) {
        log("connected " + controller.getName());
        Iterator it = Controllers.getControllers().iterator();
        int nextPlace = 0;
        while (it.hasNext()) {
            Controller c = (Controller) it.next();
            log("#" + nextPlace + ": " + c.getName());
            nextPlace++;
        }
    }

    @Override
    public void disconnected(Controller controller) {
        log("disconnected " + controller.getName());
        // Clearing this flag makes GameApplication.update() add the listener again on its next
        // step, when the host is online or a controller is still connected.
        GameApplication.controllersActive = false;

        Iterator it = Controllers.getControllers().iterator();
        int nextPlace = 0;
        while (it.hasNext()) {
            Controller c = (Controller) it.next();
            log("#" + nextPlace + ": " + c.getName());
            nextPlace++;
        }
        if (Controllers.getControllers().size == 0) {
            log("No controllers attached");
        }

        // Any disconnect turns the promo flag off, which changes how buttons 96, 190 and 196 and
        // several keyboard keys are mapped.
        PromoFlags.enabled = false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        log("#" + getControllerIndex(controller) + ", button " + buttonIndex + " down");
        GameApplication.instance.host.isOnline();
        GameAction action = GameAction.NO_ACTION;

        // The name test runs on every press and overwrites the static type shared by all
        // controllers. The xbox test comes first, so a name containing both xbox and usb gives 1.
        // A name matching none of the tests gives 2.
        String name = controller.getName().toLowerCase();
        if (name.contains("xbox")) {
            lastControllerType = 1;
        } else if (name.contains("station") || name.contains("ps") || name.contains("usb")) {
            lastControllerType = 3;
        } else {
            lastControllerType = 2;
        }

        // Button codes differ between controller models
        switch (buttonIndex) {

            case 6:
                action = GameAction.Back;
                break;
            // With PromoFlags on, buttons 96 and 190 select; otherwise they jump.
            case 96:
            case 190:
                if (PromoFlags.enabled) {
                    action = GameAction.SELECT;
                } else {
                    action = GameAction.JUMP;
                }
                break;

            case 1:
            case 97:
            case 189:
                action = GameAction.JUMP;
                break;
            case 2:
            case 3:
            case 99:
            case 100:
            case 188:
            case 191:
                action = GameAction.WEAPON;
                break;
            // Button 109 means Back except on an Xbox-named controller, where it is ignored.
            case 109:
                if (lastControllerType != 1) {
                    action = GameAction.Back;
                }
                break;
            case 197:
                action = GameAction.Back;
                break;
            case 196:
                if (PromoFlags.enabled) {
                    action = GameAction.SELECT;
                }
                break;
        }

        // Only mapped buttons are sent on, through keyDown, so the GameAction code is translated
        // like a keyboard key; the return value reports whether the button was used.
        if (action.code != GameAction.NO_ACTION.code) {
            game.keyDown(action.code);
            return true;
        }
        return false;
    }

    /**
     * Uses the same button table as buttonDown but does not re-read the name, so case 109 depends
     * on the type set by the last button or axis event.
     */
    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {

        log("#" + getControllerIndex(controller) + ", button " + buttonIndex + " up");
        GameApplication.instance.host.isOnline();

        GameAction action = GameAction.NO_ACTION;
        switch (buttonIndex) {

            case 6:
                action = GameAction.Back;
                break;
            case 96:
            case 190:
                if (PromoFlags.enabled) {
                    action = GameAction.SELECT;
                } else {
                    action = GameAction.JUMP;
                }
                break;
            case 1:
            case 97:
            case 189:
                action = GameAction.JUMP;
                break;
            case 2:
            case 3:
            case 99:
            case 100:
            case 188:
            case 191:
                action = GameAction.WEAPON;
                break;
            case 109:
                if (lastControllerType != 1) {
                    action = GameAction.Back;
                }
                break;
            case 197:
                action = GameAction.Back;
                break;
            case 196:
                if (PromoFlags.enabled) {
                    action = GameAction.SELECT;
                }
                break;
        }
        if (action.code != GameAction.NO_ACTION.code) {
            game.keyUp(action.code);
            return true;
        }
        return false;
    }

    /**
     * Horizontal stick: beyond 0.4 on either side presses MOVE_FORWARD (positive) or MOVE_BACKWARD
     * (negative), and below 0.4 releases whatever was held. A value of exactly 0.4 or -0.4 matches
     * neither test and changes nothing. Tracing 0.6, -0.7, 0.1: press forward; release forward and
     * press backward; release backward. Returns true when a key event was sent.
     */
    private boolean handleStickX(float value) {
        boolean handled = false;
        GameAction changeVal = GameAction.NO_ACTION;

        if (Math.abs(value) > 0.4f) {
            if (value > 0) {
                changeVal = GameAction.MOVE_FORWARD;
            } else {
                changeVal = GameAction.MOVE_BACKWARD;
            }
        }

        if (Math.abs(value) < 0.4f) {
            if (horizontalAction != GameAction.NO_ACTION) {
                game.keyUp(horizontalAction.code);
                horizontalAction = GameAction.NO_ACTION;
                handled = true;
            }
        } else if (changeVal != GameAction.NO_ACTION) {
            // A press is sent on every event beyond the threshold, so a stick held off-centre
            // repeats a(code). Moving straight from one side to the other releases the old
            // direction before the new press.
            if (horizontalAction != GameAction.NO_ACTION && horizontalAction != changeVal) {
                game.keyUp(horizontalAction.code);
            }
            game.keyDown(changeVal.code);
            horizontalAction = changeVal;
            handled = true;
        }

        return handled;
    }

    /**
     * Works like handleStickX with a wider 0.9 dead zone, and negative values mean up: -0.95
     * presses ACTION_UP, 0.95 presses ACTION_DOWN, and 0.5 releases whichever is held.
     */
    private boolean handleStickY(float value) {
        boolean handled = false;
        GameAction changeVal = GameAction.NO_ACTION;

        if (Math.abs(value) > 0.9f) {
            if (value < 0) {
                changeVal = GameAction.ACTION_UP;
            } else {
                changeVal = GameAction.ACTION_DOWN;
            }
        }

        if (Math.abs(value) < 0.9f) {
            if (verticalAction != GameAction.NO_ACTION) {
                game.keyUp(verticalAction.code);
                verticalAction = GameAction.NO_ACTION;
                handled = true;
            }
        } else if (changeVal != GameAction.NO_ACTION) {
            if (verticalAction != GameAction.NO_ACTION && verticalAction != changeVal) {
                game.keyUp(verticalAction.code);
            }
            game.keyDown(changeVal.code);
            verticalAction = changeVal;
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {

        log("#" + getControllerIndex(controller) + ", axis " + axisIndex + ": " + value);
        GameApplication.instance.host.isOnline();

        boolean handled = false;

        // Refreshes the controller type before choosing the axis layout below.
        String name = controller.getName().toLowerCase();
        if (name.contains("xbox")) {
            lastControllerType = 1;
        } else if (name.contains("station") || name.contains("ps") || name.contains("usb")) {
            lastControllerType = 3;
        } else {
            lastControllerType = 2;
        }


        // Axis layout by type. Xbox (1) reads axes 0 and 3 as horizontal, 1 and 4 as vertical, and
        // ignores 2. Type 3 reads 0 and 3 as horizontal, and 1 and 2 as vertical. Type 2 reads 0
        // and 2 as horizontal, and 1 and 3 as vertical. Any other axis returns false.
        switch (axisIndex) {

            case 0:
                handled = handleStickX(value);
                break;
            case 1:
                handled = handleStickY(value);
                break;
            case 2:
                if (lastControllerType != 1) {
                    if (lastControllerType == 3) {
                        handled = handleStickY(value);
                    } else {
                        handled = handleStickX(value);
                    }
                }
                break;
            case 3:
                if (lastControllerType == 1 || lastControllerType == 3) {
                    handled = handleStickX(value);
                } else {
                    handled = handleStickY(value);
                }
                break;
            case 4:
                if (lastControllerType == 1) {
                    handled = handleStickY(value);
                }
                break;
        }

        return handled;
    }

    /**
     * D-pad directions press the matching action and record it as held on its axis, so a later
     * centre can release it; diagonal directions fall through and return false.
     */
    @Override
    public boolean povMoved(Controller controller, int povIndex, PovDirection value) {

        log("#" + getControllerIndex(controller) + ", pov " + povIndex + ": " + value);
        GameApplication.instance.host.isOnline();

        GameAction action = GameAction.NO_ACTION;

        switch (value) {
            // Centre releases both axes, horizontal first, as a stick back in its dead zone does;
            // the non-short-circuit | runs both releases.
            case center:
                if (handleStickX(0) | handleStickY(0)) {
                    return true;
                }
                break;
            case north:
                action = GameAction.ACTION_UP;
                break;
            case south:
                action = GameAction.ACTION_DOWN;
                break;
            case east:
                action = GameAction.MOVE_FORWARD;
                break;
            case west:
                action = GameAction.MOVE_BACKWARD;
                break;
        }
        if (action != GameAction.NO_ACTION) {
            if (action == GameAction.ACTION_UP || action == GameAction.ACTION_DOWN) {
                verticalAction = action;
            } else {
                horizontalAction = action;
            }

            game.keyDown(action.code);
            return true;
        }
        return false;
    }

    /**
     * Slider moves are only logged and left unhandled.
     */
    @Override
    public boolean xSliderMoved(Controller controller, int sliderIndex, boolean value) {
        log("#" + getControllerIndex(controller) + ", x slider " + sliderIndex + ": " + value);
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderIndex, boolean value) {
        log("#" + getControllerIndex(controller) + ", y slider " + sliderIndex + ": " + value);
        return false;
    }

    /**
     * Accelerometer events from controllers are ignored.
     */
    @Override
    public boolean accelerometerMoved(Controller controller, int accelerometerIndex, Vector3 value) {
        return false;
    }

    /**
     * Every message goes through Log.info with a fixed prefix.
     */
    private static void log(String text) {
        Log.info("GDXControllerAdapter >>> " + text);
    }

}
