/*
 * Plays the game through the emulated phone by picking or restoring elements and combining pairs.
 * The tests check the screen name, the strings painted, private canvas fields and the record store
 * "mydata". The emulator starts once for the class, so all tests share one MIDlet and one store.
 * Most tests begin with newGame or restore to set their own progress.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Leaves the splash so that the tests find the main menu.
        Phone.key(Canvas.KEY_NUM5);
    }

    private static int selected() {
        // Index of the selected row in the game's element list.
        return Phone.list("game").selectedIndex;
    }

    /** Discovers болото and энергия, then combines them into жизнь, whose message shows. */
    private static void discoverLife() {
        Phone.newGame();
        Phone.combine("voda", "zemlya");
        Phone.combine("vozduh", "ogon");
        Phone.combine("boloto", "energiya");
    }

    @Test
    public void menuMovesAndOpensTheAboutScreen() {
        Phone.toMenu();
        ListView menu = Phone.list("menu");
        // Works relative to wherever earlier tests left the menu selection, since DOWN followed by
        // UP must return there.
        int first = menu.selectedIndex;
        Phone.key(Phone.DOWN);
        assertEquals(first + 1, menu.selectedIndex);
        Phone.key(Phone.UP);
        assertEquals(first, menu.selectedIndex);
        Phone.choose("about");
        assertEquals("about", Phone.screen());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("main_menu", Phone.screen());
    }

    @Test
    public void newGameShowsTheFourElementsAndClearsProgress() throws Exception {
        Phone.newGame();
        Phone.combine("voda", "vozduh");
        // Pars is picked as a first element and left waiting for a second, so the new game has to
        // drop that pick.
        Phone.select("par");
        Phone.key(Phone.FIRE);
        Phone.newGame();
        assertEquals("game", Phone.screen());
        assertEquals(4, Phone.list("game").getItemCount());
        assertTrue(Phone.painted().containsAll(Arrays.asList("Вода", "Воздух", "Огонь", "Земля")));
        // Starting a new game empties the record store, not only the list.
        assertTrue(Phone.saved().isEmpty());
        // the old game's pending pick is gone
        assertTrue(Phone.combine("vozduh", "vozduh").contains("Воздух + Воздух = Не вышло :("));
    }

    @Test
    public void combiningShowsTheResultListsAndSavesEveryNewElement() throws Exception {
        Phone.newGame();
        // combine returns the strings painted after the second fire, so one paint holds both the
        // discovery line and the equation.
        Vector hint = Phone.combine("voda", "vozduh");
        assertTrue(hint.contains("Вы открыли новый элемент - пар!"));
        assertTrue(hint.contains("Вода + Воздух = пар"));
        Phone.combine("voda", "zemlya");
        assertEquals("болото", Phone.result());
        Phone.combine("vozduh", "ogon");
        // Seven is the four starting elements plus par, boloto and energiya.
        assertEquals(7, Phone.list("game").getItemCount());
        // One record per new element, in the order they were discovered.
        assertEquals(Arrays.asList("par", "boloto", "energiya"), Phone.saved());
    }

    @Test
    public void recipesMatchInEitherOrderOrNotAtAll() {
        Phone.newGame();
        Phone.combine("vozduh", "voda");
        assertEquals("пар", Phone.result());
        // An element paired with itself has no recipe here, and the painted line reports the
        // failure.
        assertTrue(Phone.combine("vozduh", "vozduh").contains("Воздух + Воздух = Не вышло :("));
        Phone.combine("voda", "par");
        assertEquals("Не вышло :(", Phone.result());
        // Four starters plus par, so the failed voda + par added nothing.
        assertEquals(5, Phone.list("game").getItemCount());
    }

    @Test
    public void aRecipeMayGiveSeveralResultsOrTakeAnyElement() throws Exception {
        // Six elements after loading: the four starters plus the two restored ones.
        Phone.restore(new String[] {"lava", "filosofskij_kamen"});
        Phone.combine("voda", "lava");
        // One recipe yields two elements, and resultText joins them with " + ".
        assertEquals("пар + камень", Phone.result());
        Phone.combine("voda", "filosofskij_kamen");
        assertEquals("золото", Phone.result());
        assertEquals(9, Phone.list("game").getItemCount());
        // New elements are saved after the restored ones: 6 + par, kamen and zoloto = 9.
        assertEquals(Arrays.asList("lava", "filosofskij_kamen", "par", "kamen", "zoloto"), Phone.saved());
    }

    @Test
    public void aThirdSelectionBeforeThePaintResetsThePair() {
        Phone.newGame();
        Phone.select("voda");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.UP);
        // Both presses run in one event with no paint between them. The test expects this third
        // selection, landing on an unresolved pair, to clear both picks and every check mark.
        Phone.onEventThread(new Runnable() {
            public void run() {
                Phone.canvas.keyPressed(Phone.FIRE);
                Phone.canvas.keyPressed(Phone.FIRE);
            }
        });
        assertEquals("", Phone.field("firstElement"));
        assertEquals("", Phone.field("secondElement"));
        assertEquals(0, Phone.list("game").getCheckedCount());
    }

    @Test
    public void discoveringAHintedElementShowsItsMessageUntilBack() {
        discoverLife();
        assertEquals("message", Phone.screen());
        Vector text = Phone.painted();
        // The message is painted as wrapped lines, so only fragments such as "Прекрасно! Вы" can
        // match, not the whole sentence.
        assertTrue(text.contains("болото + энергия ="));
        assertTrue(text.contains("Прекрасно! Вы"));
        // Leaving the message returns to the game, and the paint that follows shows the
        // combination's equation.
        assertTrue(Phone.key(Phone.LEFT_SOFT).contains("болото + энергия = жизнь"));
        assertEquals("game", Phone.screen());
    }

    @Test
    public void aLongMessageScrollsDownToItsEndAndBackToTheTop() {
        discoverLife();
        // Twenty presses are more than the message needs, so scrollOffset must stop at its end.
        for (int i = 0; i < 20; i++) {
            Phone.key(Phone.DOWN);
        }
        int end = ((Integer) Phone.field("scrollOffset")).intValue();
        assertTrue(end < 0);
        TextPanel panel = (TextPanel) Phone.field("textPanel");
        // The text starts 40 pixels down and is shifted by the offset, so its bottom must stay
        // above a 15-pixel strip at the foot of the screen.
        assertTrue(40 + end + panel.getHeight() <= Phone.canvas.getHeight() - 15);
        Phone.key(Phone.UP);
        // One UP moves by 15 pixels: an end of -45 would become -30.
        assertEquals(end + 15, ((Integer) Phone.field("scrollOffset")).intValue());
        for (int i = 0; i < 20; i++) {
            Phone.key(Phone.UP);
        }
        // Scrolling up stops at the top, at offset 0.
        assertEquals(0, ((Integer) Phone.field("scrollOffset")).intValue());
        Phone.key(Phone.LEFT_SOFT);
    }

    @Test
    public void continueRestoresEverySavedElementAfterARestart() {
        Phone.newGame();
        Phone.combine("voda", "vozduh");
        Phone.combine("voda", "zemlya");
        Phone.combine("vozduh", "ogon");
        // Restarting the app shows only the four starters until load reads the store back.
        Phone.midlet.startApp();
        assertEquals(4, Phone.list("game").getItemCount());
        Phone.toMenu();
        Phone.choose("load");
        assertEquals("game", Phone.screen());
        Hashtable discovered = (Hashtable) Phone.field("discoveredElements");
        assertEquals(7, Phone.list("game").getItemCount());
        assertTrue(discovered.containsKey("par") && discovered.containsKey("boloto")
                && discovered.containsKey("energiya"));
    }

    @Test
    public void listKeysMoveTheSelectionAndChangeTheView() throws Exception {
        // Twelve restored elements plus the four starters make 16 rows, more than one page.
        Phone.restore(new String[] {"par", "pyl", "lava", "boloto", "spirt", "energiya", "kamen",
                "ozero", "pesok", "metall", "glina", "steklo"});
        ListView game = Phone.list("game");
        int page = game.visibleRows;
        // The page must be shorter than the list so that the jumps below land on different rows.
        assertTrue(page > 0 && page < game.getItemCount() - 1);
        // POUND jumps to the last row, NUM3 to the first, NUM9 down one page and NUM6 up one page.
        Phone.key(Canvas.KEY_POUND);
        assertEquals(game.getItemCount() - 1, selected());
        Phone.key(Canvas.KEY_NUM3);
        assertEquals(0, selected());
        Phone.key(Canvas.KEY_NUM9);
        assertEquals(page, selected());
        Phone.key(Canvas.KEY_NUM6);
        assertEquals(0, selected());
        Phone.key(Canvas.KEY_STAR);
        assertFalse(game.imagesEnabled);
        Phone.key(Canvas.KEY_STAR);
        assertTrue(game.imagesEnabled);
        // NUM0 cycles the list font through Font.SIZE_MEDIUM (0), SIZE_LARGE (16) and SIZE_SMALL
        // (8).
        int[] sizes = {0, 16, 8};
        for (int i = 0; i < sizes.length; i++) {
            Phone.key(Canvas.KEY_NUM0);
            assertEquals(sizes[i], game.fontSize);
        }
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("main_menu", Phone.screen());
    }

    @Test
    public void theHintSequenceNamesAPairThatMakesANewElement() {
        Phone.newGame();
        // This key sequence opens a hint message.
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM3,
                Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM2};
        for (int i = 0; i < keys.length; i++) {
            Phone.key(keys[i]);
        }
        assertEquals("message", Phone.screen());
        String hint = (String) Phone.field("messageText");
        assertTrue(hint.startsWith("Попробуй ка такой вариант:"));
        Hashtable names = (Hashtable) Phone.field("elementNames");
        // The hint names the pair between "\n " and " \n" as "A + B". The display names are mapped
        // back to ids through elementNames.
        String[] pair = hint.substring(hint.indexOf("\n ") + 2, hint.indexOf(" \n")).split(" \\+ ");
        String[] ids = new String[2];
        for (java.util.Enumeration e = names.keys(); e.hasMoreElements();) {
            String id = (String) e.nextElement();
            for (int i = 0; i < 2; i++) {
                if (names.get(id).equals(pair[i])) {
                    ids[i] = id;
                }
            }
        }
        Phone.key(Phone.LEFT_SOFT);
        Phone.combine(ids[0], ids[1]);
        // Combining the hinted pair makes exactly one new element.
        assertEquals(1, ((Integer) Phone.field("newElementCount")).intValue());
    }

    @Test
    public void theGameStillAnswersItsKeysAfterAPauseAndResume() {
        Phone.newGame();
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        // NUM3 goes to the first row, so DOWN must land on index 1 if keys still reach the canvas
        // after the resume.
        Phone.key(Canvas.KEY_NUM3);
        Phone.key(Phone.DOWN);
        assertEquals(1, selected());
        Phone.combine("voda", "vozduh");
        assertEquals("пар", Phone.result());
    }
}
