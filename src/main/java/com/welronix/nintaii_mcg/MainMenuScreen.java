package com.welronix.nintaii_mcg;

import android.graphics.Canvas;

/**
 * The main menu: the title and a Play button that opens the game.
 */
public class MainMenuScreen extends ConcreteScreen {
	
	public MainMenuScreen() {
		super((byte) 1);
	}
	
	int playX() {
		return ConcreteCanvas.screenWidth/2 - rightSoftkeySource[2]/2;
	}
	
	int playY() {
		return ConcreteCanvas.screenHeight/2;
	}
	
	public void paint(Canvas g) {
		g.drawColor(0xff3d5a80);
		getCanvas().drawString(g, getApp().getString(R.string.app_name), ConcreteCanvas.screenWidth/2, ConcreteCanvas.screenHeight/3, 1 | 2, (byte) 40);
		getCanvas().drawImagePart(g, playX(), playY(), rightSoftkeySource[0], rightSoftkeySource[1], rightSoftkeySource[2], rightSoftkeySource[3], getCanvas().getImage(rightSoftkeySource[4]));
		getCanvas().drawString(g, getApp().getString(R.string.PLAY_STR), playX() + rightSoftkeyText[0], playY() + rightSoftkeyText[1], rightSoftkeyText[2], (byte) rightSoftkeyText[3]);
	}
	
	/**
	 * A tap on Play, or key 4 or 5, opens the game.
	 */
	public boolean update(byte evt, int arg1, int arg2) {
		if((evt == 12 && inRect(arg1, arg2, playX(), playY(), rightSoftkeySource[2], rightSoftkeySource[3])) || (evt == 1 && (arg1 == 4 || arg1 == 5)))
			getApp().gotoGame();
		return true;
	}
}
