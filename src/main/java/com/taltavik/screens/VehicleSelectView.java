/*
 * Lets the player choose a vehicle, drawn side by side in four screen quarters. The taxi is always
 * offered, and the car, truck and bike appear only when GameController.hasItemOne, hasItemTwo and
 * hasItemThree are set. A tap inside a shown vehicle's quarter stores its name in
 * GameController.selectedCarName and restarts the level. A tap in the lower-left back zone, or
 * onBack(), requests view 602. Arrow-style key codes move selectedIndex over the unlocked slots,
 * while drawing and touch depend only on the unlock flags.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.Log;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.Point3D;
import com.taltavik.game.PromoView;

public class VehicleSelectView extends GameScreen {
    /**
     * Slot 0 is the taxi; slots 1, 2 and 3 match hasItemOne, hasItemTwo and hasItemThree.
     */
    int selectedIndex = 0;
    Bitmap carImage;
    Bitmap taxiImage;
    Bitmap truckImage;
    Bitmap bikeImage;
    Bitmap selectorImage;
    Bitmap backButtonImage;
    Bitmap backgroundImage;
    /**
     * Computed once, at construction, from the screen width at that moment.
     */
    int backZoneWidth = GameManager.screenWidth / 6;

    public VehicleSelectView() {
        Log.info("ScoreView");
        this.layer = 604;
        carImage = new Bitmap("car.png");
        taxiImage = new Bitmap("taxi.png");
        truckImage = new Bitmap("truck.png");
        bikeImage = new Bitmap("bike.png");
        selectorImage = new Bitmap("/selector.png");
        backButtonImage = new Bitmap("/back_button.png");
        backgroundImage = new Bitmap("selectVehicle.png");
        addButtons();
        GameController.menuMusic.resume();
    }

    /**
     * The taxi target is added first and takes focus. Each unlocked vehicle follows at the same x
     * as in paintGui, and the back button is added last.
     */
    public void addButtons() {
        TargetSelector.clearTargets();
        Point3D taxiBox = new Point3D(20, GameManager.screenHeight / 2 - taxiImage.getHeight() / 2);
        taxiBox.setSizeFromImage(taxiImage, true);
        TargetSelector.addPoint(taxiBox);
        TargetSelector.selectAndCenter(taxiBox);

        if (GameController.hasItemOne) {
            Point3D carBox = new Point3D(GameManager.screenWidth / 4 + 20, GameManager.screenHeight / 2 - carImage.getHeight() / 2);
            carBox.setSizeFromImage(carImage, true);
            TargetSelector.addPoint(carBox);
        }
        if (GameController.hasItemTwo) {
            Point3D truckBox = new Point3D(GameManager.screenWidth / 2 + 20, GameManager.screenHeight / 2 - truckImage.getHeight() / 2);
            truckBox.setSizeFromImage(truckImage, true);
            TargetSelector.addPoint(truckBox);
        }
        if (GameController.hasItemThree) {
            Point3D bikeBox = new Point3D(GameManager.screenWidth * 3 / 4 + 20, GameManager.screenHeight / 2 - bikeImage.getHeight() / 2);
            bikeBox.setSizeFromImage(bikeImage, true);
            TargetSelector.addPoint(bikeBox);
        }

        Point3D backButtonBox = new Point3D(0, GameManager.screenHeight - backButtonImage.getHeight());
        backButtonBox.setSize(backButtonImage.getWidth(), backButtonImage.getHeight(), true);
        TargetSelector.addPoint(backButtonBox);
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
    }

    @Override
    public int getCanvasId() {
        return 1;
    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        // Drawing happens only here, on canvas 1, since paint() draws nothing.
        Bitmap.draw(g, backgroundImage, 0, 0);
        Bitmap.draw(g, backButtonImage, 0, GameManager.screenHeight - backButtonImage.getHeight());
        Bitmap.draw(g, taxiImage, 20, GameManager.screenHeight / 2 - taxiImage.getHeight() / 2);
        if (GameController.hasItemOne) {
            Bitmap.draw(g, carImage, GameManager.screenWidth / 4 + 20, GameManager.screenHeight / 2 - carImage.getHeight() / 2);
        }
        if (GameController.hasItemTwo) {
            Bitmap.draw(g, truckImage, GameManager.screenWidth / 2 + 20, GameManager.screenHeight / 2 - truckImage.getHeight() / 2);
        }
        if (GameController.hasItemThree) {
            Bitmap.draw(g, bikeImage, GameManager.screenWidth * 3 / 4 + 20, GameManager.screenHeight / 2 - bikeImage.getHeight() / 2);
        }
    }

    @Override
    public void onKeyPressed(int key) {

        Log.info("keyPressed" + key);

        // These six codes are consumed without effect.
        switch (key) {
            case 101:
            case 179:
            case 123:
            case 103:
            case 102:
            case 118:
                break;
            case 115:
            case 117:
                // Moves right and skips a locked slot once per check, in slot order, then wraps
                // past 3 to 0. For example, from 0 with only hasItemTwo set: 1 is locked, so the
                // index becomes 2.
                selectedIndex++;
                if (selectedIndex == 1 && !GameController.hasItemOne) {
                    selectedIndex++;
                }
                if (selectedIndex == 2 && !GameController.hasItemTwo) {
                    selectedIndex++;
                }
                if (selectedIndex == 3 && !GameController.hasItemThree) {
                    selectedIndex++;
                }
                if (selectedIndex > 3) {
                    selectedIndex = 0;
                }
                break;
            case 114:
            case 116:
                // Moves left, wrapping from -1 to 3, then skips locked slots from 3 down. For
                // example, from 0 with nothing unlocked: -1 becomes 3, then 2, then 1, then 0.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 3;
                }
                if (selectedIndex == 3 && !GameController.hasItemThree) {
                    selectedIndex--;
                }
                if (selectedIndex == 2 && !GameController.hasItemTwo) {
                    selectedIndex--;
                }
                if (selectedIndex == 1 && !GameController.hasItemOne) {
                    selectedIndex--;
                }
                break;
        }

    }

    @Override
    public void onKeyReleased(int key) {
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        // Every column uses the same vertical band, the bike image's height centred on mid-screen.
        // At x = W/2, car and truck both match and the earlier car branch wins when car is
        // unlocked.
        if (x >= 0 && x <= GameManager.screenWidth / 4 && y >= (GameManager.screenHeight / 2 - bikeImage.getHeight() / 2) && y <= (GameManager.screenHeight / 2 + bikeImage.getHeight() / 2)) {
            GameController.selectedCarName = "taxi";
            GameController.restartLevel();
        } else if (GameController.hasItemOne && x > GameManager.screenWidth / 4 && x <= GameManager.screenWidth / 2 && y >= (GameManager.screenHeight / 2 - bikeImage.getHeight() / 2) && y <= (GameManager.screenHeight / 2 + bikeImage.getHeight() / 2)) {
            GameController.selectedCarName = "car";
            GameController.restartLevel();
        } else if (GameController.hasItemTwo && x >= GameManager.screenWidth / 2 && x <= GameManager.screenWidth * 3 / 4 && y >= (GameManager.screenHeight / 2 - bikeImage.getHeight() / 2) && y <= (GameManager.screenHeight / 2 + bikeImage.getHeight() / 2)) {
            GameController.selectedCarName = "truck";
            GameController.restartLevel();
        } else if (GameController.hasItemThree && x >= GameManager.screenWidth * 3 / 4 && x <= GameManager.screenWidth && y >= (GameManager.screenHeight / 2 - bikeImage.getHeight() / 2) && y <= (GameManager.screenHeight / 2 + bikeImage.getHeight() / 2)) {
            GameController.selectedCarName = "bike";
            GameController.restartLevel();
        }
        // Back button area in the lower-left corner.
        if (x <= backZoneWidth && y >= (backZoneWidth * 9)) {
            Log.info("Back");
            GameController.playClick();
            backToMenu();
        }
    }

    private void backToMenu() {
        GameController.playClick();
        GameController.requestView(602);
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    /**
     * Unlike the tap path, this goes straight to backToMenu.
     */
    @Override
    public void onBack() {
        backToMenu();
    }

    @Override
    public void onUserSelection(int id, int item) {

    }

    @Override
    public void onSwipe(int id, int velocity) {

    }

    @Override
    public void pause() {
        if (GameController.soundEnabled) {
            if (GameController.menuMusic != null) {
                GameController.menuMusic.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (GameController.soundEnabled) {
            if (GameController.menuMusic != null) {
                GameController.menuMusic.play();
            }
        }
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
    public void onMessage(int id, String params) {

    }
}
