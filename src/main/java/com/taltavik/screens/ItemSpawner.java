/*
 * Creates road objects from integer entity codes and adds them to DrivingGame.world, placing each
 * relative to GameEngine.getSpawnZ() and a lane. Codes 201 to 211 build traffic Vehicles with a
 * chosen model, a randomized speed and the current DrivingGame.speedLimit; while
 * DrivingGame.paused is set, such a vehicle does not join the world but is handed to the reverse
 * sequence instead. Other codes place a signal, pickups or police cars, and code 221 raises the
 * game speed without spawning anything. laneOffset supplies the horizontal position shared by
 * traffic and police cars, while pickups and coin lines from spawnLine use their own lane formula.
 */
package com.taltavik.screens;

import com.taltavik.engine.Log;
import com.taltavik.engine.PlatformService;
import com.taltavik.game.GameManager;
import com.taltavik.game.Message;

public class ItemSpawner
{

    /**
     * Maps lanes 1 to 4 to the x offsets -1.5, -0.5, 0.5 and 1.6; any other value, including 0,
     * falls through the switch and yields 0, the road centre.
     */
    public static float laneOffset(int i)
    {
        float laneOffset = 0;
        switch (i)
        {
            case 1:
                laneOffset = -1.5f;
                break;
            case 2:
                laneOffset = -0.5f;
                break;

            case 3:
                laneOffset = +0.5f;
                break;
            case 4:
                laneOffset = +1.6f;
                break;
        }
        return laneOffset;
    }

    static public void spawnEntity(int lane, int entity)
    {
        // Each traffic branch sets speed to 0.08 plus PlatformService.randomInt(100) / 1000, so a
        // draw of 37 gives 0.117. It then places the vehicle 17 units before getSpawnZ() at the
        // lane offset and scales it by 0.75, 0.75, 0.7. The second constructor argument differs by
        // model (0 to 3) and is passed as given.
        if (entity == 201)
        {
            Vehicle v = new Vehicle(VehicleManager.car1aModel, 0, (PlatformService.randomInt(100) / 1000.0f) + 0.08f, entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            // A paused game is resumed by this spawn: the vehicle becomes DrivingGame.reverseCar
            // with 50 reverseFrames instead of being added to the world. Clearing paused here
            // means the next spawn is added normally.
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        }
        else if (entity == 202)
        {
            Vehicle v = new Vehicle(VehicleManager.car1bModel, 1, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }

        }
        else if (entity == 203)
        {
            Vehicle v = new Vehicle(VehicleManager.car1cModel, 2, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        }
        else if (entity == 204)
        {
            Vehicle v = new Vehicle(VehicleManager.car1dModel, 3, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        }
        else if (entity == 205)
        {
            Vehicle v = new Vehicle(VehicleManager.car2aModel, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 206)
        {
            Vehicle v = new Vehicle(VehicleManager.car2bModel, 1, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 207)
        {
            Vehicle v = new Vehicle(VehicleManager.suv1Model, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }

        } else if (entity == 208)
        {
            Vehicle v = new Vehicle(VehicleManager.suv2Model, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 209)
        {
            Vehicle v = new Vehicle(VehicleManager.suv3Model, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            // Same as the other SUV branches except that the model is raised 0.15 on y.
            v.transform.translate(ItemSpawner.laneOffset(lane), 0.15f, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 210)
        {
            Vehicle v = new Vehicle(VehicleManager.suv4Model, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.75f, 0.75f, 0.7f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 211)
        {
            Vehicle v = new Vehicle(VehicleManager.truckModel, 0, 0.08f + (PlatformService.randomInt(100) / 1000.0f), entity, lane, DrivingGame.speedLimit);
            // The truck is lifted 0.2 on y and scaled far larger than the cars (2.3, 1.8, 2.3),
            // but otherwise follows the same spawn and pause path.
            v.transform.translate(ItemSpawner.laneOffset(lane), 0.2f, GameEngine.getSpawnZ() - 17);
            v.transform.scale(2.3f, 1.8f, 2.3f);
            if (DrivingGame.paused)
            {
                DrivingGame.paused = false;
                DrivingGame.reverseFrames = 50;
                DrivingGame.reverseCar = v;
            } else {
                DrivingGame.world.addVehicle(v);
            }
        } else if (entity == 223)
        {
            // the signal is spawned with entity type 212
            Vehicle v = new Vehicle(VehicleManager.signalModel, 0, 0, 212, lane, -1);
            // The signal is marked inactive, sits at x 0 whatever the lane, has zero speed and a
            // limit of -1, and bypasses the paused reverse path.
            v.active = false;
            v.transform.translate(0, 0, GameEngine.getSpawnZ() - 17);
            v.transform.scale(4.5f, 7.0f, 8f);
            DrivingGame.world.addVehicle(v);

        } else if (entity == 224)
        {
            // Pickups use x = -2.5 + lane, so lanes 1 to 4 give -1.5, -0.5, 0.5 and 1.5, matching
            // laneOffset except at lane 4 where laneOffset gives 1.6.
            Vehicle v = new Vehicle(VehicleManager.firstAidModel, 0, 0.04f, entity, lane, -1);
            v.transform.translate(-2.5f + lane * 1.0f, 0.1f, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.3f, 0.3f, 0.3f);
            DrivingGame.world.addVehicle(v);
        } else if (entity == 225)
        {
            // Code 225 is a stationary plain Vehicle turned 90 degrees about y. Like code 226 it
            // increments penaltyCount and skips the paused check.
            Vehicle v = new Vehicle(VehicleManager.copCarModel, 0, 0, 225, lane, -1);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ() - 17);
            v.transform.rotate(90, 0, 1, 0);
            v.transform.scale(0.8f, 0.8f, 0.9f);
            DrivingGame.world.addVehicle(v);
            DrivingGame.penaltyCount++;
        } else if (entity == 226)
        {
            // Code 226 builds a PoliceCar at getSpawnZ() itself, without the 17-unit offset used
            // by the other branches, and triggers the siren sound through SoundManager.
            Vehicle v = new PoliceCar(VehicleManager.copCarModel, 0, 0, entity, lane, -1);
            v.transform.translate(ItemSpawner.laneOffset(lane), 0, GameEngine.getSpawnZ());
            v.transform.scale(0.75f, 0.75f, 0.7f);
            DrivingGame.world.addVehicle(v);
            SoundManager.playSound(EventCodes.copSiren);
            DrivingGame.penaltyCount++;
        }
        else if (entity == 227)
        {
            Vehicle v = new Vehicle(VehicleManager.magnetModel, 0, 0.04f, entity, lane, -1);
            v.transform.translate(-2.5f + lane * 1.0f, 0.1f, GameEngine.getSpawnZ() - 17);
            v.transform.scale(0.3f, 0.3f, 0.3f);
            DrivingGame.world.addVehicle(v);
        }
        else if (entity == 221)
        {
            // Code 221 only acts while idleSpeed is not below -0.7. Each accepted call shows a
            // Speed up! message in the upper quarter of the screen and lowers idleSpeed by 0.01.
            if (!(DrivingGame.idleSpeed < -0.7f))
            {
                Log.info("<<GAME>>  Speedup");
                GameEngine.view.messages.addElement(new Message("Speed up!", GameManager.screenWidth / 2, GameManager.screenHeight / 4, GameManager.screenHeight / 6, 0.3f));
                DrivingGame.idleSpeed += -0.01f;
                // targetSpeed follows the new idleSpeed unless it currently equals brakeLimit, so
                // an active brake is not overridden by a speed-up.
                if (DrivingGame.targetSpeed != DrivingGame.brakeLimit)
                    DrivingGame.targetSpeed = DrivingGame.idleSpeed;
                // speedLimit rises in steps of 5 only while below 70: from 60 it becomes 65, then
                // 70, and further calls leave it there.
                if (DrivingGame.speedLimit < 70)
                {
                    DrivingGame.speedLimit += 5;
                }
            }
        }

    }

    /**
     * Places count coin vehicles of type lineType in one lane, each marked active and set 1 unit
     * further back in z than the one before; with count 3 they sit at getSpawnZ() minus 17, 18 and
     * 19. A count of 0 or less spawns nothing.
     */
    public static void spawnLine(int lane, int lineType, int count)
    {
        for (int i = 0; i < count; i++)
        {
            Vehicle v = new Vehicle(VehicleManager.coinModel, 0, 0.04f, lineType, lane, -1);
            v.active = true;
            v.transform.translate(-2.5f + lane * 1.0f, 0.1f, GameEngine.getSpawnZ() - 17 - i);
            v.transform.scale(0.3f, 0.3f, 0.3f);
            DrivingGame.world.addVehicle(v);
        }
    }
}
