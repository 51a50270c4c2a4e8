/*
 * One choice button inside a DialogBox: it draws a tinted nine-patch and a label at its Button2's
 * position and scales in from zero over its first draws. Once selected it fades for ten frames,
 * then reports its index to the engine and removes the dialog from the canvas. The focus system
 * scales its label through setFocusScale.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.engine.GameApplication;

public class DialogOption implements PromoView {
    int index;
    private DialogBox dialog;
    public Button2 button;
    public StyledText label;
    private NinePatchDrawable background;

    private boolean chosen = false;
    private int frameCounter = 0;

    private int alpha;
    private float bounceX = 0, bounceY = 0;
    private float scale = 1;
    Color tint = new Color(Color.WHITE);

    public DialogOption(int index, String text, Button2 button, NinePatchDrawable backgroundDrawable, DialogBox parent){
        this.index = index;
        this.button = button;
        background = backgroundDrawable;

        label = new StyledText(DialogAssets.dialogFont, button.width, text, 1, 1, 1, 5, null, null);
        dialog  = parent;
    }

    public void draw(PolygonSpriteBatch batch) {
        animate();

        if(chosen){
            frameCounter++;
            // Fades out by 15 per frame once chosen, down to 0; 10 frames take alpha down by up
            // to 150 before the choice is sent.
            alpha = Math.max(0, alpha - 15);
        }

        // The choice is sent from inside draw, so it depends on the dialog still being painted
        // after select.
        if(frameCounter == 10){
            frameCounter = 0;
            sendChoice();
            GameManager.currentCanvas.removeChild(dialog);
        }

        tint.a = alpha / 255f;
        // bounceX and bounceY are the horizontal and vertical scales about the button center;
        // bounceY is negative.
        background.tint(tint).draw(batch, button.getCenterX() - button.width / 2, button.getCenterY() - button.height / 2, button.width / 2 ,button.height / 2,
                button.width, button.height, bounceX, bounceY, 0);
        label.draw(batch, button.getCenterX(), button.getCenterY(), scale, 255, 255, 255, 255);
    }

    private void sendChoice() {
        GameApplication.instance.engine.onUserSelection(index, dialog.layer);
    }

    public void select(){
        // The scales are set to 1.2 and -1.2, past the limits that animate grows toward, so they
        // keep that size while the option fades.
        chosen = true;
        bounceX = 1.2f;
        bounceY = -1.2f;
    }

    private void animate() {
        // Starting from 0, each scale steps toward 1 or -1 by the same lerp amount per frame,
        // which gives the pop-in; alpha rises by 15 per frame until the option is chosen.
        if(bounceX < 1) bounceX += GameMath.lerp(0, 0.95f, 0.09f);
        if(bounceY > -1) bounceY += GameMath.lerp(0, -0.95f, 0.09f);
        if(alpha < 255 && !chosen) alpha += 15;
    }

    @Override
    public int getFocusX() {
        return (int) button.getCenterX();
    }

    @Override
    public int getFocusY() {
        return (int) button.getCenterY();
    }

    @Override
    public boolean isFocusDisabled() {
        return false;
    }

    @Override
    public void setFocusScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onFocusChanged(boolean color) {
        // Any focus change resets the label scale to 1, whatever the argument.
        this.scale = 1;
    }

    @Override
    public float getFocusWidth() {
        return button.getRight() - button.getLeft();
    }

    @Override
    public float getFocusHeight() {
        return button.getTop() - button.getBottom();
    }
}
