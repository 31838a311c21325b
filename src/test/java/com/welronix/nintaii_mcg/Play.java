package com.welronix.nintaii_mcg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the game under Robolectric on an 800 x 480 screen, plays the steps given in the property
 * play (tap:X,Y swipe:L|R|U|D key:NAME ball:DX,DY wait:MS restart) and writes the screen to
 * target/screen.png. The tests drive the game through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	
	static ActivityController<ConcreteApp> controller;
	
	static ConcreteApp start() {
		ShadowScreenSurface.screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		controller = Robolectric.buildActivity(ConcreteApp.class).setup();
		SurfaceHolder holder = controller.get().canvas.view.getHolder();
		for(SurfaceHolder.Callback callback : ((ShadowScreenSurface.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 800, 480);
		}
		idle(1000);
		return controller.get();
	}
	
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		controller.get().canvas.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
	
	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
	
	/**
	 * A drag of 100 px from (x, y) in the direction (dx, dy), in ten moves.
	 */
	static void drag(int x, int y, int dx, int dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for(int k=1;k<=10;k++)
			touch(MotionEvent.ACTION_MOVE, x + dx*10*k, y + dy*10*k);
		touch(MotionEvent.ACTION_UP, x + dx*100, y + dy*100);
	}
	
	static void swipe(String dir) {
		drag(400, 240, dir.equals("L") ? -1 : dir.equals("R") ? 1 : 0, dir.equals("U") ? -1 : dir.equals("D") ? 1 : 0);
	}
	
	static void key(String name) throws Exception {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.class.getField("KEYCODE_" + name).getInt(null)));
	}
	
	/**
	 * Plays one step, then gives the game a second, long enough for a roll to end. The game drops
	 * moves less than 350 ms apart on the real clock, so that much real time passes too.
	 */
	static void step(String step) throws Exception {
		String[] s = step.split("[:,]");
		switch(s[0]) {
			case "tap":
				tap(Integer.parseInt(s[1]), Integer.parseInt(s[2]));
				break;
			case "swipe":
				swipe(s[1]);
				break;
			case "key":
				key(s[1]);
				break;
			case "ball":
				controller.get().dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, Float.parseFloat(s[1]), Float.parseFloat(s[2]), 0));
				break;
			case "wait":
				idle(Long.parseLong(s[1]));
				break;
			case "restart":
				controller.pause().stop().destroy();
				start();
				break;
		}
		idle(1000);
		Thread.sleep(350);
	}
	
	@Test
	public void play() throws Exception {
		start();
		for(String s : System.getProperty("play", "").trim().split("\\s+")) {
			if(!s.isEmpty())
				step(s);
		}
		try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
			ShadowScreenSurface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
