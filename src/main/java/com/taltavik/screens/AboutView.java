/*
 * Scrolling credits screen. The constructor builds a tree of MenuGroup and MenuLabel items under
 * creditsRoot, and each update moves it by scrollSpeed plus the latest drag delta, restarting at
 * the screen height once it leaves the screen. Keys change the speed and one touch pointer drives
 * dragging. The close button and onBack set exitRequested, which the next update turns into a
 * request for view 602.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ads.AdRequestSender;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.Log;
import com.taltavik.engine.ObjectMap;
import com.taltavik.game.CountdownTimer;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;
import com.taltavik.game.Point3D;

public class AboutView extends GameScreen
{
	private Bitmap closeButton;
	private MenuItem creditsRoot;
	private boolean loaded = false;
	CountdownTimer scrollTimer;
	private float scrollSpeed;
	private float scrollY;
	private float lastTouchY;
    private float dragDelta;
    private int touchPointer;
	private final Bitmap menuBackground = new Bitmap("menu.png");
	/**
	 * Computed once when the class loads, as 70% of the screen height at that moment (1080 gives
	 * 756); it is only the starting scroll position.
	 */
	static public final float SCALE = GameManager.screenHeight*0.7f;
    /**
     * Set by onBack; the view switch happens on the next update call.
     */
    private boolean exitRequested;

	/**
	 * Any exception from the "ViewAbout" ad request is caught and only logged, so the screen still
	 * builds. loadCloseButton must run before show, which reads the close button's height.
	 */
	public AboutView()
	{
	    try {
            ObjectMap<String, String> params = new ObjectMap<String, String>();
            AdRequestSender.sendAdRequest("ViewAbout", params, false);
        } catch (Exception e) {
	        Log.info("Error While Creating Analytics View About Event");
        }
		scrollTimer = new CountdownTimer(2);
		scrollSpeed = 1;
		scrollY = SCALE;
		registerFonts();
		buildCredits();
		loadCloseButton();
		show();
        exitRequested = false;
	}

	/**
	 * Clears TargetSelector and makes the close button, at x 0 and y screenHeight minus its height
	 * and sized from its image, the only and selected target.
	 */
	public void show()
	{
	    TargetSelector.clearTargets();

        Point3D closeButtonTouchPoint = new Point3D(0, GameManager.screenHeight - closeButton.getHeight());
        closeButtonTouchPoint.setSizeFromImage(closeButton, true);
        TargetSelector.addPoint(closeButtonTouchPoint);
        TargetSelector.selectAndCenter(closeButtonTouchPoint);
	}

	private void registerFonts()
	{
		MenuGroup.setStyle(GameController.gameplayFont , 9);
		MenuLabel.setStyle(GameController.gameplayFont , 4);
	}

	private void buildCredits()
	{
		MenuGroup title = new MenuGroup("Highway Racing");
		MenuGroup subTitle = new MenuGroup("3D");
		title.addChild(subTitle);
		title.addChild(new MenuLabel("Version 1.0"));

		MenuItem copyrightAndLicense = buildCopyrightPage();
		MenuItem credits = buildProgrammersCredits();

		MenuItem facebookGroup = new MenuGroup("LIKE US ON FACEBOOK");
		facebookGroup.addChild(new MenuLabel("facebook.com/ExampleStudio"));

		creditsRoot = new MenuGroup("");
		creditsRoot.addChild(title);
		creditsRoot.addChild(new MenuGroup(""));
		creditsRoot.addChild(copyrightAndLicense);
		creditsRoot.addChild(new MenuGroup(""));
		creditsRoot.addChild(credits);
		creditsRoot.addChild(new MenuGroup(""));
		creditsRoot.addChild(facebookGroup);
		creditsRoot.addChild(new MenuGroup(""));
		creditsRoot.addChild(new MenuGroup("THANKS FOR PLAYING!!"));
		creditsRoot.layout((int)scrollY);
	}

	@Override
	public void update()
	{
	    if(exitRequested)
            openMenu();
	    else {
            if(scrollTimer.update()){
                scrollTimer.stop();
            }

            // Each frame moves by -scrollSpeed plus dragDelta, so speed 1 with a drag of +5 gives
            // +4. dragDelta keeps its last value until the next drag, press or release, and
            // applies every frame until then.
            scrollY -= scrollSpeed;
            scrollY += (dragDelta * 1);
            creditsRoot.layout(scrollY);

            // When creditsRoot.end is below 0 or creditsRoot.start is past screenHeight, scrollY
            // restarts at screenHeight.
            if(creditsRoot.end < 0){
                scrollY = GameManager.screenHeight;
            }
            if(creditsRoot.start > GameManager.screenHeight) {
                scrollY = GameManager.screenHeight;
            }
        }
	}

	/**
	 * Draw order sets the layering: background, a black overlay at alpha 150 (about 59% opaque),
	 * the credits, then the close button on top.
	 */
	@Override
	public void paint(PolygonSpriteBatch graphics, float deltaTime) {
		Bitmap.draw(graphics, menuBackground, 0, 0);
		Bitmap.drawTinted(graphics, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
	    creditsRoot.draw(graphics);
        Bitmap.draw(graphics, closeButton, 0, GameManager.screenHeight - closeButton.getHeight());
    }

	/**
	 * Key 114 doubles the speed. Key 115 doubles and negates it, so 1 becomes -2 and scrolling
	 * reverses, and a second press gives 4. Releasing either key restores 1.
	 */
	@Override
	public void onKeyPressed(int keyCode) {
		if (keyCode == 114)
			scrollSpeed *= 2;
		else if (keyCode == 115)
			scrollSpeed = -scrollSpeed * 2;
	}

	@Override
	public void onKeyReleased(int keyCode) {
		if (keyCode == 114 || keyCode == 115)
			scrollSpeed = 1;
	}

	@Override
	public void onPointerPressed(int pointer, int x, int y)
	{
		// The close button's box is widened by 10 on the right and on its upper edge; the press
		// still starts a drag from y.
		if(x > 0 && x < closeButton.getWidth() + 10 && y > GameManager.screenHeight - closeButton.getHeight() - 10 && y < GameManager.screenHeight)
            onBack();
		// Records which pointer began the drag, so onPointerDragged only takes the delta from
		// that same pointer.
		touchPointer = pointer;
        lastTouchY = y;
        dragDelta = 0;
	}

	@Override
	public void onPointerReleased(int pointer, int x, int y) {
        dragDelta = 0;
        // -99 matches no pointer, so drags are ignored until the next press.
        touchPointer = -99;
	}

	@Override
	public void onPointerDragged(int pointer, int x, int y)
	{
		if(touchPointer == pointer) {
			dragDelta = y - lastTouchY;
			lastTouchY = y;

			// Reaching the outer 5% of the screen on any side ends the drag as if released; on a
			// 1080-high screen that is y below 54 or above 1026.
			if(isEdgeTouch(x, y))
				onPointerReleased(pointer, x, y);
		}
	}

	@Override
	public void onSwipe(int direction, int swipeScaleMagnitude) {
	}

	@Override
	public void onBack()
	{
        exitRequested = true;
	}

	@Override
	public void onUserSelection(int keyCode, int gamePadId)
	{
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void unload() {
        MenuGroup.clearStyle();
        MenuLabel.clearStyle();
        // Disposes every loaded atlas package, not only ones used by this screen.
        Bitmap.disposeAll();
	}

	@Override
	public void paintGui(PolygonSpriteBatch graphics)
	{
	}

	@Override
	public void onAdDownloaded(String adId) {
	}

	@Override
	public void onAdFailed(String adId) {
	}

	@Override
	public void onMessage(int messageCode, String data) {
	}

	private boolean isEdgeTouch(int x, int y) {
	    return (y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f ||
                x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f);
    }

	private MenuItem buildPrivacyPolicy()
	{
		MenuItem pp = new MenuGroup("Privacy Policy");
		pp.addChild(new MenuLabel("www.studio.example/privacy"));
		return pp;
	}

	private MenuItem buildDisclaimer()
	{
		MenuItem disclaimer = new MenuGroup("Disclaimer");
		disclaimer.addChild(new MenuLabel("This software is provided without"));
		disclaimer.addChild(new MenuLabel("warranty of any kind. Developer"));
		disclaimer.addChild(new MenuLabel("will not be liable to any damages"));
		disclaimer.addChild(new MenuLabel("or loss relating to your use"));
		disclaimer.addChild(new MenuLabel("of this software"));
		disclaimer.addChild(new MenuLabel("Visit www.studio.example"));
		disclaimer.addChild(new MenuLabel("for more details"));
		return disclaimer;
	}

	private MenuItem buildProgrammersCredits()
	{
        MenuItem programmers = new MenuGroup("Programmers");
        programmers.addChild(new MenuLabel("Alex Example"));
        programmers.addChild(new MenuLabel(""));

        MenuItem artist = new MenuGroup("Artists");
        artist.addChild(new MenuLabel("Sam Example"));

        MenuItem credits = new MenuGroup("CREDITS");
        credits.addChild(new MenuGroup(""));
        credits.addChild(programmers);
        credits.addChild(artist);

		return credits;
	}

	private MenuItem buildCopyrightPage()
	{
		MenuGroup ports = new MenuGroup("Copyright 2018");

		MenuGroup company = new MenuGroup("Example Studio");
		MenuItem info = new MenuGroup("Info and Support");
		info.addChild(new MenuLabel("www.studio.example"));
		info.addChild(new MenuLabel("support@studio.example"));

		MenuItem privacyPolicy = buildPrivacyPolicy();
		MenuItem disclaimer = buildDisclaimer();

		MenuItem menu = new MenuGroup("");
		menu.addChild(ports);
		menu.addChild(new MenuGroup(""));
		menu.addChild(company);
		menu.addChild(new MenuGroup(""));
		menu.addChild(info);
		menu.addChild(new MenuGroup(""));
		menu.addChild(privacyPolicy);
		menu.addChild(new MenuGroup(""));
		menu.addChild(disclaimer);
		return menu;
	}

	private void loadCloseButton() {
        closeButton = new Bitmap("no.png");
    }

    private void openMenu()
	{
        GameController.playClick();
		GameController.requestView(602);
	}
}
