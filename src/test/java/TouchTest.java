/*
 * Touches points on the screen: the middle of the strip and a point above it leave help screen 41
 * as it is, the right corner returns to the menu, and the left corner, on state 50, sets
 * showMoreGames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The bottom strip's corners act as the soft keys. */
public class TouchTest {

    @Test
    public void bottomCornersAreTheSoftKeys() {
        MahjongCanvas menu = Phone.startToMenu();
        Phone.press(-2, 4);
        Phone.press(-5);
        Phone.waitForScreen(41);
        // x 120 sits mid-strip and y 200 sits above it, so neither leaves state 41.
        Phone.touch(120, 300);
        assertEquals("the middle of the strip does nothing", 41, Phone.menuState());
        Phone.touch(230, 200);
        assertEquals("above the strip does nothing", 41, Phone.menuState());
        Phone.touch(230, 310);
        Phone.waitForMenu();

        Phone.press(-1);
        Phone.press(-5);
        assertEquals(50, Phone.menuState());
        Phone.touch(10, 310);
        assertTrue("left corner: more games", ((Boolean) Phone.get(menu, "showMoreGames")).booleanValue());
    }
}
