/*
 * Starts the MIDlet to the title menu and checks its entry count, the sound check and the title
 * music, then moves the cursor through both wrap-arounds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The start to the title menu, and the menu cursor. */
public class MenuTest {

    static int cursor(MahjongCanvas menu) {
        return ((Number) Phone.get(menu, "menuCursor")).intValue();
    }

    @Test
    public void startsToTheMenuWhoseCursorMovesAndWraps() {
        MahjongCanvas menu = Phone.startToMenu();
        assertEquals("main menu", 2, Phone.menuState());
        assertEquals("seven entries without a save", 6, ((Number) Phone.get(menu, "menuMax")).intValue());
        assertFalse(PlatformAdapter.soundOff);
        assertTrue("title music plays", LogoScreen.musicPlayer.getState() > 0);

        Phone.press(-2);
        // 56 and 50 are MIDP's KEY_NUM8 and KEY_NUM2, which move the cursor like -2 and -1: 0, 1,
        // 2, then back to 1, 0 and round to 6.
        Phone.press(56);
        assertEquals(2, cursor(menu));
        Phone.press(-1);
        Phone.press(50);
        Phone.press(-1);
        assertEquals("wraps to the last entry", 6, cursor(menu));
        Phone.press(-2);
        assertEquals("wraps to the first entry", 0, cursor(menu));
    }
}
