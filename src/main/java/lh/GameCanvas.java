/*
 * Runs a falling-drop catch game on a 128x128 Nokia full-screen canvas: a character carries two
 * barrels along a row of columns, catches drops in them, and tilts as one barrel gets fuller than
 * the other. Restart starts a thread whose run loop, on each play tick, calls GenWater to spawn
 * drops, then UpdateObjs to test collisions and advance drops, then IsLevelClear to pick the
 * outcome, and then repaints. keyPressed sends keys to lhOnLeft, lhOnRight, lhOnTurn and
 * lhonPause, which move the character, swap the barrels or step between screens. All game state is
 * in static fields shared by the key handler, the run thread and paint, and Game_Status decides
 * both what paint draws and what a key does. Init must run before Restart so that images, the pose
 * table and sounds are loaded.
 */
package lh;

import com.pellevel.logo.AniLogo2003;
import com.pellevel.util.RandInt;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
    //dimension of the screen
    public final static int COPYRIGHTY = 85;
    /**
     * DrawNum resets the clip to this width and height, and the game-over and end screens fill
     * this area.
     */
    public final static int WIDTH = 128;
    public final static int HEIGHT  = 128;
    // image of back ground
    public static Image back = null;
    public static Image background = null;
    public static Image background1 = null;
    public static Image charl = null;
    public static Image water1 = null;
    public static Image imgLevClear = null;
    public static Image imgFailure = null;
    public static Image imgCap = null;
    public static Image imgPause = null;
    public static Image imgAllBigNum = null;
    public static Image imgAllNum = null;
    public static Image imgFenBiao = null;
    public static Image imgCover = null;
    public static Image imgStory = null;
	public static Image imgbalPing = null;
	public static Image imgbalLeft = null;
	public static Image imgbalRight = null;
    
    public final static int  GAME_NULL = -1;
    public final static int  GAME_COVER = 0;
    public final static int  GAME_OVER = 1;
    public final static int  GAME_MENU = 2;
    public final static int  GAME_START = 3;
    public final static int  LH_LVL_FAILED = 4;
    public final static int  LH_LVL_CLEAR = 5;
    public final static int  LH_GAME_PAUSE = 6;
    public final static int  LH_GAME_OVER=7;
    public final static int  LH_GAME_END=8;
    public final static int  LH_LVL_NEW=9;


    /**
     * Read and written by the run thread, by key handling and by paint; lhonPause and the run loop
     * also change it when pause toggles.
     */
    public static int Game_Status = GAME_COVER;
    
    /**
     * Cell width and height of one digit in the Num.png strip, used to draw lives and score.
     */
    public final static int IMGSUM_WEITH = 8;
    public final static int IMGSUM_HIGH = 9;
    
    /**
     * water status
     */    
    public final static int LH_WATER_STAT_0 = 0;
    public final static int LH_WATER_STAT_1 = 1;
    public final static int LH_WATER_STAT_2 = 2;
    public final static int LH_WATER_STAT_3 = 3;
    public final static int LH_WATER_STAT_4 = 4;
    public final static int LH_WATER_STAT_5 = 5;
    public final static int LH_WATER_STAT_6 = 6;
    public final static int LH_WATER_STAT_7 = 7;
    public final static int LH_WATER_STAT_8  = 8;
    public final static int LH_WATER_STAT_9 = 9;
    public final static int LH_WATER_STAT_10 = 10;
    public final static int LH_WATER_STAT_11 = 11;
    public final static int LH_WATER_STAT_12 = 12;
    public final static int LH_WATER_STAT_13 = 13;
    
    /**
     * States advance modulo this value, so a drop in state 13 wraps to 0, which marks its slot as
     * free.
     */
    public final static int LH_WATER_STAT_MAX = 14;
    /**
     * bitmap id
     */
    public final static int LH_BMP_WATER_1 = 1;
    public final static int LH_BMP_WATER_2 = 2;
    public final static int LH_BMP_WATER_3 = 3;
    public final static int LH_BMP_WATER_4 = 4;
    public final static int LH_BMP_WATER_5 = 5;
    

    /**
     * Clearing this level leads to LH_GAME_END. The per-level tables have 16 rows, indexed 0 to 15
     * by curr_level.
     */
    public final static int  LH_FINAL_LEVEL= 15;
 
    
     /**
     * check for thread
     */

    public static Thread thisthread = null;

    /**
     * pause flag
     */
    public static boolean	pause = false;
    
    /**
     * key action
     */
    public static final int LH_NONE = 0;
    public static final int LH_LEFT = 1;
    public static final int LH_RIGHT = 2;
    
    /**
     *	character status
     */
    public final static int LH_CHAR4R =0;
    public final static int LH_CHAR3R1 = 1;
    public final static int LH_CHAR3R = 2;
    public final static int LH_CHAR2R = 3;
    public final static int LH_CHAR1 = 4;
    public final static int LH_CHAR2L = 5;
    public final static int LH_CHAR3L = 6;
    public final static int LH_CHAR3L1 = 7;
    public final static int LH_CHAR4L = 8;
    public final static int LH_CHART = 9;
    public final static int LH_CHARI = 10;
    
    public final static int LH_CHAR_PIC_OFFSET = 4;
    public final static int LH_IDLE_FRAMES = 4;
    /**
     * Number of CheckCollision ticks per one-column drift while the character leans at a 3 pose.
     */
    public final static int LH_MOV_FPS = 3*2;

    public final static int LH_GRID_NUM = 9;
    /**
     * Column x positions, 12 px apart. The character covers four columns from char_x: left barrel
     * at char_x, head at char_x+1 and +2, right barrel at char_x+3.
     */
    public final static int[] grid_x = {4,16,28,40,52,64,76,88,100,112};
        
	// level description data

    public static int curr_level;
    /**
     * Set to 4 by InitLevel; lhOnRight and the drift stop at LH_GRID_NUM-3, which keeps char_x+3
     * inside grid_x.
     */
    public static int char_x; /* 0,1,2,3,4,5,6 */
    /**
     * Pose index from 0 to 10. It is recomputed each tick from the barrel difference, except while
     * stunned (LH_CHARI).
     */
    public static int char_stat;
    public static int mov_step;
    /**
     * Stun countdown. While it is non-zero, moving and turning are ignored.
     */
    public static int idle_frames;

    
    /**
     * Goes up by one for each tick a drop spends in state 13. DrawObjs shows water_height/3 lines,
     * and reaching LH_MAX_WATER_HEIGHT fails the level.
     */
    public static int water_height;
    /**
     * Index 0 is the left barrel and index 1 the right; each counts the drops caught in it.
     */
    public static int[] barrel_vol = new int[2];

    public final static int LH_FPS = 4;
    public final static int LH_SCR_HEIGHT = 128;
    public final static int LH_FLOOR_Y = 123;
    public final static int LH_CHAR_HEIGHT = 32;
    
    /**
     * Forming states below this value advance only once the speed accumulator reaches
     * LH_WATER_DROP_FRAMES; later states advance by one each tick.
     */
    public final static int LH_CHECK_WATER_LEVEL = 0+4;
    public final static int LH_WATER_DROP_FRAMES = 5;
    /**
     * A drop is tested against the barrels at state 11 (y = 96) and against the head at state 10
     * (y = 84).
     */
    public final static int LH_CHECK_BARREL = 11;
    public final static int LH_CHECK_HEAD = 10;

    

    public final static int LH_MAX_WATER_HEIGHT = 16;//设置最大水高；
    public final static int LH_INIT_LIFE = 3;
    public final static int LH_START_LEVEL = 1;
    /**
     * Decremented each time the player leaves a failed level; the HUD shows life-1 as spare lives.
     */
    public static int life;
    public final static int LH_FLOOL_Y = 118;
    /**
     * Each caught drop adds 10 times the level, so a catch on level 7 adds 70.
     */
    public static int score;
    
    /**
     * One row per drop state: state, x offset, y position, and the 1-based frame in w1.png, drawn
     * as frame minus 1. Frame 5 in row 13 also sets off the drip sound in DrawObjs.
     */
    public final static int[][] water_prop = {
       {LH_WATER_STAT_0,0,0,0},      // free slot
       {LH_WATER_STAT_1,0,12*1,1},   // drip forming
       {LH_WATER_STAT_2,0,12*1,2},
       {LH_WATER_STAT_3,0,12*1,3},
       {LH_WATER_STAT_4,0,12*1,4},
       {LH_WATER_STAT_5,0,12*2,4},   // falling
       {LH_WATER_STAT_6,0,12*3,4},
       {LH_WATER_STAT_7,0,12*4,4},
       {LH_WATER_STAT_8,0,12*5,4},
       {LH_WATER_STAT_9,0,12*6,4},
       {LH_WATER_STAT_10,0,12*7,4},
       {LH_WATER_STAT_11,0,12*8,4},
       {LH_WATER_STAT_12,0,12*9,4},
       {LH_WATER_STAT_13,0,12*9,5},  // used for water level
    };
    
    /**
     * Per slot: [0] column, [1] state (0 means free), [2] speed added to [3] on each forming tick,
     * [3] the accumulator.
     */
    public static int[][] waters = new int[16][4];	// 可产生最大水数
    /**
     * Drops still to spawn this level, from GET_TOTAL_WATER. Spawning ends at 0, and the level can
     * only be cleared after that.
     */
    public static int water_num;
    /**
     * Ticks left before the next spawn. GenWater sets it from water_come_time_prob, a cumulative
     * table with one row per level.
     */
    public static int next_water;
    public static final int MAX_WATER_PER_SCR = 16;
        
    /**
     * Cumulative percent thresholds per level. A roll of 0 to 99 below column 0 gives speed 1,
     * below column 1 gives speed 2, and anything else gives speed 3. On level 5 {60,90,100}, a
     * roll of 72 gives speed 2, so each forming state lasts 3 ticks (2, 4, 6 ≥ 5). Speed 1 lasts 5
     * ticks and speed 3 lasts 2.
     */
    public static final int[][] water_type_prob = {
        {0,0,0},
        {100,100,100},
        {100,100,100},
        {80,100,100},
        {80,100,100},
        {60,90,100},
        {50,80,100},
        {40,70,100},
        {30,70,100},
        {20,60,100},
        {10,60,100},
        {0,50,100},
        {0,50,100},
        {0,40,100},
        {0,40,100},
        {0,40,100},
    };

    /** 当前level时生的概率
     */
    public static final int[][] water_come_time_prob = {
        {0,0,0},
        {100,100,100},
        {80,100,100},
        {60,100,100},
        {40,100,100},
        {20,80,100},
        {20,80,100},
        {0,80,100},
        {0,60,100},
        {0,40,100},
        {0,20,80},
        {0,20,80},
        {0,0,80},
        {0,0,60},
        {0,0,40},
        {0,0,20},
    };

	
	// draws a number digit by digit, cutting each digit out of a strip image
	private void DrawNum(int no,int x,int y,int lw,int lh1,Graphics graBk,Image img)
	{
		// Digits are stored least significant first. Each one is drawn by clipping to a single
		// lw-wide cell and shifting the strip left by digit*lw. The same routine picks sprite
		// frames from water, character and banner strips.
		int[] arr = new int[20];
		int i=0;
		while(no>0)
		{
			arr[i++]=no%10;
			no/=10;
		}
		// Zero and negative numbers leave i at 0 and draw cell 0 once. For 305, arr is {5,0,3},
		// and the else branch draws 3, 0 and 5 at x, x+lw and x+2lw.
		if(i<=1){
			graBk.setClip(x,y,lw,lh1);
			graBk.drawImage(img,x-arr[0]*lw,y, Graphics.TOP|Graphics.LEFT);
		}
		else{
			int posi=x;
			while(i>0)
			{
				i--;
				graBk.setClip(posi,y,lw,lh1);
				graBk.drawImage(img,posi-arr[i]*lw,y,Graphics.TOP|Graphics.LEFT);
				posi+=lw;
			}
		}
		// Without this reset, everything drawn afterwards would stay clipped to the last cell.
		graBk.setClip(0,0,WIDTH,HEIGHT);
	}


    //重启
    public void Restart(){
        //只要重启就采用从头开始来做
        if(thisthread!=null){
            // Setting LH_GAME_OVER makes a running loop null thisthread and leave; the sleep gives
            // it time to do so before a new thread is started.
            Game_Status = LH_GAME_OVER;
            pause = false;
            AniLogo2003.Sleep(200);
        }
        // GAME_NULL matches no case in run or paint, so nothing ticks while the level is set up.
        Game_Status = GAME_NULL;
        life = LH_INIT_LIFE;
        score = 0;
        InitLevel(LH_START_LEVEL);
        if (thisthread == null) {
            thisthread = new Thread(this);
            thisthread.start();
        }
        // The game-over and end screens drop charl and back, so they have to be reloaded here.
        if(charl==null || back==null){
            try {
                charl = Image.createImage("/res/cl.png");
                back = Image.createImage("/res/bk.png");
            } catch (Exception e) {}
        }
        InitLevel(curr_level);
        // A new thread waits on this banner screen; the next key moves to GAME_START through
        // lhOnTurn.
        Game_Status = LH_LVL_NEW;
        AniLogo2003.Sleep(1000);
    }

	public void testKey()
{
}

    /**
     * A failed image load is swallowed, so the remaining fields stay null.
     */
    public void Init(){
		try{
			back = Image.createImage("/res/bk.png");
			background = Image.createImage("/res/bg2.png");
			background1 = Image.createImage("/res/bg1.png");
			charl = Image.createImage("/res/cl.png");
			water1 = Image.createImage("/res/w1.png");
			imgLevClear = Image.createImage("/res/lr.png");
			imgFailure = Image.createImage("/res/fe.png");
			imgPause = Image.createImage("/res/pe.png");
			imgCap = Image.createImage("/res/cap.png");
			imgAllNum = Image.createImage("/res/Num.png");
			imgAllBigNum = Image.createImage("/res/bn.png");
			imgFenBiao = Image.createImage("/res/fo.png");
			imgbalPing = Image.createImage("/res/gg.png");
			imgbalLeft = Image.createImage("/res/gg1.png");
			imgbalRight = Image.createImage("/res/gg2.png");
		} catch (Exception e) {}
        		
		// Maps each char_stat pose to a frame in the 48 px-wide cl.png strip; for example, the
		// level pose LH_CHAR1 (4) uses frame 7.
		char_stat_pic[0] = 5;	/*5 */
		char_stat_pic[1] = 3;  	/*3 */
		char_stat_pic[2] = 3;	/*3*/
		char_stat_pic[3] = 1;	/*1*/
		char_stat_pic[4] = 7;	/*7 */
		char_stat_pic[5] = 0;	/*0 */
		char_stat_pic[6] = 2;	/*2 */
		char_stat_pic[7] = 2;	/*2 */
		char_stat_pic[8] = 4;	/*4 */
		char_stat_pic[9] = 8;	/*8 */
		char_stat_pic[10] = 6;/*6 */

        initSound();
    }

	/**
	 * Only takes the display when the menu is not active.
	 */
	public void show()
	{
		if(Game_Status!=GAME_MENU)
			GameLet.myDisplay.setCurrent(this);
	}

	public void  lhOnLeft() 
	{
        switch (Game_Status)
        {
        case GAME_START:
        	// A stunned character cannot move; the left edge is column 0.
        	if (char_stat == LH_CHARI) break;
        	if(char_x<=0) break;
        	char_x--;
        	break;
        case LH_GAME_PAUSE:
        	break;
        }
    }

    public void  lhOnRight() 
	{
        switch (Game_Status)
        {
        case GAME_START:
        	if (char_stat == LH_CHARI) break;
            // The largest char_x is 6, so the right barrel reaches at most column 9, the last
            // entry in grid_x.
            if(char_x>=(LH_GRID_NUM-3)) break;
            char_x++;
            break;
        case LH_GAME_PAUSE:
        	break;
        }
    }

	public void  onOver(){
		// The menu is drawn anew before the hi-score form, which returns to it.
		Game_Status = GAME_MENU;
		GameLet.NewMenu();
		GameLet.checkHiScore(score);
		repaint();
	}
	
	/**
	 * Makes the clear or fail sound play only once per result; lhOnTurn sets it back to 0 when
	 * leaving a result screen.
	 */
	public static int lvlFlag=0;
    public void lhOnTurn()
{
        switch (Game_Status)
        {
        case LH_LVL_NEW:
        	Game_Status = GAME_START;
        	// Resets the level so play starts with empty barrels and a fresh spawn timer.
        	InitLevel(curr_level);
	        repaint();
			break;
        case GAME_START:
        	if (char_stat == LH_CHARI) break;

	        // Swaps the barrel contents. The next CheckCollision derives the lean from the new
	        // difference: left 3 and right 1 becomes 1 and 3, giving 4-2 = LH_CHAR3R.
	        int temp_barrelvol = barrel_vol[1];
	        barrel_vol[1] = barrel_vol[0];
	        barrel_vol[0] = temp_barrelvol;

	        // The turn pose lasts until the next tick recomputes char_stat.
	        char_stat = LH_CHART;
	        repaint();
	        break;
        case LH_GAME_OVER:
        	onOver();
        	break;
        case LH_LVL_FAILED:
        	// Spends a life. At zero the game ends; otherwise the same level restarts with
        	// InitLevel.
        	if (--life <= 0)
        	{
        		Game_Status = LH_GAME_OVER;
        	}
        	else
        	{
	        	Game_Status = GAME_START;
	        	InitLevel(curr_level);
        	}
	        repaint();
	        lvlFlag=0;
        	break;
      	case LH_LVL_CLEAR:
        	// Moves to the next level. Going past LH_FINAL_LEVEL shows the end screen instead of a
        	// banner.
        	if (++curr_level > LH_FINAL_LEVEL) 
        	{
           		Game_Status = LH_GAME_END;
        	}
        	else 
        	{
	        	Game_Status = LH_LVL_NEW;
        	}
	        repaint();
	        lvlFlag=0;
        	break;
      	case LH_GAME_END:
      		onOver();
        	break;
        }
}

	
    public static void lhonPause (){
        // Setting pause is enough: the run loop then switches Game_Status to LH_GAME_PAUSE and
        // repaints, and paint shows the pause menu. A second call resumes play.
        if (!pause) pause = true;
        else 
        {
           	Game_Status = GAME_START;
            pause = false;
        }
    }

    protected void keyPressed(int keyCode)
{
        switch(Game_Status)
        {
    	case LH_GAME_PAUSE:
       		// In pause only -7 acts, and it resumes through lhonPause.
       		if(keyCode == -7)
        		lhonPause();
       		return;
       	case LH_LVL_FAILED:
    	case LH_LVL_CLEAR:
    	case LH_LVL_NEW:
    	case LH_GAME_OVER:
    	case LH_GAME_END:
    		// On banner and result screens any key advances through lhOnTurn.
    		lhOnTurn();
    		break;
        case GAME_START:
		int iAction=-1;
		// getGameAction is only asked for these codes; for any other code iAction stays -1, so
		// only the numeric keys match below.
		if((keyCode==-1) || (keyCode==-2) || (keyCode==-3) || (keyCode==-4) || (keyCode==-5))
				iAction=getGameAction(keyCode);

        if ((keyCode == KEY_NUM1)||(keyCode==KEY_NUM2)||(iAction==UP))
        {
        }
        else if ((keyCode == KEY_NUM4)||(iAction==LEFT))
        {
               	lhOnLeft();
        }
        else if ((keyCode == KEY_NUM6)||(iAction==RIGHT))
        {
            lhOnRight();
        }
        else if ((keyCode == KEY_NUM8)||(iAction==DOWN))
        {
        }
        else if ((keyCode == KEY_NUM5)||(iAction==FIRE))
        {
            lhOnTurn();
        }
        else if (keyCode == -7)
        {
       		lhonPause();
        }
        else if (keyCode == KEY_NUM9){
        	testKey();
        }
        break;

	}

}

    protected void keyReleased( int keyCode)
{
}

    public void run()
{
	// The loop ends once thisthread is null, which happens on LH_GAME_OVER, on LH_GAME_END, or
	// before Restart starts a new thread.
	while(thisthread!=null)
	{
		if (pause) 
		{
			// While paused, each pass forces the pause status and repaints the pause menu.
			Game_Status = LH_GAME_PAUSE;
			repaint();
			AniLogo2003.Sleep(50);
        }
		if(!pause)
		{
			AniLogo2003.Sleep(50);
			switch (Game_Status)
			{
            case GAME_START:
				// A play tick sleeps longer than other passes, which sets the game's pace.
				AniLogo2003.Sleep(100);
				GenWater();
				UpdateObjs();
				// The outcome is checked before drawing, so a result screen is painted over the
				// final board.
				Game_Status = IsLevelClear();
				repaint();
				// The result sound is tied to lvlFlag, so it plays on the first tick the result
				// appears even though the loop keeps running.
				if(Game_Status == LH_LVL_CLEAR && lvlFlag==0){
					lvlFlag=1;
					playSound(soundL,1);
				}
				if(Game_Status == LH_LVL_FAILED && lvlFlag==0){
					lvlFlag=1;
					playSound(soundF,1);
				}
				break;
			case LH_GAME_OVER:
			case LH_GAME_END:
				thisthread = null;break;
			// The banner is repainted until a key moves on.
			case LH_LVL_NEW:
				repaint();break;
			}
		}
    }
}

	//	show the picture of background
    protected void  paint(Graphics g)
{
		switch (Game_Status)
		{
		case GAME_START:
            DrawObjs(g);
            break;
        case LH_LVL_FAILED:
            DrawObjs(g);
     		// Result screens draw the board first and then center the message over it.
     		g.drawImage(imgFailure,64,(HEIGHT-imgFailure.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
            break;
      	case LH_LVL_CLEAR:
            DrawObjs(g);
           	g.drawImage(imgLevClear,64,(HEIGHT-imgLevClear.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
            break;
        case LH_GAME_PAUSE:
			// The pause screen is drawn by GameLet's menu rather than on this Graphics.
			GameLet.NewMenuPause();
			GameLet.ShowPauseMenu(GameLet.PRMT_RESUME);
			break;
       	case LH_GAME_OVER:
			g.setColor(255,255,255);
			g.fillRect(0,0,WIDTH,HEIGHT);
       		try { 
				// Drops the character sprite before building the screen; Restart loads it again.
				charl=null;
				Image gameOver = Image.createImage("/res/gr.png");
				// Returns the shared offscreen image, so gameOver points at img and setting it to
				// null frees nothing.
				gameOver=SetCoverImage(background,gameOver);
				g.drawImage(gameOver,64,(HEIGHT-gameOver.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
				gameOver=null;
        	}catch (Exception e) {}			
        	break;
      	case LH_GAME_END:
			g.setColor(255,255,255);
			g.fillRect(0,0,WIDTH,HEIGHT);
       		try { 
				back=null;
				Image gameEnd = Image.createImage("/res/gd.png"); 
				gameEnd=SetCoverImage(background,gameEnd);
				g.drawImage(gameEnd,64,(HEIGHT-gameEnd.getHeight())/2, Graphics.TOP|Graphics.HCENTER);
				gameEnd=null;
        	}catch (Exception e) {}			
        	break;
       	case LH_LVL_NEW:
            DrawObjs(g);
            // Draws frame 0 of lr.png as the level label, then the level digits 15 px apart from x
            // = 83; level 12 puts 1 at 83 and 2 at 98.
            DrawNum(0,35,(HEIGHT-imgLevClear.getHeight())/2,48,18,g,imgLevClear);
            DrawNum(curr_level,83,(HEIGHT-imgLevClear.getHeight())/2,15,18,g,imgAllBigNum);
            break;
        default:
            break;
		}
}

    
    public int GET_TOTAL_WATER(int level) 
/* return water_num for each level */
{
       // Level 1 spawns 12 drops and level 15 spawns 96.
       return (6 + level*6);
}

    
    public void  InitLevel(int level)
 /* init when start a level */
{
        
        // Level 0 returns at once and leaves every field as it was.
        if (level == 0) return;
        curr_level = level;
        
        /* init the status of game object*/
        char_x = 4;
        char_stat = LH_CHAR1;
        mov_step = 0;
        idle_frames = 0;
        water_height = 0;
        barrel_vol[1]=barrel_vol[0]=0;
        
        water_num = GET_TOTAL_WATER(curr_level);
        
        // All 16 slots are cleared, so drops from the last attempt disappear.
        for (int i=0;i<MAX_WATER_PER_SCR;i++) {
            waters[i][0] = waters[i][1] = waters[i][2] = waters[i][3] = 0;
        }
        
        next_water = 0;
       
        /* generate waters at the first time */
        GenWater();
}

    
    public void  GenWater() 
/* generator of waters */
{
        // Called once per play tick; once the level's drops are used up it does nothing.
        if (water_num == 0) return;
        
        if (next_water == 0) {
            /* add a new water */
        	int i=0;
            // Uses the first slot whose state is 0.
            for (i=0;i<MAX_WATER_PER_SCR;i++) 
			{
                if (waters[i][1] != 0) continue;
                
                // a free place for a new water */
                waters[i][0] = 1 + RandInt.nextInt(LH_GRID_NUM);
                waters[i][1] = LH_WATER_STAT_1;
                waters[i][3] = 0;
                int prob = RandInt.nextInt(100);
                if (prob < water_type_prob[curr_level][0]) {
                    waters[i][2] = LH_WATER_STAT_1;
                }
                else if (prob < water_type_prob[curr_level][1]) {
                    waters[i][2] = LH_WATER_STAT_2;
                }
                else {
                    waters[i][2] = LH_WATER_STAT_3;
                }
                break;
            }
            water_num--;
            // The delay before the next drop is drawn from water_come_time_prob. Level 1 always
            // gives 14 ticks; on level 15 {0,0,20}, a roll below 20 gives 10 and any other gives
            // 8.
            int prob = RandInt.nextInt(100);
            if (prob < water_come_time_prob[curr_level][0]) {
                next_water = 7*2;
            }
            else if (prob < water_come_time_prob[curr_level][1]) {
                next_water = 6*2;
            }
            else if (prob < water_come_time_prob[curr_level][2]) {
                next_water = 5*2;
            }
            else {
                next_water = 4*2;
            }
        }
        else {
            next_water--;
        }
     
}

    
    public int  IS_FALL_IN_BARREL( int water_x) 
{
        // With char_x = 2, column 2 is the left barrel, column 5 the right, and any other column
        // is LH_NONE.
        return (water_x == char_x) ? LH_LEFT : ((water_x == char_x+3) ? LH_RIGHT : LH_NONE);
}

    
	//是否砸到主角头上
    public int  IS_FALL_ON_HEAD( int water_x) 
{
        // Returns 1 when the drop is over either head column, otherwise LH_NONE.
        return ((water_x == char_x+1) || (water_x == char_x+2)) ? LH_NONE+1 : LH_NONE;
}

    
    public void  CheckCollision() /* check collision between the waters and the character */
{
        for (int i=0;i<MAX_WATER_PER_SCR;i++) 
		{
            // A caught drop is freed at state 11. A missed one keeps falling to state 13, where it
            // raises the water.
            if (waters[i][1] == LH_CHECK_BARREL) 
			{
                switch (IS_FALL_IN_BARREL(waters[i][0]))
                {
                case LH_LEFT:
                	score+=10*curr_level;
                    barrel_vol[0]++;
                    waters[i][1] = 0;
                    break;
                case LH_RIGHT:
                	score+=10*curr_level;
					barrel_vol[1]++;
                    waters[i][1] = 0;
                    break;
                }
            }
            else if (waters[i][1] == LH_CHECK_HEAD) 
			{

                // A head hit stuns for LH_IDLE_FRAMES ticks; another hit during the stun starts
                // the count again.
                if (IS_FALL_ON_HEAD(waters[i][0])!=LH_NONE) 
				{
                    char_stat = LH_CHARI;
                    idle_frames = LH_IDLE_FRAMES;
                }
            }
        }
        
        // The decrement only happens while the count is non-zero, so it never drops below zero.
        if (idle_frames!=0 && --idle_frames == 0) 
		{
            char_stat = LH_CHAR1;
        }
        
        // With d = left minus right, the state is 4 + d: d = 0 is level, d = 2 or 3 leans left and
        // d = 4 or more gives LH_CHAR4L, -4 or less LH_CHAR4R. A stunned character keeps
        // LH_CHARI until idle_frames runs out.
        if (char_stat!=LH_CHARI) 
             char_stat = Math.max(LH_CHAR4R, Math.min(LH_CHAR4L, barrel_vol[0]-barrel_vol[1]+LH_CHAR1));

        //run
        if (char_stat == LH_CHAR3R || char_stat == LH_CHAR3R1) 
		{
            if (char_x < (LH_GRID_NUM-3) ) 
			{
                if ((++mov_step)==LH_MOV_FPS) 
				{
                    char_x ++;
                    mov_step = 0;
                }
            }
        }
        else if (char_stat == LH_CHAR3L || char_stat == LH_CHAR3L1) 
		{
            if (char_x>0) 
			 {
                if ((++mov_step)==LH_MOV_FPS) 
				{
                    char_x --;
                    mov_step = 0;
                }
            }
        }
}

    
    public void  UpdateObjs()
 /* update all the objects */
{
        // Collisions are tested against the states from the last tick, before the drops advance.
        CheckCollision();
        
        /* update positions of the waters */
        for (int i=0;i<MAX_WATER_PER_SCR;i++) 
		{
            if (waters[i][1] == 0) continue;

            /* update water level */
            if (waters[i][1] == LH_WATER_STAT_13) 
			{
                // The next step wraps state 13 to 0, so each missed drop adds exactly 1 to
                // water_height.
                water_height++;
            }
            
            // Forming states 1 to 3 hold until the accumulator reaches 5; the leftover is dropped
            // when it resets.
            if (waters[i][1] < LH_CHECK_WATER_LEVEL) 
			{
                waters[i][3] += waters[i][2];
                if (waters[i][3] >= LH_WATER_DROP_FRAMES) 
				{
                    waters[i][3] = 0;
                    waters[i][1] = ((waters[i][1]+1)%LH_WATER_STAT_MAX);
                }
            }
            else 
			{
                // From state 4 on, a drop moves one state per tick, down the rows of water_prop.
                waters[i][1] = (waters[i][1]+1)%LH_WATER_STAT_MAX;
            }
        }

}

	public final static int COVER_PIC_HIGH=66;
    public static int[] char_stat_pic = new int[11];
	/**
	 * Draws back to front: backdrop, HUD, the water band, drops, and the character last so it
	 * covers them.
	 */
	public void DrawObjs(Graphics g) 
{

	        g.drawImage(back,0,0,Graphics.TOP|Graphics.LEFT);

			g.drawImage(imgCap,2,0,Graphics.TOP|Graphics.LEFT);
			DrawNum(life-1,20,0,IMGSUM_WEITH,IMGSUM_HIGH,g,imgAllNum);
			g.drawImage(imgFenBiao,70,0,Graphics.TOP|Graphics.LEFT);
			DrawNum(score,80,0,IMGSUM_WEITH,IMGSUM_HIGH,g,imgAllNum);

			// The balance icon shows which barrel holds more.
			if(barrel_vol[0]>barrel_vol[1])
				g.drawImage(imgbalLeft,45,0,Graphics.TOP|Graphics.LEFT);
			else if(barrel_vol[0]<barrel_vol[1])
				g.drawImage(imgbalRight,45,0,Graphics.TOP|Graphics.LEFT);
			else
				g.drawImage(imgbalPing,45,0,Graphics.TOP|Graphics.LEFT);

			g.setColor(109,207,246);
			// One blue line per 3 height units, drawn upward from LH_FLOOL_Y; a height of 15 draws
			// 5 lines.
			for (int i=0;i<water_height/3;i++) {
				g.drawLine(0,LH_FLOOL_Y-i,WIDTH,LH_FLOOL_Y-i);	
			}
        /* draw waters */
			for (int i=0;i<MAX_WATER_PER_SCR;i++) {
				int stat = waters[i][1];

				if (stat == 0) continue;
			
				// Picks the frame for the drop's state from the 12x12 w1.png strip and draws it at
				// its column's x and the state's y.
				DrawNum(water_prop[stat][3]-1,grid_x[waters[i][0]]+water_prop[stat][1],water_prop[stat][2],12,12,g,water1);

				// The drip sound plays while painting a drop in state 13.
				if(water_prop[stat][3]==LH_BMP_WATER_5)
					playSound(soundDot,1);
			}

        /* draw the barrel */
			DrawNum(char_stat_pic[char_stat],grid_x[char_x],91, 48,35,g,charl);
}

    
    /**
     * While play goes on this returns GAME_START; the run loop assigns the result straight to
     * Game_Status.
     */
    public int  IsLevelClear() 
{

		// The fail checks run before the clear checks, so a tick that both finishes the drops and
		// tips or floods ends as a failure.
		if (char_stat ==LH_CHAR4R || char_stat==LH_CHAR4L)
		{
        	return LH_LVL_FAILED;
         }

        if (water_height >= LH_MAX_WATER_HEIGHT) 
		{
        	return LH_LVL_FAILED;
        }
        // 所有的水出来过，并且都不在屏幕上了代表已过该关了

        if (water_num > 0) return GAME_START;
        for (int i=0;i<MAX_WATER_PER_SCR;i++) 
		{
            if (waters[i][1]!=0) 
			{
                       return GAME_START;
            }
        }
        return LH_LVL_CLEAR;
}



	/**
	 * Created in initSound; they stay null if creation fails.
	 */
	Sound soundDot,soundF,soundL;
	/**
	 * A single offscreen image shared by all callers of SetCoverImage; each call paints over it
	 * and returns the same object.
	 */
	public static Image img = Image.createImage(WIDTH,HEIGHT);
    public static Graphics gimg  = img.getGraphics();
    /**
     * Fills a plain color, scatters the two decor images at fixed spots, and centers imgft at y =
     * 15. On game-over and end screens it also writes the press prompt at y = 98. An exception
     * still returns img as far as it was drawn.
     */
    public static Image SetCoverImage(Image imgbk,Image imgft){
		try {
			gimg.setColor(0xDECEBD);
			gimg.fillRect(0,0,WIDTH,HEIGHT);
	        gimg.setColor(255,255,255);
			gimg.drawImage(background,27,11,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background1,95,0,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background,58,31,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background1,6,47,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background,85,47,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background1,25,63,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background,106,78,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background1,0,98,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background,49,114,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(background1,106,112,Graphics.TOP|Graphics.LEFT);
			gimg.drawImage(imgft,64,15, Graphics.TOP|Graphics.HCENTER);
			switch(Game_Status)
			{
				case LH_GAME_OVER:
				case LH_GAME_END:
				{
					Font font=Font.getDefaultFont();
					gimg.setFont(font);
					gimg.setColor(0x000000);
				    gimg.drawString(GameLet.PROMPT[GameLet.PRMT_PRESS],10,98,Graphics.TOP|Graphics.LEFT);
					break;
				}
				default:
					break;
			}
		}catch (Exception e) {}
		return img;
	}

	/**
	 * Builds three Nokia Sound objects for the drip, fail and clear cues from fixed byte data;
	 * errors are printed and leave the fields null.
	 */
	public void initSound(){
		byte[] data = {
            (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x07, 
			(byte) 0x18, (byte) 0x83, (byte) 0x31, (byte) 0x00 };
		byte[] dataF = {
            (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x07, 
			(byte) 0x18, (byte) 0x82, (byte) 0x85, (byte) 0x00 };
		byte[] dataL = {
            (byte) 0x02, (byte) 0x4a, (byte) 0x3a, (byte) 0x40, (byte) 0x04, (byte) 0x00, (byte) 0x0d,
			(byte) 0x18, (byte) 0x82, (byte) 0x34, (byte) 0x21, (byte) 0x02, (byte) 0x14, (byte) 0x22, 
			(byte) 0x90, (byte) 0x00 };
		
		try {
			soundDot = new Sound(data, 1);
			soundDot.init(data, 1);
			soundF = new Sound(dataF, 1);
			soundF.init(dataF, 1);
			soundL = new Sound(dataL, 1);
			soundL.init(dataL, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing when GameLet.soundFlag is 1; otherwise n is passed to play, and playback errors
	 * are printed.
	 */
	void playSound(Sound snd,int n){
		if (GameLet.soundFlag == 1)
			return;
		try {
			snd.play(n);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
