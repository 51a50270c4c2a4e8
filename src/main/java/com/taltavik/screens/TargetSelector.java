/*
 * Moves a keyboard-driven focus marker between PromoView targets held in a static list, with all
 * state kept in static fields. switchTo turns a direction key into a search: selectNearest picks
 * the closest on-screen view inside a widening angular cone, while selectAlternate may also pick
 * an off-screen view and then starts a synthetic pointer drag. update advances that drag one step
 * per frame through the startPending, holding and returning flags, then keeps the pulse and
 * pointer position in step with the focused view. New targets can be staged in queue and swapped
 * in by flushQueue; render draws a pulsing frame only while the focused view is still in the list.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.IteratorCursor;
import com.taltavik.engine.Log;
import com.taltavik.engine.ObjectList;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameMath;
import com.taltavik.game.Point3D;
import com.taltavik.game.PromoView;

public class TargetSelector
{
    /**
     * The focused view; it is changed only through selectTarget and clearTarget so each
     * onFocusChanged(true) is paired with a later onFocusChanged(false).
     */
    public static PromoView currentTarget = null;
    /**
     * Sine of rotation, in -1 to 1, used by drawTarget to grow or shrink the frame by up to 10
     * percent.
     */
    public static float pulse = 0;

    public  static ObjectList<PromoView> targets;
    /**
     * Staging list for the next set of targets; flushQueue copies it into targets in order and
     * then empties it.
     */
    public static ObjectList<PromoView> queue;
    public static boolean needsRefresh = false;
    /**
     * When set, direction keys go to selectAlternate, which can reach off-screen targets by
     * dragging, instead of selectNearest.
     */
    public static boolean alternateMode = false;

    public static void switchTo(int keyCode)
    {
        if (disabled || GameManager.touchEnabled)
            return;
        // only the four direction key codes 114 to 117 switch targets
        if (keyCode == 117 || keyCode == 116 || keyCode == 114 || keyCode == 115)
        {
            if (alternateMode)
                selectAlternate(keyCode);
            else
                selectNearest(keyCode);
        }
    }

    /**
     * Replaces the target list with the queued views, logging both sizes before and after.
     * currentTarget is not cleared here, so render hides the marker until the focused view is
     * found in the new list.
     */
    public static void flushQueue()
    {
        Log.info(queue.size()+"\t"+targets.size());
        clearTargets();
        needsRefresh = false;
        for(IteratorCursor<PromoView> i = queue.iterator(); i.advance();  )
        {
            targets.add(i.current());
        }
        Log.info(queue.size()+"\t"+targets.size());
        queue.clear();
    }
    private static boolean disabled = false;
    public static PromoView fallbackTarget;
    /**
     * indicatorX is the x of the synthetic pointer used during a drag; the four flags below step
     * that drag through press, repeated drags and a final reselection.
     */
    private static int indicatorX;
    private static boolean tracking;
    private static boolean startPending;
    private static boolean returning;
    private static boolean holding;

    static
    {
        targets = new ObjectList<PromoView>();
        queue = new ObjectList<PromoView>();
    }
    /**
     * Releases any old focus first, so at most one view holds focus; a null target just leaves
     * nothing selected. rotation is reset so the pulse restarts from zero on the new view.
     */
    private static void selectTarget(PromoView target)
    {
        clearTarget();
        if(target!=null)
        {
            currentTarget = target;
            currentTarget.onFocusChanged(true);
            currentTarget.setFocusScale(1);
            rotation = 0;
            GameManager.setPointerPosition(currentTarget.getFocusX(), currentTarget.getFocusY());
        }
    }

    public static void clearTarget()
    {
        if (currentTarget != null)
        {
            currentTarget.onFocusChanged(false);
            currentTarget = null;
        }
    }

    /**
     * Null points are ignored and the list is created on demand before the point is stored as a
     * target.
     */
    public static void addPoint(Point3D p)
    {
        if(p==null)
            return;
        if (targets == null) targets = new ObjectList<PromoView>();

        targets.add(p);
    }
    /**
     * With initialize set, the new target takes focus immediately through selectTarget.
     */
    public static void addTarget(PromoView target, boolean initialize)
    {
        if (targets == null) targets = new ObjectList<PromoView>();
        targets.add(target);

        if(initialize)
            selectTarget(target);
    }

    public static void onKeyPressed(int keyCode)
    {
    }

    public static void selectAndCenter(PromoView view)
    {
        selectTarget(view);
        // selectTarget already moves the pointer for a non-null view; this repeats it for the view
        // just selected.
        GameManager.setPointerPosition(currentTarget.getFocusX(), currentTarget.getFocusY());
    }

    // checks whether the view lies in the cone of directions selected by the key code,
    // widened by 10 degrees on each side for every extra range step
    private static boolean isInRange(PromoView view, PromoView source, int keyCode, int extraRange)
    {
        // Angles are measured from the source's focus point, or from the screen centre when there
        // is no source, the same reference selectNearest uses for distances.
        boolean result = false;
        float w = GameManager.screenWidth / 2;
        float h = GameManager.screenHeight / 2;
        if (source != null)
        {
            w = source.getFocusX();
            h = source.getFocusY();
        }
        if(source==view)
            return false;

        switch (keyCode)
        {
            case 114:
            {
                // angleBetween negates the atan2 angle and normalizeAngle wraps it into 0 to 360.
                // Key 114 accepts 50 to just under 130 degrees; with extraRange 2 the window
                // widens to 30 to 150.
                float angle = GameMath.normalizeAngle((float) GameMath.angleBetween(w, h, view.getFocusX(), view.getFocusY()));
                if (angle >= 90 - 40 - extraRange * 10.0f && angle < 90 + 40 + extraRange * 10.0f)
                {
                    result = true;
                }
                break;
            }
            case 115:
            {
                float angle = GameMath.normalizeAngle((float) GameMath.angleBetween(w, h, view.getFocusX(), view.getFocusY()));
                if (angle >= 270 - 40 - extraRange * 10.0f && angle < 270 + 40 + extraRange * 10.0f)
                {
                    result = true;
                }
                break;
            }
            case 116:
            {
                float angle = GameMath.normalizeAngle((float) GameMath.angleBetween(w, h, view.getFocusX(), view.getFocusY()));
                if (angle >= 180 - 40 - extraRange * 10.0f && angle < 180 + 40 + extraRange * 10.0f)
                {
                    result = true;
                }
                break;
            }
            case 117:
            {
                float angle = GameMath.normalizeAngle((float) GameMath.angleBetween(w, h, view.getFocusX(), view.getFocusY()));
                // Key 117 is centred on 0 degrees and wraps: with extraRange 0 it accepts angles
                // below 40 or above 320.
                if (angle < extraRange * 10.0f + 40 || angle > 360 - 40 - extraRange * 10.0f)
                {
                    result = true;
                }
                break;
            }

        }
        return result;
    }

    /**
     * Searches in passes: pass 0 uses the 40-degree half-width cone and every empty pass widens it
     * by 10 degrees each side, ending after pass 5 at a 90-degree half-width. Within a pass the
     * closest on-screen view wins. If every pass is empty, best is still currentTarget, which is
     * selected again.
     */
    public static void selectNearest(int keyCode)
    {
        if (targets == null) targets = new ObjectList<PromoView>();

        PromoView best = currentTarget;
        boolean bestFound = false;
        int i=0;
        do
        {
            IteratorCursor<PromoView> t = targets.iterator();
            Point3D current = new Point3D();
            Point3D other = new Point3D();
            // d restarts each pass, but the loop exits as soon as a pass finds any candidate, so a
            // later wider pass never replaces an earlier match.
            float d = Float.MAX_VALUE;

            while (t.advance())
            {
                PromoView view = t.current();
                if (isInRange(view, currentTarget, keyCode, i) && isOnScreen(view))
                {
                    if (currentTarget != null)
                    {
                        current.x = currentTarget.getFocusX();
                        current.y = currentTarget.getFocusY();
                    }
                    else
                    {
                        current.x = GameManager.screenWidth / 2;
                        current.y = GameManager.screenHeight / 2;
                    }
                    other.x = view.getFocusX();
                    other.y = view.getFocusY();
                    float distance = GameMath.pointDistance(other, current);
                    if (distance < d)
                    {
                        d = distance;
                        best = view;
                        bestFound = true;
                    }

                }
            }
            Log.info(i+"\t value of i");
            if (i > 4)
                break;
            i++;
        }
        while (!bestFound);
        // Runs even when best is the current view, which clears and restores its focus and
        // recentres the pointer.
        selectTarget(best);
    }
   
    private static boolean isOnScreen(PromoView view)
    {
        // A view with focus disabled is never on screen.
        if (view.isFocusDisabled())
            return false;
        float x = view.getFocusX();
        float y = view.getFocusY();
        // A view counts as on screen within a 10-pixel margin beyond each edge.
        return x > 0-10 && x < (GameManager.screenWidth + 10) && y > 0-10 && y < (GameManager.screenHeight+10);
    }
     
    /**
     * Each call performs at most one drag step. The first frame after startSwitch only presses
     * pointer 1000 at the screen's vertical middle and returns.
     */
    public static void update()
    {

        if (disabled || GameManager.touchEnabled)
            return;
        if(tracking)
        {
            if(startPending)
            {
                GameManager.currentCanvas.onPointerPressed(1000,indicatorX,GameManager.screenHeight/2);
                startPending=false;
                holding=true;
                return;
            }

            if(holding && bestTarget!=null)
            {
                // The product with direction makes both branches add the same amount: 5 percent of
                // (screenWidth - focusX - 1.5 * focusWidth). For screen width 800, focus x 900 and
                // focus width 100 that is -250 * 0.05 = -12.5, truncated by the int cast.
                if (direction>0)
                    indicatorX=(int)(indicatorX+(GameManager.screenWidth - bestTarget.getFocusX() - bestTarget.getFocusWidth()/2.0f  - bestTarget.getFocusWidth() )*0.05f*direction);
                else
                    indicatorX=(int)(indicatorX-(GameManager.screenWidth - bestTarget.getFocusX() - bestTarget.getFocusWidth()/2.0f  - bestTarget.getFocusWidth() )*0.05f*direction);
                GameManager.currentCanvas.onPointerDragged(1000, indicatorX, GameManager.screenHeight / 2);
            }

            // The drag stops once bestTarget's frame, plus a 10-pixel margin, lies fully within
            // the screen width; the reselection waits for the next frame.
            if(bestTarget!=null && (bestTarget.getFocusX() + bestTarget.getFocusWidth()/2.0f + 10  < GameManager.screenWidth && bestTarget.getFocusX() - bestTarget.getFocusWidth()/2.0f - 10 > 0) && holding)
            {
               holding = false;
               returning = true;
               bestTarget=null;
               return;
            }

            // The drag ends by picking the nearest on-screen view with key 116 when dragging with
            // negative direction, otherwise 117.
            if(returning)
            {
                returning = false;
                tracking = false;
                if (direction < 0)
                    selectNearest(116);
                else
                    selectNearest(117);
            }
        }

        // The pulse and pointer updates also run on frames that carried out a drag step.
        if (currentTarget != null)
        {
            updateRotation();
        }
    }
    static float rotation=0;
    /**
     * Advances 5 degrees per call and restarts at 1 once past 360, so a full pulse cycle takes
     * about 72 calls. The pointer is moved to the focus on every call, so it follows a view that
     * moves.
     */
    public static void updateRotation()
    {
        rotation+=5;

        if (rotation > 360)
            rotation = 1;
        pulse = GameMath.sinDegrees(rotation);
        if(currentTarget!=null)
            GameManager.setPointerPosition(currentTarget.getFocusX(), currentTarget.getFocusY());

    }

    /**
     * Nothing is drawn in touch mode, with no focus, or when the focused view is no longer in
     * targets.
     */
    public static void render(PolygonSpriteBatch batch)
    {
        if (disabled || GameManager.touchEnabled || currentTarget == null || targets == null)
            return;
        if (hasTargetInList())
            drawTarget(batch);

    }

    public static void drawTarget(PolygonSpriteBatch batch)
    {
        if (currentTarget != null)
            Bitmap.drawFrame(batch, currentTarget.getFocusX(), currentTarget.getFocusY(), currentTarget.getFocusWidth() * (1+pulse*0.1f) , currentTarget.getFocusHeight()* (1+pulse*0.1f) );
    }

    /**
     * Point3D entries match by equal focus coordinates; every other entry matches by equal
     * toString() text.
     */
    private static boolean hasTargetInList()
    {
        int i;
        for (i = 0; i < targets.size(); i++)
        {
            if(!(targets.get(i) instanceof Point3D))
            {
                if (currentTarget != null && currentTarget.toString().equals(targets.get(i).toString()))
                    return true;
            }
            else
            {
                if(currentTarget!=null && currentTarget.getFocusX()==(targets.get(i)).getFocusX() && currentTarget.getFocusY()==(targets.get(i)).getFocusY())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearTargets()
    {
        if(targets!=null)
            targets.clear();
    }

    /**
     * The candidate chosen by selectAlternate and the view a drag scrolls toward; it is set to
     * null when the drag reaches it. direction is -1 when the candidate lies left of the reference
     * point, otherwise 1.
     */
    static PromoView bestTarget =currentTarget;
    static private int direction=0;

    /**
     * Uses the same widening passes as selectNearest but without the on-screen filter, so
     * off-screen views qualify. When no pass finds a candidate, bestTarget keeps its value from
     * earlier calls. An off-screen candidate starts a drag unless one is already holding;
     * otherwise the candidate is focused at once.
     */
    public static void selectAlternate(int keyCode)
    {
        if (targets == null) targets = new ObjectList<PromoView>();

        boolean bestFound = false;
        int i=0;
        do
        {
            IteratorCursor<PromoView> t = targets.iterator();
            Point3D current = new Point3D();
            Point3D other = new Point3D();
            float d = Float.MAX_VALUE;

            while (t.advance())
            {
                PromoView view = t.current();
                if (isInRange(view, currentTarget, keyCode, i))
                {
                    if(currentTarget!=null)
                    {
                        current.x=currentTarget.getFocusX();
                        current.y=currentTarget.getFocusY();
                    }
                    else
                    {
                        current.x= GameManager.screenWidth/2;
                        current.y=GameManager.screenHeight/2;
                    }
                    other.x=view.getFocusX();
                    other.y=view.getFocusY();
                    float distance=GameMath.pointDistance(other,current);

                    if (distance< d)
                    {
                        d = distance;
                        bestTarget =view;
                        bestFound = true;
                    }
                }
            }
            if (i > 4)
                break;
            i++;
        }
        while (!bestFound);

        if(bestTarget!=null && !isOnScreen(bestTarget) && !holding)
            {
                // Without a current target the drag starts from the screen centre.
                if ((currentTarget != null ? currentTarget.getFocusX() : GameManager.screenWidth / 2) > bestTarget.getFocusX())
                    direction = -1;
                else
                    direction = 1;
                startSwitch();
            }
            else if(bestTarget!=null)
            {
                selectTarget(bestTarget);
            }
    }

    /**
     * Arms the drag so the next update presses the pointer, clearing any holding or returning
     * state left from an earlier drag.
     */
    private static void startSwitch()
    {
        tracking=true;
        startPending=true;
        holding = false;
        returning = false;
    }
}
