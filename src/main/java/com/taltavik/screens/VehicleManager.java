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

	public static ModelData playerModel;

	public static ModelData nitrous1Model;

	public static ModelData nitrous2Model;

	public static Pixmap yellowTexture;

	public static Pixmap pinkTexture;

	public static Pixmap redTexture;

	public static Pixmap blueTexture;

	public static Pixmap redOffTexture;

	public static Pixmap blueOffTexture;

	public static ModelData car1aModel;

	public static ModelData car1bModel;

	public static ModelData car1cModel;

	public static ModelData car1dModel;

	public static ModelData car2aModel;

	public static ModelData car2bModel;

	public static ModelData suv1Model;

	public static ModelData suv2Model;

	public static ModelData suv3Model;

	public static ModelData suv4Model;

	public static ModelData truckModel;

	public static ModelData road1Model;

	public static ModelData road2Model;

	public static ModelData road3Model;

	public static ModelData road4Model;

	public static ModelData road5Model;

	public static ModelData treeModel;

	public static ModelData globeLightModel;

	public static ModelData streetLightModel;

	public static ModelData coinModel;

	public static ModelData signalModel;

	public static ModelData firstAidModel;

	public static ModelData copCarModel;

	public static ModelData magnetModel;

	public static ModelData nitrousModel;

	Vector vehicles;

	VehicleManager()
	{
		vehicles = new Vector();
		// Under useRandomRoad a placeholder bitmap and debug logging stay set only while the
		// models load, and both are cleared again below.
		if(GameState.useRandomRoad)
		{
			Bitmap.placeholder = new Bitmap("textures/shadow.png");
			Bitmap.debugLog = true;
		}

		car1aModel = new ModelData("models/car1-1/", null, null, null, null, null);
		car1bModel = new ModelData("models/car1-2/", null, null, null, null, null);
		car1cModel = new ModelData("models/car1-3/", null, null, null, null, null);
		car1dModel = new ModelData("models/car1-4/", null, null, null, null, null);
		car2aModel = new ModelData("models/car2-1/", null, null, null, null, null);
		car2bModel = new ModelData("models/car2-2/", null, null, null, null, null);
		globeLightModel = new ModelData("models/objects/globe_light/", null, null, null, null, null);
		copCarModel = new ModelData("models/cop_car/", null, null, null, null, null);
		coinModel = new ModelData("models/objects/coin/", null, null, null, null, null);
		firstAidModel = new ModelData("models/objects/first_aid/", null, null, null, null, null);
		magnetModel = new ModelData("models/objects/magnet/", null, null, null, null, null);
		nitrousModel = new ModelData("models/objects/nitrous/", null, null, null, null, null);
		nitrous1Model = new ModelData("models/objects/nitrous1/", null, null, null, null, null);
		nitrous2Model = new ModelData("models/objects/nitrous2/", null, null, null, null, null);
		signalModel = new ModelData("models/objects/signal/", null, null, null, null, null);
		treeModel = new ModelData("models/objects/tree/", null, null, null, null, null);
		road1Model = new ModelData("models/road1/", null, null, null, null, null);
		road2Model = new ModelData("models/road2/", null, null, null, null, null);
		road3Model = new ModelData("models/road3/", null, null, null, null, null);
		road4Model = new ModelData("models/road4/", null, null, null, null, null);
		road5Model = new ModelData("models/road5/", null, null, null, null, null);
		suv1Model = new ModelData("models/suv1/", null, null, null, null, null);
		suv2Model = new ModelData("models/suv2/", null, null, null, null, null);
		suv3Model = new ModelData("models/suv3/", null, null, null, null, null);
		suv4Model = new ModelData("models/suv4/", null, null, null, null, null);
		truckModel = new ModelData("models/truck/", null, null, null, null, null);

		Settings.loadingProgress = 20;
		Settings.loadingProgress = 30;
		Settings.loadingProgress = 35;
		Settings.loadingProgress = 40;
		// Model sizes are scaled after loading. Collision and lane checks read model.size, so
		// these factors change hit boxes and gaps as well.
		truckModel.size = MatrixUtil.scaleVector(2.3f, truckModel.size);
		treeModel = new ModelData("models/objects/tree/", null, null, null, null, null);


		Settings.loadingProgress = 50;
		globeLightModel = new ModelData("models/objects/globe_light/", null, null, null, null, null);
		streetLightModel = new ModelData("models/objects/street_light/", null, null, null, null, null);
		coinModel.size = MatrixUtil.scaleComponents(0.4f, 0.4f, 1f, coinModel.size);
		Settings.loadingProgress = 55;
		firstAidModel.size = MatrixUtil.scaleVector(0.3f, firstAidModel.size);
		magnetModel.size = MatrixUtil.scaleVector(0.3f, magnetModel.size);
		copCarModel.size = MatrixUtil.scaleVector(0.8f, copCarModel.size);

		Settings.loadingProgress = 65;

		// GameState.carType picks how much a crash takes off loadProgress in checkCollisions. If
		// the selected name matches none of the four below, playerModel stays as it was.
		GameState.carType = Settings.selectedCarName;

		if(Settings.selectedCarName.equals("taxi"))
		{
			Log.info("TAXI");
			playerModel = new ModelData("models/player/taxi/", null, null, null, null, null);
		}
		else if(Settings.selectedCarName.equals("car"))
		{
			Log.info("CAR");
			playerModel = new ModelData("models/player/car/", null, null, null, null, null);
		}
		else if(Settings.selectedCarName.equals("truck"))
		{
			Log.info("TRUCK");
			playerModel = new ModelData("models/player/truck/", null, null, null, null, null);
		}
		else if(Settings.selectedCarName.equals("bike"))
		{
			Log.info("BIKE");
			playerModel = new ModelData("models/player/bike/", null, null, null, null, null);
		}

		if(GameState.useRandomRoad)
		{
			Bitmap.placeholder = null;
			Bitmap.debugLog = false;
		}

		Settings.loadingProgress = 75;

		

		Settings.loadingProgress = 85;
		yellowTexture = new Bitmap("/textures/yellow.png").getPixmap();
		pinkTexture = new Bitmap("/textures/pink.png").getPixmap();
		redTexture = new Bitmap("/textures/red.png").getPixmap();
		blueTexture = new Bitmap("/textures/blue.png").getPixmap();
		redOffTexture = new Bitmap("/textures/red_off.png").getPixmap();
		blueOffTexture = new Bitmap("/textures/blue_off.png").getPixmap();

		Settings.loadingProgress = 90;
	}

	public void addVehicle(Vehicle vehicle)
	{
		vehicles.addElement(vehicle);
	}

	public void updateVehicles()
	{
		ListIterator iterator = vehicles.listIterator();
		while(iterator.hasNext())
		{
			Vehicle obj = (Vehicle)iterator.next();
			// Removal must go through the iterator, because removing from the Vector during this
			// loop would break it.
			if(obj.update())
			{
				switch(obj.pickupType)
				{

				case 225:
				case 226:
					// Types 225 and 226 count toward penaltyCount. When the last one leaves, the
					// siren and penalty timer stop.
					GameState.penaltyCount--;
					if(GameState.penaltyCount <=0)
					{
						SoundPlayer.stopSound(Sounds.siren);
						Level.penaltyTimer.stop();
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
		for (int i = 0; i < vehicles.size(); i++)
		{
			((Vehicle)vehicles.elementAt(i)).addRenderable(renderContext);
		}
	}

	public void checkCollisions()
	{
		float carX, carZ;
		float myX, myZ;
		float carWidth, carHeight;

		for(int i = 0; i < vehicles.size(); i++)
		{   
			Vehicle vehicle = (Vehicle)vehicles.elementAt(i);

			// Only active vehicles with hitState at most 0 collide, so a collected pickup (99)
			// cannot be hit again.
			if(vehicle.active && vehicle.hitState <= 0)
			{    
				carWidth = vehicle.model.size[0];
				carHeight = vehicle.model.size[2];

				// Boxes are anchored at min corners. The player's box is offset by width/1.8 and
				// length/6, and only half its length is tested in z.
				carX = MatrixUtil.getTranslationX(vehicle.transform) - carWidth/2;
				carZ = MatrixUtil.getTranslationZ(vehicle.transform) - carHeight/2;

				myX = MatrixUtil.getTranslationX(GameState.playerCar.transform) - GameState.playerCar.model.size[0]/1.8f;
				myZ = MatrixUtil.getTranslationZ(GameState.playerCar.transform) - GameState.playerCar.model.size[2]/6f;

				// Type 225 keeps its model axes and shifts left 0.5. Every other type has its
				// width and length swapped.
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
				   && carX <= (myX+GameState.playerCar.model.size[0])
				   && myZ <= (carZ+carWidth)
				   && carZ <= (myZ+GameState.playerCar.model.size[2]/2f))   
				{

					switch(vehicle.pickupType)
					{
					case 222:
						vehicle.hitState = 99;
						vehicle.active = false;
						SoundPlayer.playSound(Sounds.pickup);
						GameState.bonus++;
						break;

					case 224:
						vehicle.active = false;
						vehicle.hitState = 99;
						SoundPlayer.playSound(Sounds.pickup);
						// Type 224 restores 20 loadProgress, capped at Settings.startingHealth.
						GameState.loadProgress += 20;
						if(GameState.loadProgress > Settings.startingHealth)
						{   GameState.loadProgress = Settings.startingHealth;    }
						break;

					case 227:
						vehicle.active = false;
						vehicle.hitState = 99;
						SoundPlayer.playSound(Sounds.pickup);
						// Type 227 sets cooldown to 300. While it is above 0, type 222 pickups
						// near the camera are pulled toward the player's x.
						GameState.cooldown = 300;
						break;

					default:

						// A mostly sideways hit, or a hit from behind, only knocks the vehicle
						// aside. A front hit on non-225 traffic costs load and shoves it.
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
							if(myZ < carZ) 
							{
								if(myX > carX)
								{   vehicle.sidePush = -0.15f;   }
								else
								{   vehicle.sidePush = 0.15f;   }

								vehicle.forwardPush = -0.05f;

							}
							else if(vehicle.pickupType != 225 && !(GameState.boostTimer > 0))
							{

								// With boost off a front hit can take load here and again in the
								// common deduction below. A car hitting a 226 loses 10 plus 10,
								// and a truck loses 5 plus 5.
								if(GameState.carType.equals("car") && (vehicle.pickupType == 226) )
								{   
									GameState.loadProgress -= 10;
								}
								else if(GameState.carType.equals("truck"))
								{   
									GameState.loadProgress -= 5;
								}
								else
								{   
									GameState.loadProgress -= 20;
								}   


								vehicle.forwardPush = -0.35f;
								vehicle.sidePush = 0.15f;
							} 
							else
							{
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

								// Length 0 switches update to the slower drift speed, and tilt
								// gives the knocked-off vehicle a yaw.
								vehicle.length = 0;

								vehicle.forwardPush = -0.35f;


								if(!(GameState.boostTimer > 0))
								{



									if(GameState.carType.equals("car") && (vehicle.pickupType == 226 || vehicle.pickupType == 225) )
									{   
										GameState.loadProgress -= 10;
									}
									else if(GameState.carType.equals("truck"))
									{   
										GameState.loadProgress -= 5;
									}
									else
									{   
										GameState.loadProgress -= 20;
									}   

								}
							}
						}

						// Every non-pickup hit starts a 10-update knock-back and, with boost off,
						// takes load. Cars lose 10 against types 225 and 226, trucks lose 5, and
						// everything else loses 20.
						vehicle.bounceTimer = 10;


						if(!(GameState.boostTimer > 0))
						{
							if(GameState.carType.equals("car") && (vehicle.pickupType == 226 || vehicle.pickupType == 225) )
							{   
								GameState.loadProgress -= 10;
							}
							else if(GameState.carType.equals("truck"))
							{   
								GameState.loadProgress -= 5;
							}
							else
							{   
								GameState.loadProgress -= 20;
							}
						}

						if(vehicle.pickupType == 226)
						{
							// A 226 deactivates after a single hit and sets a short wobble.
							vehicle.active = false;



							GameState.wobbleTimer = 0.05f;
						}

						// loadProgress is clamped at 0, the height is saved and the game-over
						// screen opens. Crash sound and praise only play while the game goes on.
						if(GameState.loadProgress <= 0)
						{
							GameState.loadProgress = 0;
							GameState.saveHeight();
							Level.hud.showGameOver();
						}
						else
						{

							SoundPlayer.playSound(Sounds.crash);
							if(vehicle.pickupType != 226)
							{

								if(PlatformService.randomInt(2) == 0)
									Level.hud.messages.addElement(new Message(
											GameState.praiseWords[PlatformService.randomInt(GameState.praiseWords.length)],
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
	 * True when any active vehicle using laneNum, by current or target lane, overlaps v in z at
	 * either end of v. v is not skipped, so it can match itself in its own lane. A longer vehicle
	 * that fully covers v's span is caught, but one lying inside v's span is not.
	 */
	boolean isLaneOccupied(int laneNum, Vehicle v)   
	{
		for(int i = 0; i < vehicles.size(); i++)
		{
			Vehicle vehicle = (Vehicle)vehicles.elementAt(i);
			if((vehicle.lane == laneNum || vehicle.targetLane == laneNum) && vehicle.active)
			{    

				float beginning = MatrixUtil.getTranslationZ(vehicle.transform) - vehicle.model.size[2]/2;
				float middle = MatrixUtil.getTranslationZ(vehicle.transform);
				float end = vehicle.model.size[2]/2 + middle;

				float altBegin = MatrixUtil.getTranslationZ(v.transform) - v.model.size[2]/2;
				float altEnd = MatrixUtil.getTranslationZ(v.transform) + v.model.size[2]/2;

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
	float distanceToVehicleAhead(Vehicle vehicle, float distance) 
	{
		int lane = vehicle.lane;

		for(int i = 0; i < vehicles.size(); i++)
		{
			Vehicle obj = (Vehicle)vehicles.elementAt(i);
			if((obj.lane == lane || obj.targetLane == lane) && obj.active)
			{    

				// Vehicles whose front lies ahead of this vehicle's rear are skipped, so only
				// those behind within the gap count. The length returned is that vehicle's speed.
				float front = MatrixUtil.getTranslationZ(obj.transform) + obj.model.size[2]/2;
				float me = MatrixUtil.getTranslationZ(vehicle.transform) - vehicle.model.size[2]/2;

				if(front > me)
				{
					continue;
				}

				if(me-front < distance)
				{
					return obj.length;
				}

			}   
		}

		return -1;
	}

}
