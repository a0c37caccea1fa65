/*
 * Starts the emulator and checks the splash. Once the logo has loaded, the splash paints the key
 * prompt and no loading text, and one key press opens a main menu without "Продолжить".
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSplashShowsTheLogoAndAnyKeyOpensTheMenu() throws Exception {
        Phone.start();
        assertEquals("paint_logo", Phone.screen());
        // The logo field may still be null when the splash first shows, so this waits up to about
        // five seconds.
        for (int i = 0; i < 100 && Phone.field("logo") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(Phone.field("logo"));
        Vector splash = Phone.painted();
        assertTrue(splash.contains("Нажмите любую клавишу"));
        assertFalse(splash.contains("Загрузка.."));
        Vector menu = Phone.key(Canvas.KEY_NUM7);
        assertEquals("main_menu", Phone.screen());
        assertTrue(menu.containsAll(java.util.Arrays.asList("Новая игра", "О игре", "Выход")));
        assertFalse(menu.contains("Продолжить"));
    }
}
