/*
 * Checks the block's roll rules and the level's cell rules. A table of moves from cell (5, 5) is
 * replayed through a block: first the move is previewed, giving the next cell and type, then it is
 * committed, giving the transition fields too. Levels 1 and 0 are then probed for where a block of
 * a given type may stand, and for how a trigger flips gates until the level is reloaded.
 */
package com.welronix.nintaii_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the grid and the block.
 */
public class RulesTest {
	
	/**
	 * Each row: Type, direction, then i, j, Type, TransType, Transi, Transj, TransState after the
	 * move from (5, 5).
	 */
	static final int[][] ROLLS = {
		{24, GameScreen.RIGHT, 6, 5, 25, 43, 5, 5, 0},
		{24, GameScreen.LEFT, 3, 5, 25, 51, 5, 5, 0},
		{24, GameScreen.DOWN, 5, 6, 26, 27, 5, 5, 0},
		{24, GameScreen.UP, 5, 3, 26, 35, 5, 5, 0},
		{25, GameScreen.LEFT, 4, 5, 24, 43, 4, 5, 7},
		{25, GameScreen.RIGHT, 7, 5, 24, 51, 7, 5, 7},
		{25, GameScreen.DOWN, 5, 6, 25, 59, 5, 5, 0},
		{25, GameScreen.UP, 5, 4, 25, 59, 5, 4, 3},
		{26, GameScreen.UP, 5, 4, 24, 27, 5, 4, 7},
		{26, GameScreen.DOWN, 5, 7, 24, 35, 5, 7, 7},
		{26, GameScreen.RIGHT, 6, 5, 26, 67, 5, 6, 0},
		{26, GameScreen.LEFT, 4, 5, 26, 67, 4, 6, 3},
	};
	
	@Test
	public void rollTableGivesNextCellsAndType() {
		for(int[] r : ROLLS) {
			// A fresh block for each row keeps every move independent of the previous row's
			// position and type.
			Block block = new Block(null);
			block.i = 5; block.j = 5; block.Type = r[0];
			block.updateNextDirection(r[1]);
			// The preview alone must already yield the target, e.g. type 24 rolled right from (5,
			// 5) gives (6, 5) and type 25.
			assertEquals(r[2] + "," + r[3] + "," + r[4], block.Next_i + "," + block.Next_j + "," + block.NextType);
			block.updateDirection(r[1]);
			// The row is the failure message, so a broken move can be identified.
			assertEquals(java.util.Arrays.toString(r), r[2] + "," + r[3] + "," + r[4] + "," + r[5] + "," + r[6] + "," + r[7] + "," + r[8],
					block.i + "," + block.j + "," + block.Type + "," + block.TransType + "," + block.Transi + "," + block.Transj + "," + block.TransState);
		}
	}
	
	/**
	 * Asks whether a block of the given type anchored at (i, j) fits the level, computing coverage
	 * for the next position only.
	 */
	static boolean fits(Level level, int i, int j, int type) {
		Block block = new Block(null);
		block.NextType = type;
		block.updateNextCoverage(i, j);
		return block.validposition(level);
	}
	
	@Test
	public void blockStandsOnFloorExitAndLoweredGatesOnly() {
		Level level = new Level();
		level.loadLevel(1);
		assertTrue(fits(level, 1, 1, 24));
		assertTrue(fits(level, 10, 1, 25));		// across floor and the exit
		assertFalse(fits(level, 12, 1, 25));	// over the grid's edge
		assertFalse(fits(level, 4, 1, 26));		// half off the floor
		assertFalse(fits(level, 5, 1, 25));		// raised gates
		assertTrue(fits(level, 3, 2, 24));		// lowered gate
		level.loadLevel(0);
		assertFalse(fits(level, 5, 2, 24));		// obstacle
	}
	
	@Test
	public void triggerSwitchesGatesAndRestartUndoesIt() {
		Level level = new Level();
		level.loadLevel(1);
		level.switchTrigger(4, 1);
		assertTrue(level.hasTriggerBlock(5, 1, false));
		assertTrue(level.hasTriggerBlock(3, 2, true));
		// Reloading the same level must restore both gates to their starting states.
		level.loadLevel(1);
		assertTrue(level.hasTriggerBlock(5, 1, true));
		assertTrue(level.hasTriggerBlock(3, 2, false));
	}
}
