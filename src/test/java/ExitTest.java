/*
 * Moves the emulated phone's main menu down to the item with id "exit" and presses fire. It then
 * checks that the emulator no longer reports this MIDlet as current and has dropped its context.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.toMenu();
        ListView menu = Phone.list("menu");
        while (!menu.getSelectedId().equals("exit")) {
            Phone.key(Phone.DOWN);
        }
        // No wait for the repaint: the event thread ends with the MIDlet.
        Phone.onEventThread(new Runnable() {
            public void run() {
                Phone.canvas.keyPressed(Phone.FIRE);
            }
        });
        // Polls 100 times at 50 ms, about five seconds, and stops as soon as the current MIDlet
        // changes.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
