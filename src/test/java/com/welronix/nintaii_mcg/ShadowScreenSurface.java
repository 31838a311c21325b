package com.welronix.nintaii_mcg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for Robolectric: a SurfaceView whose holder hands out a Canvas over the
 * screen Bitmap, where what the game posts can be read.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
	
	static Bitmap screen;
	
	final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(screen);
		}
	};
	
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
