/*
 * Drives the app through Play's steps on an 800 x 480 surface, then checks the active screen,
 * screen pixels, sounds given to the SoundPool, the block's cell and Type, and the "settings"
 * preferences. Tests that need a starting level write "currentLevel" before Play.start, because
 * onCreate loads the preferences.
 */
package com.welronix.nintaii_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's jobs, played through ConcreteApp as a user plays them, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	
	// Softkey, and the in-game menu rows' centres: Resume, Scroll, Restart, Next, Previous, Main menu.
	static final String SOFTKEY = "tap:736,454", RESUME = "tap:400,130", SCROLL = "tap:400,174", RESTART = "tap:400,218",
			NEXT = "tap:400,262", PREVIOUS = "tap:400,306", MAIN_MENU = "tap:400,350";
	
	/**
	 * Mode 0 is MODE_PRIVATE, the same "settings" file RMSStore reads and writes.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}
	
	/**
	 * Starts the app and opens the game; closes the tutorial when it shows.
	 */
	static GameScreen play() throws Exception {
		ConcreteApp app = Play.start();
		// Hits the Play button, which spans x 340 to 459 and y 240 to 283 on this screen: half its
		// 120 px width left of centre, from mid-height down.
		Play.step("tap:400,260");
		if(app.gameScreen.tutorialShown)
			Play.step("tap:400,260");
		return app.gameScreen;
	}
	
	static boolean played(int sound) {
		return shadowOf(ConcreteApp.getApp().canvas.soundPool).wasResourcePlayed(sound);
	}
	
	static void assertBlock(GameScreen game, int i, int j, int type) {
		assertEquals(i + "," + j + "," + type, game.myblock.i + "," + game.myblock.j + "," + game.myblock.Type);
	}
	
	@Test
	public void startShowsMainMenuAndPlayOpensSavedLevel() throws Exception {
		prefs().edit().putInt("currentLevel", 1).commit();
		ConcreteApp app = Play.start();
		assertSame(app.mainMenu, app.canvas.screen);
		assertEquals(0xff3d5a80, ShadowScreenSurface.screen.getPixel(5, 5));
		Play.step("tap:400,260");
		assertSame(app.gameScreen, app.canvas.screen);
		assertEquals("2", app.gameScreen.myLevel.level_name);
		assertEquals(0xff263238, ShadowScreenSurface.screen.getPixel(150, 5));
		assertTrue(played(R.raw.start));
	}
	
	@Test
	public void swipeRollsBlockAndMoveOffFloorIsRefused() throws Exception {
		GameScreen game = play();
		Play.step("swipe:R");
		assertBlock(game, 2, 1, 25);
		assertTrue(played(R.raw.move_right));
		// Up would cover (2,0) and (3,0); (3,0) is empty in the first row, so the move is refused
		// and the block stays.
		Play.step("swipe:U");
		assertBlock(game, 2, 1, 25);
		assertTrue(played(R.raw.refused));
	}
	
	@Test
	public void exitCompletesLevelAndLastWrapsToFirst() throws Exception {
		prefs().edit().putInt("currentLevel", 1).commit();
		GameScreen game = play();
		// Five rolls: lying on (2,1), standing on the trigger at (4,1), lying along the lowered
		// gates, onto the arrow at (7,1) that pushes to (8,1), then lying on (9,1) and (10,1).
		for(int k=0;k<5;k++)
			Play.step("swipe:R");
		// The last roll to the exit at (11,1) is swiped without step, whose one-second wait would
		// let the block sink and the level change before it is checked.
		Play.swipe("R");
		assertTrue(RMSStore.completedLevels[1]);
		assertTrue(prefs().getBoolean("completed1", false));
		Play.idle(800);
		assertTrue(game.myblock.TransExit);
		Play.idle(200);
		assertEquals(0, prefs().getInt("currentLevel", -1));
		assertEquals("1", game.myLevel.level_name);
		assertBlock(game, 1, 1, 24);
	}
	
	@Test
	public void triggerSwitchesGatesAndArrowPushesBlock() throws Exception {
		prefs().edit().putInt("currentLevel", 1).commit();
		GameScreen game = play();
		Play.step("swipe:R");
		Play.step("swipe:R");
		// The trigger flipped every gate: the raised pair at (5,1) and (6,1) is now lowered, the
		// lowered one at (3,2) raised.
		assertTrue(game.myLevel.hasTriggerBlock(5, 1, false));
		assertTrue(game.myLevel.hasTriggerBlock(3, 2, true));
		assertTrue(played(R.raw.trigger));
		Play.step("swipe:R");
		Play.step("swipe:R");
		assertBlock(game, 8, 1, 24);
		assertTrue(played(R.raw.arrow));
	}
	
	@Test
	public void inGameMenuItemsAct() throws Exception {
		GameScreen game = play();
		Play.step(SOFTKEY);
		assertTrue(game.menuShown);
		Play.step(RESUME);
		assertFalse(game.menuShown);
		Play.step("key:MENU");
		// With two levels, Previous from the first and Next from the last both wrap.
		Play.step(PREVIOUS);
		assertEquals("2", game.myLevel.level_name);
		Play.step("key:MENU");
		Play.step(NEXT);
		assertEquals("1", game.myLevel.level_name);
		Play.step("swipe:R");
		Play.step("key:MENU");
		Play.step(RESTART);
		assertBlock(game, 1, 1, 24);
		Play.step("key:MENU");
		Play.step(MAIN_MENU);
		assertSame(ConcreteApp.getApp().mainMenu, ConcreteApp.getApp().canvas.screen);
	}
	
	@Test
	public void keysAndTrackballStepViewAndScrollModeDragsIt() throws Exception {
		GameScreen game = play();
		int start = game.scroll_x;
		Play.key("DPAD_RIGHT");
		// Each right key moves the view 50 px; the trackball's -1 arrives as -100 and moves it
		// back one step.
		assertEquals(start + 50, game.scroll_x);
		for(int k=0;k<25;k++)
			Play.key("DPAD_RIGHT");
		assertEquals(1000, game.scroll_x);
		Play.step("ball:-1,0");
		assertEquals(950, game.scroll_x);
		Play.step("key:MENU");
		Play.step(SCROLL);
		assertTrue(game.manualScroll);
		// Each of the ten 10 px moves passes the 5 px threshold and gives event 9 with -10, so
		// scroll_x goes from 950 to 850.
		Play.drag(400, 240, 1, 0);
		assertEquals(850, game.scroll_x);
		Play.step(SOFTKEY);
		assertFalse(game.manualScroll);
		// The next move returns the view to where it was before all the scrolling.
		Play.swipe("R");
		assertEquals(start, game.scroll_x);
		// A restart after scrolling gives auto-follow back.
		Play.key("DPAD_RIGHT");
		Play.step("key:MENU");
		Play.step(RESTART);
		assertFalse(game.scrollView);
	}
	
	@Test
	public void tutorialShowsUntilALevelIsCompleted() throws Exception {
		Play.start();
		Play.step("tap:400,260");
		GameScreen game = ConcreteApp.getApp().gameScreen;
		assertTrue(game.tutorialShown);
		Play.step("tap:400,260");
		assertFalse(game.tutorialShown);
		prefs().edit().putBoolean("completed0", true).commit();
		Play.step("restart");
		Play.step("tap:400,260");
		assertFalse(ConcreteApp.getApp().gameScreen.tutorialShown);
	}
	
	@Test
	public void progressIsBackAfterRestart() throws Exception {
		play();
		Play.step("swipe:R");
		Play.step("swipe:R");
		// The two rolls finish level 0 at (4,1); clearing the in-memory fields first shows the
		// values after restart come from the preferences.
		RMSStore.currentLevel = 0;
		RMSStore.completedLevels[0] = false;
		Play.step("restart");
		assertEquals(1, RMSStore.currentLevel);
		assertTrue(RMSStore.completedLevels[0]);
		Play.step("tap:400,260");
		assertEquals("2", ConcreteApp.getApp().gameScreen.myLevel.level_name);
	}
	
	@Test
	public void secondMoveWithin350msIsDropped() throws Exception {
		GameScreen game = play();
		Play.swipe("R");
		// Play.swipe does not sleep, so this left roll arrives within 350 ms and is dropped;
		// taken, it would have stood the block on (1,1).
		Play.swipe("L");
		Play.idle(1000);
		assertBlock(game, 2, 1, 25);
	}
	
	@Test
	public void menuRowsAreHitStacked() throws Exception {
		GameScreen game = play();
		Play.step("key:MENU");
		// On 480 px the rows start at (480 - 6*44)/2 = 108, 44 px each, giving the tap constants'
		// centres; y 372 is below the last row and x 299 left of the rows.
		int top = ConcreteCanvas.inGameYOffset, h = ConcreteCanvas.inGame0UnselectedRect[3];
		for(int row=0;row<6;row++)
			assertTrue(game.handleMenuClick((byte) 5, 400, top + row*h));
		assertFalse(game.handleMenuClick((byte) 5, 400, top + 6*h));
		assertFalse(game.handleMenuClick((byte) 5, 299, top));
	}
	
	@Test
	public void formatStringWrapsWordsToWidth() throws Exception {
		Play.start();
		ConcreteCanvas canvas = ConcreteApp.getApp().canvas;
		Vector<Integer> offsets = new Vector<Integer>();
		String s = "roll the block over the grid to the exit hole";
		// Width 110 less twice the 5 px margin leaves 100 px a line, so each trimmed line must
		// measure at most 100 and every later line must start after a space.
		canvas.formatString(s, 110, (byte) 20, offsets, 5);
		assertTrue(offsets.size() > 2);
		assertEquals(0, (int) offsets.get(0));
		for(int k=1;k<offsets.size();k++) {
			assertEquals(' ', s.charAt(offsets.get(k) - 1));
			assertTrue(canvas.textPaint.measureText(s.substring(offsets.get(k - 1), offsets.get(k)).trim()) <= 100);
		}
	}
}
