/*
 * Moves one traffic vehicle or pickup along the road and keeps its lane, lane-change and
 * collision-bounce state. VehicleManager calls update() once per frame and drops the vehicle when
 * it returns true; checkCollisions writes speed, tilt, pushes, bounceTimer, active and hitState,
 * which update then acts on. A lane change starts when the vehicle is blocked or wins an
 * aggression roll. It then blinks for a while, turns, slides sideways and settles in the target
 * lane. Blinking paints small pixmaps onto the model's texture at coordinates from getSpriteFrame
 * and getSpriteOffset. Pickups (types 222, 224, 227) take an early branch in update and skip
 * scoring and lane logic.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.RenderContext;
import com.taltavik.engine.Transform;
import com.taltavik.game.GameManager;
import com.taltavik.game.Message;

public class Vehicle
{

	public static final int STATE_IDLE = 502;

	public static final int STATE_LANECHANGE = 501;

	/**
	 * Milliseconds between blink() toggles, so one yellow-then-pink cycle of the lane-change patch
	 * takes at least 400 ms.
	 */
	public static final int LANE_BLINK_TIME = 200;

	private float heading;

	public long lastBlinkTime;

	public long lastAggressionTime;

	/**
	 * Time the pre-turn wait began; a blocked vehicle sets it to 0, which makes the 1000 ms wait
	 * in update count as already over so the turn starts on the next update.
	 */
	public long laneChangeStart;

	/**
	 * Lane being moved into. The constructor copies lane here unless enemyPossibility is -1, in
	 * which case it stays 0. VehicleManager's lane queries count a vehicle in both lane and
	 * targetLane, so the target is reserved as soon as a change begins.
	 */
	public int targetLane;

	/**
	 * Sideways distance covered so far in the current change, summed from each per-update step;
	 * the change finishes once its magnitude passes 1.
	 */
	public float lateralSpeed;

	public MeshModel model;

	public Transform transform;

	public byte kind;

	/**
	 * Half of this is moved along z per update; checkCollisions sets it to 0 for a vehicle knocked
	 * aside, which switches update to a drift speed.
	 */
	public float speed;

	/**
	 * Cleared when a pickup is collected or a type 226 vehicle is hit; checkCollisions and both
	 * lane queries ignore inactive vehicles.
	 */
	public boolean active;

	public int pickupType;

	/**
	 * Makes the distance score be awarded at most once per vehicle.
	 */
	boolean scored;

	/**
	 * True from the opening 5-degree yaw until the slide ends, so the yaw is applied only once and
	 * the 1000 ms wait is not tested again.
	 */
	boolean turning;

	public int state;

	public int blinkFrame;

	public int lane;

	public int difficulty;

	/**
	 * Set to 99 when a pickup is collected; checkCollisions only tests vehicles whose hitState is
	 * 0 or less, and update flies such pickups off the road.
	 */
	public int hitState;

	boolean aggressive;

	/**
	 * Milliseconds between aggression rolls. It shrinks by 50 after each failed roll, never below
	 * 50, and is set to 50 after each finished lane change.
	 */
	int aggressionInterval;

	/**
	 * An aggressive lane change is only tried while z + aggressionRange is past the camera's z.
	 */
	int aggressionRange;

	/**
	 * Offsets applied each update while bounceTimer is positive; each loses a tenth per update,
	 * e.g. 0.15 becomes 0.135, then 0.1215.
	 */
	float forwardPush;

	float sidePush;

	/**
	 * Updates left in a collision bounce; checkCollisions sets 10.
	 */
	int bounceTimer;

	/**
	 * For pickups it remembers the last wheelAngle applied so it can be undone. Other vehicles are
	 * rotated by it on every update, so a knocked vehicle's ±20 keeps turning it.
	 */
	float tilt;


	/**
	 * Speeds below DrivingGame.targetSpeed are raised to half of it, so a vehicle never moves
	 * forward less than that per update. Traffic with enemyPossibility above 0 is aggressive with
	 * that percent chance and then tries a lane change every 25000/enemyPossibility ms, e.g. 50
	 * gives 500 ms.
	 */
	Vehicle(MeshModel model, int modelPossibility, float speed, int pickupType, int lane, int enemyPossibility)
	{
		this.model = model;
		transform = new Transform();
		kind = (byte)modelPossibility;
		this.speed = speed;
		if(this.speed < DrivingGame.targetSpeed)
		{
			this.speed = DrivingGame.targetSpeed/2;
		}
		active = true;
		this.pickupType = pickupType;
		scored = false;
		turning = false;
		state = STATE_IDLE;
		blinkFrame = 0;
		this.lane = lane;
		// Traffic starts out aiming at its own lane, so a blocked car can change lanes at once.
		if(enemyPossibility != -1)
			targetLane = lane;
		this.difficulty = enemyPossibility;
		hitState = 0;

		if(enemyPossibility != -1 && enemyPossibility > PlatformService.randomInt(100))
		{
			aggressive = true;
			aggressionInterval = 25000/enemyPossibility;
			aggressionRange = PlatformService.randomInt(9) + 12;
		}
		else
		{
			aggressive = false;
		}
		forwardPush = 0f;
		sidePush = 0f;
		bounceTimer = 0;
		tilt = 0;

	}


	// returns true once the vehicle is done and can be removed
	boolean update()
	{
		if(bounceTimer > 0)
		{
			MatrixUtils.translate(transform, sidePush, 0f, forwardPush);

			bounceTimer--;
			sidePush -= sidePush/10f;
			forwardPush -= forwardPush/10f;
		}

		float pos = MatrixUtils.getTranslationZ(transform);
		float cameraZ = GameEngine.getCameraZ();
		// A vehicle is finished once it is more than 2 units past the camera's z.
		if(pos - 2 > cameraZ)
		{
			// Repaints the patch pink so a vehicle removed mid-change does not leave the shared
			// model texture showing yellow.
			if(state == STATE_LANECHANGE)
			{
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(
					VehicleManager.pinkTexture, getSpriteFrame(), getSpriteOffset());
			}

			return true;
		}

		// A speed of 0 is set by a collision and makes the vehicle drift at 0.7 of
		// DrivingGame.speed. Otherwise it moves half its speed each update.
		if(speed == 0)
		{
			MatrixUtils.translate(transform, 0f, 0f, -DrivingGame.speed*0.7f);
		}
		else
		{
			MatrixUtils.translate(transform, 0f, 0f, -speed/2f);
		}

		// pickups spin with the wheel and, once collected, fly off the road
		if((pickupType == 222 || pickupType == 224 || pickupType == 227) && 31 + pos > cameraZ)
		{
			// Undoing the previous tilt before applying the current wheelAngle keeps the pickup's
			// yaw equal to the wheel angle rather than summing it.
			MatrixUtils.rotateEuler(transform, 0, -tilt, 0);
			MatrixUtils.rotateEuler(transform, 0, DrivingGame.wheelAngle, 0);
			tilt = DrivingGame.wheelAngle;

			// A collected pickup (hitState 99) moves left, up and forward, scaled by wheelSpeed,
			// and is removed once its x drops below -2.5.
			if(hitState == 99)
			{
				MatrixUtils.translate(transform, -0.3f*DrivingGame.wheelSpeed, 0.2f*DrivingGame.wheelSpeed, -0.5f*DrivingGame.wheelSpeed);
				if(MatrixUtils.getTranslationX(transform) <  -2.5F)
					return true;
			}
			else if(pickupType == 222 && DrivingGame.cooldown > 0 && cameraZ - pos < 10f)
			{
				// While cooldown runs, a type 222 pickup within 10 units of the camera is pulled
				// toward the player's x by a fifth of the gap per wheelSpeed, e.g. a gap of 1 at
				// wheelSpeed 1 closes by 0.2.
				float diffX = MatrixUtils.getTranslationX(transform) - MatrixUtils.getTranslationX(DrivingGame.playerCar.transform);
				if(diffX > 0)
				{
					MatrixUtils.translate(transform, diffX*-0.2f*DrivingGame.wheelSpeed, 0f, 0f);
				}
				else
				{
					MatrixUtils.translate(transform, -diffX*0.2f*DrivingGame.wheelSpeed, 0f, 0f);
				}
			}

			return false;
		}


		MatrixUtils.rotateEuler(transform, 0, tilt, 0);


		// Awarded once when the vehicle is within 2 units of the camera; vehicles built with
		// enemyPossibility -1 never score.
		if(!scored && MatrixUtils.getTranslationZ(transform)+2 > GameEngine.getCameraZ() && difficulty != -1)
		{

			// The cast truncates and score%5 strips the remainder, e.g. 27.4 becomes 27 and then
			// 25.
			int score = (int)(-DrivingGame.targetSpeed*20);
			score -= score%5;

			// The message starts at an x set by the lane, a fifth of the screen height above the
			// bottom, and has an end height 40 pixels above that.
			GameEngine.hud.messages.addElement(new Message(String.valueOf(score),
			                                          lane* (GameManager.screenWidth/4)-20,
			                                          (GameManager.screenHeight-((GameManager.screenHeight/5))),
			                                          (GameManager.screenHeight-((GameManager.screenHeight/5)))-40,
			                                          1f));
			DrivingGame.distance += score;
			scored = true;
		}


		boolean laneChanged = false;

		// A vehicle within 0.3 units in this lane counts as blocking; -1 means nothing does.
		float aheadSpeed = DrivingGame.world.speedOfVehicleAhead(this, 0.3f);

		if(aheadSpeed != -1)
		{

			// blocked: try to move into a free neighbouring lane
			if(lane == targetLane)
			{
				// Lanes are scanned from 1 to 4 and the first free adjacent one wins, so lane - 1
				// is preferred when both neighbours are free.
				for(int nextLane = 1; nextLane <= 4; nextLane++)
				{
					if(nextLane != lane && DrivingGame.world.isLaneOccupied(nextLane, this) == false)
					{
						if(Math.abs(nextLane-lane) == 1)
						{   
							laneChanged = true;
							state = STATE_LANECHANGE;
							// A start time of 0 skips the 1000 ms blink wait, so a blocked vehicle
							// turns at once.
							laneChangeStart = 0;
							lateralSpeed = 0;
							targetLane = nextLane;
							// Aggression is rerolled at half the enemyPossibility percent after
							// each started change.
							aggressive = difficulty/2 > PlatformService.randomInt(100);
							break;
						}
					}
				}
			}

			if(!laneChanged)
			{

				// Together these two moves shift the vehicle by (speed - aheadSpeed) * wheelSpeed,
				// matching the blocker's pace instead of running into it.
				MatrixUtils.translate(transform, 0f, 0f, speed*DrivingGame.wheelSpeed);

				MatrixUtils.translate(transform, 0f, 0f, -aheadSpeed*DrivingGame.wheelSpeed);
			}
		}

		if(state == STATE_IDLE)
		{

			// Aggression rolls run only while idle and at most once per aggressionInterval.
			if(aggressive == true && PlatformService.getTimeMillis() - lastAggressionTime > aggressionInterval)
			{

				// Half the rolls try a change; the others reset the timer and shorten the interval
				// below.
				if(50 > PlatformService.randomInt(100) && MatrixUtils.getTranslationZ(transform) + aggressionRange > GameEngine.getCameraZ())
				{

					int nextLane = PlatformService.randomInt(4)+1;

					// e.g. lane 1 and a roll of 4 give (1-4)/3 = -1, so nextLane becomes 2; a
					// change never crosses more than one lane.
					if(lane != nextLane)
					{

						// step one lane towards the randomly picked lane
						nextLane = lane - (int)((lane-nextLane)/Math.abs(lane-nextLane));



						if(DrivingGame.world.isLaneOccupied(nextLane, this) == false)
						{

							state = STATE_LANECHANGE;
							laneChangeStart = PlatformService.getTimeMillis();
							lateralSpeed = 0f;
							targetLane = nextLane;
							aggressive = difficulty/2 > PlatformService.randomInt(100);
						}
					}
				}
				else
				{

					lastAggressionTime = PlatformService.getTimeMillis();
					aggressionInterval -= 50;
					if(aggressionInterval < 50)
						aggressionInterval = 50;
				}
			}
		}
		else if(state == STATE_LANECHANGE)
		{

			// Blinking continues through the wait and the slide, toggling every LANE_BLINK_TIME
			// ms.
			blink();

			if(turning == true || PlatformService.getTimeMillis() - laneChangeStart > 1000)
			{

				if(!turning)
				{

					// Yaws 5 degrees toward the target for the slide; the opposite rotation below
					// undoes it.
					if(targetLane > lane)
						MatrixUtils.rotateEuler(transform, 0, -5, 0);
					else
						MatrixUtils.rotateEuler(transform, 0, 5, 0);
					turning = true;
				}


				// Each update moves 0.02 * wheelSpeed per lane of difference, so at wheelSpeed 1 a
				// one-lane change needs 51 updates before the total passes 1.
				float deltaX = (targetLane-lane)*0.02f;
				MatrixUtils.translate(transform, deltaX*DrivingGame.wheelSpeed, 0f, 0f);
				lateralSpeed += deltaX*DrivingGame.wheelSpeed;

				// Finishing undoes the yaw, resets the blink patch to pink, adopts the target lane
				// and sets aggressionInterval to 50 so the next roll can come soon.
				if(Math.abs(lateralSpeed) > 1)
				{

					if(targetLane > lane)
						MatrixUtils.rotateEuler(transform, 0, 5, 0);
					else
						MatrixUtils.rotateEuler(transform, 0, -5, 0);

					turning = false;



					((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(
						VehicleManager.pinkTexture, getSpriteFrame(), getSpriteOffset());

					lane = targetLane;
					state = STATE_IDLE;

					lastAggressionTime = PlatformService.getTimeMillis();
					aggressionInterval = 50;
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Builds a fresh Renderable each call from this vehicle's transform and the model's first
	 * material and mesh part, and submits it to the batch.
	 */
	void addRenderable(RenderContext renderContext)
	{
		Renderable renderable = new Renderable();
		renderable.worldTransform.set(transform.getMatrix());

		renderable.material = model.materials[0].material;
		renderable.meshPart.set(model.meshPart);
		renderContext.modelBatch.render(renderable);
	}

	/**
	 * Alternates blinkFrame between 0 and 1 at most once per LANE_BLINK_TIME, painting yellow on 1
	 * and pink on 0 at the sprite coordinates. The paint lands on the model's own texture, so
	 * every vehicle using that model shows it.
	 */
	public void blink()
	{
		if (PlatformService.getTimeMillis() - lastBlinkTime > LANE_BLINK_TIME)
		{
			blinkFrame++;
			if (blinkFrame > 1) blinkFrame = 0;
			lastBlinkTime = PlatformService.getTimeMillis();

			if (blinkFrame == 1)
			{
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(
					VehicleManager.yellowTexture, getSpriteFrame(), getSpriteOffset());
			}
			else
			{
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(
					VehicleManager.pinkTexture, getSpriteFrame(), getSpriteOffset());
			}
		}
	}

	/**
	 * x coordinate of the blink patch for Texture.draw; the table used depends on whether the
	 * target lane is higher or lower. Models not listed give 0.
	 */
	public int getSpriteFrame()
	{
		if(targetLane > lane)
		{
			if(model == VehicleManager.car1aModel || model == VehicleManager.car1bModel || model == VehicleManager.car1cModel || model == VehicleManager.car1dModel)
			{   
				return 49;
			}
			else if(model == VehicleManager.car2aModel)
			{   
				return 58;
			}
			else if(model == VehicleManager.car2bModel)
			{   
				return 58;
			}
			else if(model == VehicleManager.suv1Model)
			{   
				return 59;
			}
			else if(model == VehicleManager.suv2Model)
			{   
				return 59;
			}
			else if(model == VehicleManager.suv3Model)
			{   
				return 61;
			}
			else if(model == VehicleManager.suv4Model)
			{   
				return 22;
			}
			else if(model == VehicleManager.truckModel)
			{   
				return 18;
			}
			else if(model == VehicleManager.copCarModel)
			{   
				return 45;
			}
		}
		else
		{

			if(model == VehicleManager.car1aModel)
			{    
				return 29;
			}
			else if(model == VehicleManager.car1bModel)
			{    
				return 29;
			}
			else if(model == VehicleManager.car1cModel)
			{    
				return 29;
			}
			else if(model == VehicleManager.car1dModel)
			{    
				return 29;
			}
			else if(model == VehicleManager.car2aModel)
			{    
				return 39;
			}
			else if(model == VehicleManager.car2bModel)
			{      
				return 39;
			}
			else if(model == VehicleManager.suv1Model)
			{       
				return 36;
			}
			else if(model == VehicleManager.suv2Model)
			{     
				return 35;
			}
			else if(model == VehicleManager.suv3Model)
			{   
				return 39;
			}
			else if(model == VehicleManager.suv4Model)
			{   
				return 1;
			}
			else if(model == VehicleManager.truckModel)
			{   
				return 36;
			}
			else if(model == VehicleManager.copCarModel)
			{   
				return 27;
			}
		}
		return 0;
	}

	/**
	 * y coordinate of the blink patch; only the truck's value changes with direction. Models not
	 * listed give 0.
	 */
	public int getSpriteOffset()
	{   
		if(model == VehicleManager.car1aModel || model == VehicleManager.car1bModel || model == VehicleManager.car1cModel || model == VehicleManager.car1dModel)
		{   
			return 51;
		}
		else if(model == VehicleManager.car2aModel)
		{   
			return 54;
		}
		else if(model == VehicleManager.car2bModel)
		{   
			return 54;
		}
		else if(model == VehicleManager.suv1Model)
		{   
			return 44;
		}
		else if(model == VehicleManager.suv2Model)
		{   
			return 47;
		}
		else if(model == VehicleManager.suv3Model)
		{   
			return 52;
		}
		else if(model == VehicleManager.suv4Model)
		{   
			return 53;
		}
		else if(model == VehicleManager.truckModel)
		{   
			return targetLane > lane?19:10;
		}
		else if(model == VehicleManager.copCarModel)
		{   
			return 2;
		}
		return 0;
	}


	public float getHeading()
	{
		return heading;
	}

}
