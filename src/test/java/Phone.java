import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet as the host does (MicroEmulator headless, memory record stores) and presses
 * its keys on the emulator's event thread. Private state is read by reflection.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static AlchemyCanvas canvas;
    static alhimik midlet;

    static void start() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "alhimik"});
        for (int i = 0; i < 100 && !(alhimik.display.getCurrent() instanceof AlchemyCanvas); i++) {
            Thread.sleep(50);
        }
        canvas = (AlchemyCanvas) alhimik.display.getCurrent();
        midlet = AlchemyCanvas.getMidlet(canvas);
    }

    /** Runs the task on the event thread after every event queued before it, repaints included. */
    static void onEventThread(final Runnable task) {
        final RuntimeException[] failure = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        alhimik.display.callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Presses a key; returns the strings of the paint that follows it. */
    static Vector key(final int code) {
        final Recorder g = new Recorder();
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
                canvas.paint(g);
            }
        });
        onEventThread(new Runnable() {
            public void run() {
            }
        });
        return g.strings;
    }

    /** The strings the screen paints now. */
    static Vector painted() {
        final Recorder g = new Recorder();
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(g);
            }
        });
        return g.strings;
    }

    static String screen() {
        return canvas.currentScreen;
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(String name) {
        return field(canvas, name);
    }

    static ListView list(String name) {
        return (ListView) field(name);
    }

    /** Goes back until the main menu shows. */
    static void toMenu() {
        for (int i = 0; i < 5 && !screen().equals("main_menu"); i++) {
            key(LEFT_SOFT);
        }
    }

    /** Selects the main menu's item with this id. */
    static void choose(String id) {
        ListView menu = list("menu");
        for (int i = 0; i < 10 && !menu.getSelectedId().equals(id); i++) {
            key(i < 5 ? DOWN : UP);
        }
        key(FIRE);
    }

    static void newGame() {
        toMenu();
        choose("new_game");
    }

    /** Moves the game list's selection to the element with this id: 3 goes to the first. */
    static void select(String id) {
        ListView game = list("game");
        key(AlchemyCanvas.KEY_NUM3);
        for (int i = 0; i < game.getItemCount() && !game.getSelectedId().equals(id); i++) {
            key(DOWN);
        }
    }

    /** Selects two elements; returns the strings painted after the second. */
    static Vector combine(String first, String second) {
        select(first);
        key(FIRE);
        select(second);
        return key(FIRE);
    }

    static String result() {
        return (String) field("resultText");
    }

    /** Starts a new game, saves these elements as progress, restarts and continues. */
    static void restore(String[] ids) throws RecordStoreException {
        newGame();
        RecordStore store = RecordStore.openRecordStore("mydata", true);
        for (int i = 0; i < ids.length; i++) {
            byte[] record = ids[i].getBytes();
            store.addRecord(record, 0, record.length);
        }
        midlet.startApp();
        toMenu();
        choose("load");
    }

    /** The ids saved in the record store "mydata", in record order. */
    static Vector saved() throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("mydata", true);
        Vector ids = new Vector();
        for (int i = 1; i <= store.getNumRecords(); i++) {
            ids.addElement(new String(store.getRecord(i)));
        }
        return ids;
    }

    /** A Graphics the size of the screen that keeps the strings drawn on it and paints nothing. */
    static final class Recorder extends Graphics {
        final Vector strings = new Vector();
        private Font font = Font.getDefaultFont();

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public void drawString(String s, int x, int y, int anchor) {
            strings.addElement(s);
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public int getClipWidth() {
            return canvas.getWidth();
        }

        public int getClipHeight() {
            return canvas.getHeight();
        }
    }
}
