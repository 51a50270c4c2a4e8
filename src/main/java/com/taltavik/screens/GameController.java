/*
 * Holds the game's shared state in static fields and drives the flow between screens. loadAssets
 * loads the fonts and the click sound, clears runtime state with resetState, and then reads saved
 * progress with loadSettings; saveSettings writes the same keys back as strings. initialize
 * registers the instance as the ad listener, preloads ads and opens the splash view. requestView
 * unloads the current screen and either switches at once through setView or first prepares a
 * "start" or "middle" ad, in which case onAdResumed later hands the recorded currentView to
 * ViewChanger. Ad callbacks are passed on to GameManager.currentCanvas whenever a screen is
 * active.
 */
package com.taltavik.screens;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.engine.Log;
import com.taltavik.engine.MusicPlayer;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.PreferenceStore;
import com.taltavik.engine.SoundPlayer;
import com.taltavik.game.DialogAssets;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.PromoAnimationClient;
import com.taltavik.game.SpriteFont;
import com.taltavik.game.ViewChanger;
import com.taltavik.riextensions.admanager.AdListener;
import com.taltavik.riextensions.admanager.AdNetworkHub;
import com.taltavik.riextensions.utilities.ParameterMap;

import java.io.IOException;

@SuppressWarnings("unused")
public class GameController implements AdListener {
	public static SpriteFont gameplayFont;
	public static SpriteFont secondaryFont;
	public static SpriteFont overlayFont;
	public static SpriteFont titleFont;
	public static boolean soundEnabled = true;

	public static int topScore;
	public static int coinsEarned;

	public static String selectedCarName = "taxi";

	/*** Purchases ***/
	public static boolean hasItemOne;
	public static boolean hasItemTwo;
	public static boolean hasItemThree;
	public static int loadingProgress;
	public static boolean adsRemoved = false;
	public static int launchCount;
	public static boolean bought;
	public static int distanceTravelled;
	public static String userName;
	public static boolean debugEnabled = false;
	public static boolean musicEnabled = false;
	public static int exitState;
	public static int totalCoins;
	/**
	 * Holds the item id waiting for confirmation in dialog 702; buyItem sets it to -1 when the
	 * price is more than totalCoins.
	 */
	public static int pendingPurchase = 1;

	private static SoundPlayer clickSound;
	static MusicPlayer menuMusic;
	static boolean levelComplete = false;
	public static int crashCount;
	public static int startingHealth;
	public static boolean skipAds = false;
	public static boolean viewChanging;
	private static SoundPlayer musicTrack;
	private static SoundPlayer sfxTrack;
	private static GameController instance;
	public static boolean isLoading;

	static double steering;
	static double minSteering = -20;
	static double maxSteering = 20;
	static int musicVolume = 100;
	static boolean showBuyCoins = false;
	public static boolean tutorialShown = false;
	public static boolean rewardClaimed = false;
	public static boolean transitionLocked = false;
	public static int bonusCount;
	public static int selectedIndex;
	public static boolean dialogOpen;
	/**
	 * Holds the id of the view most recently requested, and is -1 after initialize or resetState.
	 * onAdResumed passes it to ViewChanger so that a switch held back for an ad can finish.
	 */
	private static int currentView;

	/**
	 * Checks musicVolume rather than soundEnabled, and does nothing until loadAssets has created
	 * clickSound.
	 */
	public static void playClick(){
		if(musicVolume != 0){
			if(clickSound != null){
				clickSound.play();
			}
		}
	}

	public static String[] tips = { 
		"Tip: Use nitrous to break road blocks",
		"Tip: Swipe up for nitrous boost",
		"Tip: Hitting other vehicles will damage your car",
		"Tip: Collect coins for exciting stuff",
		"Tip: Your nitrous fills up automatically",
		"Tip: Rate this game 5 stars for more cool games",
		"Like us on facebook: facebook.com/ExampleStudio",
		"Tip: Use nitrous carefully", 
		"Tip: Keep changing lanes to evade cops",
		"Tip: Collect magnets to attract coins",
		"Tip: Watch out for cops. They will hit you."
		};

	/**
	 * Releases the menu music before requesting view 601, which setView builds as a GameEngine.
	 */
	public static void restartLevel(){
		if(menuMusic != null){
			menuMusic.unload();
		}
		requestView(601);
	}

	static void resetGame(){
		GameManager.pause();
		saveSettings();
	}

	/**
	 * Only checks whether the player can afford the item and opens a dialog; no coins are taken
	 * here. Example: with totalCoins 600, id 2 costs 800, so pendingPurchase becomes -1 and dialog
	 * 400 or a plain message appears, depending on showBuyCoins. Id 4 costs 500, so
	 * pendingPurchase becomes 4 and dialog 702 shows the price.
	 */
	static void buyItem(int id){
		if(getItemPrice(id) > GameController.totalCoins){
			GameController.pendingPurchase = -1;
			if(showBuyCoins){
				PlatformService.showDialog(400, "Not enough coins", "You don't have enough coins to buy this item. Do you want to buy more coins?", new String[]{ "Yes", "No" });
			}else{
				PlatformService.showMessage("Not enough coins", "You don't have enough coins. Please collect more coins to buy this item.");
			}
		}else{
			GameController.pendingPurchase = id;
			PlatformService.showDialog(702, "Buy?", "Do you want to buy this item for " + getItemPrice(id) + "?", new String[]{ "Yes", "No" });
		}
	}

	/**
	 * Ids outside 1 to 4 fall through the switch and cost 0, so buyItem always offers them for
	 * confirmation.
	 */
	static int getItemPrice(int itemId){
		int price = 0;
		switch(itemId){
		case 1:
			price = 200;
			break;
		case 2:
			price = 800;
			break;
		case 3:
			price = 1500;
			break;
		case 4:
			price = 500;
			break;
		}
		return price;
	}

	/**
	 * Blocks the calling thread for a second, then keeps the screen awake and requests view 601.
	 */
	public static void startGame(){
		PlatformService.sleepThread(1000);
		PlatformService.preventScreenSleep();
		requestView(601);
	}

	public static void loadAssets(){
		try {
			gameplayFont = new SpriteFont("Font/font_gameplay1");
			secondaryFont = new SpriteFont("Font/font_gameplay1");
			// titleFont shares the gameplayFont object instead of loading another copy.
			titleFont = gameplayFont;
			clickSound = new SoundPlayer(100, "/audio/click.ogg", 1);
		}catch (IOException e) {
			// If a load fails, the fields after it keep their earlier values; playClick
			// null-checks clickSound.
			e.printStackTrace();
		}

		// resetState must run first. It sets userName to null, and loadSettings then restores the
		// name from storage, so swapping the two calls would wipe the loaded name.
		resetState();
		loadSettings();
	}

	/**
	 * Each value is turned into a string by concatenation, and loadSettings parses the same keys
	 * back. uuidGenerated is refreshed from the stored UUID here as well.
	 */
	public static void saveSettings(){
		GameManager.uuidGenerated = PreferenceStore.getString("UUID") != null;
		PreferenceStore.saveString("bought", bought + "");
		PreferenceStore.saveString("launchCount", launchCount + "");
		PreferenceStore.saveString("ADS_REMOVED", adsRemoved + "");
		PreferenceStore.saveString("userName", userName);
		PreferenceStore.saveString("topScore", topScore + "");
		PreferenceStore.saveString("totalCoins", totalCoins + "");
		PreferenceStore.saveString("startingHealth", startingHealth + "");
		PreferenceStore.saveString("item1Purchased", hasItemOne + "");
		PreferenceStore.saveString("item2Purchased", hasItemTwo + "");
		PreferenceStore.saveString("item3Purchased", hasItemThree + "");
	}

	/**
	 * On a first run the defaults give 200 coins, a starting health of 300 and the name "Player",
	 * and adsRemoved is true when no ADS_REMOVED key exists.
	 */
	private static void loadSettings(){
		GameManager.uuidGenerated = PreferenceStore.getString("UUID") != null;
		bought = Boolean.parseBoolean(PreferenceStore.getStringOrDefault("bought", "false"));
		launchCount = Integer.parseInt(PreferenceStore.getStringOrDefault("launchCount", "0"));
		adsRemoved = Boolean.parseBoolean(PreferenceStore.getStringOrDefault("ADS_REMOVED", "true"));
		hasItemOne = Boolean.parseBoolean(PreferenceStore.getStringOrDefault("item1Purchased", "false"));
		hasItemTwo = Boolean.parseBoolean(PreferenceStore.getStringOrDefault("item2Purchased", "false"));
		hasItemThree = Boolean.parseBoolean(PreferenceStore.getStringOrDefault("item3Purchased", "false"));
		userName = PreferenceStore.getStringOrDefault("userName", "Player");
		topScore = Integer.parseInt(PreferenceStore.getStringOrDefault("topScore", "0"));
		totalCoins = Integer.parseInt(PreferenceStore.getStringOrDefault("totalCoins", "200"));
		startingHealth = Integer.parseInt(PreferenceStore.getStringOrDefault("startingHealth", "300"));
	}

	private GameController(){
		instance = this;
	}

	private static GameController getInstance(){
		return instance == null?new GameController(): instance;
	}

	public static void initialize(){
		DialogAssets.loadDialogAssets();
		isLoading = false;
		AdManager.setAdListener(getInstance());
		currentView = -1;
		exitState = 50;

		PlatformService.onResume();
		// If any axis reads non-zero, pointer data is marked as available; an all-zero reading
		// leaves GameManager.hasPointerData as it was.
		float[] data = PlatformService.getAccelerometer();
		if(data[0] != 0 || data[1] != 0 || data[2] != 0){
			GameManager.hasPointerData = true;
		}

		AdNetworkHub.loadAd("nativeAd1");

		AdManager.loadAdAsync("start");
		AdManager.loadAdAsync("video1");
		initAds();
		initPurchases();

		Log.logLevel = 135;
		GameManager.currentCanvas = new SplashView();
	}

	/**
	 * Clears the flags and handles for one session. coinsEarned restarts at 1, not 0, and
	 * currentView goes back to -1.
	 */
	public static void resetState(){
		levelComplete = false;
		skipAds = false;
		userName = null;
		coinsEarned = 1;
		distanceTravelled = 0;
		crashCount = 0;
		overlayFont = null;
		dialogOpen = false;
		musicTrack = null;
		sfxTrack = null;
		selectedIndex = 0;
		tutorialShown = false;
		rewardClaimed = false;
		transitionLocked = false;
		viewChanging = false;
		currentView = -1;
	}

	/**
	 * GameManager.currentCanvas must be non-null here, because its unload and layer are used. The
	 * canvas is set to null before unloading, so callbacks that check it skip the screen being
	 * torn down. Unless transitionLocked is set, the first native ad is dismissed before the
	 * switch.
	 */
	public static void requestView(int viewId){
		if(!transitionLocked && PromoAnimationClient.nativeAds.size() > 0){
			PromoAnimationClient.nativeAds.get(0).dismiss();
		}

		GameScreen previousScreen = GameManager.currentCanvas;
		GameManager.currentCanvas = null;
		previousScreen.unload();
		currentView = viewId;

		switch(viewId){
		case 601:{
			// Going from layer 602 to view 601: with skipAds set, the view opens at once. If the
			// "start" ad is ready, it is prepared and setView is not called, which leaves
			// currentView for onAdResumed. Otherwise showAllAds runs and the view opens right
			// away.
			switch (previousScreen.layer) {
			case 602:{
				if(skipAds){
					setView(viewId);
					return;
				}else  if (AdManager.isAdReady("start")){
					AdManager.prepareAd("start");
				}else{
					AdManager.showAllAds();
					setView(viewId);
				}
				break;
			}
			default:{
				setView(viewId);
				break;
			}
			}

			break;

		}
		case 602:{
			// Leaving layer 601 tries the "start" ad and then the "middle" ad before falling back
			// to showAllAds and an immediate switch; any other earlier layer switches directly.
			switch (previousScreen.layer) {
			case 601:{
				if(skipAds){
					setView(viewId);
					return;
				}if (AdManager.isAdReady("start")){
					AdManager.prepareAd("start");
				}else{
					if (AdManager.isAdReady("middle")){
						AdManager.prepareAd("middle");
					}else{
						AdManager.showAllAds();
						setView(viewId);
					}
				}
				break;
			}
			default:{
				setView(viewId);
				break;
			}
			}

			break;
		}

		case 606:{
			switch (previousScreen.layer) {
			case 601:{
				if(skipAds){
					setView(viewId);
					return;
				}if (AdManager.isAdReady("start")){
					AdManager.prepareAd("start");
				}else{
					if (AdManager.isAdReady("middle")){
						AdManager.prepareAd("middle");
					}else{
						AdManager.showAllAds();
						setView(viewId);
					}
				}
				break;
			}
			default:{
				setView(viewId);
				break;
			}
			}
			break;
		}
		// Any other id, including 603 to 605, switches at once with no ad.
		default:{
			setView(viewId);
		}
		}
	}

	/**
	 * Builds the screen for the given id and stores the id in GameManager.selectedIndex. An id
	 * with no case leaves currentCanvas untouched, and after requestView that means it stays null.
	 */
	public static void setView(int view){
		Log.info("Changing view to " + view);
		viewChanging = false;
		GameManager.selectedIndex = view;
		switch(view){
		case 602:{
			GameManager.currentCanvas = new MenuScreen();
			break;
		}
		case 604:{
			GameManager.currentCanvas = new HighScoreView();
			break;
		}
		// Unlike the other cases, currentCanvas keeps its current value until the posted runnable
		// runs.
		case 601:{
			// the game screen is created on the render thread
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					GameManager.currentCanvas = new GameEngine();
				}
			});
			break;
		}
		case 605:{
			GameManager.currentCanvas = new AboutView();
			break;
		}
		case 603:{
			GameManager.currentCanvas = new SplashView();
			break;
		}
		case 606:{
			GameManager.currentCanvas = new VehicleSelectView();
			break;
		}
		}
	}

	@Override
	public void onAdPaused(){
		if(GameManager.currentCanvas != null){
			GameManager.currentCanvas.pause();
		}
		if(menuMusic != null){
			menuMusic.pause();
		}
	}

	@Override
	public void onAdResumed(){
		if(GameManager.currentCanvas != null){
			GameManager.currentCanvas.resume();
		}
		// Restarts the switch to the view that requestView last recorded, which covers the case
		// where it prepared an ad instead of calling setView.
		ViewChanger.startChangeView(currentView);
	}

	@Override
	public void onAdShown() {
	}

	@Override
	public void onAdHidden() {
	}

	@Override
	public void onAdLoaded(String id) {
	}

	@Override
	public void onAdClosed(String id) {
	}

	@Override
	public void onNativeAdReceived(ParameterMap metadata){
		if(transitionLocked){
			return;
		}
		try {
			PromoAnimationClient.onNativeAdDownloaded(metadata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdSkipped(){
		if(transitionLocked){
			return;
		}
		PromoAnimationClient.skipAnimation();
	}

	/**
	 * If no screen is active, for example between requestView and setView, the event is dropped.
	 */
	public static void onAdDownloaded(String id) {
		Log.info("!!! game Download completed for ad " + id);
		if(GameManager.currentCanvas != null){
			GameManager.currentCanvas.onAdDownloaded(id);
		}
	}

	public static void onAdFailed(String id){
		Log.info("Ad download failed ");
		if(GameManager.currentCanvas != null){
			GameManager.currentCanvas.onAdFailed(id);
		}
	}

	public static void initAds(){
	}

	public static void initPurchases(){
	}
}
