/*
 * Runs one puzzle level on screen. A cached layer of background and floor tiles, in world
 * coordinates of 1800 by 1000, is drawn into the tile buffer. Each frame copies the visible window
 * of that layer at scroll_x/scroll_y and draws the block, top bar, softkey, sliding menu and
 * tutorial overlay on top. update routes input events to menu hit tests, the softkey, block moves
 * or view scrolling. The tick event advances block transitions and the menu animation, moves the
 * view after the block, and repaints either the whole screen or only the block area. startLevel
 * must run, through postScreenLayout, before the first paint, so that the level, block and scroll
 * are set.
 */
package com.welronix.nintaii_mcg;

import android.graphics.Canvas;

import java.util.Vector;

public class GameScreen extends ConcreteScreen{
	
	/**
	 * Direction codes passed to move and scroll; update turns swipe deltas and keys into them.
	 */
	public final static int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;
	
	/**
	 * World position of the grid origin; the projection adds per-tile offsets to it, and
	 * subtracting scroll_x/scroll_y turns it into screen space.
	 */
	static final int game_offset_x = 350, game_offset_y = 315;
	/**
	 * scroll_x/scroll_y is the top-left corner of the visible window inside the 1800 by 1000
	 * world; the saved pair holds the window from before a manual scroll.
	 */
	int scroll_x = 0, scroll_y = 0, scroll_x_saved = 0, scroll_y_saved = 0;
	boolean manualScroll = false, didManualScrollToPosition = false;
	
	boolean menuShown = false;
	boolean isResuming = false;
	boolean shownTutorials = false;
	byte movesound = 0;
	
	boolean justStartedGame = false;
	public int[] checkNotDoneSource;
	public int[] checkDoneSource;
	boolean scrollView = false;
	/**
	 * Isometric projection steps: one step in i moves 41 px right and 9 px up, one step in j moves
	 * 15 px right and 24 px down.
	 */
	static final int tileTopLeftToTopRightWidth = 41, tileTopLeftToTopRightHeight = -9;
	static final int tileTopLeftToBottomLeftWidth = 15, tileTopLeftToBottomLeftHeight = 24;
	/**
	 * Width of the edge band, in screen pixels, inside which handleTick scrolls the view after the
	 * block.
	 */
	static final int borderStripSize = 140;
	/**
	 * Set by swipe events so that the touch event that follows only clears it and is not also
	 * taken as a tap.
	 */
	protected boolean scrolling = false;
	public int[] topBarPos, topBarSource, tutBGPos, tutTextRect;
	/**
	 * The menu starts fully hidden: header offset 0 keeps the header above the top edge, and
	 * menuYOffset equal to screenHeight keeps the rows below the bottom edge.
	 */
	private int menuHeaderYOffset = 0, menuYOffset = ConcreteCanvas.screenHeight;
	private boolean animateMenuIn = false, animateMenuOut = false;
	/**
	 * Row of the in-game menu drawn highlighted; -1 means none.
	 */
	private int menuIndex = -1;
	boolean isFingerDown = false;
	boolean startedInMenuButton = false;
	boolean firstLaunch = true;
	boolean tutorialShown = false;
	public byte tutFont;
	
	boolean playTrap = false, playArrow = false, playedBadMove = false;
	/**
	 * Time of the last accepted move; move ignores calls that come less than 350 ms after it.
	 */
	long lastMove = System.currentTimeMillis();
	Vector<Integer> textOffsets = new Vector<Integer>();
	
	public static void initStatics() {
	}
	
	/**
	 * The tutorial overlay is forced on when no entry of completedLevels is true, or when the
	 * stored tutorial setting is on.
	 */
	public GameScreen() {
		super((byte) 4);
		
		int i;
		boolean forceTut = true;
		
		firstLaunch = true;
		
		playedBadMove = false;
		
		for(i=0;i<RMSStore.completedLevels.length;i++) {
			if(RMSStore.completedLevels[i])
				forceTut = false;
		}
		
		if(RMSStore.tutorialOn || forceTut)
			tutorialShown = true;
		
	}
	/**
	 * Plays sound 5 on activation and clears playedBadMove, so the next invalid move plays its
	 * sound again.
	 */
	@Override
	public void setActive(){
		super.setActive();
		
		getCanvas().playSound((byte) 5);
		playedBadMove = false;
	}
	
	/**
	 * When true, the next paint rebuilds the whole tile layer. It is set on level start, after a
	 * trigger switch and on later layouts.
	 */
	public boolean brefreshTileBuffer = true;
	
	Level myLevel = new Level();
	Block myblock = new Block(this);
	
	/**
	 * Redraws only the area that changes when the view has not moved. paintDirty first copies
	 * clean tile layer pixels over the old block rect, the top bar and the softkey. Block, bar and
	 * softkey are then drawn into the off-screen graphicBuffer, and bitmapBuffer is blitted to the
	 * locked surface. unlockCanvasAndPost runs only when the lock returned a canvas. Any Throwable
	 * is printed and swallowed, so a failed frame is skipped rather than ending the tick.
	 */
	public void repaintBlock() {
		Canvas c = null;
		try{
			c = getCanvas().view.getHolder().lockCanvas(null);
			synchronized(getCanvas().view.getHolder()) {
				paintDirty(getCanvas().graphicBuffer);
				paintBlock(getCanvas().graphicBuffer);
				paintBar(getCanvas().graphicBuffer);
				paintSoftkeys(getCanvas().graphicBuffer);
				localRect.set(0, 0, ConcreteCanvas.screenWidth, ConcreteCanvas.screenHeight);
				globalRect.set(0, 0, ConcreteCanvas.screenWidth, ConcreteCanvas.screenHeight);
				c.drawBitmap(getCanvas().bitmapBuffer, localRect, globalRect, p);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}finally{
			if(c != null)
				getCanvas().view.getHolder().unlockCanvasAndPost(c);
		}
	}
	/**
	 * Full repaint. The tile layer is rebuilt only when flagged; after that, each frame copies the
	 * visible window and draws the dynamic parts in order, with the tutorial last so it covers
	 * everything.
	 */
	public void paint(Canvas g){
		int i, j, xx, yy, backIndex, levelColor, color, ArrowIndex = 0;
		
		if(brefreshTileBuffer == true) {
			
			
			// Six background images per set, picked by level modulo 6; for example, level 8 with
			// background set 0 uses image 89 + 2 = 91.
			if(RMSStore.backgroundIndex == 0)
				backIndex = 89 + RMSStore.currentLevel%6;
			else
				backIndex = 95 + RMSStore.currentLevel%6;
			
			yy = 0;
			// Tiles the background across the 1800 by 1000 world in image-sized steps; yy is reset
			// after each column because the inner loop leaves it at or past 1000.
			for(xx=0;xx<1800;xx+=AppGraphics.images[backIndex].w) {
				for(;yy<1000;yy+=AppGraphics.images[backIndex].h) {
					if(RMSStore.backgroundIndex == 0) 
						AppGraphics.drawGraphicBackground(getCanvas().graphicTileBuffer, xx, yy, backIndex);
					else
						AppGraphics.drawGraphicBackground2(getCanvas().graphicTileBuffer, xx, yy, backIndex);
				}
				yy = 0;
			}
			
			// Tiles alternate in a checkerboard: even rows use i%2, odd rows (i+1)%2, and each
			// level modulo 6 adds its own pair. Level 7, i=1, j=0 gives 1 + 1*2 = image 3.
			levelColor = RMSStore.currentLevel%6;
			//draw the tiles for this level
			for(j=0;j<myLevel.max_j;j++) {
				for(i=myLevel.max_i-1;i>=0;i--) {
					
							if(j%2 == 0)
								color = i%2;
							else
								color = (i + 1)%2; 
							
							color = color + levelColor*2;
							
							if(myLevel.hasTile(i, j)) {
								DrawTile(getCanvas().graphicTileBuffer, game_offset_x, game_offset_y, i, j, color);
								// The exit overlay goes on a tile whose j+1 or i-1 neighbour is
								// the exit. The j<max_j-1 and i>0 checks keep both neighbour reads
								// inside the array.
								if((j<myLevel.max_j-1 && i>0) && ((myLevel.currentLevel[i][j+1]==Level.CODE_EXIT) || (myLevel.currentLevel[i-1][j]==Level.CODE_EXIT))) 
									DrawExitTile(getCanvas().graphicTileBuffer, game_offset_x, game_offset_y, i, j, color);
							}
							if(myLevel.hasArrow(i, j)) {
								// The arrow image is chosen by the cell code's offset from
								// CODE_ARROW[0], added to image 78.
								ArrowIndex = myLevel.currentLevel[i][j] - myLevel.CODE_ARROW[0];
								DrawGenericTile(getCanvas().graphicTileBuffer, game_offset_x, game_offset_y, i, j, 78+ArrowIndex);
							}
							if(myLevel.hasTrigger(i, j))
								DrawGenericTile(getCanvas().graphicTileBuffer, game_offset_x, game_offset_y, i, j, 82);
							if(myLevel.hasTriggerBlock(i, j, false))
								DrawGenericTile(getCanvas().graphicTileBuffer, game_offset_x, game_offset_y, i, j, 77);
				}
			}
			brefreshTileBuffer = false;
		}
		
		// The tile buffer holds world coordinates, so the screen-sized window is read from
		// scroll_x/scroll_y.
		getCanvas().drawImagePart(g, 0,0,scroll_x,scroll_y,ConcreteCanvas.screenWidth,ConcreteCanvas.screenHeight, getCanvas().bitmapTileBuffer);		

		paintBlock(g);
		paintBar(g);
		paintSoftkeys(g);
		if(menuShown) {
			paintMenu(g);
		}
		if(tutorialShown)
			paintTut(g);
	}
	
	/**
	 * Draws the top bar with the stage name and a completed or not-completed mark for the current
	 * level.
	 */
	public void paintBar(Canvas g) {
		getCanvas().drawImagePart(g, topBarPos[0], topBarPos[1], topBarSource[0],topBarSource[1],topBarSource[2],topBarSource[3], getCanvas().getImage(topBarSource[4]));
		
		getCanvas().drawString(g, getApp().getApplicationContext().getString(R.string.STAGE_STR) + " " + myLevel.level_name, titleText[0], titleText[1], titleText[2], (byte) titleText[3]);
		
		int completedPosition;
		
		if(RMSStore.completedLevels[RMSStore.currentLevel]) {
			// Centres the mark vertically in the bar and clamps at 0 when the icon is taller; a 60
			// px bar with a 40 px icon gives 10.
			completedPosition = (topBarSource[3] - checkDoneSource[3])/2;
			if(completedPosition < 0) completedPosition = 0;
			getCanvas().drawImagePart(g, 2, completedPosition, checkDoneSource[0],checkDoneSource[1],checkDoneSource[2],checkDoneSource[3], getCanvas().getImage(checkDoneSource[4]));
		}
		else {
			completedPosition = (topBarSource[3] - checkNotDoneSource[3])/2;
			if(completedPosition < 0) completedPosition = 0;
			getCanvas().drawImagePart(g, 2, completedPosition, checkNotDoneSource[0],checkNotDoneSource[1],checkNotDoneSource[2],checkNotDoneSource[3], getCanvas().getImage(checkNotDoneSource[4]));
		}
	}
	
	/**
	 * Draws block-layer cells in an order chosen by the block state, so that overlapping sprites
	 * stack correctly. During the exit transition, the exit cell is drawn without the block, with
	 * hole frames 180+state while TransExitState is below 9.
	 */
	public void paintBlock(Canvas g) {
		int i, j;
		if(((myblock.TransType == 0) && ((myblock.Type == 24) || (myblock.Type == 25))) || (myblock.TransType == 43) || (myblock.TransType == 51) ) {
			for(j = 0;j<myLevel.max_j;j++) {
				for(i=myLevel.max_i-1;i>=0;i--) {
					if(myblock.TransExit && myLevel.currentLevel[i][j] == Level.CODE_EXIT) {
						DrawCell(g, i, j, false);
						if((myblock.TransExitState < 9) && (myblock.TransType == 0))
							DrawTransBlockExit(g, i, j, myblock.TransExitState);
					}
					else
						DrawCell(g, i, j, true);
				}
			}
		}
		else if(((myblock.TransType == 0) && (myblock.Type == 26)) || (myblock.TransType == 27) || (myblock.TransType == 35) ) {
			for(i=myLevel.max_i-1;i>=0;i--) {
				for(j=0;j<myLevel.max_j;j++) {
					DrawCell(g, i, j, true);
					
				}
			}
		}
		else if(myblock.TransType == 67) {
			for(j=0;j<myLevel.max_j;j++) {
				for(i=myLevel.max_i-1;i>=0;i--) {
					// For transition 67, when the next row is the transition row, the transition
					// sprite is drawn first and both rows' cells follow without the block, so the
					// cells cover it. j++ then skips the row already drawn. The sprite index is
					// TransType + TransState*2.
					if(myblock.Transj == j+1) {
						if((myblock.Transj == j+1) && (myblock.Transi == i))
							DrawTrans(g, game_offset_x - scroll_x, game_offset_y - scroll_y, myblock.Transi, myblock.Transj, myblock.TransType + myblock.TransState*2);
						
						DrawCell(g, i, j, false);
						DrawCell(g, i, j+1, false);
					}
					else
						DrawCell(g, i, j, false);
				}
				if(myblock.Transj == j+1)
					j++;
				
			}
		}
		
		else if(myblock.TransType == 59) {
			for(i=myLevel.max_i-1;i>=0;i--) {
				for(j=0;j<myLevel.max_j;j++) {
					// Same as the 67 case but along columns: the transition column is i-1, it is
					// drawn together with column i, and i-- skips it.
					if(myblock.Transi == i-1) {
						if((myblock.Transi == i-1) && (myblock.Transj == j)) {
							DrawTrans(g, game_offset_x - scroll_x, game_offset_y - scroll_y, myblock.Transi, myblock.Transj, myblock.TransType + myblock.TransState*2);
						}
						
						DrawCell(g, i, j, false);
						DrawCell(g, i-1, j, false);
					}
					else
						DrawCell(g, i, j, false);
				}
				if(myblock.Transi == i-1)
					i--;
			}
		}
	}
	
	/**
	 * Softkey label: resume while the menu or manual scrolling is active, done while the tutorial
	 * shows, menu otherwise.
	 */
	protected void paintSoftkeys(Canvas c){
		String strMenu;
		if(menuShown || manualScroll)
			strMenu = getApp().getApplicationContext().getString(R.string.RESUME_STR);
		else {
			if(tutorialShown)
				strMenu = getApp().getApplicationContext().getString(R.string.DONE_STR);
			else
				strMenu = getApp().getApplicationContext().getString(R.string.MENU_STR);
		}
		getCanvas().drawImagePart( c, rightSoftkey[0], rightSoftkey[1], rightSoftkeySource[0], rightSoftkeySource[1], 
				rightSoftkeySource[2], rightSoftkeySource[3], 100, getCanvas().getImage(rightSoftkeySource[4]));
		getCanvas().drawString( c, strMenu, rightSoftkey[0] + rightSoftkeyText[0], rightSoftkey[1] + rightSoftkeyText[1], 
				rightSoftkeyText[2], (byte) rightSoftkeyText[3]);
	}
	
	/**
	 * The header sits above the top edge and is pulled down by menuHeaderYOffset. The six rows are
	 * stacked from menuYOffset, each using its selected rect when it matches menuIndex. All rows
	 * share the x of row 0's centred width, and offset grows by each row's height.
	 */
	public void paintMenu(Canvas g) {
		int i, offset = 0, xOffset = 0, yOffset = 0, w = 0, h = 0, xStart = ConcreteCanvas.screenWidth/2 - ConcreteCanvas.inGame0UnselectedRect[2]/2;

		getCanvas().drawImagePart(g, ConcreteCanvas.screenWidth/2 - ConcreteCanvas.inGameMenuRect[2]/2, 0 - ConcreteCanvas.inGameMenuRect[3] + menuHeaderYOffset, ConcreteCanvas.inGameMenuRect[0], ConcreteCanvas.inGameMenuRect[1], ConcreteCanvas.inGameMenuRect[2], ConcreteCanvas.inGameMenuRect[3], getCanvas().getImage(ConcreteCanvas.MENU_IMAGE));
		
		for(i=0;i<6;i++) {
			switch(i) {
			case 0 :
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame0SelectedRect[0]; yOffset = ConcreteCanvas.inGame0SelectedRect[1];
					w = ConcreteCanvas.inGame0SelectedRect[2]; h = ConcreteCanvas.inGame0SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame0UnselectedRect[0]; yOffset = ConcreteCanvas.inGame0UnselectedRect[1];
					w = ConcreteCanvas.inGame0UnselectedRect[2]; h = ConcreteCanvas.inGame0UnselectedRect[3]; 
				}
				break;
			case 1 :
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame1SelectedRect[0]; yOffset = ConcreteCanvas.inGame1SelectedRect[1];
					w = ConcreteCanvas.inGame1SelectedRect[2]; h = ConcreteCanvas.inGame1SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame1UnselectedRect[0]; yOffset = ConcreteCanvas.inGame1UnselectedRect[1];
					w = ConcreteCanvas.inGame1UnselectedRect[2]; h = ConcreteCanvas.inGame1UnselectedRect[3]; 
				}
				break;
			case 2 :
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame2SelectedRect[0]; yOffset = ConcreteCanvas.inGame2SelectedRect[1];
					w = ConcreteCanvas.inGame2SelectedRect[2]; h = ConcreteCanvas.inGame2SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame2UnselectedRect[0]; yOffset = ConcreteCanvas.inGame2UnselectedRect[1];
					w = ConcreteCanvas.inGame2UnselectedRect[2]; h = ConcreteCanvas.inGame2UnselectedRect[3]; 
				}
				break;
			case 3 :
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame3SelectedRect[0]; yOffset = ConcreteCanvas.inGame3SelectedRect[1];
					w = ConcreteCanvas.inGame3SelectedRect[2]; h = ConcreteCanvas.inGame3SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame3UnselectedRect[0]; yOffset = ConcreteCanvas.inGame3UnselectedRect[1];
					w = ConcreteCanvas.inGame3UnselectedRect[2]; h = ConcreteCanvas.inGame3UnselectedRect[3]; 
				}
				break;
			case 4:
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame4SelectedRect[0]; yOffset = ConcreteCanvas.inGame4SelectedRect[1];
					w = ConcreteCanvas.inGame4SelectedRect[2]; h = ConcreteCanvas.inGame4SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame4UnselectedRect[0]; yOffset = ConcreteCanvas.inGame4UnselectedRect[1];
					w = ConcreteCanvas.inGame4UnselectedRect[2]; h = ConcreteCanvas.inGame4UnselectedRect[3]; 
				}
				break;
			case 5:
				if(menuIndex == i) {
					xOffset = ConcreteCanvas.inGame5SelectedRect[0]; yOffset = ConcreteCanvas.inGame5SelectedRect[1];
					w = ConcreteCanvas.inGame5SelectedRect[2]; h = ConcreteCanvas.inGame5SelectedRect[3]; 
				}
				else {
					xOffset = ConcreteCanvas.inGame5UnselectedRect[0]; yOffset = ConcreteCanvas.inGame5UnselectedRect[1];
					w = ConcreteCanvas.inGame5UnselectedRect[2]; h = ConcreteCanvas.inGame5UnselectedRect[3]; 
				}
				break;
			}
			
			getCanvas().drawImagePart(g, xStart, menuYOffset + offset, xOffset, yOffset, w,h, getCanvas().getImage(ConcreteCanvas.MENU_IMAGE));
			offset += h;
		}
	
	}
	
	
	/**
	 * Each paint passes the same text, box width, font and textOffsets vector to formatString and
	 * then drawStringInRect.
	 */
	public void paintTut(Canvas g) {
		//draw the tut background
		
		g.drawBitmap(getCanvas().getImage(ConcreteCanvas.TUTORIAL_IMAGE), tutBGPos[0], tutBGPos[1], p);
		
		getCanvas().formatString(getApp().getApplicationContext().getString(R.string.TUTORIAL_TEXT_STR), tutTextRect[2], tutFont, textOffsets, 5);
		
		getCanvas().drawStringInRect(g, getApp().getApplicationContext().getString(R.string.TUTORIAL_TEXT_STR), tutTextRect[0],tutTextRect[1],tutTextRect[2],tutTextRect[3], tutFont, 20, textOffsets, 5);
	}
	
	/**
	 * Erases the parts repaintBlock redraws by copying matching tile layer pixels: the previous
	 * block rect, a full-width strip as tall as the top bar, and the softkey area. Each source is
	 * offset by the scroll because the tile layer is in world coordinates.
	 */
	public void paintDirty(Canvas g) {
		
		getCanvas().drawImagePart(g, AppGraphics.previousBlockRect.left, AppGraphics.previousBlockRect.top, AppGraphics.previousBlockRect.left + scroll_x, AppGraphics.previousBlockRect.top + scroll_y, AppGraphics.previousBlockRect.right, AppGraphics.previousBlockRect.bottom, getCanvas().bitmapTileBuffer);
		
		getCanvas().drawImagePart(g, 0, 0
				, scroll_x, scroll_y
				, ConcreteCanvas.screenWidth, topBarSource[3], getCanvas().bitmapTileBuffer);
		
		getCanvas().drawImagePart(g, rightSoftkey[0], rightSoftkey[1]
 		    , rightSoftkey[0] + scroll_x, rightSoftkey[1]+scroll_y
 		    , rightSoftkeySource[2], rightSoftkeySource[3], getCanvas().bitmapTileBuffer);
	}
	
	/**
	 * Stacks one cell: raised trigger block (76), fixed block (75), then, when displayblock is
	 * set, the moving block if no transition runs or the transition frame TransType + TransState
	 * shifted 5 px down.
	 */
	public void DrawCell(Canvas g, int i, int j, boolean displayblock) {
		if(myLevel.hasTriggerBlock(i, j, true))
			DrawGenericTile(g, game_offset_x - scroll_x, game_offset_y - scroll_y, i, j, 76);
		if(myLevel.hasBlock(i, j))
			DrawGenericTile(g, game_offset_x - scroll_x, game_offset_y - scroll_y, i, j, 75);
		if(displayblock && myblock.TransType == 0) {
			if((myblock.i == i) && (myblock.j == j))
				DrawBlock(g, game_offset_x - scroll_x, game_offset_y - scroll_y, myblock.i, myblock.j, myblock.Type);
		}
		if(displayblock && myblock.TransType != 0) {
			if((myblock.Transi == i) && (myblock.Transj == j))
				DrawTrans(g, game_offset_x - scroll_x, game_offset_y + 5 - scroll_y, myblock.Transi, myblock.Transj, myblock.TransType + myblock.TransState);
		}
	}
	
	public void DrawTransBlockExit(Canvas g, int i, int j, int state) {
		DrawBlocksHole(g, game_offset_x - scroll_x, game_offset_y - scroll_y, i, j, 180+state);
	}
	
	/**
	 * Same projection as getXcoord/getYcoord, anchored on image 0; i=2, j=3 gives x = sx - anchor
	 * + 82 + 45 and y = sy - anchor + 72 - 18.
	 */
	public void DrawTile(Canvas g, int sx, int sy, int i, int j, int color) {
		int x, y;																												
		x = sx-AppGraphics.images[0].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[0].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;	
		
		AppGraphics.drawGraphicTile(g, x, y, 0 + color);  
	}																											
																												
	public void DrawGenericTile(Canvas g, int sx, int sy, int i, int j, int tileid) { 
		int x, y;																											
		x = sx-AppGraphics.images[tileid].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;
		y = sy-AppGraphics.images[tileid].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;
																											
		AppGraphics.drawGraphicTile(g, x, y, tileid);  
	}																										
	
	public void DrawBlocksHole(Canvas g, int sx, int sy, int i, int j, int tileid) {
		int x, y;																												
		x = sx-AppGraphics.images[tileid].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[tileid].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;	
		
		AppGraphics.drawGraphicBlocksHole(g, x, y, tileid);  
	}
	
	/**
	 * Exit overlays use images 12 onward with the same colour offset as the tile below them.
	 */
	public void DrawExitTile(Canvas g, int sx, int sy, int i, int j, int color) {
		int x, y;																												
		x = sx-AppGraphics.images[0].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[0].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;	
		
																												
		AppGraphics.drawGraphicTile(g, x, y, 12 + color);
	}
	
	public void DrawBlock(Canvas g, int sx, int sy, int i, int j, int blocktype) {
		int x, y;																							
		x = sx-AppGraphics.images[blocktype].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[blocktype].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;	
		
		
		AppGraphics.drawGraphicBlock(g, x, y, blocktype);
	}
	
	/**
	 * Draws the sprite moved down by state pixels, with its height cut by the same amount.
	 */
	public void DrawBlockExit(Canvas g, int sx, int sy, int i, int j, int blocktype,int state) {
		int x, y;																										
		x = sx-AppGraphics.images[blocktype].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[blocktype].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;
		
		AppGraphics.drawGraphicTile(g, x, y+state, blocktype, AppGraphics.images[blocktype].h-state); 
	}
	
	public void DrawTrans(Canvas g, int sx, int sy, int i, int j, int blocktype) {
		int x, y;																										
		x = sx-AppGraphics.images[blocktype].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;						
		y = sy-AppGraphics.images[blocktype].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;
		
		
		AppGraphics.drawGraphicBlock(g, x, y, blocktype); 
	}
	
	/**
	 * Always returns true. Events 5 and 10 and the tap path of event 12 reach handleMenuClick only
	 * when the menu is shown and not animating. Event 9 carries drag deltas, and event 2 runs a
	 * tick. Event 1 with key 4 or 5 closes the tutorial or toggles the menu; other keys fall
	 * through to the default scroll handling.
	 */
	public boolean update(byte evt, int arg1, int arg2) {
		
		switch(evt) {
			case 5:
				if(menuShown && !animateMenuIn && !animateMenuOut) {
					if(handleMenuClick(evt, arg1, arg2))
						return true;
				}
				
				break;
				
			case 12:
				playedBadMove = false;
				// Checks in order: end of a swipe, then dismissing the tutorial (its image is
				// released), then the softkey, then the menu.
				if(scrolling && !menuShown){
					scrolling = false;
				}else if(tutorialShown) {
					tutorialShown = false;
					getCanvas().clearResource((byte) 0, ConcreteCanvas.TUTORIAL_IMAGE);
					repaintScreen();
				}else if(checkSoftKeyClick(arg1, arg2)) {
				}else if (menuShown && !animateMenuIn && !animateMenuOut) {
					scrolling = false;
					if(handleMenuClick(evt, arg1, arg2))
						return true;
				}
				break;
				
			case 10:
				if (menuShown && !animateMenuIn && !animateMenuOut){
					if(handleMenuClick(evt, arg1, arg2))
						return true;
				}
				break;
			case 9:
				if (manualScroll){
					manualScroll(arg1, arg2);
				} else{ 
					scrolling = true;
					//horizontal
					if(arg1 > 5 && Math.abs(arg1) > Math.abs(arg2)){
						move(LEFT);
					} else if(arg1 < -5 && Math.abs(arg1) > Math.abs(arg2)){
						move(RIGHT);
					}else if(arg2 > 5 && Math.abs(arg2) > Math.abs(arg1)){
						move(UP);
					} else if(arg2 < -5 && Math.abs(arg2) > Math.abs(arg1)){
						move(DOWN);
					}
				}
				break;
				
			case 2:
				handleTick();						
				break;
			case 1:
				if(arg1 == 4 || arg1 == 5) {
					if(tutorialShown) {
						tutorialShown = false;
						repaintScreen();
					} else {
						openMenu();
					}
					break;
				}
				// other keys are handled as scroll keys below
			default:
				// Event 4 deltas or keys 6 to 9 scroll the view 50 px, picked by the dominant
				// axis; ties and zero deltas do nothing.
				if((evt == 4 && arg1 < 0 && Math.abs(arg1) > Math.abs(arg2)) || (evt == 1 && (arg1 == 8) ) )
					scroll(LEFT);	 
				else if((evt == 4 && arg1 > 0 && Math.abs(arg1) > Math.abs(arg2)) || (evt == 1 && (arg1 == 9) ))
					scroll(RIGHT);
				else if((evt == 4 && arg2 < 0 && Math.abs(arg2) > Math.abs(arg1)) || (evt == 1 && (arg1 == 6) ))
					scroll(UP);
				else if((evt == 4 && arg2 > 0 && Math.abs(arg2) > Math.abs(arg1)) || (evt == 1 && (arg1 == 7)))
					scroll(DOWN);
				break;
		}
			
		return true;
	}
	
	/**
	 * Hit-tests the six stacked rows using the unselected sizes from menuYOffset. Any event over a
	 * row sets menuIndex so the row highlights, but only event 12 runs the action. Row 0 slides
	 * the menu out. Rows 1 to 4 first call openMenu, which starts the slide-out because the menu
	 * is shown, then start manual scrolling, restart, go to the next level or go to the previous
	 * one. Returns false and clears the highlight when no row is hit.
	 */
	public boolean handleMenuClick(byte evt, int x, int y) {
		int i, yOffset = 0, w = 0, h = 0, xStart = ConcreteCanvas.screenWidth/2 - ConcreteCanvas.inGame0UnselectedRect[2]/2;
		
		for(i=0;i<6;i++) {
			switch(i) {
				case 0 :
					w = ConcreteCanvas.inGame0UnselectedRect[2]; h= ConcreteCanvas.inGame0UnselectedRect[3]; 
					break;
				case 1 :
					w = ConcreteCanvas.inGame1UnselectedRect[2]; h= ConcreteCanvas.inGame1UnselectedRect[3]; 
					break;
				case 2 :
					w = ConcreteCanvas.inGame2UnselectedRect[2]; h= ConcreteCanvas.inGame2UnselectedRect[3]; 
					break;
				case 3 :
					w = ConcreteCanvas.inGame3UnselectedRect[2]; h= ConcreteCanvas.inGame3UnselectedRect[3]; 
					break;
				case 4:
					w = ConcreteCanvas.inGame4UnselectedRect[2]; h= ConcreteCanvas.inGame4UnselectedRect[3]; 
					break;
				case 5:
					w = ConcreteCanvas.inGame5UnselectedRect[2]; h= ConcreteCanvas.inGame5UnselectedRect[3]; 
					break;
			}
			
			if(inRect(x, y, xStart, menuYOffset + yOffset, w, h)) {
				menuIndex = i;
				if(evt == 12) { 
					switch(i) {
						case 0:
							animateMenuOut = true;
							break;
						case 1:
							openMenu();
							manualScroll = true;
							repaintScreen();
							break;
						case 2:
							openMenu();
							startLevel(RMSStore.currentLevel);
							break;
						case 3:
							openMenu();
							nextLevel(false);
							break;
						case 4:
							openMenu();
							previousLevel();
							break;
						case 5:
							getApp().gotoMainMenu();
							break;
					}
				}
				return true;
			}
			
			yOffset += h;
		}
		
		menuIndex = -1;
		
		return false;
	}
		
	/**
	 * A softkey tap ends manual scrolling if it is active, otherwise it toggles the menu.
	 */
	protected boolean checkSoftKeyClick(int x, int y){
		if (inRect(x, y, rightSoftkey[0], rightSoftkey[1], rightSoftkeySource[2], rightSoftkeySource[3])){
			if( manualScroll )
				manualScroll = false;
			else
				openMenu();
			return true;
		}
		return false;
	}
	
	/**
	 * Toggles the menu: when shown it starts the slide-out, otherwise it shows the menu, clears
	 * the highlight and starts the slide-in.
	 */
	public void openMenu() {
		if( menuShown )
			animateMenuOut = true;
		else {
			menuIndex = -1;
			menuShown = true;
			animateMenuIn = true;
		}
	}
	/**
	 * Drags the view by (dx, dy), clamped so the screen stays inside the 1800 by 1000 world. The
	 * next move restores the position from before the first scroll.
	 */
	private void manualScroll(int dx, int dy){
		// Nothing happens while the menu or tutorial is shown. The saved position is taken only on
		// the first scroll, since scrollView is still false then.
		if( !menuShown && !tutorialShown ){
			if( !scrollView ){
				scroll_x_saved = scroll_x; 
				scroll_y_saved = scroll_y;
			}
			scroll_x += dx;
			scroll_y += dy;
			if( scroll_x < 0 )
				scroll_x = 0;
			else if( scroll_x + ConcreteCanvas.screenWidth > 1800 )
				scroll_x = 1800 - ConcreteCanvas.screenWidth;
			if( scroll_y < 0 )
				scroll_y = 0;
			else if( scroll_y + ConcreteCanvas.screenHeight > 1000 ) 
				scroll_y = 1000 - ConcreteCanvas.screenHeight;
			scrollView = true;
			repaintScreen();
		}
	}
	
	/**
	 * Moves the view 50 px and clamps it to the world. With an 800 px screen, scroll_x 900 becomes
	 * 950, while scroll_x 960 (960 + 800 is not below 1750) snaps to 1000.
	 */
	public void scroll(int direction) { //Scroll the display screen accordingly.
		if(!menuShown && !tutorialShown) {
			if(!scrollView) {
				scroll_x_saved = scroll_x; scroll_y_saved = scroll_y;
			}
			scrollView = true;
			
			switch(direction) {
			case RIGHT:
				if(scroll_x+ConcreteCanvas.screenWidth < 1750)
					scroll_x+=50;
				else
					scroll_x = 1800-ConcreteCanvas.screenWidth;
				break;
				
			case LEFT:
				if(scroll_x >= 50)
					scroll_x-=50;
				else
					scroll_x = 0;
				break;
			case UP:
				if(scroll_y >= 50)
					scroll_y-=50;
				else
					scroll_y = 0;
				break;
			case DOWN:
				if(scroll_y+ConcreteCanvas.screenHeight < 950)
					scroll_y+=50;
				else
					scroll_y = 1000-ConcreteCanvas.screenHeight;
				break;
			}
			
			repaintScreen();
		}
	}
	
	public void move(int direction) {
		// Blocked while an overlay is shown or the exit transition runs, and throttled to one move
		// per 350 ms.
		if(!menuShown && !tutorialShown && !myblock.TransExit && ((System.currentTimeMillis() - lastMove) >= 350)) {
			
			lastMove = System.currentTimeMillis();
			
			if(scrollView) {
				scroll_x = scroll_x_saved; scroll_y = scroll_y_saved;
				scrollView = false; 
				repaintScreen();
			}
			
			// A move starts only when no transition runs. The next position is computed and
			// validated before updateDirection commits it.
			if(myblock.TransType == 0) { 
				

				myblock.updateNextDirection(direction);
				myblock.updateNextCoverage(myblock.Next_i, myblock.Next_j);

				if(myblock.validposition(myLevel)) {
					// movesound is set (0 right, 1 left, 2 up or down) unless a type 24 block
					// already stands on the exit or a trigger; this is checked before the position
					// changes.
					if(!((myblock.Type == 24) && (myblock.i == myLevel.exit_x) && (myblock.j == myLevel.exit_y)) && !((myblock.Type == 24) && (myLevel.hasTrigger(myblock.i, myblock.j)))) {
						if(direction == RIGHT) {
							movesound = 0;
						}
						else if(direction == LEFT) {
							movesound = 1;
						}else {
							movesound = 2;
						}
					}
					
					myblock.updateDirection(direction);
					
					if(myblock.Type == 24) {
						
						// Reaching the exit marks the level completed, saves settings at once and
						// starts the exit transition, which also blocks further moves.
						if((myblock.i == myLevel.exit_x) && (myblock.j == myLevel.exit_y)) {
							RMSStore.completedLevels[RMSStore.currentLevel] = true;
							RMSStore.saveGameSettingsData(getApp().getApplicationContext());
							myblock.TransExit = true;
							myblock.TransExitState = 0;
						}
						if(myLevel.hasTrigger(myblock.i, myblock.j)) {
							myLevel.switchTrigger(myblock.i, myblock.j);
							brefreshTileBuffer = true;
							playTrap = true;
						}
						if(myLevel.hasArrow(myblock.i, myblock.j)) {
							int code = myLevel.currentLevel[myblock.i][myblock.j];
							
							// Arrows push the block one more cell: code 0 adds 1 to j, 1 subtracts
							// 1 from i, 2 subtracts 1 from j, 3 adds 1 to i.
							if(code == myLevel.CODE_ARROW[0]) 
								myblock.j++;
							else if(code == myLevel.CODE_ARROW[1]) 
								myblock.i--;
							else if(code == myLevel.CODE_ARROW[2]) 
								myblock.j--;
							else if(code == myLevel.CODE_ARROW[3]) 
								myblock.i++;
							
							playArrow = true;
						}
					}
				}
				else {
					// The bad-move sound plays once until playedBadMove is cleared by a touch
					// event 12, setActive or startLevel.
					if(!playedBadMove)
						getCanvas().playSound((byte) 8);
					playedBadMove = true;
				}
			}
		}
	}

	/**
	 * Per-tick order: block transitions, then menu animation, then view follow, then repaint.
	 */
	public void handleTick() {
		int x, y;
		boolean bscrolled = false;
		
		myblock.handleTransitions();
		
		handleMenuAnimation();
		
		// Auto-follow: while the block is within 140 px of a screen edge, the view moves 5 px per
		// tick toward it, clamped to the world. It is off after a manual scroll until the next move
		// or level start.
		if(!scrollView) {
			// Screen position of the block's cell. For example, with an 800 px screen, x = 700
			// exceeds 800 - 140 = 660, so scroll_x grows by 5 until the block leaves the band or
			// the view reaches 1000.
			x = getXcoord(game_offset_x - scroll_x, myblock.i, myblock.j); y = getYcoord(game_offset_y - scroll_y, myblock.i, myblock.j);
			
			if(x < borderStripSize) {
				if(scroll_x >= 5)
					scroll_x-=5;
				else
					scroll_x = 0;
				
				bscrolled = true;
			}
			
			if(y < borderStripSize) {
				if(scroll_y >= 5)
					scroll_y-=5;
				else
					scroll_y = 0;
				bscrolled = true;
			}
			
			if(x > ConcreteCanvas.screenWidth - borderStripSize) {
				if(scroll_x+ConcreteCanvas.screenWidth < 1795)	
					scroll_x+=5;
				else
					scroll_x = 1800 - ConcreteCanvas.screenWidth;
				bscrolled = true;
			}
			
			if(y > ConcreteCanvas.screenHeight - borderStripSize) {
				if(scroll_y+ConcreteCanvas.screenHeight < 995) 
					scroll_y+=5;
				else
					scroll_y = 1000 - ConcreteCanvas.screenHeight; 
				bscrolled = true;
			}
		}
		//Repaint the whole screen when the view or an overlay changed, otherwise only the block area.
		
		if(bscrolled || brefreshTileBuffer || menuShown || tutorialShown || scrollView) 
				repaintScreen();
		else
			repaintBlock();
			
	}
	
	/**
	 * Slide-in lowers the header 4 px and raises the rows 28 px per tick until both reach their
	 * targets, clamping overshoot. Slide-out reverses this and, once fully hidden, clears
	 * menuShown, repaints and releases the menu image.
	 */
	private void handleMenuAnimation() {
		if( animateMenuIn ){
			if( menuHeaderYOffset < ConcreteCanvas.inGameMenuRect[3]){
				menuHeaderYOffset += 4;
				if( menuHeaderYOffset > ConcreteCanvas.inGameMenuRect[3])
					menuHeaderYOffset = ConcreteCanvas.inGameMenuRect[3]; 
			}
			if (menuYOffset > ConcreteCanvas.inGameYOffset ){
				menuYOffset -= 28;
				if( menuYOffset < ConcreteCanvas.inGameYOffset)
					menuYOffset = ConcreteCanvas.inGameYOffset;
			}
			if (menuHeaderYOffset == ConcreteCanvas.inGameMenuRect[3] && menuYOffset == ConcreteCanvas.inGameYOffset)
				animateMenuIn = false;
		} else if( animateMenuOut ){
			if( menuHeaderYOffset > 0 ){
				menuHeaderYOffset -= 4;
				if( menuHeaderYOffset < 0)
					menuHeaderYOffset = 0;
			}
			if( menuYOffset < ConcreteCanvas.screenHeight ){
				menuYOffset += 28;
				if( menuYOffset > ConcreteCanvas.screenHeight )
					menuYOffset = ConcreteCanvas.screenHeight;
			}
			if( menuHeaderYOffset == 0 && menuYOffset == ConcreteCanvas.screenHeight ){
				animateMenuOut = false;
				menuShown = false;
				repaintScreen();
				getCanvas().clearResource((byte) 0, ConcreteCanvas.MENU_IMAGE);
			}
		}
	}
	
	/**
	 * Puts the menu back in its hidden position at once, without animation.
	 */
	public void resetMenuPos(){
		menuShown = false;
		menuHeaderYOffset = 0;
		menuYOffset = ConcreteCanvas.screenHeight;
	}
	
	/**
	 * The block's cell position on screen, given sx already shifted by the scroll; it uses image
	 * 0's anchor like DrawTile.
	 */
	int getXcoord(int sx, int i, int j) {
		return sx-AppGraphics.images[0].i + i*tileTopLeftToTopRightWidth + j*tileTopLeftToBottomLeftWidth;
	}
	
	int getYcoord(int sy, int i, int j) {
		return sy-AppGraphics.images[0].j + j*tileTopLeftToBottomLeftHeight + i*tileTopLeftToTopRightHeight;
	}
	
	/**
	 * Loads the level, resets the scroll, then centres the start cell where possible. If
	 * startpos_x is 900 on an 800 px screen, scroll_x is 900 - 400 = 500, capped at 1800 - 800.
	 * Positions in the left or top half keep a scroll of 0. The block is placed and the tile layer
	 * is flagged for rebuild before the repaint.
	 */
	public void startLevel(int alevel) {
		int  startpos_x, startpos_y, startI, startJ;
		
		myLevel.loadLevel(alevel);
		
		startI = myLevel.start_x; startJ = myLevel.start_y;
		startpos_x = (game_offset_x-AppGraphics.images[0].i + startI*tileTopLeftToTopRightWidth + startJ*tileTopLeftToBottomLeftWidth); 
		startpos_y = (game_offset_y-AppGraphics.images[0].j + startJ*tileTopLeftToBottomLeftHeight + startI*tileTopLeftToTopRightHeight);
		scroll_x = 0; scroll_y = 0;
		scrollView = false;
		
		playedBadMove = false;
		
		if(startpos_x > ConcreteCanvas.screenWidth/2) {
			scroll_x = startpos_x - ConcreteCanvas.screenWidth/2; 
			if(scroll_x > 1800 - ConcreteCanvas.screenWidth) scroll_x = 1800 - ConcreteCanvas.screenWidth;
		}
		if(startpos_y > ConcreteCanvas.screenHeight/2) {
			scroll_y = startpos_y - ConcreteCanvas.screenHeight/2; 
			if(scroll_y > 1000 - ConcreteCanvas.screenHeight) scroll_y = 1000 - ConcreteCanvas.screenHeight;
		}
		
		
		myblock.setBlockStart();
		
		brefreshTileBuffer = true;
		repaintScreen();
	}
	
	@Override
	public void postScreenLayout(){
		// The first layout starts the stored level; later layouts keep the level state and only
		// schedule a tile layer rebuild.
		if ( firstLaunch ){
			startLevel(RMSStore.currentLevel);
			firstLaunch = false;
		}else
			brefreshTileBuffer = true;
	}
	
	/**
	 * Advances and wraps to 0 once currentLevel reaches max_levels, saves the setting, then
	 * restarts through startLevel.
	 */
	public void nextLevel(boolean alert) {
		if(RMSStore.currentLevel < myLevel.max_levels)
			RMSStore.currentLevel++;
		else
			RMSStore.currentLevel = 0;
		RMSStore.saveGameSettingsData(getApp().getApplicationContext());
		startLevel(RMSStore.currentLevel);
	}
	
	/**
	 * Steps back and wraps from 0 to max_levels, then saves and restarts the same way as
	 * nextLevel.
	 */
	public void previousLevel() {
		if(RMSStore.currentLevel > 0)
			RMSStore.currentLevel--;
		else
			RMSStore.currentLevel = myLevel.max_levels;
		RMSStore.saveGameSettingsData(getApp().getApplicationContext());
		startLevel(RMSStore.currentLevel);
	}
}
