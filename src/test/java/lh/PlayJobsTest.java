/*
 * Plays the game through key presses on Phone. Each test gets a new instance whose constructor
 * starts the game on an empty store and runs level 1 up to GAME_START. State is read from the
 * MIDlet loader's GameCanvas statics by reflection while the game's thread runs, so checks wait
 * for a condition instead of reading once.
 */
package lh;

import static lh.Phone.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** Jobs 3 and 4: a game played with keys, and the pause menu. */
public class PlayJobsTest {
    final Phone phone;
    final Class<?> game;

    public PlayJobsTest() throws Exception {
        phone = Phone.start(new MemoryRecordStoreManager(), Phone.JAD);
        game = phone.play();
    }

    int state(String name) throws Exception {
        return (Integer) field(game, name);
    }

    @Test
    public void playWalksToCatchTheFirstDropAndSwapsTheBarrels() throws Exception {
        assertEquals(1, state("curr_level"));
        assertEquals(3, state("life"));
        int column = ((int[][]) field(game, "waters"))[0][0];
        // The barrels sit at char_x and char_x + 3: a drop in columns 0 to 6 is met by the left
        // barrel there, and a later one by the right barrel from column − 3.
        int target = column <= 6 ? column : column - 3;
        // The man starts a level at 4, and each key moves him one step toward the target.
        for (int x = 4; x != target; x += x < target ? 1 : -1) phone.key(x < target ? Phone.RIGHT : Phone.LEFT);
        phone.waitFor(() -> state("char_x") == target);
        phone.waitFor(() -> state("score") == 10);
        int[] barrels = ((int[]) field(game, "barrel_vol")).clone();
        assertEquals(1, barrels[0] + barrels[1]);
        phone.key(Phone.SELECT);
        // SELECT swaps the barrels' volumes; the wait ends once the left holds the old right
        // volume.
        phone.waitFor(() -> ((int[]) field(game, "barrel_vol"))[0] == barrels[1]);
        assertArrayEquals(new int[] { barrels[1], barrels[0] }, (int[]) field(game, "barrel_vol"));
    }

    @Test
    public void pauseResumesTheSameLevelOrGoesToTheMainMenu() throws Exception {
        // The right soft key opens the pause menu, whose items start at PRMT_RESUME.
        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.isMenu(GameLet.PRMT_RESUME));
        int[][] drops = (int[][]) field(game, "waters");
        int fallen = drops[0][1];
        phone.key(Phone.SELECT);
        phone.waitFor(() -> phone.is("GameCanvas") && state("Game_Status") == GameCanvas.GAME_START);
        assertEquals(1, state("curr_level"));
        // Resume continues the same level: the first drop's state changes again, so play runs on.
        phone.waitFor(() -> drops[0][1] != fallen);

        phone.key(Phone.RIGHT_SOFT);
        phone.waitFor(() -> phone.isMenu(GameLet.PRMT_RESUME));
        // DOWN then SELECT picks the item after Resume, which returns to the main menu.
        phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
        phone.waitFor(() -> phone.isMenu(0));
        // Help opening from item 2 shows the main menu came back with item 0 highlighted.
        MenuJobsTest.open(phone, 2);
        phone.waitFor(() -> "游戏帮助".equals(phone.current().getTitle()));
    }
}
