/*
 * A police car that moves with traffic and, through a small state machine, keeps stepping into
 * lanes toward the player. update runs once per tick. It blinks the lights, moves the car by half
 * the game speed and handles any vehicle ahead, then runs the current state; the move, wait, slide
 * and retreat states hand over to one another through nextState and waitTimer. Once delayMs has
 * passed since construction, the car drives on, and update returns true after it passes the track
 * length.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.taltavik.engine.PlatformService;

public class PoliceCar extends Vehicle{		
	int delayMs;
	long lastTickMs;
	float laneOffset;
	int waitTimer = 0;
	int nextState;
	
	final int stateMove = 1;
	final int stateSlide = 2;
	final int stateWait = 3;
	final int stateRetreat = 4;
	
	int copState = stateRetreat;	

	PoliceCar(MeshModel modelData, int geom, float speed, int _lane, int _targetLane, int timer){		
		super(modelData, geom, speed, _lane, _targetLane, timer);			
		lastTickMs = PlatformService.getTimeMillis();	
		delayMs = (PlatformService.randomInt(10) + 5) * 1000;		
		nextState = stateMove;
	}

	@Override
	boolean update(){
		blink();
		
		// lastTickMs is set only in the constructor, so once the delay has passed this runs on
		// every tick and forces stateMove.
		if(PlatformService.getTimeMillis() - lastTickMs > delayMs){
			MatrixUtils.translate(transform, 0, 0, 0.05f);
			copState = stateMove;
			if(MatrixUtils.getTranslationZ(transform) > GameEngine.getLength()){
				return true;
			}
		
		}
		
		MatrixUtils.translate(transform, 0, 0, DrivingGame.speed/2.0f);

		// A value of -1 means no vehicle ahead. Otherwise, unless it is already moving, the car
		// takes the first free lane exactly one away, starting from lane 1. If no lane is free, it
		// is pushed back by a quarter of the speed plus the returned distance.
		float dist = DrivingGame.world.speedOfVehicleAhead(this, 0.7f);

		if(dist != -1) {
			if(copState != stateMove){
				for(int i = 1;i <= 4;i ++){
					if (i != lane && !DrivingGame.world.isLaneOccupied(i, this)) {
						if((Math.abs(i - lane)) == 1) {
							copState = stateMove;
							laneChangeStart = 0;
							lateralSpeed = 0;
							laneOffset = 0;
							targetLane = i;
							break;
						}
					}
				}
			}

			if(copState != stateMove) {
				MatrixUtils.translate(transform, 0, 0, -DrivingGame.speed/4.0f);
				MatrixUtils.translate(transform, 0, 0, -dist);
			}
		}

		switch(copState){
			case stateSlide:
				// A positive laneOffset creeps forward 0.07 per tick. Past 1.7 the car waits 20
				// plus randomInt(20) ticks and sets active.
				if(laneOffset > 0){
					MatrixUtils.translate(transform, 0, 0, 0.07f);
					laneOffset += 0.07f;
					if(laneOffset > 1.7f){
						laneOffset = 0;
						copState = stateWait;
						nextState = stateSlide;
						waitTimer = PlatformService.randomInt(20) + 20;
						active = true;
						bounceTimer = 0;
					}
				}else if(laneOffset == 0
						&& !(Math.abs(MatrixUtils.getTranslationX(transform) - MatrixUtils.getTranslationX(DrivingGame.playerCar.transform)) < 0.4f)){
					// When the car is more than 0.4 away from the player's x, it picks the
					// neighbouring lane toward the player, but only if the gap is over 0.5. For
					// example, x values of 2.0 and 1.2 give 0.8, so laneChange is lane - 1. A gap
					// between 0.4 and 0.5 does nothing.
					int laneChange = lane;
					if(MatrixUtils.getTranslationX(transform) - MatrixUtils.getTranslationX(DrivingGame.playerCar.transform) > 0.5f){
						laneChange = lane - 1;
					}else if(MatrixUtils.getTranslationX(transform) - MatrixUtils.getTranslationX(DrivingGame.playerCar.transform) < -0.5f){
						laneChange = lane + 1;
					}
					if(lane != laneChange){
						// laneDelta is the sign of the difference, so targetLane is the neighbour
						// chosen above. If that lane is occupied, the car waits up to
						// randomInt(30) ticks and then tries the slide again.
						int laneDelta = (lane - laneChange)/  (Math.abs(lane - laneChange));
						int targetLane = lane - laneDelta;
						if(DrivingGame.world.isLaneOccupied(targetLane, this)){
							copState = stateWait;
							nextState = stateSlide;
							waitTimer = PlatformService.randomInt(30);
						}else{
							copState = stateMove;
							lateralSpeed = 0;
							laneOffset = 0;
							this.targetLane = targetLane;
						}
					}
				}else{
					// A negative offset, or being within 0.4 of the player, moves the car back
					// 0.07 per tick. At -0.9 the offset flips to 0.9, and the forward branch takes
					// over.
					MatrixUtils.translate(transform, 0, 0, -0.07f);
					laneOffset += -0.07f;

					if(laneOffset <= -0.9f){
						laneOffset = 0.9f;
					}
				}
				break;
			case stateMove:
				if(!turning){
					if(targetLane > lane){
						MatrixUtils.rotateEuler(transform, 0, -5, 0);
					}else{
						MatrixUtils.rotateEuler(transform, 0, 5, 0);
					}
					turning = true;
				}

				// The car finishes changing lanes once the summed lateralSpeed exceeds 1. For
				// example, with wheelSpeed 10 toward the next lane it adds 0.4 per tick and
				// finishes on the third tick, and the opposite yaw undoes the first one.
				float laneDelta = (targetLane - lane)*0.04f;
				MatrixUtils.translate(transform, DrivingGame.wheelSpeed * laneDelta, 0, 0);
				lateralSpeed += laneDelta * DrivingGame.wheelSpeed;
				if(Math.abs(lateralSpeed) > 1){

					if(targetLane > lane){
						MatrixUtils.rotateEuler(transform, 0, 5, 0);
					}else{
						MatrixUtils.rotateEuler(transform, 0, -5, 0);
					}

					turning = false;
					lane = targetLane;
					copState = stateWait;
					nextState = stateSlide;
					waitTimer = PlatformService.randomInt(30);
				}

				break;
			case stateWait:
				waitTimer--;
				if(waitTimer <= 0){
					copState = nextState;
				}
				break;
			// Moves the car -0.1 along z per tick until z is below the track length minus 0.5,
			// then waits 50 ticks before sliding.
			case stateRetreat:
				MatrixUtils.translate(transform, 0, 0, -0.1f);
				if(MatrixUtils.getTranslationZ(transform) < GameEngine.getLength() - 0.5f){
					copState = stateWait;
					nextState = stateSlide;
					waitTimer = 50;
				}
				break;
		}
		
		return false;
	}
	
	
	/**
	 * Every 200 ms this toggles the phase and repaints both light sprites. blinkFrame is flipped
	 * between the two draws only to steer getSpriteFrame. Phase 1 draws red at frame 45 and
	 * blue-off at 27, phase 0 draws blue at 27 and red-off at 45, and the phase value is restored
	 * afterwards.
	 */
	@Override
	public void blink(){
		if(PlatformService.getTimeMillis() - lastBlinkTime > 200){

		    blinkFrame++;
		    if(blinkFrame > 1){
		    	blinkFrame = 0;
		    }
			
			lastBlinkTime = PlatformService.getTimeMillis();
			if(blinkFrame == 1){
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(VehicleManager.redTexture, getSpriteFrame(), getSpriteOffset());
				blinkFrame = 0;
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(VehicleManager.blueOffTexture, getSpriteFrame(), getSpriteOffset());		
				blinkFrame = 1;
		    }else{
		    	((TextureAttribute) model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(VehicleManager.blueTexture, getSpriteFrame(), getSpriteOffset());
		    	blinkFrame = 1;
				((TextureAttribute)model.materials[0].material.get(TextureAttribute.Diffuse)).textureDescription.texture.draw(VehicleManager.redOffTexture, getSpriteFrame(), getSpriteOffset());
				blinkFrame = 0;
		    }
		}
	}
	
	@Override
	public int getSpriteFrame(){
		return (blinkFrame == 1)? 45: 27;
	}
}
