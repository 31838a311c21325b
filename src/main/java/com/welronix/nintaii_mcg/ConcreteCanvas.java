package com.welronix.nintaii_mcg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.HashMap;
import java.util.Vector;

/**
 * Owns the SurfaceView and the back buffers, lays the screens out, turns input into the active
 * screen's update events and runs its ticks.
 */
public class ConcreteCanvas implements SurfaceHolder.Callback, View.OnTouchListener {
	
	public static int screenWidth, screenHeight;
	
	// The in-game menu sheet (image 18): {sx, sy, w, h}. Column 0 holds the Unselected rows,
	// column 200 the Selected ones.
	public static int[] inGameMenuRect = {0, 0, 200, 48};
	public static int[] inGame0UnselectedRect = {0, 48, 200, 44}, inGame0SelectedRect = {200, 48, 200, 44};
	public static int[] inGame1UnselectedRect = {0, 92, 200, 44}, inGame1SelectedRect = {200, 92, 200, 44};
	public static int[] inGame2UnselectedRect = {0, 136, 200, 44}, inGame2SelectedRect = {200, 136, 200, 44};
	public static int[] inGame3UnselectedRect = {0, 180, 200, 44}, inGame3SelectedRect = {200, 180, 200, 44};
	public static int[] inGame4UnselectedRect = {0, 224, 200, 44}, inGame4SelectedRect = {200, 224, 200, 44};
	public static int[] inGame5UnselectedRect = {0, 268, 200, 44}, inGame5SelectedRect = {200, 268, 200, 44};
	public static int inGameYOffset;
	
	static final int HUD_IMAGE = 0, TUTORIAL_IMAGE = 14, MENU_IMAGE = 18;
	static final int TUTORIAL_W = 440, TUTORIAL_H = 220;
	// Sound resources by sound id; 6 and 7 are not used.
	static final int[] SOUNDS = {R.raw.move_right, R.raw.move_left, R.raw.move_updown, R.raw.trigger, R.raw.arrow, R.raw.start, 0, 0, R.raw.refused};
	
	public SurfaceView view;
	public Bitmap bitmapBuffer, bitmapTileBuffer;
	public Canvas graphicBuffer, graphicTileBuffer;
	ConcreteScreen screen;
	
	ConcreteApp app;
	HashMap<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
	Paint paint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Rect src = new Rect(), dst = new Rect();
	SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	int[] soundIds = new int[SOUNDS.length];
	int lastX, lastY;
	Handler handler = new Handler(Looper.getMainLooper());
	Runnable tick = new Runnable() {
		public void run() {
			screen.update((byte) 2, 0, 0);
			handler.postDelayed(this, 50);
		}
	};
	
	public ConcreteCanvas(ConcreteApp app) {
		this.app = app;
		view = new SurfaceView(app);
		view.getHolder().addCallback(this);
		view.setOnTouchListener(this);
		textPaint.setColor(Color.WHITE);
		for(int i=0;i<SOUNDS.length;i++) {
			if(SOUNDS[i] != 0)
				soundIds[i] = soundPool.load(app, SOUNDS[i], 1);
		}
	}
	
	/**
	 * Makes s the active screen; once the surface exists it is laid out and painted.
	 */
	void setScreen(ConcreteScreen s) {
		screen = s;
		if(bitmapBuffer != null) {
			layout(s);
			s.repaintScreen();
		}
	}
	
	/**
	 * Sets the screens' layout arrays from the screen size, then calls postScreenLayout.
	 */
	void layout(ConcreteScreen s) {
		s.titleText = new int[] {50, 24, 4 | 2, 22};
		s.rightSoftkeySource = new int[] {0, 48, 120, 44, HUD_IMAGE};
		s.rightSoftkey = new int[] {screenWidth - 124, screenHeight - 48};
		s.rightSoftkeyText = new int[] {60, 22, 1 | 2, 20};
		if(s instanceof GameScreen) {
			GameScreen g = (GameScreen) s;
			g.topBarPos = new int[] {0, 0};
			g.topBarSource = new int[] {0, 0, 260, 48, HUD_IMAGE};
			g.checkDoneSource = new int[] {260, 0, 40, 40, HUD_IMAGE};
			g.checkNotDoneSource = new int[] {300, 0, 40, 40, HUD_IMAGE};
			g.tutBGPos = new int[] {(screenWidth - TUTORIAL_W)/2, (screenHeight - TUTORIAL_H)/2};
			g.tutTextRect = new int[] {g.tutBGPos[0] + 10, g.tutBGPos[1] + 10, TUTORIAL_W - 20, TUTORIAL_H - 20};
			g.tutFont = 20;
		}
		s.postScreenLayout();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		inGameYOffset = (height - 6*inGame0UnselectedRect[3])/2;
		bitmapBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		graphicBuffer = new Canvas(bitmapBuffer);
		if(bitmapTileBuffer == null) {
			bitmapTileBuffer = Bitmap.createBitmap(1800, 1000, Bitmap.Config.ARGB_8888);
			graphicTileBuffer = new Canvas(bitmapTileBuffer);
		}
		setScreen(screen);
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	void startTicks() {
		handler.postDelayed(tick, 50);
	}
	
	void stopTicks() {
		handler.removeCallbacks(tick);
	}
	
	/**
	 * Finger down, moved and up become events 5, 10 and 12; a move of more than 5 px from the
	 * last point reported also gives 9 with the distance moved.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		int x = (int) e.getX(), y = (int) e.getY();
		switch(e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x; lastY = y;
				screen.update((byte) 5, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				screen.update((byte) 10, x, y);
				if(Math.abs(lastX - x) > 5 || Math.abs(lastY - y) > 5) {
					screen.update((byte) 9, lastX - x, lastY - y);
					lastX = x; lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				screen.update((byte) 12, x, y);
				break;
		}
		return true;
	}
	
	/**
	 * Sends a key as its game key, event 1; returns false for a key the game has no use for.
	 */
	boolean keyPressed(int keyCode) {
		int key;
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: key = 4; break;
			case KeyEvent.KEYCODE_MENU: key = 5; break;
			case KeyEvent.KEYCODE_DPAD_UP: key = 6; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: key = 7; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: key = 8; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: key = 9; break;
			default: return false;
		}
		screen.update((byte) 1, key, 0);
		return true;
	}
	
	void trackball(MotionEvent e) {
		screen.update((byte) 4, (int) (e.getX()*100), (int) (e.getY()*100));
	}
	
	public void drawImagePart(Canvas g, int x, int y, int sx, int sy, int w, int h, Bitmap img) {
		drawImagePart(g, x, y, sx, sy, w, h, 255, img);
	}
	
	public void drawImagePart(Canvas g, int x, int y, int sx, int sy, int w, int h, int alpha, Bitmap img) {
		src.set(sx, sy, sx + w, sy + h);
		dst.set(x, y, x + w, y + h);
		paint.setAlpha(alpha);
		g.drawBitmap(img, src, dst, paint);
	}
	
	public Bitmap getImage(int id) {
		Bitmap img = images.get(id);
		if(img == null) {
			img = BitmapFactory.decodeResource(app.getResources(), id == TUTORIAL_IMAGE ? R.drawable.tutorial : id == MENU_IMAGE ? R.drawable.menu : R.drawable.hud);
			images.put(id, img);
		}
		return img;
	}
	
	public void clearResource(byte type, int id) {
		images.remove(id);
	}
	
	/**
	 * Draws s with a J2ME anchor: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM,
	 * 64 BASELINE. The font is the text size.
	 */
	public void drawString(Canvas g, String s, int x, int y, int anchor, byte font) {
		textPaint.setTextSize(font);
		textPaint.setTextAlign((anchor & 1) != 0 ? Paint.Align.CENTER : (anchor & 8) != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		if((anchor & 16) != 0)
			y -= fm.ascent;
		else if((anchor & 32) != 0)
			y -= fm.descent;
		else if((anchor & 2) != 0)
			y -= (fm.ascent + fm.descent)/2;
		g.drawText(s, x, y, textPaint);
	}
	
	/**
	 * Fills offsets with the index where each line of s starts, words wrapped to width - 2*margin.
	 */
	public void formatString(String s, int width, byte font, Vector<Integer> offsets, int margin) {
		int start = 0, end, space;
		textPaint.setTextSize(font);
		offsets.clear();
		while(start < s.length()) {
			offsets.add(start);
			end = start + Math.max(1, textPaint.breakText(s, start, s.length(), true, width - 2*margin, null));
			space = s.lastIndexOf(' ', end);
			if(end < s.length() && space > start)
				end = space + 1;
			start = end;
		}
	}
	
	/**
	 * Draws the lines that formatString found inside the rect, inset by margin, one font height
	 * apart.
	 */
	public void drawStringInRect(Canvas g, String s, int x, int y, int w, int h, byte font, int anchor, Vector<Integer> offsets, int margin) {
		int line, lineHeight;
		textPaint.setTextSize(font);
		lineHeight = textPaint.getFontMetricsInt(null);
		for(line=0;line<offsets.size() && (line + 1)*lineHeight <= h - 2*margin;line++) {
			drawString(g, s.substring(offsets.get(line), line + 1 < offsets.size() ? offsets.get(line + 1) : s.length()).trim(), x + margin, y + margin + line*lineHeight, anchor, font);
		}
	}
	
	public void playSound(byte id) {
		soundPool.play(soundIds[id], 1, 1, 0, 0, 1);
	}
}
