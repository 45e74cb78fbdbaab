/*
 * Tests the hi-score table in com.pellevel.util.HiScore, partly through a whole played game and
 * partly on fresh tables. One started phone supplies the Display that HiScore.init needs. table()
 * saves four placed scores and the player ME into a record store of its own, enter() fills and
 * saves the name form as the game does, and shown() flattens the table's form into one comparable
 * string. The checks cover ranking, ties, scores too low to enter, the player line, an empty name
 * and a reload through GameLet.
 */
package lh;

import static lh.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

import com.pellevel.util.HiScore;

/** Job 5, the hi-score table, and the rules it rests on, on tables of the test's own. */
public class HiScoreTest {
    /**
     * In-memory store shared by the phone and every table built here.
     */
    static final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
    static Display display;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Only the Display is kept; the started phone stays behind it so HiScore forms have a
        // screen.
        display = Phone.start(store, Phone.JAD).display().getDisplay();
    }

    /** What the form shows, runs of spaces made one. */
    static String shown(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        // Entries are padded with spaces, so collapsing each run makes the expected strings
        // independent of column widths.
        return text.toString().replaceAll(" +", " ");
    }

    /** A table as the game's first start writes it, with these scores and the player ME. */
    static HiScore table(int... scores) throws Exception {
        HiScore table = new HiScore(1);
        table.init(display, null);
        // A record store name from System.nanoTime gives each table its own records. The fifth
        // entry, ME at 0, is the player line until a ranked score replaces it.
        table.save(store.openRecordStore("T" + System.nanoTime(), true), 0,
                new String[] { "A", "B", "C", "D", "ME" }, new int[] { scores[0], scores[1], scores[2], scores[3], 0 });
        return table;
    }

    /** A score entered as the game does: a ranked one shows the name form, and Save takes the name. */
    static int enter(HiScore table, int score, String name) throws Exception {
        // newScore gives 1 and shows frmInput when the score ranks, and 0 when it does not; item 1
        // of the form is the name field.
        int ranked = table.newScore(score);
        if (ranked == 1) {
            ((TextField) table.frmInput.get(1)).setString(name);
            // cmdSave is private, so it is fetched by reflection and fired as pressing Save would.
            table.commandAction((Command) field(table, "cmdSave"), table.frmInput);
        }
        return ranked;
    }

    @Test
    public void aRankedGameOverAsksForANameAndShowsTheTable() throws Exception {
        Phone phone = Phone.start(new MemoryRecordStoreManager(), Phone.JAD);
        Class<?> game = phone.play();
        // With 510 points and one life, a left barrel of 4 fails the level; the first SELECT turns
        // the failure into game over, and the second leaves game over for the name form.
        Phone.set(game, "score", 510);
        Phone.set(game, "life", 1);
        ((int[]) field(game, "barrel_vol"))[0] = 4;
        phone.waitFor(() -> field(game, "Game_Status").equals(GameCanvas.LH_LVL_FAILED));
        phone.key(Phone.SELECT);
        phone.waitFor(() -> field(game, "Game_Status").equals(GameCanvas.LH_GAME_OVER));
        phone.key(Phone.SELECT);

        phone.waitFor(() -> "输入你的名字".equals(phone.current().getTitle()));
        Form form = (Form) phone.current();
        assertEquals("510", ((StringItem) form.get(0)).getText());
        // The name field starts with the fifth stored name, AAA, written on first start.
        assertEquals("AAA", ((TextField) form.get(1)).getString());
        ((TextField) form.get(1)).setString("BOB");
        phone.command("保存");
        phone.waitFor(() -> phone.is("HiScore"));
        // 510 takes first place, the defaults at 0 move down, and the fourth default drops off the
        // shown four.
        assertEquals("1. 510 BOB\n2. 0 DEL\n3. 0 MAG\n4. 0 AGU\n \n玩家:1. 510 BOB\n", shown((Form) phone.current()));

        phone.command("返回");
        phone.waitFor(() -> phone.isMenu(0));
        int[] pixel = new int[1];
        ((Image) field(phone.current(), "imgBackground")).getRGB(pixel, 0, 1, 40, 40, 1, 1);
        assertEquals(0xDECEBD, pixel[0] & 0xFFFFFF);
        // Item 1 of the main menu reopens the same table.
        MenuJobsTest.open(phone, 1);
        phone.waitFor(() -> phone.is("HiScore"));
    }

    @Test
    public void aScoreAboveFirstPlaceGoesFirstAndMovesTheRestDown() throws Exception {
        HiScore table = table(300, 200, 100, 50);
        assertEquals(1, enter(table, 400, "ME"));
        assertEquals("1. 400 ME\n2. 300 A\n3. 200 B\n4. 100 C\n \n玩家:1. 400 ME\n", shown(table));
    }

    @Test
    public void aScoreBetweenPlacesGoesBelowEqualScores() throws Exception {
        HiScore table = table(300, 200, 100, 50);
        // A score tying 200 goes below the existing 200, so the earlier entry keeps its place.
        assertEquals(1, enter(table, 200, "ME"));
        assertEquals("1. 300 A\n2. 200 B\n3. 200 ME\n4. 100 C\n \n玩家:3. 200 ME\n", shown(table));
    }

    @Test
    public void aScoreAtOrUnderFourthPlaceEntersNothing() throws Exception {
        HiScore table = table(300, 200, 100, 50);
        // Equalling fourth place does not rank: 50 and 10 both give 0, and ME stays at 0 in place
        // 5.
        assertEquals(0, enter(table, 50, "ME"));
        assertEquals(0, enter(table, 10, "ME"));
        assertEquals("1. 300 A\n2. 200 B\n3. 100 C\n4. 50 D\n \n玩家:5. 0 ME\n", shown(table));
    }

    @Test
    public void thePlayerLineFollowsThePlayersBestRank() throws Exception {
        HiScore table = table(300, 200, 100, 50);
        // The player line shows the best rank, not the latest: after 250 and 120 it keeps 250 at
        // place 2, and a higher entry under another name takes it over.
        enter(table, 250, "ME");
        enter(table, 120, "ME");
        assertEquals("1. 300 A\n2. 250 ME\n3. 200 B\n4. 120 ME\n \n玩家:2. 250 ME\n", shown(table));
        enter(table, 500, "ZED");
        assertTrue(shown(table).endsWith("玩家:1. 500 ZED\n"));
    }

    @Test
    public void anEmptyNameAsksAgain() throws Exception {
        HiScore table = table(300, 200, 100, 50);
        table.newScore(400);
        Object field = table.frmInput.get(1);
        ((TextField) field).setString("");
        table.commandAction((Command) field(table, "cmdSave"), table.frmInput);
        // An empty name does not save: the form is rebuilt with a new name field and still shows
        // the score 400.
        assertNotSame(field, table.frmInput.get(1));
        assertEquals("400", ((StringItem) table.frmInput.get(0)).getText());
    }

    @Test
    public void theTableAndTheLanguageSurviveSaveAndAStart() throws Exception {
        // GameLet's static table is used here, so it is bound to the display before ResetData
        // fills it from the game's store.
        GameLet.frmHiScore.init(display, null);
        assertTrue(GameLet.ResetData());
        enter(GameLet.frmHiScore, 700, "SAM");
        String saved = shown(GameLet.frmHiScore);
        GameLet.curLang = 1;
        // Save(1) writes the table and the language, and CloseData closes the store. A fresh
        // HiScore and language 0 then imitate a new start, so ResetData must restore language 1
        // and the saved table.
        GameLet.Save(1);
        GameLet.CloseData();

        GameLet.frmHiScore = new HiScore(1);
        GameLet.curLang = 0;
        assertTrue(GameLet.ResetData());
        assertEquals(1, GameLet.curLang);
        assertEquals(saved, shown(GameLet.frmHiScore));
    }
}
