/*
 * Loads the shared vehicle, road and object models and the blink pixmaps into static fields, then
 * keeps the live vehicles in one Vector. Each frame updateVehicles moves them and removes finished
 * ones, checkCollisions tests them against DrivingGame.playerCar, and renderVehicles submits them
 * for drawing. isLaneOccupied and speedOfVehicleAhead match the calls Vehicle.update makes on
 * DrivingGame.world when it decides on lane changes and blocking. The constructor must have run
 * before any Vehicle blinks, since blink() draws the pixmaps stored here. Collision and lane
 * checks both rely on each model's size array, which the constructor rescales for some models.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.Pixmap;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.Log;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.RenderContext;
import com.taltavik.game.GameManager;
import com.taltavik.game.Message;

import java.util.ListIterator;
import java.util.Vector;

public class VehicleManager 
{

	public static MeshModel playerModel;

	public static MeshModel nitrous1Model;

	public static MeshModel nitrous2Model;

	public static Pixmap yellowTexture;

	public static Pixmap pinkTexture;

	public static Pixmap redTexture;

	public static Pixmap blueTexture;

	public static Pixmap redOffTexture;

	public static Pixmap blueOffTexture;

	public static MeshModel car1aModel;

	public static MeshModel car1bModel;

	public static MeshModel car1cModel;

	public static MeshModel car1dModel;

	public static MeshModel car2aModel;

	public static MeshModel car2bModel;

	public static MeshModel suv1Model;

	public static MeshModel suv2Model;

	public static MeshModel suv3Model;

	public static MeshModel suv4Model;

	public static MeshModel truckModel;

	public static MeshModel road1Model;

	public static MeshModel road2Model;

	public static MeshModel road3Model;

	public static MeshModel road4Model;

	public static MeshModel road5Model;

	public static MeshModel treeModel;

	public static MeshModel globeLightModel;

	public static MeshModel streetLightModel;

	public static MeshModel coinModel;

	public static MeshModel signalModel;

	public static MeshModel firstAidModel;

	public static MeshModel copCarModel;

	public static MeshModel magnetModel;

	public static MeshModel nitrousModel;

	/**
	 * Vehicles in the order they were added; both lane queries and checkCollisions walk this
	 * order, and speedOfVehicleAhead returns the first match.
	 */
	Vector vehicles;

	VehicleManager()
	{
		vehicles = new Vector();
		// With useRandomRoad, Bitmap gets a placeholder texture and debug logging while the models
		// load; both are reset after the player model is loaded.
		if(DrivingGame.useRandomRoad)
		{
			Bitmap.placeholder = new Bitmap("textures/shadow.png");
			Bitmap.debugLog = true;
		}

		car1aModel = new MeshModel("models/car1-1/", null, null, null, null, null);
		car1bModel = new MeshModel("models/car1-2/", null, null, null, null, null);
		car1cModel = new MeshModel("models/car1-3/", null, null, null, null, null);
		car1dModel = new MeshModel("models/car1-4/", null, null, null, null, null);
		car2aModel = new MeshModel("models/car2-1/", null, null, null, null, null);
		car2bModel = new MeshModel("models/car2-2/", null, null, null, null, null);
		globeLightModel = new MeshModel("models/objects/globe_light/", null, null, null, null, null);
		copCarModel = new MeshModel("models/cop_car/", null, null, null, null, null);
		coinModel = new MeshModel("models/objects/coin/", null, null, null, null, null);
		firstAidModel = new MeshModel("models/objects/first_aid/", null, null, null, null, null);
		magnetModel = new MeshModel("models/objects/magnet/", null, null, null, null, null);
		nitrousModel = new MeshModel("models/objects/nitrous/", null, null, null, null, null);
		nitrous1Model = new MeshModel("models/objects/nitrous1/", null, null, null, null, null);
		nitrous2Model = new MeshModel("models/objects/nitrous2/", null, null, null, null, null);
		signalModel = new MeshModel("models/objects/signal/", null, null, null, null, null);
		treeModel = new MeshModel("models/objects/tree/", null, null, null, null, null);
		road1Model = new MeshModel("models/road1/", null, null, null, null, null);
		road2Model = new MeshModel("models/road2/", null, null, null, null, null);
		road3Model = new MeshModel("models/road3/", null, null, null, null, null);
		road4Model = new MeshModel("models/road4/", null, null, null, null, null);
		road5Model = new MeshModel("models/road5/", null, null, null, null, null);
		suv1Model = new MeshModel("models/suv1/", null, null, null, null, null);
		suv2Model = new MeshModel("models/suv2/", null, null, null, null, null);
		suv3Model = new MeshModel("models/suv3/", null, null, null, null, null);
		suv4Model = new MeshModel("models/suv4/", null, null, null, null, null);
		truckModel = new MeshModel("models/truck/", null, null, null, null, null);

		// loadingProgress is raised in stages from 20 to 90 as loading proceeds.
		GameController.loadingProgress = 20;
		GameController.loadingProgress = 30;
		GameController.loadingProgress = 35;
		GameController.loadingProgress = 40;
		// Scaling size changes the hit box in checkCollisions and the z span in the lane queries,
		// not only the look.
		truckModel.size = MatrixUtils.scaleVector(2.3f, truckModel.size);
		treeModel = new MeshModel("models/objects/tree/", null, null, null, null, null);


		GameController.loadingProgress = 50;
		globeLightModel = new MeshModel("models/objects/globe_light/", null, null, null, null, null);
		streetLightModel = new MeshModel("models/objects/street_light/", null, null, null, null, null);
		// Only the first two size components of the coin are scaled; the third is kept at its full
		// value.
		coinModel.size = MatrixUtils.scaleComponents(0.4f, 0.4f, 1f, coinModel.size);
		GameController.loadingProgress = 55;
		firstAidModel.size = MatrixUtils.scaleVector(0.3f, firstAidModel.size);
		magnetModel.size = MatrixUtils.scaleVector(0.3f, magnetModel.size);
		copCarModel.size = MatrixUtils.scaleVector(0.8f, copCarModel.size);

		GameController.loadingProgress = 65;

		// DrivingGame.carType picks how much a crash takes off health in checkCollisions. If
		// the selected name matches none of the four below, playerModel stays as it was.
		DrivingGame.carType = GameController.selectedCarName;

		if(GameController.selectedCarName.equals("taxi"))
		{
			Log.info("TAXI");
			playerModel = new MeshModel("models/player/taxi/", null, null, null, null, null);
		}
		else if(GameController.selectedCarName.equals("car"))
		{
			Log.info("CAR");
			playerModel = new MeshModel("models/player/car/", null, null, null, null, null);
		}
		else if(GameController.selectedCarName.equals("truck"))
		{
			Log.info("TRUCK");
			playerModel = new MeshModel("models/player/truck/", null, null, null, null, null);
		}
		else if(GameController.selectedCarName.equals("bike"))
		{
			Log.info("BIKE");
			playerModel = new MeshModel("models/player/bike/", null, null, null, null, null);
		}

		if(DrivingGame.useRandomRoad)
		{
			Bitmap.placeholder = null;
			Bitmap.debugLog = false;
		}

		GameController.loadingProgress = 75;

		

		GameController.loadingProgress = 85;
		// Vehicle.blink() draws yellowTexture and pinkTexture onto model textures.
		yellowTexture = new Bitmap("/textures/yellow.png").getPixmap();
		pinkTexture = new Bitmap("/textures/pink.png").getPixmap();
		redTexture = new Bitmap("/textures/red.png").getPixmap();
		blueTexture = new Bitmap("/textures/blue.png").getPixmap();
		redOffTexture = new Bitmap("/textures/red_off.png").getPixmap();
		blueOffTexture = new Bitmap("/textures/blue_off.png").getPixmap();

		GameController.loadingProgress = 90;
	}

	public void addVehicle(Vehicle vehicle)
	{
		vehicles.addElement(vehicle);
	}

	public void updateVehicles()
	{
		// A ListIterator is used so finished vehicles can be removed while iterating.
		ListIterator iterator = vehicles.listIterator();
		while(iterator.hasNext())
		{
			Vehicle obj = (Vehicle)iterator.next();
			if(obj.update())
			{
				switch(obj.pickupType)
				{

				// Removing a vehicle of type 225 or 226 lowers penaltyCount; once it is 0 or less,
				// the siren sound and the penalty timer are stopped.
				case 225:
				case 226:
					DrivingGame.penaltyCount--;
					if(DrivingGame.penaltyCount <=0)
					{
						SoundManager.stopSound(EventCodes.copSiren);
						GameEngine.penaltyTimer.stop();
					}
					break;

				default:
					break;

				}

				iterator.remove();
			}
		}
	}

	public void renderVehicles(RenderContext renderContext)
	{
		// Each vehicle is drawn through addRenderable in list order.
		for (int i = 0; i < vehicles.size(); i++)
		{
			((Vehicle)vehicles.elementAt(i)).addRenderable(renderContext);
		}
	}

	/**
	 * Tests each active, unhit vehicle against the player with an axis-aligned overlap in x and z.
	 * Pickups are collected, and any other hit pushes the vehicle, costs health unless a boost
	 * runs, and may end the game. The player box starts size[0]/1.8 left of its centre and
	 * size[2]/6 behind it, and spans size[0] in x and size[2]/2 in z.
	 */
	public void checkCollisions()
	{
		float carX, carZ;
		float myX, myZ;
		float carWidth, carHeight;

		for(int i = 0; i < vehicles.size(); i++)
		{   
			Vehicle vehicle = (Vehicle)vehicles.elementAt(i);

			if(vehicle.active && vehicle.hitState <= 0)
			{    
				carWidth = vehicle.model.size[0];
				carHeight = vehicle.model.size[2];

				// The vehicle's box starts half its width and half its length before its centre.
				carX = MatrixUtils.getTranslationX(vehicle.transform) - carWidth/2;
				carZ = MatrixUtils.getTranslationZ(vehicle.transform) - carHeight/2;

				myX = MatrixUtils.getTranslationX(DrivingGame.playerCar.transform) - DrivingGame.playerCar.model.size[0]/1.8f;
				myZ = MatrixUtils.getTranslationZ(DrivingGame.playerCar.transform) - DrivingGame.playerCar.model.size[2]/6f;

				// Type 225 is shifted 0.5 units left and keeps its size order; every other vehicle
				// has its width and length swapped.
				if(vehicle.pickupType == 225)
				{
					carX -= 0.5F;    
				}
				else
				{
					float temp = carHeight;
					carHeight = carWidth;
					carWidth = temp;
				}

				// after the swap above carHeight spans x and carWidth spans z
				if(myX <= (carX+carHeight)
				   && carX <= (myX+DrivingGame.playerCar.model.size[0])
				   && myZ <= (carZ+carWidth)
				   && carZ <= (myZ+DrivingGame.playerCar.model.size[2]/2f))   
				{

					switch(vehicle.pickupType)
					{
					// Collection sets hitState 99 so update flies the pickup off and later checks
					// skip it; type 222 adds one bonus, 227 sets cooldown to 300.
					case 222:
						vehicle.hitState = 99;
						vehicle.active = false;
						SoundManager.playSound(EventCodes.coin);
						DrivingGame.bonus++;
						break;

					case 224:
						vehicle.active = false;
						vehicle.hitState = 99;
						SoundManager.playSound(EventCodes.coin);
						// Type 224 restores 20 health, capped at GameController.startingHealth.
						DrivingGame.health += 20;
						if(DrivingGame.health > GameController.startingHealth)
						{   DrivingGame.health = GameController.startingHealth;    }
						break;

					case 227:
						vehicle.active = false;
						vehicle.hitState = 99;
						SoundManager.playSound(EventCodes.coin);
						DrivingGame.cooldown = 300;
						break;

					default:

						// When the x gap outweighs the z gap the hit counts as from the side: the
						// vehicle is pushed sideways away from the player and slightly along z.
						if(Math.abs(myX-carX) > Math.abs(myZ-carZ))
						{
							if(myX > carX)
							{   vehicle.sidePush = -0.15f;   }
							else
							{   vehicle.sidePush = 0.15f;   }

							vehicle.forwardPush = -0.05f;
						}
						else 
						{
							// The same sideways push is used when the player's box starts before
							// the vehicle's in z.
							if(myZ < carZ) 
							{
								if(myX > carX)
								{   vehicle.sidePush = -0.15f;   }
								else
								{   vehicle.sidePush = 0.15f;   }

								vehicle.forwardPush = -0.05f;

							}
							else if(vehicle.pickupType != 225 && !(DrivingGame.boostTimer > 0))
							{

								if(DrivingGame.carType.equals("car") && (vehicle.pickupType == 226) )
								{   
									DrivingGame.health -= 10;
								}
								else if(DrivingGame.carType.equals("truck"))
								{   
									DrivingGame.health -= 5;
								}
								else
								{   
									DrivingGame.health -= 20;
								}   


								vehicle.forwardPush = -0.35f;
								vehicle.sidePush = 0.15f;
							} 
							else
							{
								// With a boost, or for type 225, the vehicle is knocked aside with
								// a 20-degree tilt away from the player.
								if(myX > carX)
								{
									vehicle.sidePush = -0.25f;
									vehicle.tilt = 20f;
								}
								else
								{
									vehicle.sidePush = 0.25f;
									vehicle.tilt = -20f;
								}

								// Speed 0 switches update to the slower drift speed, and tilt
								// gives the knocked-off vehicle a yaw.
								vehicle.speed = 0;

								vehicle.forwardPush = -0.35f;


								if(!(DrivingGame.boostTimer > 0))
								{



									if(DrivingGame.carType.equals("car") && (vehicle.pickupType == 226 || vehicle.pickupType == 225) )
									{   
										DrivingGame.health -= 10;
									}
									else if(DrivingGame.carType.equals("truck"))
									{   
										DrivingGame.health -= 5;
									}
									else
									{   
										DrivingGame.health -= 20;
									}   

								}
							}
						}

						// The bounce lasts 10 updates of Vehicle.update.
						vehicle.bounceTimer = 10;


						// For each hit outside a boost, carType "car" loses 10 against types 225
						// and 226, "truck" loses 5, and all others lose 20.
						if(!(DrivingGame.boostTimer > 0))
						{
							if(DrivingGame.carType.equals("car") && (vehicle.pickupType == 226 || vehicle.pickupType == 225) )
							{   
								DrivingGame.health -= 10;
							}
							else if(DrivingGame.carType.equals("truck"))
							{   
								DrivingGame.health -= 5;
							}
							else
							{   
								DrivingGame.health -= 20;
							}
						}

						// A hit type 226 vehicle is deactivated so it cannot be hit again, and the
						// wobble timer is started.
						if(vehicle.pickupType == 226)
						{
							vehicle.active = false;



							DrivingGame.wobbleTimer = 0.05f;
						}

						// health is clamped at 0, the height is saved and the game-over
						// screen opens. Crash sound and praise only play while the game goes on.
						if(DrivingGame.health <= 0)
						{
							DrivingGame.health = 0;
							DrivingGame.saveHeight();
							GameEngine.hud.showGameOver();
						}
						else
						{

							SoundManager.playSound(EventCodes.hit);
							if(vehicle.pickupType != 226)
							{

								// Non-226 hits show a random praise word half the time.
								if(PlatformService.randomInt(2) == 0)
									GameEngine.hud.messages.addElement(new Message(
											DrivingGame.praiseWords[PlatformService.randomInt(DrivingGame.praiseWords.length)],
									                                          (GameManager.screenWidth/2),
									                                          GameManager.screenHeight/6,
									                                          GameManager.screenHeight/6-40,
									                                          0.3f));
							}

						}
						break;
					}
				}   
			}
		}
	}

	/**
	 * Reports whether any active vehicle in or moving into laneNum overlaps v along z. The overlap
	 * counts when either end of v falls inside the other vehicle's span, e.g. a span 8 to 12 and
	 * v's ends at 11 and 15 give true.
	 */
	boolean isLaneOccupied(int laneNum, Vehicle v)   
	{
		for(int i = 0; i < vehicles.size(); i++)
		{
			Vehicle vehicle = (Vehicle)vehicles.elementAt(i);
			// Checking targetLane as well stops two vehicles from changing into the same spot.
			if((vehicle.lane == laneNum || vehicle.targetLane == laneNum) && vehicle.active)
			{    

				float beginning = MatrixUtils.getTranslationZ(vehicle.transform) - vehicle.model.size[2]/2;
				float middle = MatrixUtils.getTranslationZ(vehicle.transform);
				float end = vehicle.model.size[2]/2 + middle;

				float altBegin = MatrixUtils.getTranslationZ(v.transform) - v.model.size[2]/2;
				float altEnd = MatrixUtils.getTranslationZ(v.transform) + v.model.size[2]/2;

				if((altBegin >= beginning && altBegin <= end)
				   || (altEnd >= beginning && altEnd <= end))   
				{
					return true;
				}
			}   

		}

		return false;
	}

	// speed of the first vehicle in the same lane that is less than the given gap ahead, or -1
	float speedOfVehicleAhead(Vehicle vehicle, float distance) 
	{
		int lane = vehicle.lane;

		// The vehicle passed in never matches itself, since for a positive length its front always
		// lies past its own rear.
		for(int i = 0; i < vehicles.size(); i++)
		{
			Vehicle obj = (Vehicle)vehicles.elementAt(i);
			if((obj.lane == lane || obj.targetLane == lane) && obj.active)
			{    

				// Vehicles whose front lies ahead of this vehicle's rear are skipped, so only
				// those behind within the gap count.
				float front = MatrixUtils.getTranslationZ(obj.transform) + obj.model.size[2]/2;
				float me = MatrixUtils.getTranslationZ(vehicle.transform) - vehicle.model.size[2]/2;

				if(front > me)
				{
					continue;
				}

				// e.g. a front at 5.0 and a rear at 5.2 leave a 0.2 gap, under the 0.3 passed by
				// update, so the blocker's speed is returned.
				if(me-front < distance)
				{
					return obj.speed;
				}

			}   
		}

		// Vehicle.update treats -1 as not blocked.
		return -1;
	}

}
