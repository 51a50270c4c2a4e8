/*
 * Passes the game loop and input to the current screen. Most input and lifecycle calls go to the
 * last child of currentCanvas, or to currentCanvas itself when it has no children. Per-frame
 * update and paint go to the canvas and its children. State is kept mostly in static fields that
 * other classes read, and the constructor sets instance and the screen size, so it must run before
 * setPointerPosition. Most entry points catch their own exceptions, log them and report them to
 * the platform. Early key and pointer values are also strung into a seed until a UUID is signed
 * from it and stored.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.GameApplication;
import com.taltavik.engine.Log;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.PreferenceStore;
import com.taltavik.engine.SoundPlayer;
import com.taltavik.engine.TextureCache;
import com.taltavik.screens.GameController;
import com.taltavik.screens.TargetSelector;

import java.io.IOException;

public class GameManager {

    public static GameManager	instance;
    public static int         	screenWidth, screenHeight;
    public static boolean     	soundEnabled;
    public static int 			clickSoundId;
    public static boolean     	vibrationEnabled	= false;
    public static boolean     	touchEnabled 		= true;

    public static GameViewport 	assets;
    public static GameScreen	currentCanvas;
    public static int 			selectedIndex;
    public static boolean			debugMode;

    public Point3D pointerPosition;

    public static boolean hasPointerData = true;

    public static boolean uuidGenerated;
    public static String uuidSeed;
    public static  String uuid;


    /**
     * Starting at Long.MAX_VALUE makes the current time minus this value negative, so the
     * 30-second check in paintGui cannot fire before a screen has painted its GUI once.
     */
    long lastPaintTime = java.lang.Long.MAX_VALUE;

    int frameCounter;
    SpriteFont font;

	public GameManager() {
		PlatformService.onResume();
		pointerPosition = new Point3D(0, 0);

		float[] accelData = PlatformService.getAccelerometer();
		if (accelData[0] != 0 || accelData[1] != 0 || accelData[2] != 0) {
			hasPointerData = true;
		}
		
		instance = this;
        screenWidth = GameApplication.instance.getWidth();
        screenHeight = GameApplication.instance.getHeight();
        clickSoundId = SoundPlayer.getPriority("/audio/click.wav");

        soundEnabled = PlatformService.isSupported();
        assets = new GameViewport(GameApplication.instance.spriteBatch);

		frameCounter = 0;
		try {
			font = new SpriteFont("Font/font_gameplay1");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        selectedIndex = -1;
	}
	
	/**
	 * Clears the shared state, reads the size again, and then signs and stores a UUID at once from
	 * the cleared seed. That sets uuidGenerated again, so accumulateKey adds nothing more after a
	 * reset.
	 */
	public static void reset(){
		instance = null;
		screenWidth = GameApplication.instance.getWidth();
		screenHeight = GameApplication.instance.getHeight();
		soundEnabled = false;
		clickSoundId = 1;
		assets = null;
		currentCanvas = null;
		uuidGenerated = false;
		uuidSeed = "";
		generateUuid();
	}

    public void update() {
        try {
            TargetSelector.update();

            if (currentCanvas != null) {
                // when >0 we should use the children else the canvas
                for (int i = currentCanvas.children.size() - 1; i >= 0; --i) {
                    currentCanvas.children.get(i).update();
                }

                if (currentCanvas.children.size() > 0) {
                } else {
                    currentCanvas.update();
                }
            } else {
                Log.logWithLevel("Game.update:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_UPDATE", ex);
            PlatformService.reportError("GAME_MANAGER_UPDATE", ex);
        }
    }

    public void paint(PolygonSpriteBatch g, float alpha) {
        try {
            if (currentCanvas != null) {
            	// The canvas paints first and its children follow in list order, so each later
            	// child draws over the earlier ones and over the canvas.
            	currentCanvas.paint(g, alpha);
                for (int i = 0; i < currentCanvas.children.size(); ++i) {
                	currentCanvas.children.get(i).paint(g, alpha);
                }
            } else {
                Log.logWithLevel("Game.paint:->currentCanvas null", (short) 1);
                // With no screen, the buffer is cleared and "Please wait" is drawn centred: its x
                // is half the screen width minus half the text width.
                Bitmap.clearScreen(Color2.CLEAR);
                Bitmap.clearColorBuffer();
                Bitmap.drawText(g, "Please wait", (GameManager.screenWidth / 2) - Bitmap.textWidth("Please wait") / 2, (GameManager.screenHeight / 2), 255, 255, 255, 255);
            }

        } catch (Exception ex) {
        	Log.logException("GAME_MANAGER_PAINT", ex);
			PlatformService.reportError("GAME_MANAGER_PAINT", ex);
        }
       
    }

    public void paintGui(PolygonSpriteBatch g) {
        try {
            if (currentCanvas != null) {

				// The time is taken on each GUI paint that has a screen; the else branch compares
				// against it to detect 30000 ms without one.
				lastPaintTime = PlatformService.getTimeMillis();
				currentCanvas.paintGui(g);
                for (int i = 0; i < currentCanvas.children.size(); ++i) {
                	currentCanvas.children.get(i).paintGui(g);
                }

				try {
					// Promo exceptions are caught here on their own, so a failure there still lets
					// TargetSelector.render run below.
					if(!GameController.transitionLocked) PromoAnimationClient.render(g);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// TargetSelector is drawn last, above the screens and the promo.
				TargetSelector.render(g);

            } else {

				// no screen for 30 seconds: force a view switch
				if(PlatformService.getTimeMillis() - lastPaintTime > 30000) {
					// lastPaintTime is not updated on this path, so setView is called again on
					// every paintGui while the screen stays null.
					GameController.setView(602);
				}

                Log.logWithLevel("Game.paintGUI:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
        	Log.logException("GAME_MANAGER_PAINT_GUI", ex);
        	PlatformService.reportError("GAME_MANAGER_PAINT_GUI", ex);
        }
    }

    /**
     * Only the top screen is paused: the last child if there is one, otherwise the canvas.
     */
    public static void pause() {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).pause();
                } else {
                    currentCanvas.pause();
                }
            } else {
                Log.logWithLevel("Game.pause:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_PAUSE", ex);
            PlatformService.reportError("GAME_MANAGER_PAUSE", ex);
        }
    }

    public void resume() {
        // Textures are reloaded first, even when there is no screen to resume.
        TextureCache.reloadAll();
        try {
		if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).resume();
                } else {
                    currentCanvas.resume();
                }
            } else {
                Log.logWithLevel("Game.resume:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_RESUME", ex);
            PlatformService.reportError("GAME_MANAGER_RESUME", ex);
        }
    }

    /**
     * Messages go only to the canvas, never to its children, and this method has no catch, so its
     * exceptions reach the caller.
     */
    public void onMessage(int code, String key) {
        if (currentCanvas != null) {
        	currentCanvas.onMessage(code, key);
        }
    }

    /**
     * Selections go to the canvas even when a child is open.
     */
    public void onUserSelection(int selection, int source) {
        try {
            if (currentCanvas != null) {
                currentCanvas.onUserSelection(selection, source);
            } else {
                Log.info("Game.onBackKey:->currentCanvas null");
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_USER_SELECTION", ex);
            PlatformService.reportError("GAME_MANAGER_USER_SELECTION", ex);
        }
    }

    //KEYBOARD KEY
    public void onKeyPressed(int code) {
        try {
            // The top screen gets the key first, then TargetSelector. Codes 179 and 123 then act
            // as back, and 108 and 118 act as a press at the current pointer position.
            if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).onKeyPressed(code);
                } else {
                    currentCanvas.onKeyPressed(code);
                }
            }

            TargetSelector.onKeyPressed(code);
            switch (code) {
                case 179:
                case 123:
                    onBackKey();
                    break;
				case  108:
				case  118:
					// The press point is stored so the matching release in onKeyReleased lands on
					// the same spot, even if the pointer moves before the key comes up.
					keyPressPosition = new Point3D(pointerPosition.x, pointerPosition.y);
					onPointerPressed(0, (int) pointerPosition.x, (int) pointerPosition.y);
					break;
            }

            // The key code is passed as both values, so it is appended twice to the seed.
            accumulateKey(code, code);
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_KEY_PRESSED", ex);
            PlatformService.reportError("GAME_MANAGER_KEY_PRESSED", ex);
        }
    }

    public void onKeyReleased(int code) {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).onKeyReleased(code);
                } else {
                    currentCanvas.onKeyReleased(code);
                }
            } else {
                Log.logWithLevel("Game.keyReleased:->currentCanvas null", (short) 1);
            }


            // TargetSelector gets every released code, even when there is no canvas.
            TargetSelector.switchTo(code);

            switch (code) {

				case  108:
				case  118:
					// Releases at the point stored on key press, so this needs a 108 or 118 press
					// to have set keyPressPosition before it.
					onPointerReleased(0, (int)keyPressPosition.x, (int)keyPressPosition.y);
					break;
			}
			
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_KEY_RELEASED", ex);
            PlatformService.reportError("GAME_MANAGER_KEY_RELEASED", ex);
        }
    }

    public void onPointerDragged(int pointerId, int x, int y) {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).onPointerDragged(pointerId, x, y);
                } else {
                    currentCanvas.onPointerDragged(pointerId, x, y);
                }
            } else {
                Log.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_POINTER_DRAGGED", ex);
            PlatformService.reportError("GAME_MANAGER_POINTER_DRAGGED", ex);
        }
    }

    // The screen that took the last press, and the point where the last key press went.
    private GameScreen pressedScreen;
    private Point3D keyPressPosition = new Point3D(0, 0);

    public void onPointerPressed(int pointerId, int x, int y) {
        try {
            // This is cleared first, so a press taken by the promo, or one made with no screen,
            // leaves no screen to receive the release.
            pressedScreen = null;
			// a click taken by the promo animation is not passed on
			if(!PromoAnimationClient.onClick(x, y)) {

				// The top screen at press time is remembered in pressedScreen so onPointerReleased
				// can check for it.
				if (currentCanvas != null) {
					if (currentCanvas.children.size() > 0) {
						pressedScreen = currentCanvas.children.get(currentCanvas.children.size() - 1);
					} else {
						pressedScreen = currentCanvas;
					}
					pressedScreen.onPointerPressed(pointerId, x, y);
				} else {
					Log.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 1);
				}

				// Press coordinates feed the UUID seed, but only for presses the promo did not
				// take.
				accumulateKey(x, y);

			}

        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_POINTER_PRESSED", ex);
            PlatformService.reportError("GAME_MANAGER_POINTER_PRESSED", ex);
        }
    }

    public void onPointerReleased(int pointerId, int x, int y) {
        try {
            if (currentCanvas != null) {
                // The top screen is read again at release time. If pressedScreen is null, the
                // release is dropped, and the same happens when the press opened a new child.
                GameScreen top = currentCanvas.children.size() > 0 ? currentCanvas.children.get(currentCanvas.children.size() - 1) : currentCanvas;
                // A release goes only to the screen that took its press, not to a view the press opened.
                if (top == pressedScreen) top.onPointerReleased(pointerId, x, y);
            } else {
                Log.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
        	Log.logException("GAME_MANAGER_POINTER_RELEASED", ex);
            PlatformService.reportError("GAME_MANAGER_POINTER_RELEASED", ex);
        }
    }

    //SWIPE
    public void onSwipe(int x1, int x2) {
        // Swipes go only to the canvas, even when a child is open.
        try {
            if (currentCanvas != null) {
            	currentCanvas.onSwipe(x1, x2);
            } else {
                Log.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
        	Log.logException("GAME_MANAGER_HANDLE_SWIPE", ex);
            PlatformService.reportError("GAME_MANAGER_HANDLE_SWIPE", ex);
        }
    }

    /**
     * Back goes to the top screen only, so an open child handles it before the canvas.
     */
    public void onBackKey() {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.children.size() > 0) {
                    currentCanvas.children.get(currentCanvas.children.size() - 1).onBack();
                } else {
                    currentCanvas.onBack();
                }
            } else {
                Log.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 1);
            }
        } catch (Exception ex) {
            Log.logException("GAME_MANAGER_BACK_KEY", ex);
            PlatformService.reportError("GAME_MANAGER_BACK_KEY", ex);
        }
    }

    // collects input values as seed until the uuid is generated
    public void accumulateKey(int code, int pointerId) {
    	// Both numbers are appended as decimal text. A press at (120, 45) adds "12045", so three
    	// such presses make 15 characters, and the third one triggers generateUuid because the
    	// length is then over 13.
    	if (!uuidGenerated) {
    		uuidSeed = uuidSeed + code + pointerId;
    	}
        if (!uuidGenerated && uuidSeed.length() > 13) {
            generateUuid();
        }
    }

    public static void generateUuid() {
        // The signed seed is saved under "UUID", and setting uuidGenerated stops accumulateKey
        // from adding to the seed.
        uuid = PlatformService.signString(uuidSeed);
        uuidGenerated = true;
        PreferenceStore.saveString("UUID", uuid);
    }

    public void releaseResources() {
        // The promo client is released and reinitialised only when no transition is locked;
        // GameController.initialize runs in every case.
        if(!GameController.transitionLocked) {
            PromoAnimationClient.release();
            PromoAnimationClient.initialize();
        }
        GameController.initialize();
    }

    public static void setPointerPosition(float x, float y) {
        // The cast truncates toward zero, so 12.9 is stored as 12. This needs the constructor to
        // have set instance.
        instance.pointerPosition.x = (int) x;
        instance.pointerPosition.y = (int) y;
    } 

}
