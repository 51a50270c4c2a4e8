/*
 * Shows a logo centered on a white screen, then requests view 602 once
 * PlatformService.getTimeMillis has advanced more than 3000 past the start. Every input, ad and
 * lifecycle handler is empty.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.PlatformService;
import com.taltavik.game.GameManager;
import com.taltavik.game.GameScreen;

public class SplashView extends GameScreen
{
	private Bitmap logoImage = new Bitmap("company_logo.png");
    /**
     * Captured while the object is constructed, so the delay counts from creation, not from the
     * first frame drawn.
     */
    private long startTime =  PlatformService.getTimeMillis();

	public SplashView()
	{

	}

	@Override
	public void update()
	{
        // The check runs on each update, so requestView(602) repeats on every update after the
        // delay for as long as this screen keeps being updated.
        if(PlatformService.getTimeMillis() - startTime > (long)3*1000)
        {
            openMenu();
        }
	}

	@Override
	public void paint(PolygonSpriteBatch graphics, float deltaTime)
	{
	    Bitmap.drawTinted(graphics,0,0,GameManager.screenWidth,GameManager.screenHeight,255,255,255,255);
	    // Centering uses integer halves: a 400-wide logo on a 1280-wide screen is drawn at x 640 -
	    // 200 = 440.
	    Bitmap.draw(graphics, logoImage, GameManager.screenWidth / 2 - logoImage.getWidth() / 2, GameManager.screenHeight/2 -logoImage.getHeight() / 2);
    }
	@Override
	public void paintGui(PolygonSpriteBatch graphics)
	{

	}
	@Override
	public void onKeyPressed(int keyCode)
	{

	}
	private void openMenu() {
	    GameController.requestView(602);
    }

	@Override
	public void onKeyReleased(int keyCode) {

	}

	@Override
	public void onPointerPressed(int pointer, int x, int y) {

	}

	@Override
	public void onPointerReleased(int pointer, int x, int y) {

	}

	@Override
	public void onPointerDragged(int pointer, int x, int y) {

	}

	@Override
	public void onBack() {

	}
	@Override
	public void onUserSelection(int keyCode, int gamePadId) {

	}

	@Override
	public void onSwipe(int direction, int swipeScaleMagnitude) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void unload() {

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
}
