/*
 * Drives the game's rules directly on one GameCanvas built once, with no game thread or key input
 * running. Each test sets the shared static state to a chosen situation and makes single calls to
 * CheckCollision, UpdateObjs, IsLevelClear or lhOnTurn. It then checks the fields those calls
 * change. Because every test shares these statics, each one first resets them through level(...),
 * which runs InitLevel and places a drop in slot 0, and then sets anything else it relies on, such
 * as score or Game_Status.
 */
package lh;

import static lh.GameCanvas.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** The rules of play, on a GameCanvas of the test's own that no thread or key drives. */
public class GameRulesTest {
    /**
     * Shared by all tests and built only in makeGame, so state left by one test carries into the
     * next unless level() or the test resets it.
     */
    static GameCanvas game;

    @BeforeClass
    public static void makeGame() throws Exception {
        // A Canvas needs the emulator's device, which a started phone sets up.
        new Phone(new MemoryRecordStoreManager(), Phone.JAD);
        game = new GameCanvas();
        // Called once here; the tests afterwards only call InitLevel, through level().
        game.Init();
    }

    /** Starts the level with slot 0 holding a drop in this column and state. */
    static void level(int level, int column, int state) {
        game.InitLevel(level);
        // Replacing slot 0 after InitLevel overrides whatever drop the level put there; the last
        // two values are always 1 and 0 in these tests.
        waters[0] = new int[] { column, state, 1, 0 };
    }

    static void updates(int count) {
        // Each CheckCollision call is one step of the rules, with no painting or timing between
        // steps.
        for (int i = 0; i < count; i++) game.CheckCollision();
    }

    @Test
    public void aDropInABarrelScoresTenTimesTheLevelAndTilts() {
        score = 0;
        // With char_x 2 the left barrel is under column 2: at level 2 the catch adds 10 × 2 = 20,
        // fills the left barrel to 1, resets the drop to state 0 and tilts the man left.
        level(2, 2, LH_CHECK_BARREL);
        char_x = 2;
        game.CheckCollision();
        assertEquals(20, score);
        assertArrayEquals(new int[] { 1, 0 }, barrel_vol);
        assertEquals(0, waters[0][1]);
        assertEquals(LH_CHAR2L, char_stat);

        // Column 5 is char_x + 3, the right barrel: score 20 + 20 = 40, and with volumes 1 and 1
        // the man stands level again.
        waters[0] = new int[] { 5, LH_CHECK_BARREL, 1, 0 };
        game.CheckCollision();
        assertEquals(40, score);
        assertArrayEquals(new int[] { 1, 1 }, barrel_vol);
        assertEquals(LH_CHAR1, char_stat);
    }

    @Test
    public void aDropOnTheHeadStunsTheMan() {
        level(1, 5, LH_CHECK_HEAD);
        Game_Status = GAME_START;
        game.CheckCollision();
        assertEquals(LH_CHARI, char_stat);
        // InitLevel puts the man at 4, so 4 after lhOnLeft shows that a stunned man does not move.
        game.lhOnLeft();
        assertEquals(4, char_x);
        // Clearing the drop keeps it from stunning him again; the stun then lasts two more updates
        // and ends on the third.
        waters[0][1] = 0;
        updates(2);
        assertEquals(LH_CHARI, char_stat);
        updates(1);
        assertEquals(LH_CHAR1, char_stat);
    }

    @Test
    public void aDifferenceOfTwoOrThreeDragsTheManTowardTheHeavierBarrel() {
        level(1, 1, 0);
        // Zeroing mov_step restarts the drag count: with a difference of 2 he holds for five
        // updates and moves one step left on the sixth, from 4 to 3.
        mov_step = 0;
        barrel_vol[0] = 2;
        updates(5);
        assertEquals(4, char_x);
        updates(1);
        assertEquals(3, char_x);
        barrel_vol[0] = 0;
        barrel_vol[1] = 3;
        updates(6);
        assertEquals(4, char_x);

        // Positions 6 and 0 are the edges: six updates that would drag him further leave him
        // there, even with a difference of 5.
        char_x = 6;
        updates(6);
        assertEquals(6, char_x);
        char_x = 0;
        barrel_vol[0] = 5;
        updates(6);
        assertEquals(0, char_x);
    }

    @Test
    public void aDifferenceOfFourOrSixteenFallenDropsFailTheLevel() {
        level(1, 1, 0);
        barrel_vol[0] = 3;
        game.CheckCollision();
        assertEquals(GAME_START, game.IsLevelClear());
        barrel_vol[0] = 4;
        game.CheckCollision();
        assertEquals(LH_LVL_FAILED, game.IsLevelClear());
        barrel_vol[0] = 0;
        barrel_vol[1] = 4;
        game.CheckCollision();
        assertEquals(LH_LVL_FAILED, game.IsLevelClear());
        // Catches while he is stunned take the difference past 4.
        barrel_vol[1] = 6;
        char_stat = LH_CHARI;
        idle_frames = 1;
        game.CheckCollision();
        assertEquals(LH_LVL_FAILED, game.IsLevelClear());

        level(1, 1, 0);
        // Each pass sends one drop through LH_WATER_STAT_13, where UpdateObjs ends it (state 0).
        // The level still runs after fifteen fallen drops and fails at the sixteenth.
        for (int fallen = 1; fallen <= 16; fallen++) {
            assertEquals(GAME_START, game.IsLevelClear());
            waters[0][1] = LH_WATER_STAT_13;
            game.UpdateObjs();
            assertEquals(0, waters[0][1]);
        }
        assertEquals(LH_LVL_FAILED, game.IsLevelClear());
    }

    @Test
    public void aLevelIsClearOnlyWhenAllItsDropsHaveFallen() {
        level(1, 1, LH_WATER_STAT_1);
        assertEquals(GAME_START, game.IsLevelClear());
        // A zero water_num is not enough while slot 0 is still in play at LH_WATER_STAT_1.
        water_num = 0;
        assertEquals(GAME_START, game.IsLevelClear());
        waters[0][1] = 0;
        assertEquals(LH_LVL_CLEAR, game.IsLevelClear());
    }

    @Test
    public void aFailureRetriesWithALifeLessAndTheThirdEndsTheGame() {
        life = LH_INIT_LIFE;
        level(5, 1, 0);
        // Lives go 3, 2, 1; each failed turn restarts level 5 with empty barrels, and the failure
        // with one life left ends the game.
        for (int left = 2; left >= 1; left--) {
            barrel_vol[0] = 4;
            Game_Status = LH_LVL_FAILED;
            game.lhOnTurn();
            assertEquals(GAME_START, Game_Status);
            assertEquals(left, life);
            assertEquals(5, curr_level);
            assertEquals(0, barrel_vol[0]);
        }
        Game_Status = LH_LVL_FAILED;
        game.lhOnTurn();
        assertEquals(LH_GAME_OVER, Game_Status);
    }

    @Test
    public void aClearGoesToTheNextLevelAndAfterTheLastToTheEndScreen() {
        // Clearing 14 passes through LH_LVL_NEW to 15 and a second turn starts it; clearing 15
        // gives LH_GAME_END, so 15 is the last level.
        level(14, 1, 0);
        Game_Status = LH_LVL_CLEAR;
        game.lhOnTurn();
        assertEquals(LH_LVL_NEW, Game_Status);
        assertEquals(15, curr_level);
        game.lhOnTurn();
        assertEquals(GAME_START, Game_Status);
        assertEquals(96 - 1, water_num);
        Game_Status = LH_LVL_CLEAR;
        game.lhOnTurn();
        assertEquals(LH_GAME_END, Game_Status);
    }

    @Test
    public void aNewGameAfterTheEndScreenDrawsItsBoard() throws Exception {
        // An off-screen image gives paint a Graphics without a display.
        Graphics g = Image.createImage(WIDTH, HEIGHT).getGraphics();
        Game_Status = LH_GAME_END;
        game.paint(g);
        game.Restart();
        try {
            assertEquals(LH_LVL_NEW, Game_Status);
            game.paint(g);
        } finally {
            // After Restart the test waits until thisthread is null once Game_Status is
            // LH_GAME_OVER, so no game thread outlives it into later tests.
            Game_Status = LH_GAME_OVER;
            while (thisthread != null) Thread.sleep(10);
        }
    }
}
