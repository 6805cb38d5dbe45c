/*
 * Opens high scores, help and credits in turn from the menu. It checks that stored scores show
 * best first with empty slots as 0, that leaving help puts the menu cursor back at 0, and that the
 * credits scroll over time before the same menu canvas returns.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** High scores, help and credits open from the menu and return to it. */
public class ScreensTest {

    @Test
    public void highScoresHelpAndCreditsOpenAndReturn() {
        MahjongCanvas menu = Phone.startToMenu();
        RecordStorage storage = new RecordStorage();
        // The menu reads these stored scores when the high-score screen opens.
        storage.addHighScore(21500);
        storage.addHighScore(64000);

        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScreen(3);
        int[] shown = (int[]) Phone.get(menu, "recordScores");
        assertEquals(64000, shown[0]);
        assertEquals(21500, shown[1]);
        assertEquals(0, shown[2]);
        Phone.press(-7);
        Phone.waitForMenu();

        Phone.press(-2, 3);
        Phone.press(-5);
        Phone.waitForScreen(41);
        Phone.press(-7);
        Phone.waitForMenu();
        assertEquals(0, ((Number) Phone.get(menu, "menuCursor")).intValue());

        Phone.press(-2, 5);
        Phone.press(-5);
        Phone.waitForScreen(42);
        int scroll = ((Number) Phone.get(menu, "creditScroll")).intValue();
        // 300 ms gives the credits' scroll value time to grow.
        Phone.sleep(300);
        assertTrue("the credits scroll", ((Number) Phone.get(menu, "creditScroll")).intValue() > scroll);
        Phone.press(-7);
        assertSame(menu, Phone.waitForMenu());
    }
}
