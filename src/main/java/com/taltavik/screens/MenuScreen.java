/*
 * Runs the main menu with two sub-views, store and help, chosen by the inStore and inHelp flags.
 * Every change of those flags is followed by rebuildButtons, which re-registers the selectable
 * targets with TargetSelector so key navigation matches the visible layout. paint draws the base
 * menu and then overlays whichever sub-view is active. Pointer input is hit-tested against fixed
 * pixel bands and fractions of the screen size, while key input moves selectedIndex through the
 * store rows and skips items already owned. Platform dialog results arrive in onUserSelection
 * keyed by dialog id, and once exiting is set all drawing and input handling stop.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.Log;
import com.taltavik.engine.MusicPlayer;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.PreferenceStore;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.Point3D;
import com.taltavik.game.PromoView;

public class MenuScreen extends GameScreen {

    Bitmap thumbnailIcon;
    Bitmap infoIcon;
    Bitmap trailIcon;
    Bitmap extraIcon;

    /**
     * Scratch reference reused for each target built in rebuildButtons; afterwards it points at
     * the last target added.
     */
    Point3D currentButton;
    /**
     * In the store, rows 1 to 3 are the one-time items, 4 is the entry that can be bought
     * repeatedly and 5 is reachable only when showBuyCoins is set; on the main menu the index
     * cycles through 1 to 6.
     */
    int selectedIndex = 1;
    /**
     * One sixth of the screen width, used as the unit for hit areas; a 480 pixel wide screen gives
     * 80.
     */
    int cellSize;
    boolean inStore;
    /**
     * Every path that sets inStore or inHelp to true clears the other, so at most one sub-view is
     * active.
     */
    boolean inHelp;
    /**
     * Set when play or the view 604 button is chosen and never cleared here; it blocks paint, key
     * and pointer handling.
     */
    boolean exiting;

    Bitmap deactivateImage;
    Bitmap menuImage;
    Bitmap backButton;
    Bitmap selectorImage;
    Bitmap purchasedImage;
    private Bitmap cartImage;
    Bitmap soundOffImage;
    Bitmap storeImage;
    Bitmap menuButtonsImage;
    Bitmap helpImage;

    public MenuScreen(){
        layer = 602;

        cellSize = GameManager.screenWidth / 6;
        inStore = false;
        inHelp = false;
        exiting = false;
        deactivateImage = new Bitmap("/deactivate.png");

        menuImage = new Bitmap("/menu.png");
        // Any nonzero axis means the sensor reports data; an all-zero reading leaves
        // hasPointerData as it was.
        float[] accelerometer = PlatformService.getAccelerometer();
        if(accelerometer[0] != 0 || accelerometer[1] != 0 || accelerometer[2] != 0){
            GameManager.hasPointerData = true;
        }

        backButton = new Bitmap("/back_button.png");
        selectorImage = new Bitmap("/selector.png");
        purchasedImage = new Bitmap("/purchased.png");
        cartImage = new Bitmap("/cart.png");
        soundOffImage = new Bitmap("soundOff.png");
        if(storeImage == null){
            storeImage = new Bitmap("/store.png");
        }
        menuButtonsImage = new Bitmap("/menu_buttons.png");
        // Music is only reloaded or created when the volume is nonzero, but an existing player is
        // still resumed below even at volume 0.
        if(GameController.musicVolume != 0){
            if(GameController.menuMusic != null){
                GameController.menuMusic.reload();
            }else {
                GameController.menuMusic = new MusicPlayer(100, "/audio/menu.ogg", -1);
            }
        }
        if(GameController.menuMusic != null){
            GameController.menuMusic.resume();
        }

        // The help picture is chosen once at construction according to touch support.
        if(GameManager.touchEnabled){
            helpImage = new Bitmap("/help.png");
        }else {
            helpImage = new Bitmap("/help_keys.png");
        }

        rebuildButtons();

    }

    /**
     * Clears every selector target and registers the ones for the current view, so it must run
     * after any change of inStore or inHelp or key navigation keeps the old layout; because
     * selectAndCenter is called on each added target in turn, the last such call decides the
     * selection.
     */
    public void rebuildButtons(){
        TargetSelector.clearTargets();
        float width, height;
        if(inStore){
            width = cartImage.getWidth();
            height = cartImage.getHeight();
            // The cart button at y 520 is always added and selected first, so it stays selected
            // when all three one-time items are owned.
            currentButton = new Point3D(GameManager.screenWidth - (width / 2), 520);
            currentButton.setSize(width, height, false);
            TargetSelector.addPoint(currentButton);
            TargetSelector.selectAndCenter(currentButton);

            //place purchases
            if(!GameController.hasItemThree){
                // Items are added bottom up at 380, 270 and 150 and only while unowned, so the
                // topmost unowned item ends up selected; with only item two owned the targets are
                // 520, 380 and 150 and 150 is selected.
                currentButton = new Point3D(GameManager.screenWidth - (width / 2), 380);
                currentButton.setSize(width, height, false);
                TargetSelector.addPoint(currentButton);
                TargetSelector.selectAndCenter(currentButton);
            }

            if(!GameController.hasItemTwo){
                currentButton = new Point3D(GameManager.screenWidth - (width / 2), 270);
                currentButton.setSize(width, height, false);
                TargetSelector.addPoint(currentButton);
                TargetSelector.selectAndCenter(currentButton);
            }

            if(!GameController.hasItemOne){
                currentButton = new Point3D(GameManager.screenWidth - (width / 2), 150);
                currentButton.setSize(width, height, false);
                TargetSelector.addPoint(currentButton);
                TargetSelector.selectAndCenter(currentButton);
            }

            //Back button
            currentButton = new Point3D(0, GameManager.screenHeight - backButton.getHeight());
            // The back button is added last without being selected.
            currentButton.setSize(backButton.getWidth(), backButton.getHeight(), true);
            TargetSelector.addPoint(currentButton);
        }else if(inHelp){
            currentButton = new Point3D(0, GameManager.screenHeight - backButton.getHeight());
            currentButton.setSize(backButton.getWidth(), backButton.getHeight(), true);
            TargetSelector.addPoint(currentButton);
            TargetSelector.selectAndCenter(currentButton);
        }else {
            //Add play and store
            currentButton = new Point3D(GameManager.screenWidth / 2 - (menuButtonsImage.getWidth() / 2), (GameManager.screenHeight * 67) / 100);
            // Play and store are each half the width of menuButtonsImage at 67 percent of the
            // height, so an 800 pixel tall screen places them at y 536; play starts selected.
            currentButton.setSize(menuButtonsImage.getWidth() / 2, menuButtonsImage.getHeight(), true);
            TargetSelector.addPoint(currentButton);
            TargetSelector.selectAndCenter(currentButton);

            currentButton = new Point3D(GameManager.screenWidth / 2, (GameManager.screenHeight * 67) / 100);
            currentButton.setSize(menuButtonsImage.getWidth() / 2, menuButtonsImage.getHeight(), true);
            TargetSelector.addPoint(currentButton);

            // Four 60 by 60 buttons at y 575 with x 15, 105, 197 and 285; with play and store this
            // gives six targets, matching the 1 to 6 range of selectedIndex on the main menu.
            currentButton = new Point3D(-15 + 60 / 2, 575);
            currentButton.setSize(60, 60, true);
            TargetSelector.addPoint(currentButton);

            currentButton = new Point3D(75 + 60 / 2, 575);
            currentButton.setSize(60, 60, true);
            TargetSelector.addPoint(currentButton);

            currentButton = new Point3D(167 + 60 / 2, 575);
            currentButton.setSize(60, 60, true);
            TargetSelector.addPoint(currentButton);

            currentButton = new Point3D(255 + 60 / 2, 575);
            currentButton.setSize(60, 60, true);
            TargetSelector.addPoint(currentButton);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
        // Nothing is drawn once exiting is set.
        if(!exiting) {
            Bitmap.draw(g, menuImage, 0, 0);
            // The menu buttons are drawn in every view, underneath the store or help overlay.
            Bitmap.draw(g, menuButtonsImage, GameManager.screenWidth / 2 - (menuButtonsImage.getWidth() / 2), (GameManager.screenHeight * 67) / 100);
            if (!GameController.soundEnabled) {
                // With cellSize 80 the sound-off marker lands at (296, 776).
                Bitmap.draw(g, deactivateImage, (int) (cellSize * 3.7), (int) (cellSize * 9.7));
            }
            if (inStore) {
                //Draw the Store
                if(storeImage == null){
                    // unload sets storeImage to null, so it is recreated on demand here.
                    storeImage = new Bitmap("/store.png");
                }
                Bitmap.draw(g, storeImage, 0, 0);
                Bitmap.draw(g, backButton, 0, GameManager.screenHeight - backButton.getHeight());

                //Draw the purchase icons
                drawPurchaseIcons(g);

                // The coin count is drawn at 70 percent scale and right-aligned to end a tenth of
                // the screen width from the right edge: x = W - 0.7 * textWidth - W / 10, y = H /
                // 23.
                GameController.gameplayFont.drawTextUniform("" + GameController.totalCoins, g, GameManager.screenWidth - 0.7f *
                                GameController.gameplayFont.getTextWidth("" + GameController.totalCoins) - (GameManager.screenWidth * 10) / 100,
                        GameManager.screenHeight / 23, 0.7f);
                // Starting health uses the same right alignment near the bottom: y = H - 0.7 *
                // lineHeight - 5 percent of H + 5.
                GameController.gameplayFont.drawTextUniform("" + GameController.startingHealth, g, GameManager.screenWidth - 0.7f *
                                GameController.gameplayFont.getTextWidth("" + GameController.startingHealth) - (GameManager.screenWidth * 10) / 100,
                        GameManager.screenHeight - (0.7f *
                                GameController.gameplayFont.getLineHeight()) - (int) ((GameManager.screenHeight * 5f) / 100) + 5f, 0.7f);

            } else if (inHelp) {
                Bitmap.draw(g, helpImage, 0, 0);
                Bitmap.draw(g, backButton, 0, GameManager.screenHeight - backButton.getHeight());
            }
        }
    }



    /**
     * Called only from paint's store branch, so inStore is true in every check; each slot shows a
     * purchased mark drawn 5 percent of the height lower than the cart it replaces, and the fourth
     * cart at 77 percent is drawn unconditionally.
     */
    private void drawPurchaseIcons(PolygonSpriteBatch g) {
        if(inStore && GameController.hasItemOne){
            Bitmap.draw(g, purchasedImage, GameManager.screenWidth - purchasedImage.getWidth(), (GameManager.screenHeight * 25) / 100);
        }else{
            Bitmap.draw(g, cartImage, GameManager.screenWidth - cartImage.getWidth(), (GameManager.screenHeight * 20) / 100);
        }

        if(inStore && GameController.hasItemTwo){
            Bitmap.draw(g, purchasedImage, GameManager.screenWidth - purchasedImage.getWidth(), (GameManager.screenHeight * 44) / 100);
        }else{
            Bitmap.draw(g, cartImage, GameManager.screenWidth - cartImage.getWidth(), (GameManager.screenHeight * 39) / 100);
        }

        if(inStore && GameController.hasItemThree){
            Bitmap.draw(g, purchasedImage, GameManager.screenWidth - purchasedImage.getWidth(), (GameManager.screenHeight * 63) / 100);
        }else{
            Bitmap.draw(g, cartImage, GameManager.screenWidth - cartImage.getWidth(), (GameManager.screenHeight * 58) / 100);
        }
        Bitmap.draw(g, cartImage, GameManager.screenWidth - cartImage.getWidth(), (GameManager.screenHeight * 77) / 100);

    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
    }

    @Override
    public void onKeyPressed(int key) {
        // Keys are ignored once exiting is set.
        if(!exiting) {
            switch (key) {
                // move selection up
                case 114:
                case 116:
                    // Up in the store: decrement, wrap below 1 to 5, drop 5 when showBuyCoins is
                    // off, step past owned items 3 and 2, and jump from an owned 1 to 4; from 4
                    // with items 3 and 2 owned the index goes 3, 2, 1, and with all three owned it
                    // returns to 4.
                    if(inStore){
                        selectedIndex--;

                        if (selectedIndex <= 0) {
                            selectedIndex = 5;
                        }

                        if(!GameController.showBuyCoins && selectedIndex == 5){
                            selectedIndex--;
                        }

                        if(selectedIndex == 3 && GameController.hasItemThree){
                            selectedIndex--;
                        }

                        if(selectedIndex == 2 && GameController.hasItemTwo){
                            selectedIndex--;
                        }

                        if(selectedIndex == 1 && GameController.hasItemOne){
                            selectedIndex = 4;
                        }
                    } else{
                        // The main menu cycles 1 to 6, with 1 wrapping to 6.
                        selectedIndex--;
                        if (selectedIndex <= 0) {
                            selectedIndex = 6;
                        }
                    }
                    break;
                // move selection down
                case 115:
                case 117:
                    // Down in the store: increment, send 5 to 1 when showBuyCoins is off, wrap
                    // above 5 to 1, then step past owned items 1, 2 and 3 in order; from 4 with
                    // showBuyCoins off and item one owned the index goes 5, 1, 2.
                    if(inStore){
                        selectedIndex++;

                        if(!GameController.showBuyCoins && selectedIndex == 5){
                            selectedIndex = 1;
                        }

                        if (selectedIndex > 5) {
                            selectedIndex = 1;
                        }

                        if(selectedIndex == 1 && GameController.hasItemOne){
                            selectedIndex++;
                        }

                        if(selectedIndex == 2 && GameController.hasItemTwo){
                            selectedIndex++;
                        }

                        if(selectedIndex == 3 && GameController.hasItemThree){
                            selectedIndex++;
                        }
                    }else{
                        selectedIndex++;
                        if (selectedIndex > 6) {
                            selectedIndex = 1;
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onKeyReleased(int key) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        // Every touch coordinate is logged, even while exiting.
        Log.info(x + "\t" + y);

        if(!exiting) {
            if (inStore) {
                Log.info("store");
                // The store is split into 115 pixel bands from y 70: item one, item two, item
                // three, then the repeatable item up to 530; a shared edge such as y 185 goes to
                // item one while it is unowned, and an owned item's band falls through to the
                // later checks.
                if (y >= 70 && y <= 185 && !GameController.hasItemOne) {
                    GameController.buyItem(1);
                } else if (y >= 185 && y <= 300 && !GameController.hasItemTwo) {
                    GameController.buyItem(2);
                } else if (y >= 300 && y <= 415 && !GameController.hasItemThree) {
                    GameController.buyItem(3);
                } else if (y >= 415 && y <= 530) {
                    GameController.buyItem(4);
                } else if (x <= cellSize && y >= cellSize * 9) {
                    // The back hit area is the left cell below nine cell heights; with cellSize 80
                    // that is x up to 80 and y from 720.
                    Log.info("Back");
                    GameController.playClick();
                    inStore = false;
                    inHelp = false;
                    rebuildButtons();
                }
            } else if (inHelp) {
                //Back button
                if (x <= cellSize && y >= 565) {
                    // Help's back hit area uses a fixed y of 565 rather than a cell multiple.
                    Log.info("Back");
                    GameController.playClick();
                    inStore = false;
                    inHelp = false;
                    rebuildButtons();
                }
            } else {
                // Top of the bottom button row, 1.3 cart heights above the screen bottom; an 800
                // pixel screen with a 100 pixel cart gives 670, and the row is split into columns
                // 1.5 cells wide.
                int rowTop = (int) (GameManager.screenHeight - (cartImage.getHeight() * 1.3));
                // The top-right cell opens the exit confirmation and is tested before the bottom
                // row.
                if (x >= cellSize * 5 && y <= cellSize) {
                    //Exit button
                    showExitDialog();
                } else if (x <= cellSize * 1.5f && y >= rowTop) {
                    // First column, x up to 1.5 cells (120 with cellSize 80), opens view 605.
                    Log.info("about");
                    GameController.playClick();
                    GameController.requestView(605);
                    //Info button
                } else if (x >= cellSize * 1.5f && x <= cellSize * 3 && y >= rowTop) {
                    Log.info("Help");
                    GameController.playClick();
                    inHelp = true;
                    rebuildButtons();
                } else if (x >= cellSize * 3 && x <= cellSize * 4.5f && y >= rowTop) {
                    // Third column toggles sound: off pauses the music and zeroes the volume, on
                    // reloads or creates the player, resumes it and sets the volume to 100.
                    Log.info("Sound");

                    //Sound
                    if (GameController.soundEnabled) {
                        //Set sound off
                        GameController.soundEnabled = false;
                        if (GameController.menuMusic != null) {
                            GameController.menuMusic.pause();
                        }
                        GameController.musicVolume = 0;
                    } else {
                        GameController.playClick();
                        //Set sound on
                        GameController.soundEnabled = true;
                        if (GameController.menuMusic != null) {
                            GameController.menuMusic.reload();
                        } else {
                            // The player created here uses 50 as its first argument, while the
                            // constructor passes 100.
                            GameController.menuMusic = new MusicPlayer(50, "/audio/menu.ogg", -1);
                        }
                        GameController.menuMusic.resume();
                        GameController.musicVolume = 100;
                    }
                } else if (x >= cellSize * 4.5f && y >= rowTop) {
                    // Right column from 4.5 cells sets exiting, which stops menu input and
                    // drawing, and sets gameMode before requesting view 604.
                    GameController.playClick();
                    exiting = true;
                    HighScoreView.gameMode = 401;
                    GameController.requestView(604);
                } else if (x >= GameManager.screenWidth / 2 - (menuButtonsImage.getWidth() / 2) && x <= GameManager.screenWidth / 2
                        && y >= GameManager.screenHeight * 0.67 && y <= GameManager.screenHeight * 0.77) {
                    // Play is the left half of the button image between 67 and 77 percent of the
                    // height; owning any one-time item routes to view 606, otherwise the level
                    // restarts directly and exiting is set.
                    Log.info("Play");
                    GameController.playClick();
                    if (GameController.hasItemOne || GameController.hasItemTwo || GameController.hasItemThree) {
                        GameController.requestView(606);
                    } else {
                        exiting = true;
                        GameController.restartLevel();

                    }


                } else if (x >= GameManager.screenWidth / 2 && x <= GameManager.screenWidth / 2 + (menuButtonsImage.getWidth() / 2)
                        && y >= GameManager.screenHeight * 0.67 && y <= GameManager.screenHeight * 0.77) {
                    // The right half opens the store with row 4 selected, the one row the key
                    // handler never skips.
                    Log.info("Store");
                    GameController.playClick();
                    inHelp = false;
                    inStore = true;
                    selectedIndex = 4;
                    rebuildButtons();
                }
            }
        }
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {
        // Music is only paused or restarted while the volume is nonzero; resume calls play rather
        // than resume.
        if(GameController.menuMusic != null && GameController.musicVolume != 0){
            GameController.menuMusic.pause();
        }
    }

    @Override
    public void resume() {
        if(GameController.menuMusic != null && GameController.musicVolume != 0){
            GameController.menuMusic.play();
        }
    }

    @Override
    public void onBack() {
        //Show "Are you sure" dialog
        if(inHelp || inStore){
            // Back returns from a sub-view to the main menu and otherwise asks to exit.
            GameController.playClick();
            inHelp = false;
            inStore = false;
            rebuildButtons();
        }else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        GameController.playClick();
        // Buttons are listed in order, so onUserSelection receives 0 for Yes and 1 for No on
        // dialog 704.
        PlatformService.showDialog(704, "Exit",
                "Are you sure you want to exit?", new String[]{"Yes", "No"});
    }

    @Override
    public void unload() {
        // musicVolume is re-synced from soundEnabled, to 100 or 0, before the settings are saved.
        if (GameController.soundEnabled){
            GameController.musicVolume = 100;
        }else {
            GameController.musicVolume = 0;
        }

        selectorImage = null;
        purchasedImage = null;
        thumbnailIcon = null;
        infoIcon = null;
        trailIcon = null;
        extraIcon = null;
        deactivateImage = null;
        menuButtonsImage = null;
        storeImage = null;
        helpImage = null;
        backButton = null;
        menuImage = null;

        GameController.saveSettings();
    }

    @Override
    public void onUserSelection(int choice, int dialog) {
        Log.info("Received\t" + choice + "\t" + dialog);
        // Dialog 704 is the exit confirmation, both choices of 703 start the game, and 702
        // confirms a purchase; only choice 0 is acted on for 702.
        switch (dialog){
            case 704:
                switch (choice){
                    //Exit
                    case 0:
                        exitGame();
                        break;

                    case 1:
                        Log.info("Canceled");
                        break;

                }
                break;

            case 703:
                switch (choice){
                    case 0:
                        Log.info("High");
                        GameController.startGame();
                        break;

                    case 1:
                        Log.info("Low");
                        GameController.startGame();
                        break;

                }
                break;

            case 702:
                switch (choice){
                    //Yes
                    case 0:
                        // The price is deducted before the item is granted.
                        GameController.totalCoins -= GameController.getItemPrice(GameController.pendingPurchase);

                        switch (GameController.pendingPurchase){
                            case 1:
                                GameController.hasItemOne = true;
                                // Ownership is stored as the string form of the flag under a key
                                // for each item.
                                PreferenceStore.saveString("item1Purchased", String.valueOf(GameController.hasItemOne));
                                // 'r' has code 114, one of the move-up keys, so in the store the
                                // selection steps up past the item just bought.
                                onKeyPressed('r');
                                break;

                            case 2:
                                GameController.hasItemTwo = true;
                                PreferenceStore.saveString("item2Purchased", String.valueOf(GameController.hasItemTwo));
                                onKeyPressed('r');
                                break;

                            case 3:
                                GameController.hasItemThree = true;
                                PreferenceStore.saveString("item3Purchased", String.valueOf(GameController.hasItemThree));
                                onKeyPressed('r');
                                break;

                            case 4:
                                // The repeatable item clears pendingPurchase, adds 50 starting
                                // health and stores the new total as a string.
                                GameController.pendingPurchase = -1;
                                GameController.startingHealth += 50;
                                PreferenceStore.saveString("startingHealth", String.valueOf(GameController.startingHealth));
                                onKeyPressed('r');
                                break;
                        }
                        // Rebuilding removes the target of the newly owned item.
                        rebuildButtons();
                        break;

                }
                break;
        }
    }

    private void exitGame() {
        Log.info("Exit");

        // Both the menu and game music are unloaded and their references cleared before leaving.
        if(GameController.menuMusic != null){
            GameController.menuMusic.unload();
        }
        GameController.menuMusic = null;

        if(GameEngine.backgroundMusic != null) {
            GameEngine.backgroundMusic.unload();
        }
        GameEngine.backgroundMusic = null;

        // When ads are not skipped and the "end" ad is ready, exitState becomes 54 and the ad is
        // prepared instead of exiting; otherwise the platform exits at once.
        if(!GameController.skipAds && AdManager.isAdReady("end")){
            GameController.exitState = 54;
            AdManager.prepareAd("end");
        } else {
            PlatformService.exit();
        }
    }

    @Override
    public void onSwipe(int swipeCode, int time) {

    }

    @Override
    public void onAdDownloaded(String adId) {

    }

    @Override
    public void onAdFailed(String adId) {

    }

    @Override
    public void onMessage(int id, String data) {

    }

    @Override
    public int getCanvasId() {
        // Sub-views use the inherited canvas id; the main menu returns 0.
        return inHelp || inStore ? super.getCanvasId() : 0;
    }
}
