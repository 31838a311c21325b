package com.welronix.nintaii_mcg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A screen shown on the ConcreteCanvas. Its public int[] fields are laid out by the canvas.
 */
public abstract class ConcreteScreen {
	
	public byte id;
	public Rect localRect = new Rect(), globalRect = new Rect();
	public Paint p = new Paint();
	public int[] titleText, rightSoftkey, rightSoftkeySource, rightSoftkeyText;
	
	public ConcreteScreen(byte id) {
		this.id = id;
	}
	
	public abstract void paint(Canvas g);
	
	public abstract boolean update(byte evt, int arg1, int arg2);
	
	public void setActive() {
		getCanvas().setScreen(this);
	}
	
	public void postScreenLayout() {
	}
	
	/**
	 * Paints the whole screen into the back buffer, then posts it.
	 */
	public void repaintScreen() {
		paint(getCanvas().graphicBuffer);
		Canvas c = getCanvas().view.getHolder().lockCanvas(null);
		if(c != null) {
			c.drawBitmap(getCanvas().bitmapBuffer, 0, 0, p);
			getCanvas().view.getHolder().unlockCanvasAndPost(c);
		}
	}
	
	public boolean inRect(int x, int y, int rx, int ry, int w, int h) {
		return x >= rx && y >= ry && x < rx + w && y < ry + h;
	}
	
	public ConcreteCanvas getCanvas() {
		return getApp().canvas;
	}
	
	public ConcreteApp getApp() {
		return ConcreteApp.getApp();
	}
}
