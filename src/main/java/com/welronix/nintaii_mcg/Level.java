package com.welronix.nintaii_mcg;

/**
 * One level's grid. Each level is a list of rows, one character a cell: row j, column i. The
 * character's place in CODES is the cell's code; S marks the start, on floor.
 */
public class Level {
	
	static final String CODES = ".#ETGgXv<^>";
	static final int CODE_EMPTY = 0, CODE_EXIT = 2, CODE_TRIGGER = 3, CODE_GATE_RAISED = 4, CODE_GATE_LOWERED = 5, CODE_BLOCK = 6;
	/**
	 * Arrows push the block to j+1, i-1, j-1 and i+1.
	 */
	public final int[] CODE_ARROW = {7, 8, 9, 10};
	
	static final String[][] LEVELS = {
		{
			"###.##.",
			"#S##E##",
			"###.#X#",
		},
		{
			"###........#.",
			"#S##TGG>###E#",
			"###g.........",
		},
	};
	
	/**
	 * The last level's index; it is playable.
	 */
	public static final int max_levels = LEVELS.length - 1;
	
	public int max_i, max_j;
	public int[][] currentLevel;
	public String level_name;
	public int start_x, start_y, exit_x, exit_y;
	
	public void loadLevel(int n) {
		int i, j;
		char c;
		
		max_j = LEVELS[n].length;
		max_i = LEVELS[n][0].length();
		currentLevel = new int[max_i][max_j];
		level_name = String.valueOf(n + 1);
		
		for(j=0;j<max_j;j++) {
			for(i=0;i<max_i;i++) {
				c = LEVELS[n][j].charAt(i);
				if(c == 'S') {
					start_x = i; start_y = j;
					c = '#';
				}
				currentLevel[i][j] = CODES.indexOf(c);
				if(currentLevel[i][j] == CODE_EXIT) {
					exit_x = i; exit_y = j;
				}
			}
		}
	}
	
	/**
	 * Floor lies under every cell but the empty ones and the exit, which is a hole.
	 */
	public boolean hasTile(int i, int j) {
		return currentLevel[i][j] != CODE_EMPTY && currentLevel[i][j] != CODE_EXIT;
	}
	
	public boolean hasArrow(int i, int j) {
		return currentLevel[i][j] >= CODE_ARROW[0] && currentLevel[i][j] <= CODE_ARROW[3];
	}
	
	public boolean hasTrigger(int i, int j) {
		return currentLevel[i][j] == CODE_TRIGGER;
	}
	
	public boolean hasBlock(int i, int j) {
		return currentLevel[i][j] == CODE_BLOCK;
	}
	
	public boolean hasTriggerBlock(int i, int j, boolean raised) {
		return currentLevel[i][j] == (raised ? CODE_GATE_RAISED : CODE_GATE_LOWERED);
	}
	
	/**
	 * Raises every lowered gate and lowers every raised one.
	 */
	public void switchTrigger(int i, int j) {
		int x, y;
		for(x=0;x<max_i;x++) {
			for(y=0;y<max_j;y++) {
				if(currentLevel[x][y] == CODE_GATE_RAISED)
					currentLevel[x][y] = CODE_GATE_LOWERED;
				else if(currentLevel[x][y] == CODE_GATE_LOWERED)
					currentLevel[x][y] = CODE_GATE_RAISED;
			}
		}
	}
	
	/**
	 * A cell can be stood on inside the grid, when it is neither empty, an obstacle nor a raised
	 * gate. The exit can be stood on.
	 */
	boolean canStand(int i, int j) {
		return i >= 0 && j >= 0 && i < max_i && j < max_j && currentLevel[i][j] != CODE_EMPTY && !hasBlock(i, j) && !hasTriggerBlock(i, j, true);
	}
}
