/*
 * Runs the game without a window in MicroEmulator and gives tests a small driver over it. The
 * constructor wires an EmulatorContext with a no-UI display, loads the MIDlet with the given
 * record store and JAD, and keeps the MIDlet's class loader. start and play bring the game to the
 * main menu or a running level by pressing keys and polling with waitFor. Screens are fetched
 * afresh through MIDletBridge on each call, and fields of the game's classes through find, which
 * walks up superclasses.
 */
package lh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The game started from its JAD in MicroEmulator without a window. Keys go in through the
 * emulator's display; screens are read through the MIDP API, and the game's own canvases and
 * classes through the MIDlet's class loader, which is not the test's.
 */
class Phone {
    static final String JAD = "src/main/jad/LH.jad";
    /**
     * Raw codes passed to the display's keyPressed for arrows, select and the right soft key;
     * tests send digits as Canvas.KEY_NUM codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, RIGHT_SOFT = -7;

    /**
     * Classes from this loader are separate from the test's own copies, with their own static
     * fields, so the running game's state must be reached through type().
     */
    final ClassLoader game;

    Phone(RecordStoreManager store, String jad) {
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            // The device display takes the context, so it is created inside the anonymous class
            // from this.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Images and other resources load from the test's class path through Phone's class.
            public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
        };
        Common emulator = new Common(context);
        emulator.setRecordStoreManager(store);
        // The arguments follow MicroEmulator's command line: the MIDlet class, then
        // --propertiesjad with the descriptor whose properties the MIDlet reads.
        emulator.initParams(new ArrayList(Arrays.asList(new String[] { "lh.GameLet", "--propertiesjad", jad })),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // Once the MIDlet is started, the bridge's current MIDlet is the game, and its class
        // loader is kept for type().
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the game, skips the logo with keys and waits for the main menu. */
    static Phone start(RecordStoreManager store, String jad) throws Exception {
        Phone phone = new Phone(store, jad);
        // SELECT is pressed on every poll while the logo shows, since the logo may appear only
        // after a delay.
        phone.waitFor(() -> {
            if (phone.is("AniLogo2003")) phone.key(SELECT);
            return phone.isMenu(0);
        });
        return phone;
    }

    /** From the main menu, starts a game, waits for the first level's banner and starts the level. */
    Class<?> play() throws Exception {
        Class<?> game = type("lh.GameCanvas");
        key(SELECT);
        // SELECT on item 0 starts a game and shows the level banner, and the second SELECT starts
        // the level.
        waitFor(() -> is("GameCanvas") && field(game, "Game_Status").equals(GameCanvas.LH_LVL_NEW));
        key(SELECT);
        waitFor(() -> field(game, "Game_Status").equals(GameCanvas.GAME_START));
        return game;
    }

    interface Condition { boolean holds() throws Exception; }

    void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms for up to 15 s; the timeout message names the shown screen to show
        // where the game stopped.
        for (long end = System.currentTimeMillis() + 15000; !condition.holds(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + current());
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The shown screen; null while no MIDlet has a display, as between two MIDlets. */
    Displayable current() {
        // getMIDletAccess is null while no MIDlet runs, so it is checked before display(), which
        // would dereference it.
        DisplayAccess display = MIDletBridge.getMIDletAccess() == null ? null : display();
        return display == null ? null : display.getCurrent();
    }

    boolean is(String simpleName) {
        return current() != null && current().getClass().getSimpleName().equals(simpleName);
    }

    /** True while a MenuForm listing the PROMPT items from first on is shown with a highlight. */
    boolean isMenu(int first) throws Exception {
        // startMenuItem tells the main menu (0) from others such as the pause menu (PRMT_RESUME);
        // a negative curMenuItem is taken as no highlight.
        return is("MenuForm") && (Integer) field(current(), "startMenuItem") == first
                && (Integer) field(current(), "curMenuItem") >= 0;
    }

    void key(int code) {
        // A press and then a release, so the game sees a whole key stroke.
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Fires the current screen's command that has this label. */
    void command(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public MIDP API, so it is called by reflection on Displayable.
        for (Object c : (Vector) call(screen, Displayable.class, "getCommands"))
            if (((Command) c).getLabel().equals(label)) {
                // The command goes through the display access, as if chosen on the device, not
                // straight to a listener.
                display().commandAction((Command) c, screen);
                return;
            }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** The game's class of this name, as the MIDlet loaded it. */
    Class<?> type(String name) throws Exception {
        return game.loadClass(name);
    }

    /** A field of an object, or a static field when target is a Class. */
    static Object field(Object target, String name) throws Exception {
        // For a static field Field.get ignores its argument, so passing the Class itself works.
        return find(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        find(target, name).set(target, value);
    }

    private static Field find(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Climbs from the class until a declared field matches; past the topmost class the last
        // NoSuchFieldException is rethrown.
        for (; ; type = type.getSuperclass())
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
    }

    static Object call(Object target, Class<?> type, String method) throws Exception {
        // Only a method declared on type itself is found, not an inherited one.
        java.lang.reflect.Method m = type.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
