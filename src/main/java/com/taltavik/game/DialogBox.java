/*
 * A modal dialog screen that draws a nine-patch panel with a title, a body and a row of choice
 * buttons, fading in over a few frames. Construction sizes it from its text, builds one
 * DialogOption per choice and hands TargetSelector's focus list to those options after saving the
 * previous targets. restoreTargets puts the saved targets back when a choice is made or the dialog
 * is dismissed. Choices reach the engine through onUserSelection, sent either by the chosen
 * DialogOption or by dismiss.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.engine.GameApplication;
import com.taltavik.engine.IteratorCursor;
import com.taltavik.engine.Log;
import com.taltavik.engine.ObjectList;
import com.taltavik.screens.TargetSelector;

public class DialogBox extends GameScreen {
    /**
     * Computed once when the class loads, so GameManager.screenWidth must already hold the screen
     * size by then; later size changes do not reach these bounds.
     */
    private static final int HALF_WIDTH = (int)(GameManager.screenWidth * 0.5f);
    private static final int MAX_WIDTH = (int)(GameManager.screenWidth * 0.9f);
    int width;
    int height;

    private DialogOption[] options;

    CountdownTimer closeTimer;

    private ObjectList<PromoView> savedItems = new ObjectList<>();

    private StyledText titleText;
    private StyledText bodyText;

    private NinePatchDrawable panelBackground;
    private NinePatchDrawable buttonBackground;
    private NinePatchDrawable selectedButtonBackground;

    protected float openAmount = 0, alpha = 0;

    Color tint;

    public DialogBox(int layer, String title, String body, String[] choices, boolean[] isChoiceHighlighted) {
        Log.info("DialogBoxView");
        this.layer = layer;

        tint = new Color(Color.WHITE);
        panelBackground = DialogAssets.boxDrawable;
        buttonBackground = DialogAssets.buttonDrawable;
        selectedButtonBackground = DialogAssets.greenButtonDrawable;

        // The panel width comes from the body text's measured width, clamped with the half-screen
        // and 90%-screen bounds.
        width = (int)GameMath.clamp(HALF_WIDTH, MAX_WIDTH, DialogAssets.dialogFont.measureText(body));

        titleText = new StyledText(DialogAssets.dialogFont, width, title, 1, 1, 1.3f, 5, null, null);
        bodyText = new StyledText(DialogAssets.dialogFont, (int)(width * 0.7f), body, 1, 1, 1, 5, null, null);

        // lineCount values are added straight to the pixel padding, and createButton and paintGui
        // repeat the same sums, so all three must change together. Example: a one-line title and a
        // three-line body give 1 + 90 + 3 + 130 = 224.
        height =   titleText.lineCount + 40 + 50 + //We add constant values for padding
                bodyText.lineCount + 40 + 50 + 40;

        // Order matters: createButton reads height and titleText, and bindOptions registers the
        // options array built here.
        createOptions(choices, isChoiceHighlighted);
        bindOptions();
    }

    private void createOptions(String[] choices, boolean[] isChoiceHighlighted){
        options = new DialogOption[choices.length];
        for(int i = 0; i < choices.length; i++){
            NinePatchDrawable dr;
            // A null highlight array gives every choice the plain background; otherwise it needs
            // at least as many entries as there are choices.
            if(isChoiceHighlighted == null){
                dr = buttonBackground;
            }else{
                if(isChoiceHighlighted[i])
                    dr = selectedButtonBackground;
                else
                    dr = buttonBackground;
            }

            options[i] = new DialogOption(i, choices[i], createButton(choices, i), dr, this);
        }
    }

    public void bindOptions(){
        Log.info(savedItems.size() + "\t" + TargetSelector.targets.size()) ;
        // Saves the current focus targets so restoreTargets can restore them after the dialog
        // closes.
        for(IteratorCursor cursor = TargetSelector.targets.iterator(); cursor.advance(); ) ((ObjectList) savedItems).add(cursor.current());

        //save the last previous focusTarget
        TargetSelector.fallbackTarget = TargetSelector.currentTarget;
        Log.info(savedItems.size() + "\t" + TargetSelector.targets.size());

        // After clearing, only the dialog's option buttons are focus targets, and the first one is
        // selected.
        TargetSelector.clearTargets();

        //add the options buttons
        for(int i = 0; i < options.length; ++i) {
            TargetSelector.addTarget(options[i], false);
            if (i == 0)
                TargetSelector.selectAndCenter(options[i]);
        }

    }

    public void restoreTargets(){

        // While a refresh is pending, the queued targets are flushed instead and the saved list is
        // not copied back.
        if(TargetSelector.needsRefresh){
            TargetSelector.flushQueue();
            return;
        }

        Log.info(savedItems.size() + "\t" + TargetSelector.targets.size()) ;
        TargetSelector.clearTargets();

        //restore the last saved state
        for(IteratorCursor cursor = savedItems.iterator(); cursor.advance(); ) ((ObjectList) TargetSelector.targets).add(cursor.current());

        // Targets named boundingBoxResume or boundingBoxPlay are selected as the loop meets them,
        // but the call after the loop selects the fallback target saved in bindOptions, so that
        // target ends up selected.
        for (IteratorCursor<PromoView> targetCursor = TargetSelector.targets.iterator(); targetCursor.advance();){
            if(targetCursor.current().toString().equals("boundingBoxResume")){
                Log.info(targetCursor.current().toString());

                TargetSelector.selectAndCenter(targetCursor.current());
            }
            if(targetCursor.current().toString().equals("boundingBoxPlay")){
                Log.info(targetCursor.current().toString());

                TargetSelector.selectAndCenter(targetCursor.current());
            }
        }

        TargetSelector.selectAndCenter(TargetSelector.fallbackTarget);
        Log.info(savedItems.size() + "\t" + TargetSelector.targets.size());

    }

    private Button2 createButton(String[] choices, int index){
        //width of all button + margin = totalWidth
        //center of screen - totalWidth / 2; take starting point of first button
        //starting point + index * (buttonWidth + margin)
        int buttonWidth = 100;
        int marginWidth = 30;

        // Centers a row of 100-wide buttons with 30-pixel gaps. Example with two choices on an
        // 800-wide screen: the row is 230 wide, so it starts at 285; button 0 is centered at 335
        // and button 1 at 465.
        int startWidth = GameManager.screenWidth / 2 - (choices.length * buttonWidth + (choices.length-1) * marginWidth) / 2
                + index * (buttonWidth + marginWidth) + 50;//We add half buttonWidth(50) to start from button center

        // Repeats the height sum so the buttons sit below the body text; the final 25 is half the
        // 50-pixel button height, which gives the button's center.
        int startHeight = GameManager.screenHeight / 2 - height / 2 + 40 + titleText.lineCount + 50 + bodyText.lineCount + 40 + 25;
         return Button2.create(index, choices[index], startWidth, startHeight, 100, 50);
    }


    @Override
    public void update() {
        // openAmount grows by a fixed step each frame until it reaches 1; alpha climbs by 15 and
        // reaches exactly 255 after 17 frames, which is when onPointerPressed starts accepting
        // taps.
        if(openAmount < 1)  openAmount += GameMath.lerp(0, 0.95f, 0.09f);
        if(alpha < 255)     alpha += 15;

        if(closeTimer != null){
            if(closeTimer.update()){
                closeTimer.stop();
                onCloseTimer();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float deltaTime) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch batch){
        tint.a = alpha / 255f;
        int startWidth = GameManager.screenWidth / 2 - width / 2;
        int startHeight = GameManager.screenHeight / 2 - height / 2;
        panelBackground.tint(tint).draw(batch, startWidth, startHeight, width, height);

        titleText.draw(batch, GameManager.screenWidth / 2, startHeight + 40 + titleText.lineCount / 2, 1.0f, 255, 201, 14, (int)alpha);
        bodyText.draw(batch, GameManager.screenWidth / 2, startHeight + 40 + titleText.lineCount + 50 + bodyText.lineCount / 2, 1.0f, 255, 255, 255, (int)alpha);

        for(DialogOption op : options)
            op.draw(batch);

        //Draw timer
        if(closeTimer != null) {
            // The int cast truncates the remaining seconds, so 2.9 seconds left shows as 2.
            String closeText = "Close in: "+(int)(closeTimer.getDurationSeconds() - closeTimer.getElapsedSeconds())+ " seconds";
            DialogAssets.dialogFont.drawText(closeText, batch,
                    GameManager.screenWidth * 0.5f - DialogAssets.dialogFont.measureText(closeText) / 2, GameManager.screenHeight * 0.5f + height * 0.38f);
        }
    }


    @Override
    public void onKeyPressed(int key) {
    }

    @Override
    public void onKeyReleased(int key) {
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // Taps are ignored until the fade-in has brought alpha to 255; every option whose button
        // contains the point is selected, and the saved targets are restored.
        if(!(alpha < 255))
            for (DialogOption op : options) {
                if (op.button.contains(x, y)) {
                    op.select();

                    restoreTargets();
                }
            }
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void onBack() {
        for(DialogOption op : options){
            // The first option whose text is no or ok, in any letter case, acts as the back
            // choice; if there is neither, the dialog is dismissed without a choice.
            if(op.button.text.toLowerCase().equals("no") || op.button.text.toLowerCase().equals("ok")){
                op.select();

                restoreTargets();
                return;
            }
        }
        dismiss();
    }

    @Override
    public void onUserSelection(int checkpoint, int stage) {
    }

    @Override
    public void onSwipe(int direction, int startVelocityX) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void onAdDownloaded(String adId) {
    }

    @Override
    public void onAdFailed(String adId) {
    }

    @Override
    public void onMessage(int fileName, String LabelColor) {
    }

    public void onCloseTimer(){
        dismiss();
    }

    public void show(){
        if(!isShowing()) {
            Log.info("show");
            GameManager.currentCanvas.addChild(this);
        }
    }

    public boolean isShowing(){
        // A match is by layer number, not by identity, so another screen on the same layer counts
        // as showing; with no canvas this reports true, so show adds nothing.
        if(GameManager.currentCanvas != null) {
            ObjectList<GameScreen> canvasItems = GameManager.currentCanvas.getChildren();
            for (int i = 0; i < canvasItems.size(); i++)
                if (canvasItems.get(i).layer == this.layer) return true;

            return false;
        }else{
            return true;
        }
    }

    public void dismiss(){
        restoreTargets();
        // The engine gets the dialog's layer and -111, after focus is restored and before the
        // dialog leaves the canvas.
        GameApplication.instance.engine.onUserSelection(this.layer, -111);
        GameManager.currentCanvas.removeChild(this);
    }
}
