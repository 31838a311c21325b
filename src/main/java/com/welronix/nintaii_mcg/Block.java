package com.welronix.nintaii_mcg;

/**
 * The 1x1x2 block. Type 24 stands on (i, j), 25 lies on (i, j) and (i+1, j), 26 lies on (i, j)
 * and (i, j+1). A roll is drawn from the TransType frames anchored on (Transi, Transj).
 */
public class Block {
	
	/**
	 * One row a roll: Type, direction, step to the next (i, j), next Type, TransType, step to
	 * (Transi, Transj), and 1 when the frames run forward.
	 */
	static final int[][] ROLLS = {
		{24, GameScreen.RIGHT, 1, 0, 25, 43, 0, 0, 1},
		{24, GameScreen.LEFT, -2, 0, 25, 51, 0, 0, 1},
		{24, GameScreen.DOWN, 0, 1, 26, 27, 0, 0, 1},
		{24, GameScreen.UP, 0, -2, 26, 35, 0, 0, 1},
		{25, GameScreen.LEFT, -1, 0, 24, 43, -1, 0, 0},
		{25, GameScreen.RIGHT, 2, 0, 24, 51, 2, 0, 0},
		{25, GameScreen.DOWN, 0, 1, 25, 59, 0, 0, 1},
		{25, GameScreen.UP, 0, -1, 25, 59, 0, -1, 0},
		{26, GameScreen.UP, 0, -1, 24, 27, 0, -1, 0},
		{26, GameScreen.DOWN, 0, 2, 24, 35, 0, 2, 0},
		{26, GameScreen.RIGHT, 1, 0, 26, 67, 0, 1, 1},
		{26, GameScreen.LEFT, -1, 0, 26, 67, -1, 1, 0},
	};
	
	GameScreen gameScreen;
	public int i, j, Type;
	public int Next_i, Next_j, NextType;
	int[] Coverage_i = new int[2], Coverage_j = new int[2];
	public int TransType = 0, TransState = 0, Transi, Transj;
	boolean TransForward;
	public boolean TransExit = false;
	public int TransExitState = 0;
	
	public Block(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
	}
	
	public void setBlockStart() {
		i = gameScreen.myLevel.start_x;
		j = gameScreen.myLevel.start_y;
		Type = 24;
		TransType = 0;
		TransExit = false;
		TransExitState = 0;
	}
	
	int[] roll(int dir) {
		int k;
		for(k=0;ROLLS[k][0] != Type || ROLLS[k][1] != dir;k++);
		return ROLLS[k];
	}
	
	public void updateNextDirection(int dir) {
		int[] r = roll(dir);
		Next_i = i + r[2];
		Next_j = j + r[3];
		NextType = r[4];
	}
	
	/**
	 * The cells the block will lie on at (ni, nj) as NextType.
	 */
	public void updateNextCoverage(int ni, int nj) {
		Coverage_i[0] = Coverage_i[1] = ni;
		Coverage_j[0] = Coverage_j[1] = nj;
		if(NextType == 25)
			Coverage_i[1]++;
		else if(NextType == 26)
			Coverage_j[1]++;
	}
	
	public boolean validposition(Level level) {
		return level.canStand(Coverage_i[0], Coverage_j[0]) && level.canStand(Coverage_i[1], Coverage_j[1]);
	}
	
	public void updateDirection(int dir) {
		int[] r = roll(dir);
		Transi = i + r[6];
		Transj = j + r[7];
		i += r[2];
		j += r[3];
		Type = r[4];
		TransType = r[5];
		TransForward = r[8] == 1;
		TransState = TransForward ? 0 : lastTransState();
	}
	
	/**
	 * Rolls 27 to 51 have frames 0 to 7; 59 and 67 have 0 to 3, drawn at TransState*2.
	 */
	int lastTransState() {
		return TransType >= 59 ? 3 : 7;
	}
	
	public void handleTransitions() {
		if(TransType != 0) {
			if(TransForward && TransState < lastTransState())
				TransState++;
			else if(!TransForward && TransState > 0)
				TransState--;
			else {
				TransType = 0;
				gameScreen.getCanvas().playSound(gameScreen.movesound);
				if(gameScreen.playTrap)
					gameScreen.getCanvas().playSound((byte) 3);
				if(gameScreen.playArrow)
					gameScreen.getCanvas().playSound((byte) 4);
				gameScreen.playTrap = gameScreen.playArrow = false;
			}
		}
		else if(TransExit) {
			TransExitState++;
			if(TransExitState == 9)
				gameScreen.nextLevel(true);
		}
	}
}
