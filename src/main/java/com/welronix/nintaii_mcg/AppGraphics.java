package com.welronix.nintaii_mcg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The game's sprites, cut from one sheet. Image (i, j) is the point that lies on the top-left
 * corner of the cell the sprite is drawn on.
 */
public class AppGraphics {
	
	public static class Image {
		public int w, h, i, j, sx, sy;
	}
	
	public static Image[] images = new Image[189];
	public static Rect previousBlockRect = new Rect();
	static Bitmap sheet;
	static Paint paint = new Paint();
	static Rect src = new Rect(), dst = new Rect();
	
	/**
	 * Images first to first+count-1 stand side by side in the sheet from (sx, sy).
	 */
	static void add(int first, int count, int sx, int sy, int w, int h, int i, int j) {
		for(int k=0;k<count;k++) {
			Image img = new Image();
			img.sx = sx + k*w; img.sy = sy;
			img.w = w; img.h = h;
			img.i = i; img.j = j;
			images[first + k] = img;
		}
	}
	
	public static void loadImages(Context context) {
		sheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.sprites);
		add(0, 24, 0, 0, 57, 34, 0, 9);			// floor tiles, then the same showing the exit's wall
		add(75, 8, 0, 34, 57, 64, 0, 39);		// obstacle, gates, arrows, trigger
		add(24, 1, 0, 98, 57, 94, 0, 69);		// block standing
		add(180, 9, 57, 98, 57, 94, 0, 69);		// block sinking into the exit
		add(25, 1, 0, 192, 98, 73, 0, 48);		// block lying along i
		add(26, 1, 0, 265, 72, 88, 0, 39);		// block lying along j
		add(27, 8, 0, 353, 87, 142, 0, 74);		// roll frames by TransType
		add(35, 8, 0, 495, 87, 120, 30, 100);
		add(43, 8, 0, 615, 139, 104, 0, 84);
		add(51, 8, 0, 719, 139, 113, 82, 75);
		add(59, 8, 0, 832, 117, 104, 0, 48);
		add(67, 8, 0, 936, 123, 103, 15, 78);
		add(89, 12, 0, 1039, 100, 100, 0, 0);	// background sets 0 and 1
	}
	
	public static void drawGraphicTile(Canvas g, int x, int y, int id) {
		drawGraphicTile(g, x, y, id, images[id].h);
	}
	
	/**
	 * Draws only the image's top height rows.
	 */
	public static void drawGraphicTile(Canvas g, int x, int y, int id, int height) {
		Image img = images[id];
		src.set(img.sx, img.sy, img.sx + img.w, img.sy + height);
		dst.set(x, y, x + img.w, y + height);
		g.drawBitmap(sheet, src, dst, paint);
	}
	
	public static void drawGraphicBackground(Canvas g, int x, int y, int id) {
		drawGraphicTile(g, x, y, id);
	}
	
	public static void drawGraphicBackground2(Canvas g, int x, int y, int id) {
		drawGraphicTile(g, x, y, id);
	}
	
	/**
	 * A sinking frame is kept in previousBlockRect like the block, so that the per-tick repaint
	 * clears it.
	 */
	public static void drawGraphicBlocksHole(Canvas g, int x, int y, int id) {
		drawGraphicBlock(g, x, y, id);
	}
	
	/**
	 * Draws a block or roll frame and keeps where: left = x, top = y, right = width, bottom =
	 * height.
	 */
	public static void drawGraphicBlock(Canvas g, int x, int y, int id) {
		drawGraphicTile(g, x, y, id);
		previousBlockRect.set(x, y, images[id].w, images[id].h);
	}
}
