/*
 * Runs one driving session. startGame resets the shared static state through initState, loads the
 * track, picks a roadside prop model and one of five road models, and places the player vehicle
 * and the camera. On each frame, update moves the track, camera, player and world vehicles by the
 * current speed, spawns roadside props and eases speed toward targetSpeed, while updateSteering
 * turns steering input into a heading turn and a sideways shift. renderScene draws the road, the
 * player, the boost effect and the world's vehicles. onCrash, coast, onFinish, gameOver and
 * purchaseRevive then take the run through the crash, the slowdown, the revive offer and the score
 * save. Most fields are static and set up by startGame, so it must run before the per-frame
 * methods.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.taltavik.engine.Log;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.PreferenceStore;
import com.taltavik.engine.RenderContext;
import com.taltavik.engine.TextureCache;
import com.taltavik.engine.Transform;

import java.util.Vector;

public class DrivingGame {
    /**
     * Speeds are negative for forward motion along -z. idleSpeed (-0.25) is the first targetSpeed,
     * and coast ends the run once speed rises to idleSpeed/2 (-0.125) or above.
     */
    static float idleSpeed;
    static float brakeLimit;
    /**
     * Wobble time left. onCrash sets it to 0.1, and wobbleCamera lowers it by 0.005 per call, so a
     * crash wobble lasts 20 calls.
     */
    public static float wobbleTimer;
    public static String carType;
    static float distance;
    static int highScore;
    public static Vehicle road;
    public static float damping;
    Vector obstacles;
    public static float speed;
    /**
     * The speed that update eases toward; initState sets it to idleSpeed.
     */
    static float targetSpeed;
    static float speedFactor;
    /**
     * Camera offset passed to GameEngine.setCamera. While a shake runs, updateCameraShake advances
     * it by shakeStep on each call, then replaces it with nextCamera.
     */
    static float[] cameraOffset;
    static float[] savedCamera;
    static float[] shakeOffset;
    static float[] shakeStep;
    static float[] nextCamera;
    static boolean shaking;
    static int shakeFrames;
    public static int topSpeed;
    public static float currentSpeed;
    public static int pendingScore;
    static int bonus;
    static float wheelSpeed;
    static float wheelAngle;
    public static Vehicle playerCar;
    static MeshModel roadModel;
    static boolean useRandomRoad;
    public static VehicleManager world;
    public static int penaltyCount;
    public static int cooldown;
    /**
     * Ring buffer of the last historyLength (3) scaled steering inputs. updateSteering writes it
     * at historyIndex on each call.
     */
    float[] steeringHistory;
    int historyLength;
    int historyIndex;
    int renderCooldown = 0;
    /**
     * Chooses which of the three nitrous models renderScene draws for the boost effect.
     * renderScene picks a new value every 10 calls through renderCooldown.
     */
    int carVariant = PlatformService.randomInt(3);
    public static boolean paused;
    float gearRatio;
    static float reviveCooldown;
    public static int reverseFrames;
    public static Vehicle reverseCar;
    /**
     * While this is positive, renderScene draws the boost effect and lowers it by 0.5 per call,
     * and update stops raising speed toward targetSpeed.
     */
    public static float boostTimer;
    public static com.taltavik.engine.Bitmap nitrousIcon;
    com.taltavik.engine.Bitmap placeholderImage = null;
    public static int speedLimit;
    public static boolean flipped;
    public static int reviveCost;
    public static boolean showBuyPrompt = false;
    static int pendingFrames;
    boolean spawned;
    static ObstacleTrack mapLoader;
    float spawnProgress;
    public static float pendingTilt;
    /**
     * Camera z translation captured when a wobble starts. When the wobble ends, it is used to
     * carry over the distance travelled meanwhile.
     */
    float savedCameraY;
    private boolean cameraSaved= false;
    static boolean wobbleDirection;
    public static boolean crashed;
    public float roll;
    public static boolean finished;
    public static int health;
    public float handleAngle;
    public float pitch;
    public static Transform tiltMatrix;
    static com.taltavik.engine.Bitmap saveMeIcon;
    static com.taltavik.engine.Bitmap buyPromptIcon;
    private static float savedHeight;
    public static String[] praiseWords = {"Great!", "Cool!", "Nice!", "Oh..", "Hey!", "Sorry!", "Ha Ha", "Look out", "OMG", "OUCH!", "Oops!"};
    /**
     * Copy of the camera taken on the first wobble call, put back by wobbleCamera once wobbleTimer
     * runs out.
     */
    Transform savedTransform = new Transform();

    DrivingGame() {
    }

    /**
     * Sets the run-scoped fields to their starting values. topSpeed is 100, or 130 when
     * selectedCarName is "car" and 150 when it is "bike", and currentSpeed starts at topSpeed.
     */
    void initState() {
        cameraOffset = MatrixUtils.vector3(0.0F, 0.0F, -8.0F);
        savedCamera = new float[3];
        shakeOffset = new float[3];
        shakeStep = new float[3];
        shaking = false;
        distance = 0.0F;
        idleSpeed = -0.25F;
        brakeLimit = -1.0F;
        targetSpeed = idleSpeed;
        speed = 0.0F;
        wobbleTimer = 0.0F;
        cameraSaved=false;
        wobbleDirection = false;
        roll = 0.0F;
        pitch = 0.0F;
        handleAngle = 0.0F;
        pendingTilt = 0.0F;
        finished = false;
        crashed = false;
        damping = 0.6F;
        spawned = false;
        flipped = false;
        highScore = 3;
        pendingFrames = 0;
        obstacles = new Vector();
        historyLength = 3;
        steeringHistory = new float[historyLength];
        historyIndex = 0;
        speedLimit = 50;
        gearRatio = 1.0F;
        spawnProgress = -0.15F;
        spawned = false;
        health = GameController.startingHealth;
        bonus = 0;
        wheelSpeed = 1.0F;
        wheelAngle = 0.0F;
        useRandomRoad = false;
        penaltyCount = 0;
        cooldown = 0;
        paused = false;
        reverseFrames = -1;
        boostTimer = 0.0F;
        topSpeed = 100;
        if (GameController.selectedCarName.equals("car")) {
            topSpeed = 130;
        } else if (GameController.selectedCarName.equals("bike")) {
            topSpeed = 150;
        }
        pendingScore = 0;
        tiltMatrix = new Transform();
        currentSpeed = topSpeed;
        reviveCooldown = 3.0F;
        reviveCost = 100;
    }

    /**
     * Builds a run: loads the track, picks roadside props and a road, and places the player.
     * GameController.loadingProgress is set to 5, 10, 80, 90 and 95 along the way.
     */
    void startGame() {
        // Any exception in the loading steps is logged and swallowed, so the sound loading, camera
        // set-up, first prop and icons below are still attempted.
        try {
            initState();
            GameController.loadingProgress = 5;
            mapLoader = new ObstacleTrack();
            if (!mapLoader.loadTrack("map.dat")) {
                PlatformService.openUrl("can not read mapX.dat");
            }
            GameController.loadingProgress = 10;
            useRandomRoad = PlatformService.randomInt(100) > 60;
            world = new VehicleManager();
            int randomRoad = PlatformService.randomInt(3);
            // With useRandomRoad set, the switch selector is randomInt(2) + 1 instead of
            // randomRoad. A selector outside 0..2 leaves roadModel at its previous value.
            switch (useRandomRoad ? PlatformService.randomInt(2) + 1 : randomRoad) {
                case 0:
                    roadModel = VehicleManager.treeModel;
                    break;
                case 1:
                    roadModel = VehicleManager.streetLightModel;
                    break;
                case 2:
                    roadModel = VehicleManager.globeLightModel;
                    break;
            }
            // roadNumber chooses both the road model and the texture folder
            // /models/road<roadNumber>/ used below. A value outside 1..5 leaves road unchanged.
            int roadNumber = PlatformService.randomInt(5) + 1;
            if (roadNumber == 1) {
                road = new Vehicle(VehicleManager.road1Model, 0, 0.0F, 215, -1, -1);
            }
            if (roadNumber == 2) {
                road = new Vehicle(VehicleManager.road2Model, 0, 0.0F, 215, -1, -1);
            }
            if (roadNumber == 3) {
                road = new Vehicle(VehicleManager.road3Model, 0, 0.0F, 215, -1, -1);
            }
            if (roadNumber == 4) {
                road = new Vehicle(VehicleManager.road4Model, 0, 0.0F, 215, -1, -1);
            }
            if (roadNumber == 5) {
                road = new Vehicle(VehicleManager.road5Model, 0, 0.0F, 215, -1, -1);
            }
            road.transform.translate(0.0F, 0.0F, -9.6F);
            road.transform.scale(5.0F, 6.0F, 10.0F);
            speedFactor = 1.0F;
            GameController.loadingProgress = 80;
            Pixmap pixmap = null;
            // The shadow overlay is baked only when useRandomRoad is false. Otherwise the road
            // keeps its model's own material.
            if (!useRandomRoad) {
                // bake the roadside objects' shadows into the road texture
                if (roadModel == VehicleManager.treeModel) {
                    pixmap = com.taltavik.engine.Bitmap.overlayPixmap(new com.taltavik.engine.Bitmap("/models/road" + roadNumber + "/texture.png"), new com.taltavik.engine.Bitmap("/textures/shadow_tree.png"));
                } else if (roadModel == VehicleManager.streetLightModel) {
                    pixmap = com.taltavik.engine.Bitmap.overlayPixmap(new com.taltavik.engine.Bitmap("/models/road" + roadNumber + "/texture.png"), new com.taltavik.engine.Bitmap("/textures/shadow_light1.png"));
                } else if (roadModel == VehicleManager.globeLightModel) {
                    pixmap = com.taltavik.engine.Bitmap.overlayPixmap(new com.taltavik.engine.Bitmap("/models/road" + roadNumber + "/texture.png"), new com.taltavik.engine.Bitmap("/textures/shadow_light2.png"));
                }
                // The Pixmap is disposed as soon as the texture is built from it. Repeat wrapping
                // lets the ever-growing offsetV set by applyTextureScroll tile the texture instead
                // of running off its edge.
                Texture texture = new Texture(pixmap);
                pixmap.dispose();
                texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
                TextureRegion region = new TextureRegion(texture);
                road.model.materials[0].material = new Material(TextureAttribute.createDiffuse(region));
                TextureCache.track(texture);
            }
            GameController.loadingProgress = 90;
            // The player sits at z -2. It is scaled by 1.2 for carType "truck" and by 0.75, 0.75,
            // 0.7 otherwise; purchaseRevive repeats the same scaling.
            playerCar = new Vehicle(VehicleManager.playerModel, 0, 0.0F, 200, -1, -1);
            playerCar.transform.translate(0.0F, -0.1F, -2.0F);
            if (carType.equals("truck")) {
                playerCar.transform.scale(1.2F, 1.2F, 1.2F);
            } else {
                playerCar.transform.scale(0.75F, 0.75F, 0.7F);
            }
        } catch (Exception e) {
            Log.info("error:GameStart:" + e);
            e.printStackTrace();
        }
        SoundManager.loadSounds();
        // Clears the steering ring buffer so that the first updateSteering calls of a run see no
        // input left from the previous run.
        for (int i = 0; i < historyLength; i++) {
            steeringHistory[i] = 0.0F;
        }
        float[] cameraPos = {0.0F, 0.5F, 0.0F};
        GameEngine.setCamera(cameraPos, cameraOffset);
        // Places one left-side prop at z -18.5 (zPos minus 5) before driving begins.
        spawnBehind(roadModel, -13.5F);

        reverseIcon = new com.taltavik.engine.Bitmap("/reverseIcon.png");
        nitrousIcon = new com.taltavik.engine.Bitmap("/nitrous.png");
        GameController.loadingProgress = 95;
    }
    public static com.taltavik.engine.Bitmap reverseIcon;

    /**
     * Draws the road and the player from their current transforms, then the boost effect while
     * boostTimer is positive, then the world's vehicles. Each object gets a fresh Renderable whose
     * material is taken at the vehicle's kind index.
     */
    void renderScene(RenderContext context) {
        Renderable roadRenderable = new Renderable();
        roadRenderable.worldTransform.set(road.transform.getMatrix());
        roadRenderable.material = road.model.materials[road.kind].material;
        roadRenderable.meshPart.set(road.model.meshPart);
        context.modelBatch.render(roadRenderable);
        Renderable playerRenderable = new Renderable();
        playerRenderable.worldTransform.set(playerCar.transform.getMatrix());
        playerRenderable.material = playerCar.model.materials[playerCar.kind].material;
        playerRenderable.meshPart.set(playerCar.model.meshPart);
        context.modelBatch.render(playerRenderable);
        int i;
        // renderCooldown drops by one per call, so carVariant is re-rolled every 10 calls and the
        // drawn nitrous model changes.
        if (renderCooldown <= 0) {
            carVariant = PlatformService.randomInt(3);
            renderCooldown = 10;
        }
        if (boostTimer > 0.0F) {
            // The boost effect starts from a copy of the player transform with the steering pitch
            // undone. It is then moved by the player's sprite frame, sprite offset and heading +
            // 2, and stretched by 0.6 × 1 × 2.7.
            tiltMatrix.set(playerCar.transform);
            if (pitch != 0.0F) {
                MatrixUtils.rotateEuler(tiltMatrix, 0.0F, -pitch, 0.0F);
            }
            MatrixUtils.translate(tiltMatrix, playerCar.getSpriteFrame(), playerCar.getSpriteOffset(), playerCar.getHeading() + 2.0F);
            tiltMatrix.scale(0.6F, 1.0F, 2.7F);
            if (boostTimer < 10.0F) {
                for (i = 0; i < 10.0F - boostTimer; i++) {
                }
            }
            // For the bike, the old handleAngle tilt about x is undone. The angle then moves 10
            // degrees toward 70 while boostTimer > 5, or toward 0 after that, and is reapplied.
            // The effect matrix gets the opposite tilt and an extra shift using heading + 20.
            if (carType.equals("bike")) {
                MatrixUtils.rotateEuler(playerCar.transform, -handleAngle, 0.0F, 0.0F);
                if (boostTimer > 5.0F) {
                    if (handleAngle < 70.0F) {
                        handleAngle += 10.0F;
                    }
                } else if (handleAngle > 0.0F) {
                    handleAngle -= 10.0F;
                }
                MatrixUtils.rotateEuler(playerCar.transform, handleAngle, 0.0F, 0.0F);
                MatrixUtils.rotateEuler(tiltMatrix, -handleAngle, 0.0F, 0.0F);
                MatrixUtils.translate(tiltMatrix, playerCar.getSpriteFrame(), playerCar.getSpriteOffset(), playerCar.getHeading() + 20.0F);
                Renderable vehicleRenderable = new Renderable();
                vehicleRenderable.worldTransform.set(tiltMatrix.getMatrix());
                if (carVariant == 0) {
                    vehicleRenderable.material = VehicleManager.nitrousModel.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrousModel.meshPart);
                }
                if (carVariant == 1) {
                    vehicleRenderable.material = VehicleManager.nitrous1Model.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrous1Model.meshPart);
                }
                if (carVariant == 2) {
                    vehicleRenderable.material = VehicleManager.nitrous2Model.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrous2Model.meshPart);
                }
                context.modelBatch.render(vehicleRenderable);
            } else {
                Renderable vehicleRenderable = new Renderable();
                vehicleRenderable.worldTransform.set(tiltMatrix.getMatrix());
                if (carVariant == 0) {
                    vehicleRenderable.material = VehicleManager.nitrousModel.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrousModel.meshPart);
                }
                if (carVariant == 1) {
                    vehicleRenderable.material = VehicleManager.nitrous1Model.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrous1Model.meshPart);
                }
                if (carVariant == 2) {
                    vehicleRenderable.material = VehicleManager.nitrous2Model.materials[0].material;
                    vehicleRenderable.meshPart.set(VehicleManager.nitrous2Model.meshPart);
                }
                context.modelBatch.render(vehicleRenderable);
            }
            // At 0.5 per call, a boost of 10 lasts 20 render calls. When it reaches 0, the bike's
            // remaining handleAngle tilt is undone and cleared.
            boostTimer -= 0.5F;
            if (boostTimer == 0.0F) {
                MatrixUtils.rotateEuler(playerCar.transform, -handleAngle, 0.0F, 0.0F);
                handleAngle = 0.0F;
            }
        } else if (currentSpeed < topSpeed) {
            currentSpeed += 0.1F;
        }
        world.renderVehicles(context);
        renderCooldown--;
    }

    /**
     * Moves the diffuse texture along V by 0.10155 × 0.7 × speed per call; with speed -0.25 that
     * is about -0.0178. The material must carry a diffuse TextureAttribute. spawnObstacle uses the
     * same step size for spawnProgress.
     */
    private void applyTextureScroll(Material material) {
        TextureAttribute attribute = (TextureAttribute) material.get(TextureAttribute.Diffuse);
        float offset = attribute.offsetV;
        attribute.offsetV = 10155.0F / 100000.0F * (speed * 0.7F) + offset;
    }

    public void scrollRoadTexture() {
        if (GameEngine.state == 401) {
            applyTextureScroll(road.model.materials[road.kind].material);
        }
    }

    /**
     * Per-frame driving step. It moves the camera and the player together by speed/2 along z,
     * advances the track and the world vehicles, checks collisions, adds -speed to distance and
     * eases speed toward targetSpeed.
     */
    void update() {
        // reverseFrames counts down to a delayed spawn. On the frame where it is 1, reverseCar is
        // moved 15 units along -z, turned 180 degrees about y, given its negated speed and
        // difficulty 0, and added to the world. The -1 set by initState means no spawn is pending.
        if (reverseFrames > 0) {
            if (reverseFrames == 1) {
                Log.info("REVERSE");
                reverseCar.transform.translate(0.0F, 0.0F, -15.0F);
                MatrixUtils.rotateEuler(reverseCar.transform, 0.0F, 180.0F, 0.0F);
                reverseCar.speed = -reverseCar.speed;
                reverseCar.difficulty = 0;
                world.addVehicle(reverseCar);
            }
            reverseFrames--;
        }
        cooldown--;
        // The track moves by 0.425 × -speed, slightly less than the speed/2 applied to the camera
        // and the player.
        mapLoader.advance((0.85F * -speed) / 2.0F);
        wobbleCamera();
        MatrixUtils.translate(GameEngine.camera, 0.0F, 0.0F, speed / 2.0F);
        updateCameraShake();
        scrollRoadTexture();
        if (GameEngine.state == 401) {
            spawnObstacle(roadModel, 212);
        }
        MatrixUtils.translate(playerCar.transform, 0.0F, 0.0F, speed / 2.0F);
        world.updateVehicles();
        mapLoader.spawnPickups();
        // speed is negative when moving forward, so distance grows by its magnitude; at speed
        // -0.25, distance gains 0.25 per frame.
        distance += -speed;
        world.checkCollisions();
        // Speed decays by 0.005 per frame while above targetSpeed, and rises by 0.015 while below
        // it unless a boost is running. Starting from 0 with a target of -0.25, it takes 50 frames
        // to reach the target.
        if (speed > targetSpeed) {
            speed -= 0.005F;
        } else if (speed < targetSpeed && boostTimer <= 0.0F) {
            speed += 0.015F;
        }

        advanceWheel();
    }

    /**
     * Adds 10 × wheelSpeed to wheelAngle and resets it to 0 once it passes 360, dropping any
     * excess: 360 stays, but 370 becomes 0.
     */
    void advanceWheel() {
        wheelAngle += 10.0F * wheelSpeed;
        if (wheelAngle > 360.0F) {
            wheelAngle = 0.0F;
        }
    }

    /**
     * Undoes the steering tilt, plays the skid and crash sounds, switches the engine to state 405
     * and starts a 0.1 camera wobble.
     */
    public void onCrash() {
        resetPitch();
        SoundManager.playSound(EventCodes.skid);
        SoundManager.playSound(EventCodes.crash);
        GameEngine.state = 405;
        wobbleTimer = 0.1F;
    }


    /**
     * While wobbleTimer is positive, the camera is turned by 1 degree about y and z in alternating
     * directions on each call. The first such call saves the camera first.
     */
    void wobbleCamera() {
        if (wobbleTimer > 0.0F) {
            // Saving only once per wobble keeps the camera from before the wobble, not a partly
            // rotated one.
            if(!cameraSaved){
                savedTransform.setIdentity();
                savedTransform.set(GameEngine.camera);
                savedCameraY = MatrixUtils.getTranslationZ(GameEngine.camera);
                cameraSaved=true;
            }
            wobbleTimer -= 0.005F;
            if (wobbleDirection) {
                wobbleDirection = false;
                MatrixUtils.rotateEuler(GameEngine.camera, 0.0F, 1.0F, 1.0F);
            } else {
                wobbleDirection = true;
                MatrixUtils.rotateEuler(GameEngine.camera, 0.0F, -1.0F, -1.0F);
            }
        }else {
            // Once the timer is out, a saved camera is restored once, and cameraSaved is cleared
            // so the next wobble saves again.
            if(cameraSaved){
                // restore the saved orientation but keep the distance travelled meanwhile
                float offset = MatrixUtils.getTranslationZ(GameEngine.camera)-savedCameraY;
                GameEngine.camera.set(savedTransform);
                MatrixUtils.translate(GameEngine.camera, 0.0F, 0.0F, offset);
            }
            cameraSaved=false;
        }
    }

    /**
     * Turns steering input into a heading turn and a sideways shift, both scaled by speed, then
     * keeps the player's x within [-1.85, 1.85].
     */
    void updateSteering() {
        float steer = -0.15F;
        // The input is normalised by maxSteering and scaled so that full lock gives ±20.
        steeringHistory[historyIndex] = (float) ((GameController.steering / GameController.maxSteering)*20.0D);
        // Example: full lock (-20 stored) at speed -0.25 gives 20 × 0.02 × 1 = 0.4, which is
        // clamped to 0.15, so applySteer receives 30. Any value below -0.15 falls through and
        // keeps the initial -0.15.
        float rawSteer = -steeringHistory[historyIndex] * 0.02F * (-speed * 4.0F);
        if (rawSteer > 0.15F) {
            steer = 0.15F;
        } else if (!(rawSteer < -0.15F)) {
            steer = rawSteer;
        }
        // Steering is skipped once pitch leaves (-90, 90). Values smaller than 0.01 in size
        // straighten the player instead.
        if (pitch > -90.0F && pitch < 90.0F) {
            if (Math.abs(steer) < 0.01F) {
                applySteer(0.0F);
            } else {
                applySteer(steer * 200.0F);
            }
        }
        // pitch is -steer × 200 / 1.5, so the skid plays once |steer| exceeds 0.09; full lock
        // gives a pitch of about 20.
        if (pitch > 12.0F || pitch < -12.0F) {
            SoundManager.playSound(EventCodes.skid);
        }
        // the sideways movement uses the oldest input in the history ring buffer
        int lookBack = historyIndex - (historyLength - 1);
        // With historyLength 3, index 0 reads slot 1 and index 2 reads slot 0, which is the slot
        // written two calls earlier.
        int lookIndex = lookBack < 0 ? lookBack + historyLength : lookBack;
        // The shift uses a factor of 3 instead of 4 and a ±0.2 clamp, then is tripled, so the
        // player moves at most 0.6 in x per call.
        float sway = -steeringHistory[lookIndex] * 0.02F * (-speed * 3.0F);
        if (sway > 0.2F) {
            sway = 0.2F;
        } else if (sway < -0.2F) {
            sway = -0.2F;
        }
        MatrixUtils.translate(playerCar.transform, sway * 3.0F, 0.0F, 0.0F);
        // Reaching either edge pins x at ±1.85 and straightens the player.
        if (MatrixUtils.getTranslationX(playerCar.transform) > 1.85F) {
            MatrixUtils.setTranslationX(playerCar.transform, 1.85F);
            resetPitch();
            roll = 0.0F;
            pitch = 0.0F;
        } else if (MatrixUtils.getTranslationX(playerCar.transform) < -1.85F) {
            MatrixUtils.setTranslationX(playerCar.transform, -1.85F);
            resetPitch();
            roll = 0.0F;
            pitch = 0.0F;
        }
        historyIndex++;
        if (historyIndex >= historyLength) {
            historyIndex = 0;
        }
    }

    /**
     * Undoes the current pitch about y and, for the bike, the roll about z. The pitch and roll
     * fields keep their values.
     */
    public void resetPitch() {
        MatrixUtils.rotateEuler(playerCar.transform, 0.0F, -pitch, 0.0F);
        if (carType.equals("bike")) {
            MatrixUtils.rotateEuler(playerCar.transform, 0.0F, 0.0F, -roll);
        }

    }

    /**
     * Replaces the previous tilt with one derived from steer: pitch is -steer / 1.5 about y, and
     * for the bike roll is -steer × 1.5 about z. For example, steer -30 gives pitch 20 and roll
     * 45. A bike ignores steering during a boost.
     */
    public void applySteer(float steer) {
        if (!(boostTimer > 0.0F) || !carType.equals("bike")) {
            resetPitch();
            if (carType.equals("bike")) {
                MatrixUtils.rotateEuler(playerCar.transform, 0.0F, 0.0F, -steer * 1.5F);
            }
            MatrixUtils.rotateEuler(playerCar.transform, 0.0F, -steer / 1.5F, 0.0F);
            pitch = -steer / 1.5F;
            if (carType.equals("bike")) {
                roll = -steer * 1.5F;
            }
        }
    }


    /**
     * Resets the engine, rebuilds the run, then marks loading as complete at 100.
     */
    public void restart() {
        GameEngine.resetEngine();
        startGame();
        GameController.loadingProgress = 100;
    }

    /**
     * After a crash, this keeps the camera shaking and wobbling, spins the player 5 degrees about
     * y per call and bleeds speed toward 0 by 0.005. From -0.25, speed reaches -0.125 after 25
     * calls, and onFinish runs unless the state is already 406.
     */
    void coast() {
        updateCameraShake();
        playerCar.transform.rotate(5.0F, 0.0F, 1.0F, 0.0F);
        wobbleCamera();
        if (speed < 0.0F) {
            speed += 0.005F;
        } else {
            speed = 0.0F;
        }

        if (GameEngine.state != 406) {
            if (speed >= idleSpeed / 2.0F) {
                onFinish();
            }
        }
    }

    void drawScene(RenderContext context) {
        renderScene(context);
    }

    /**
     * Sets state 406 and refreshes the screen. It stores distance, truncated to int, as topScore
     * when it is higher, raises the name event when userName is "Player" or empty, and saves the
     * settings.
     */
    static void gameOver() {
        GameEngine.state = 406;

        GameEngine.screen.refresh();
        Log.info(((int) distance) + "\t" + GameController.topScore);
        if (((int) distance) > GameController.topScore) {
            GameController.topScore = (int) distance;
            PreferenceStore.saveString("topScore", String.valueOf(GameController.topScore));
        }
        if (GameController.userName.equals("Player") || GameController.userName.equals("")) {
            PlatformService.trackEvent(801, "Enter Your Name");
        }
        GameController.saveSettings();
    }

    /**
     * While shaking, each call moves the camera by shakeOffset in x and y and advances
     * cameraOffset by shakeStep. After shakeFrames calls, the camera returns to savedCamera and
     * the shake stops.
     */
    public void updateCameraShake() {
        if (shaking) {
            float[] cameraPosition = MatrixUtils.getTranslation(GameEngine.camera);
            float[] shakePosition = {cameraPosition[0] + shakeOffset[0], cameraPosition[1] + shakeOffset[1], cameraPosition[2]};
            if (shakeFrames > 0) {
                DrivingGame.cameraOffset[0] += shakeStep[0];
                DrivingGame.cameraOffset[1] += shakeStep[1];
                DrivingGame.cameraOffset[2] += shakeStep[2];
                GameEngine.setCamera(shakePosition, DrivingGame.cameraOffset);
                shakeFrames--;
            } else {
                GameEngine.setCamera(DrivingGame.savedCamera, DrivingGame.cameraOffset);
                // From here on, cameraOffset is the nextCamera array itself, so later changes to
                // one show in the other.
                DrivingGame.cameraOffset = nextCamera;
                shaking = false;
            }
        }
    }

    /**
     * Moves spawnProgress forward by the texture-scroll step. Starting from -0.15 at speed -0.25
     * (about -0.0178 per frame), a right-side prop appears at -0.42 after about 16 frames and a
     * left-side prop at -1.0 after about 48. Adding 1 then restarts the cycle, which takes about
     * 56 frames.
     */
    public void spawnObstacle(MeshModel meshModel, int lane) {
        float previous = spawnProgress;
        spawnProgress = 10155.0F / 100000.0F * (speed * 0.7F) + previous;
        float offset;
        if (meshModel == VehicleManager.globeLightModel) {
            offset = 2.8F;
        } else {
            offset = 2.2F;
        }
        // roadside objects alternate between the left and the right side
        if (spawnProgress <= -1.0F) {
            spawnProgress += 1.0F;
            Vehicle vehicle = new Vehicle(meshModel, 0, 0.0F, lane, 1, -1);
            // Props are inactive, placed 21 units further along -z than the player at y 0.2 and
            // ±offset in x, and scaled by 2 × 2 × 1.5.
            vehicle.active = false;
            vehicle.transform.translate(-offset, 0.2F, GameEngine.getPlayerZ() - 21.0F);
            vehicle.transform.scale(2.0F, 2.0F, 1.5F);
            world.addVehicle(vehicle);
            // spawned stops the right-side prop from repeating within a cycle; clearing it here
            // re-arms it for the next cycle.
            spawned=false;
        } else if (!spawned&&spawnProgress <= -0.42) {
            Vehicle vehicle = new Vehicle(meshModel, 0, 0.0F, lane, 1, -1);
            vehicle.active = false;
            vehicle.transform.translate(offset, 0.2F, GameEngine.getPlayerZ() - 21.0F);
            if (meshModel != VehicleManager.globeLightModel) {
                vehicle.transform.rotate(180.0F, 0.0F, 1.0F, 0.0F);
            }
            vehicle.transform.scale(2.0F, 2.0F, 1.5F);
            world.addVehicle(vehicle);
            spawned=true;
        }
    }

    /**
     * Places one left-side prop at zPos - 5, with the same offsets, scale and 212 argument that
     * update passes to spawnObstacle.
     */
    public void spawnBehind(MeshModel meshModel, float zPos) {
        float offset;
        if (meshModel == VehicleManager.globeLightModel) {
            offset = 2.8F;
        } else {
            offset = 2.2F;
        }
        Vehicle vehicle = new Vehicle(meshModel, 0, 0.0F, 212, 1, -1);
        vehicle.active = false;
        vehicle.transform.translate(-offset, 0.2F, zPos - 5.0F);
        vehicle.transform.scale(2.0F, 2.0F, 1.5F);
        world.addVehicle(vehicle);
    }

    /**
     * Adds the run bonus to totalCoins. Unless showBuyCoins is set or totalCoins reaches
     * reviveCost, the game ends; otherwise the state becomes 407, reviveCooldown is set to 100 and
     * the save-me icon is loaded.
     */
    public static void onFinish() {
        GameController.totalCoins += bonus;
        if (!GameController.showBuyCoins && GameController.totalCoins < reviveCost) {
            onLevelStart();
            gameOver();
        } else {
            GameEngine.state = 407;
            reviveCooldown = 100.0F;
            onLevelStart();
            saveMeIcon = new com.taltavik.engine.Bitmap("/saveme.png");
            GameEngine.screen.refresh();
        }
    }

    /**
     * With enough coins, this subtracts reviveCost and bonus and doubles reviveCost for next time
     * (100, 200, 400…). It then sets health to 100, rebuilds the player transform at savedHeight,
     * reloads the sounds, resets the HUD and returns to state 401. Otherwise it only raises the
     * buy prompt.
     */
    public static void purchaseRevive() {
        if (GameController.totalCoins >= reviveCost) {
            GameController.totalCoins -= reviveCost;
            GameController.totalCoins -= bonus;
            GameController.saveSettings();
            reviveCost *= 2;
            health = 100;
            playerCar.transform.setIdentity();
            playerCar.transform.translate(0.0F, -0.1F, savedHeight);
            if (carType.equals("truck")) {
                playerCar.transform.scale(1.2F, 1.2F, 1.2F);
            } else {
                playerCar.transform.scale(0.75F, 0.75F, 0.7F);
            }
            DrivingGame game =GameEngine.game;
            GameEngine.game.roll = 0.0F;
            game.pitch = 0.0F;
            SoundManager.unloadSounds();
            SoundManager.loadSounds();
            GameEngine.hud.reset();
            onLevelEnd();
            GameEngine.state = 401;
            GameEngine.screen.refresh();
        } else {
            buyPromptIcon = new com.taltavik.engine.Bitmap("/buyprompt.png");
            showBuyPrompt = true;
        }
    }

    public static void onLevelStart() {
    }

    public static void onLevelEnd() {
    }

    /**
     * Records the player's z translation, which purchaseRevive uses to place the revived player;
     * before any call it is 0.
     */
    public static void saveHeight() {
        savedHeight = MatrixUtils.getTranslationZ(playerCar.transform);
    }
}
