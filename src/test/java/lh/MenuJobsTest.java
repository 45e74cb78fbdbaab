/*
 * Tests start-up and the main menu end to end, each test starting the game in MicroEmulator on its
 * own in-memory store. items() reads the shown menu's labels out of MenuForm fields by reflection.
 * open() moves the highlight down from item 0, so it relies on the menu being freshly shown with
 * item 0 highlighted. Tests cover the screens at start and the store they create, highlight
 * wrapping and number keys, help, about, the language list, exit with its save, and the
 * descriptor's default language.
 */
package lh;

import static lh.Phone.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** Jobs 1, 2 and 6 to 10: the start, the main menu and what its items open. */
public class MenuJobsTest {
    /**
     * Main menu labels in order; their indexes are the item numbers open() takes.
     */
    static final String[] MENU = { "开始游戏", "排行榜", "游戏帮助", "关于", "语言", "退出" };

    /**
     * JUnit builds one instance per test method, so each test gets a new store with no saved data.
     */
    final MemoryRecordStoreManager store = new MemoryRecordStoreManager();

    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    /** The items the shown menu lists. */
    static String[] items(Phone phone) throws Exception {
        int first = (Integer) field(phone.current(), "startMenuItem");
        String[] text = (String[]) field(phone.current(), "menuText");
        // menuText holds every prompt text; the shown menu is the menuItemCount entries starting
        // at startMenuItem.
        return Arrays.copyOfRange(text, first, first + (Integer) field(phone.current(), "menuItemCount"));
    }

    /** Moves the main menu's highlight down to the item and selects it. */
    static void open(Phone phone, int item) throws Exception {
        for (int i = 0; i < item; i++) phone.key(Phone.DOWN);
        phone.key(Phone.SELECT);
    }

    @Test
    public void startShowsLogoThenCoverThenMenuAndCreatesTheStore() throws Exception {
        Phone phone = new Phone(store, Phone.JAD);
        ArrayList<String> seen = new ArrayList<>();
        ArrayList<Long> shownAt = new ArrayList<>();
        // Records each distinct screen in order with the time it appeared. A menu is recorded as
        // its item list, so the cover line and the main menu count as different screens.
        phone.waitFor(() -> {
            if (phone.current() == null) return false;
            String screen = phone.current().getClass().getSimpleName();
            if (screen.equals("MenuForm")) screen = Arrays.toString(items(phone));
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(screen)) {
                seen.add(screen);
                shownAt.add(System.currentTimeMillis());
            }
            if (phone.is("AniLogo2003")) phone.key(Phone.SELECT);
            return phone.isMenu(0);
        });
        assertEquals(Arrays.asList("AniLogo2003", "[版权所有 (C) 2003, LH 制作组]", Arrays.toString(MENU)), seen);
        // The cover must stay at least 1500 ms before the main menu replaces it.
        assertTrue(shownAt.get(2) - shownAt.get(1) >= 1500);

        // First start writes store LH: records 2 to 6 hold the five default names in UTF-8, record
        // 1 begins with 20 zero bytes and record 7 is the single byte 0.
        RecordStore rs = store.openRecordStore("LH", false);
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) names[i] = new String(rs.getRecord(2 + i), "UTF-8");
        assertArrayEquals(new String[] { "DEL", "MAG", "AGU", "GUS", "AAA" }, names);
        assertArrayEquals(new byte[24 - 4], Arrays.copyOf(rs.getRecord(1), 20));
        assertArrayEquals(new byte[] { 0 }, rs.getRecord(7));
    }

    @Test
    public void menuHighlightWrapsAndSelectOpensTheItem() throws Exception {
        Phone phone = Phone.start(store, Phone.JAD);
        // UP on item 0 wraps to item 5 and DOWN wraps back. Then 8 and 2 move like DOWN and UP, so
        // 8, 8, 2 ends on item 1, and 5 selects it.
        phone.key(Phone.UP);
        phone.waitFor(() -> field(phone.current(), "curMenuItem").equals(5));
        phone.key(Phone.DOWN);
        phone.waitFor(() -> field(phone.current(), "curMenuItem").equals(0));
        phone.key(Canvas.KEY_NUM8);
        phone.key(Canvas.KEY_NUM8);
        phone.key(Canvas.KEY_NUM2);
        phone.waitFor(() -> field(phone.current(), "curMenuItem").equals(1));
        phone.key(Canvas.KEY_NUM5);
        phone.waitFor(() -> phone.is("HiScore"));
        assertEquals("排行榜", phone.current().getTitle());
        assertTrue(((StringItem) ((Form) phone.current()).get(0)).getText().contains("DEL"));
    }

    @Test
    public void helpShowsTheHelpTextAndReturns() throws Exception {
        Phone phone = Phone.start(store, Phone.JAD);
        open(phone, 2);
        phone.waitFor(() -> phone.current() instanceof Form);
        assertEquals("游戏帮助", phone.current().getTitle());
        assertTrue(text((Form) phone.current()).startsWith("水滴从天而降"));
        phone.command("返回");
        phone.waitFor(() -> phone.isMenu(0));
    }

    @Test
    public void aboutShowsTheDescriptorAndTheLanguage() throws Exception {
        Phone phone = Phone.start(store, Phone.JAD);
        open(phone, 3);
        phone.waitFor(() -> phone.current() instanceof Form);
        // Expected About text, built from the descriptor's attributes and the current language
        // name; editing the JAD changes it.
        assertEquals("LH Team\nVer. 1.0.0\nLang.: 中文\nInfo: http://lh.example/\n挑水保持平衡的小游戏。",
                text((Form) phone.current()));
        phone.command("返回");
        phone.waitFor(() -> phone.isMenu(0));
    }

    /** The second language entry silences the game's sounds, the first lets them play. */
    @Test
    public void languageListSetsTheSoundFlag() throws Exception {
        Phone phone = Phone.start(store, Phone.JAD);
        Object game = field(phone.type("lh.GameLet"), "game");
        // playSound is private to the game canvas, so it is called by reflection with the canvas's
        // own soundL.
        Method play = game.getClass().getDeclaredMethod("playSound", phone.type("com.nokia.mid.sound.Sound"), int.class);
        play.setAccessible(true);
        // Entry 1 and then entry 0 checks that the flag goes both off and back on.
        for (int entry = 1; entry >= 0; entry--) {
            open(phone, 4);
            phone.waitFor(() -> phone.current() instanceof List);
            List list = (List) phone.current();
            assertEquals(Arrays.asList("中文", "English"), Arrays.asList(list.getString(0), list.getString(1)));
            list.setSelectedIndex(entry, true);
            // A List choice is fired as List.SELECT_COMMAND through the display, as the select key
            // would fire it.
            phone.display().commandAction(List.SELECT_COMMAND, list);
            phone.waitFor(() -> phone.isMenu(0));

            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // System.out is captured only around the call and restored in finally, so a failing
            // invoke cannot leave it captured; the Sound stub's printed line shows whether play
            // ran.
            System.setOut(new PrintStream(printed, true));
            try {
                play.invoke(game, field(game, "soundL"), 1);
            } finally {
                System.setOut(out);
            }
            assertEquals(entry == 0, printed.toString().contains("Sound: played a tune of 16 bytes"));
        }
    }

    @Test
    public void exitShowsCreditsSavesTheTableAndEnds() throws Exception {
        Phone phone = Phone.start(store, Phone.JAD);
        Object hiScore = field(phone.type("lh.GameLet"), "frmHiScore");
        // A score entered in GameLet's table opens its name form on the phone, as after a game
        // over.
        hiScore.getClass().getMethod("newScore", int.class).invoke(hiScore, 120);
        phone.waitFor(() -> phone.current() instanceof Form);
        ((javax.microedition.lcdui.TextField) ((Form) phone.current()).get(1)).setString("ZOE");
        phone.command("保存");
        phone.waitFor(() -> phone.is("HiScore"));
        phone.command("返回");
        phone.waitFor(() -> phone.isMenu(0));

        open(phone, 5);
        phone.waitFor(() -> phone.is("Credits2"));
        phone.key(Phone.SELECT);
        // GameLet's game field turns null when exit finishes; by then record 2 must hold the new
        // top name, so exit saved the table.
        phone.waitFor(() -> field(phone.type("lh.GameLet"), "game") == null && !phone.is("Credits2"));
        assertEquals("ZOE", new String(store.openRecordStore("LH", false).getRecord(2), "UTF-8"));

        // A second start on the same store must show the saved entry first.
        Phone next = Phone.start(store, Phone.JAD);
        open(next, 1);
        next.waitFor(() -> next.is("HiScore"));
        assertTrue(text((Form) next.current()).matches("1\\. 120 +ZOE\n"));
    }

    /** The descriptor's language counts only until the store holds a language byte. */
    @Test
    public void defaultLanguageComesFromTheDescriptorUntilStored() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        String descriptor = new String(Files.readAllBytes(new File(Phone.JAD).toPath()), StandardCharsets.UTF_8);
        // A copy of the JAD with APP-DefaultLang 1 gives an English menu on first start. A later
        // start with the original JAD, whose value is 0, still shows English because the first
        // start stored the language.
        Files.write(jad.toPath(), descriptor.replace("APP-DefaultLang: 0", "APP-DefaultLang: 1").getBytes(StandardCharsets.UTF_8));

        Phone phone = Phone.start(store, jad.getPath());
        assertEquals("Start", items(phone)[0]);
        Phone next = Phone.start(store, Phone.JAD);
        assertEquals("Start", items(next)[0]);
    }
}
