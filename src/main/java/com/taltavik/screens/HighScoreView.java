/*
 * Shows a global high-score table fetched from a score server, with a retry prompt when the
 * request fails. The first update() call loads the button images, waits for the player UUID, then
 * starts a background thread. That thread's HTTP callback parses the reply and sets three flags:
 * loading, serverFailed and showingScores. paintGui chooses what to draw from those flags, and
 * registerButtons rebuilds the focus targets to match them. The flags and score arrays are written
 * from the fetch callback and read by the drawing and input methods.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.Log;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.StringCallback;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.Point3D;
import com.taltavik.game.PromoView;
import com.taltavik.game.SpriteFont;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HighScoreView extends GameScreen implements Runnable {

    private Bitmap yesButton;
    private Bitmap noButton;

    private SpriteFont font;
    private boolean serverFailed;
    private boolean loading;
    private boolean showingScores;

    /**
     * names and scores are parallel arrays filled by parseScores, index by index; rank holds the
     * single field that follows them in the reply.
     */
    private String[] names;
    private String[] scores;
    private String rank;

    private Point3D yesButtonBox;
    private Point3D noButtonBox;
    /**
     * Set from outside this class and read at construction, exit and paint time; 406 selects the
     * game-over path in each of them.
     */
    public static int gameMode;
    // The score server's address; the system property score.url points it elsewhere.
    static final String SCORE_URL = System.getProperty("score.url", "https://www.scores.example/scores/HighwayRacing3D.php");

    /**
     * initializing is true only while the setup block in update() runs, needsInit is cleared by
     * the first update(), and pendingBack is set by onBack().
     */
    private boolean initializing;
    private boolean needsInit;
    private boolean pendingBack;
    Bitmap menuImage;
    Bitmap gameOverImage;

    /**
     * Setup is deferred: needsInit makes the first update() call load resources and start the
     * fetch. gameMode 406 picks the game-over background, any other mode the menu background.
     */
    public HighScoreView() {
        Log.info("ScoreView");
        this.layer = 604;
        needsInit = true;
        GameController.menuMusic.resume();
        switch (gameMode) {
            case 406:
                gameOverImage = new Bitmap("gameover.png");
                break;
            default:
                menuImage = new Bitmap("menu.png");
                break;
        }
    }

    /**
     * After a failed request both buttons become targets and Yes takes focus, so retry is the
     * default. Otherwise only No is registered. It is called after setup and again from the fetch
     * callback, because the button set depends on serverFailed.
     */
    public void registerButtons() {
        TargetSelector.clearTargets();
        if (serverFailed) {
            // Yes button.
            TargetSelector.addPoint(yesButtonBox);
            TargetSelector.addPoint(noButtonBox);
            TargetSelector.selectAndCenter(yesButtonBox);
        } else {
            TargetSelector.addPoint(noButtonBox);
            TargetSelector.selectAndCenter(noButtonBox);
        }
    }

    private void createYesButton() {
        // Anchors the Yes button in the bottom-right corner, so yesButton must already be loaded
        // for its size to be read.
        yesButtonBox = new Point3D(GameManager.screenWidth - yesButton.getWidth(), GameManager.screenHeight - yesButton.getHeight());
    }

    @Override
    public void update() {
        // The back check comes first, so a back press before the first update() exits without
        // loading anything or starting a fetch.
        if (pendingBack) {
            pendingBack = false;
            exitToMenu();
        } else if (needsInit) {
            needsInit = false;
            initializing = true;
            // loadResources must run before createYesButton and the size calls, which read the
            // button images. waitForUuid must finish before startFetch, because the query string
            // carries GameManager.uuid.
            loadResources();
            resetScores();
            createYesButton();
            waitForUuid();
            yesButtonBox.setSizeFromImage(yesButton, true);
            noButtonBox = new Point3D(0, GameManager.screenHeight - noButton.getHeight());
            noButtonBox.setSizeFromImage(noButton, true);
            initializing = false;
            startFetch();
            registerButtons();
        }
    }

    private void exitToMenu() {
        GameController.playClick();
        // Mode 406 sets the engine's return mode, resets the engine and requests view 601; every
        // other mode requests view 602.
        switch (gameMode) {
            case 406:
                GameEngine.returnMode = 406;
                GameEngine.instance.reset();
                GameController.requestView(601);
                break;
            default:
                GameController.requestView(602);
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
        switch (gameMode) {
            case 406:
                Bitmap.draw(g, gameOverImage, 0, 0);
                break;
            default:
                Bitmap.draw(g, menuImage, 0, 0);
                break;
        }
        // Darkens the whole background with black at alpha 150 of 255, so the text drawn by
        // paintGui stands out.
        Bitmap.drawTinted(g, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);

    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        // Nothing is drawn before the first update() has loaded the font.
        if (needsInit) return;

        if (initializing) {
            // An opaque black overlay (alpha 255) hides the background while setup runs.
            Bitmap.drawTinted(g, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 255);
            Bitmap.drawText(g, "Loading...", GameManager.screenWidth / 2 - font.getTextWidth("Loading...") / 2.0f, GameManager.screenHeight / 2, 255, 255, 255, 255);
        } else {
            // All text in this branch is drawn at 70% scale and centred as half the screen minus
            // half the scaled width. For example, with screen width 800 and text width 200 the
            // text starts at 400 - 70 = 330.
            float scaleFactor = 0.7f;
            font.drawTextUniform("Global Hi-scores", g, GameManager.screenWidth / 2 - font.getTextWidth("Global Hi-scores") / 2.0f * scaleFactor, (GameManager.screenHeight / 30) * scaleFactor, scaleFactor);

            if (loading) {
                font.drawTextUniform("Loading", g, GameManager.screenWidth / 2 - font.getTextWidth("Loading") / 2.0f * scaleFactor, GameManager.screenHeight / 2 - font.getLineHeight() / 2 * scaleFactor, scaleFactor);
                Bitmap.draw(g, noButton, 0, GameManager.screenHeight - noButton.getHeight());
            } else if (serverFailed) {

                font.drawTextUniform("Server connection failed.", g, GameManager.screenWidth / 2 - font.getTextWidth("Server connection failed.") / 2.0f * scaleFactor, GameManager.screenHeight / 2, scaleFactor);
                font.drawTextUniform("Retry?", g, GameManager.screenWidth / 2 - font.getTextWidth("Retry?") / 2.0f * scaleFactor, GameManager.screenHeight / 2 + font.getLineHeight(), scaleFactor);

                Bitmap.draw(g, noButton, 0, GameManager.screenHeight - noButton.getHeight());
                Bitmap.draw(g, yesButton, (int) (yesButtonBox.x), (int) yesButtonBox.y);
            } else if (showingScores) {
                Bitmap.draw(g, noButton, 0, GameManager.screenHeight - noButton.getHeight());

                // Only the first 20 entries are drawn, each row 25 px lower, starting at y = 45. A
                // row whose name is "Player" and whose score is "0" is skipped but keeps its slot,
                // so the printed number always equals index + 1.
                for (int i = 0; i < 20; i++) {

                    if (!names[i].equals("Player") || !scores[i].equals("0")) {
                        font.drawTextUniform(i + 1 + ".", g, GameManager.screenWidth / 15, i * 25 + 45, scaleFactor);
                        font.drawTextUniform(names[i], g, GameManager.screenWidth / 6, i * 25 + 45, scaleFactor);
                        font.drawTextUniform(scores[i], g, GameManager.screenWidth * 2 / 3, i * 25 + 45, scaleFactor);
                    }


                }
                String scoreRank;
                // A top score of zero or less shows NA instead of the rank sent by the server.
                if (GameController.topScore <= 0) {
                    scoreRank = "Your rank: NA";
                } else {
                    scoreRank = "Your rank: " + rank;
                }
                font.drawTextUniform(scoreRank, g, GameManager.screenWidth / 2 - font.getTextWidth(scoreRank) / 2.0f * scaleFactor, GameManager.screenHeight - font.getLineHeight() * 2 * scaleFactor, scaleFactor);
            }
        }
    }

    @Override
    public void onKeyPressed(int key) {
        // Key 118 starts a new fetch whatever the current state; keys 123 and 179 take the same
        // path as onBack(); all other keys are ignored.
        switch (key) {
            case 118:
                retryFetch();
                break;
            case 123:
            case 179:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onKeyReleased(int key) {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        // Each hit area reaches 10 px beyond the button toward the screen centre. Yes only
        // responds while serverFailed is set. For example, on an 800x480 screen with a 100x50 No
        // button, a release at x 1 to 109 and y 421 to 479 goes back.
        if (serverFailed && x > (GameManager.screenWidth - yesButton.getWidth() - 10) && x < GameManager.screenWidth && y > (GameManager.screenHeight - yesButton.getHeight() - 10) && y < GameManager.screenHeight) {
            retryFetch();
        } else if (x > 0 && x < (noButton.getWidth() + 10) && y > (GameManager.screenHeight - noButton.getHeight() - 10) && y < GameManager.screenHeight) {
            onBack();
        }

    }

    private void retryFetch() {
        GameController.playClick();
        // The flags are reset before the thread starts, so paintGui shows "Loading" straight away.
        loading = true;
        serverFailed = false;
        startFetch();
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    /**
     * This only flags the exit. The next update() call performs it.
     */
    @Override
    public void onBack() {
        pendingBack = true;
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
        // Drops the references to the images, the font, the score data and the Yes box;
        // noButtonBox and the state flags keep their values.
        releaseImages();
        font = null;
        names = null;
        scores = null;
        rank = null;
        yesButtonBox = null;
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

    private void loadImages() {
        yesButton = new Bitmap("yes.png");
        noButton = new Bitmap("no.png");
    }

    private void releaseImages() {
        yesButton = null;
        noButton = null;
    }

    private void resetScores() {
        serverFailed = false;
        loading = true;
        showingScores = false;
        // The arrays hold 50 slots; parseScores fills 30 of them and paintGui reads 20.
        names = new String[50];
        scores = new String[50];
        rank = "NA";
    }

    /**
     * Blocks the calling thread, feeding random on-screen coordinates to accumulateKey. The loop
     * exits only when GameManager.uuidGenerated becomes true.
     */
    private void waitForUuid() {
        Log.info("checkUUIDStatus-before isUUIDObtained: " + GameManager.uuidGenerated);
        // Feed random values until the UUID has been generated.
        while (!GameManager.uuidGenerated) {
            GameManager.instance.accumulateKey(PlatformService.randomInt(GameManager.screenWidth), PlatformService.randomInt(GameManager.screenHeight));
        }
        Log.info("checkUUIDStatus-after isUUIDObtained: " + GameManager.uuidGenerated);
        Log.info("checkUUIDStatus UUID: " + GameManager.uuid);
    }

    private void startFetch() {
        serverFailed = false;
        showingScores = false;
        loading = true;
        // Each call starts a new thread whose run() performs one request.
        new Thread(this).start();
    }

    @Override
    public void run() {
        requestScores();
    }

    private void requestScores() {

        String encodedName;
        try {
            // The name is URL-encoded as UTF-8 so spaces or '&' cannot split the query. If that
            // encoding is reported as unsupported, the raw name is sent instead.
            encodedName = URLEncoder.encode(String.valueOf(GameController.userName), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = String.valueOf(GameController.userName);
        }

        // Query string with the player's id, name and top score
        String postData = "?UUID=" + GameManager.uuid + "&fname=" + encodedName + "&score=" + GameController.topScore;

        Log.info("postData: " + postData);

        PlatformService.httpRequest(SCORE_URL + postData, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                Log.info("response:" + result);
                try {
                    // A null result counts as a server failure. Any exception while parsing a
                    // malformed reply also ends in the failure state, but in that catch branch the
                    // button targets are not rebuilt.
                    if (result != null) {
                        parseScores(result);
                        serverFailed = false;
                        showingScores = true;
                        loading = false;
                    } else {
                        serverFailed = true;
                        loading = false;
                        showingScores = false;
                    }
                    // Rebuild the buttons for the new state.
                    registerButtons();
                } catch (Exception e) {
                    serverFailed = true;
                    loading = false;
                    showingScores = false;
                }
            }
        });

    }

    /**
     * Expects 30 "name|score|" pairs followed by "rank|". For example, "Ann|120|Bob|90|...|7|"
     * gives names[0] = "Ann", scores[0] = "120" and rank = "7". If a '|' is missing, indexOf
     * returns -1 and substring throws, which the caller's catch turns into serverFailed.
     */
    private void parseScores(String result) {
        int startIndex = 0;
        for (int i = 0; i < 30; i++) {
            names[i] = result.substring(startIndex, result.indexOf("|", startIndex));
            startIndex = result.indexOf("|", startIndex) + 1;
            scores[i] = result.substring(startIndex, result.indexOf("|", startIndex));
            startIndex = result.indexOf("|", startIndex) + 1;
        }

        rank = result.substring(startIndex, result.indexOf("|", startIndex));
    }

    private void loadResources() {
        loadImages();
        // Reuses the shared gameplay font instead of loading a new one.
        font = GameController.gameplayFont;
    }
}
