package com.welronix.nintaii_mcg;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The program's start: loads the saved progress and the sprites, creates the canvas and the
 * screens, and shows the main menu.
 */
public class ConcreteApp extends Activity {
	
	static ConcreteApp app;
	ConcreteCanvas canvas;
	MainMenuScreen mainMenu;
	GameScreen gameScreen;
	
	public static ConcreteApp getApp() {
		return app;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		RMSStore.loadGameSettingsData(this);
		AppGraphics.loadImages(this);
		canvas = new ConcreteCanvas(this);
		setContentView(canvas.view);
		mainMenu = new MainMenuScreen();
		gameScreen = new GameScreen();
		gotoMainMenu();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		canvas.startTicks();
	}
	
	@Override
	protected void onPause() {
		canvas.stopTicks();
		super.onPause();
	}
	
	public void gotoMainMenu() {
		mainMenu.setActive();
	}
	
	/**
	 * Opens the game screen; its in-game menu may still be open from "Main menu".
	 */
	public void gotoGame() {
		gameScreen.resetMenuPos();
		gameScreen.setActive();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return canvas.keyPressed(keyCode) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		canvas.trackball(event);
		return true;
	}
}
