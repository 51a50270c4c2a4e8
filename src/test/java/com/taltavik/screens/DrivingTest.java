/*
 * Drives the game end to end through GameHarness. Each test opens the menu and starts a run, then
 * changes the static state of DrivingGame, GameEngine and GameController, either through input
 * events or through code passed to run and onRender. It then waits until that state shows the
 * expected result. The shared helpers play, playerX and ahead do the setup: play starts a run with
 * no item owned, so the start tap at (105, 460) leads to GameEngine rather than VehicleSelectView.
 * ahead puts a vehicle in front of the player to force a pickup or a hit.
 */
package com.taltavik.screens;

import com.taltavik.engine.PreferenceStore;
import com.taltavik.game.Message;
import org.junit.Test;

import java.util.Random;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class DrivingTest {

    /**
     * Opens the menu, clears all three owned items and taps start, then waits up to 10 s for state
     * 401 and a player car. It then gives the map loader a new 4 x 1000 byte grid, which Java
     * fills with zeros, the same shape the track test fills by hand.
     */
    static GameEngine play() throws Exception {
        menu();
        GameController.hasItemOne = GameController.hasItemTwo = GameController.hasItemThree = false;
        tap(105, 460);
        GameEngine engine = waitForScreen(GameEngine.class);
        waitFor(() -> GameEngine.state == 401 && DrivingGame.playerCar != null, 10000);
        run(() -> DrivingGame.mapLoader.spawnMap = new byte[4][1000]);
        return engine;
    }

    /**
     * Reads the x translation of the player car through onRender; the steering test compares it
     * against -1.85.
     */
    static float playerX() throws Exception {
        return onRender(() -> MatrixUtils.getTranslationX(DrivingGame.playerCar.transform));
    }

    /** Puts a vehicle of the given model and type on the road just ahead of the player. */
    static void ahead(MeshModel model, int type) throws Exception {
        run(() -> {
            Vehicle v = new Vehicle(model, 0, 0.04f, type, 1, -1);
            // Takes the player's x, and z is getPlayerZ minus 1.2, so the vehicle is reached well
            // inside the 5-second waits that follow each call.
            v.transform.translate(MatrixUtils.getTranslationX(DrivingGame.playerCar.transform), 0, GameEngine.getPlayerZ() - 1.2f);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            DrivingGame.world.addVehicle(v);
        });
    }

    @Test
    public void drivingSteersPicksUpCoinsTakesHitsAndFiresNitrous() throws Exception {
        GameEngine engine = play();
        // Holds key 21 until x drops below -1.5, then runs 30 more frames. The car is expected to
        // stop at exactly -1.85 rather than keep moving.
        run(() -> app().keyDown(21));
        waitFor(() -> DrivingGame.playerCar != null && MatrixUtils.getTranslationX(DrivingGame.playerCar.transform) < -1.5f, 5000);
        frames(30);
        assertEquals(-1.85f, playerX(), 0.001f);
        run(() -> app().keyUp(21));

        // A coinModel vehicle of type 222 must add exactly one to DrivingGame.bonus when the
        // player reaches it.
        int coins = DrivingGame.bonus;
        ahead(VehicleManager.coinModel, 222);
        waitFor(() -> DrivingGame.bonus == coins + 1, 5000);

        // With every nextInt returning 0, the outcome of the hit is fixed. The test then expects
        // exactly 40 health lost and "Great!" as the last message, and the real Random is put back
        // afterwards.
        app().random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        int health = DrivingGame.health;
        ahead(VehicleManager.car1aModel, 201);
        waitFor(() -> DrivingGame.health < health, 5000);
        assertEquals(health - 40, DrivingGame.health);
        assertEquals("Great!", ((Message) engine.messages.lastElement()).text);
        app().random = new Random();

        // Key 19 is expected to start a boost: speed is near 0 at once, boostTimer runs and
        // targetSpeed equals brakeLimit. Once the timer runs out, targetSpeed returns to idleSpeed
        // and the car moves again.
        key(19);
        assertEquals(0, DrivingGame.currentSpeed, 0.5f);
        assertTrue(DrivingGame.boostTimer > 0);
        assertEquals(DrivingGame.brakeLimit, DrivingGame.targetSpeed, 0);
        waitFor(() -> DrivingGame.boostTimer <= 0 && DrivingGame.targetSpeed == DrivingGame.idleSpeed, 5000);
        assertTrue(DrivingGame.currentSpeed > 0);

        // At top speed, a drag at x 180 from y 500 to y 300 is sent as down, drag and up with 20
        // ms between them, and it must start another boost.
        DrivingGame.currentSpeed = DrivingGame.topSpeed;
        run(() -> app().touchDown(180, 500, 0, 0));
        Thread.sleep(20);
        run(() -> app().touchDragged(180, 400, 0));
        Thread.sleep(20);
        run(() -> app().touchUp(180, 300, 0, 0));
        assertTrue(DrivingGame.boostTimer > 0);
    }

    @Test
    public void crashOffersReviveAtDoubleCostThenGameOverSavesTheTopScore() throws Exception {
        GameEngine first = play();
        // 150 coins cover the first revive at 100; after that revive the cost is expected to
        // double to 200.
        GameController.totalCoins = 150;
        GameController.topScore = 0;
        // With only 10 health, the hit is expected to move the state to 405 and then, within 10 s,
        // to 407, where reviveCost is checked.
        DrivingGame.health = 10;
        ahead(VehicleManager.car1aModel, 201);
        waitFor(() -> GameEngine.state == 405, 5000);
        waitFor(() -> GameEngine.state == 407, 10000);
        assertEquals(100, DrivingGame.reviveCost);
        int coins = GameController.totalCoins;
        // Key 66 at state 407 takes the revive. The run returns to 401, and totalCoins loses the
        // 100 price plus DrivingGame.bonus.
        key(66);
        assertEquals(401, GameEngine.state);
        assertEquals(200, DrivingGame.reviveCost);
        assertEquals(coins - 100 - DrivingGame.bonus, GameController.totalCoins);

        // The second crash can come within a few frames, before a whole unit of distance is
        // driven, so the run is given a distance to save before it is made fragile.
        run(() -> {
            DrivingGame.distance = 500;
            DrivingGame.health = 10;
        });
        ahead(VehicleManager.car1aModel, 201);
        // The second crash, with no revive taken, must open HighScoreView with both the engine
        // state and gameMode at 406.
        HighScoreView scores = waitForScreen(HighScoreView.class);
        assertEquals(406, GameEngine.state);
        assertEquals(406, HighScoreView.gameMode);
        // The scores screen opens partway through the game-over step, which saves the score after.
        assertTrue(onRender(() -> GameController.topScore) >= 500);
        // The saved preference must equal the in-memory topScore written as a decimal string.
        assertEquals(String.valueOf(GameController.topScore), PreferenceStore.getString("topScore"));

        // Any exception from field counts as not ready yet. Once noButton exists, the tap at (20,
        // 610) must start a new GameEngine instance.
        waitFor(() -> { try { return field(scores, "noButton") != null; } catch (Exception e) { return false; } }, 5000);
        tap(20, 610);
        // The first instance is kept so the wait can tell the new run from the old one; the new
        // run must remember 406 as returnMode.
        waitFor(() -> GameEngine.instance != first && GameEngine.state == 401, 10000);
        assertEquals(406, GameEngine.returnMode);
    }

    @Test
    public void reviveWithTooFewCoinsShowsTheBuyPrompt() throws Exception {
        play();
        run(() -> {
            // Sets totalCoins one coin short of reviveCost. purchaseRevive must then show the buy
            // prompt and leave totalCoins unchanged.
            GameController.totalCoins = DrivingGame.reviveCost - 1;
            DrivingGame.purchaseRevive();
        });
        assertTrue(DrivingGame.showBuyPrompt);
        assertEquals(DrivingGame.reviveCost - 1, GameController.totalCoins);
    }

    @Test
    public void escapeWhileDrivingReturnsToTheMenu() throws Exception {
        play();
        // Key 111 during a run is expected to bring back MenuScreen.
        key(111);
        waitForScreen(MenuScreen.class);
    }

    @Test
    public void vehiclePickerStartsTheRunWithTheBoughtCar() throws Exception {
        menu();
        // Owning the first item makes the same start tap open VehicleSelectView. The tap at (135,
        // 320) must start a run with carType "car" and topSpeed 130.
        GameController.hasItemOne = true;
        tap(105, 460);
        waitForScreen(VehicleSelectView.class);
        tap(135, 320);
        waitForScreen(GameEngine.class);
        waitFor(() -> GameEngine.state == 401 && DrivingGame.playerCar != null, 10000);
        assertEquals("car", DrivingGame.carType);
        assertEquals(130, DrivingGame.topSpeed);
    }

    @Test
    public void blockedTrafficChangesLaneAndAnUnreadableTrackIsNotLoaded() throws Exception {
        play();
        Vehicle follower = onRender(() -> {
            // Both cars start 20 units ahead of the player in z, with the fast car at the greater
            // z.
            float z = GameEngine.getPlayerZ() - 20;
            Vehicle slow = new Vehicle(VehicleManager.car1aModel, 0, 0.04f, 201, 2, 0);
            slow.transform.translate(0, 0, z);
            Vehicle fast = new Vehicle(VehicleManager.car1aModel, 0, 0.2f, 201, 2, 0);
            // The gap from the slow car is the model length plus half the speed plus 0.1; with
            // speed 0.2, that is the length plus 0.2.
            fast.transform.translate(0, 0, z + VehicleManager.car1aModel.size[2] + fast.speed / 2 + 0.1f);
            DrivingGame.world.addVehicle(slow);
            DrivingGame.world.addVehicle(fast);
            // One direct update, inside onRender after both cars are added, must be enough for the
            // fast car to switch to STATE_LANECHANGE.
            fast.update();
            return fast;
        });
        assertEquals(Vehicle.STATE_LANECHANGE, follower.state);
        // The new target lane must differ from 2 by exactly one, on either side.
        assertEquals(1, Math.abs(follower.targetLane - 2));
        // loadTrack must return false for a file that does not exist.
        assertFalse(onRender(() -> new ObstacleTrack().loadTrack("missing.dat")));
    }

    @Test
    public void trackCellsSpawnOnceAndTheTrackWraps() throws Exception {
        play();
        run(() -> {
            ObstacleTrack track = new ObstacleTrack();
            // A fresh track with its own zeroed map and scrollY 100; index 10 of each of the four
            // rows gets a value.
            track.spawnMap = new byte[4][1000];
            track.scrollY = 100;
            track.spawnMap[0][10] = 12;
            track.spawnMap[1][10] = 20;
            track.spawnMap[2][10] = 14;
            track.spawnMap[3][10] = 16;
            int vehicles = DrivingGame.world.vehicles.size();
            int police = DrivingGame.penaltyCount;
            float idle = DrivingGame.idleSpeed;
            // The first spawnPickups pass over these cells must pause, add one penalty, lower
            // idleSpeed by 0.01 and add 11 vehicles. The second pass must add none, so each cell
            // spawns only once.
            track.spawnPickups();
            assertTrue(DrivingGame.paused);
            assertEquals(police + 1, DrivingGame.penaltyCount);
            assertEquals(idle - 0.01f, DrivingGame.idleSpeed, 1e-6);
            assertEquals(vehicles + 11, DrivingGame.world.vehicles.size());
            track.spawnPickups();
            assertEquals(vehicles + 11, DrivingGame.world.vehicles.size());

            // Each new value sits one index further on after each advance(10): scrollY 110 reaches
            // index 11, and 120 reaches index 12.
            track.spawnMap[0][11] = 1;
            track.advance(10);
            track.spawnPickups();
            assertFalse(DrivingGame.paused);
            // The value 1 at index 11 must unpause and set reverseFrames to 50.
            assertEquals(50, DrivingGame.reverseFrames);

            track.spawnMap[2][12] = 13;
            track.advance(10);
            track.spawnPickups();
            // The value 13 at index 12 must leave both the chatter and siren sounds loaded in
            // SoundManager.
            assertTrue(SoundManager.sounds.containsKey(EventCodes.chatter));
            assertTrue(SoundManager.sounds.containsKey(EventCodes.copSiren));

            // From 120, advancing by 9870 reaches 9990. The track must wrap so that scrollY reads
            // 4200 and the visited flag for row 0, index 10, is cleared.
            track.advance(9990 - track.scrollY);
            assertEquals(4200, track.scrollY, 0);
            assertFalse(ObstacleTrack.visited[0][10]);
        });
    }
}
