/*
 * Checks ListView's selection and its scrolling window on their own, with no painting. Each list
 * holds items e0, e1 and so on, shows three rows, and firstVisible is read by reflection.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ListViewTest {

    private static ListView list(int items) {
        ListView list = new ListView();
        for (int i = 0; i < items; i++) {
            list.addItem("e" + i, "E" + i, null);
        }
        // With three rows, five items force the window to move.
        list.visibleRows = 3;
        return list;
    }

    private static int firstVisible(ListView list) {
        return ((Integer) Phone.field(list, "firstVisible")).intValue();
    }

    @Test
    public void movingStopsAtBothEndsAndTheWindowFollowsTheSelection() {
        ListView list = list(5);
        list.moveUp();
        assertEquals(0, list.selectedIndex);
        for (int i = 0; i < 3; i++) {
            list.moveDown();
        }
        assertEquals(3, list.selectedIndex);
        // Selection 3 with three rows shows rows 1 to 3, so the window starts at 1.
        assertEquals(1, firstVisible(list));
        for (int i = 0; i < 5; i++) {
            list.moveDown();
        }
        assertEquals(4, list.selectedIndex);
        // Selection 4, the last item, gives a window of 2 to 4, the last full window.
        assertEquals(2, firstVisible(list));
        for (int i = 0; i < 5; i++) {
            list.moveUp();
        }
        assertEquals(0, list.selectedIndex);
        assertEquals(0, firstVisible(list));
    }

    @Test
    public void aSelectedIndexIsClampedToTheItems() {
        ListView list = list(5);
        // -3 clamps to 0 and 9 clamps to 4, and the window then follows the clamped index.
        list.setSelectedIndex(-3);
        assertEquals(0, list.selectedIndex);
        list.setSelectedIndex(9);
        assertEquals(4, list.selectedIndex);
        assertEquals(2, firstVisible(list));
        ListView empty = list(0);
        empty.setSelectedIndex(0);
        // An empty list has no valid index, so it gives -1.
        assertEquals(-1, empty.selectedIndex);
    }
}
