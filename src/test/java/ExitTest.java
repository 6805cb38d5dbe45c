/*
 * Drives the exit panel from the title menu by key codes: -1 wraps the cursor from the first entry
 * to the last, which -5 opens as state 50; -7 goes back to state 2, while two presses of -6 lead
 * through the more-games panel to a platform request and to the MIDlet's destroyed state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The exit panel returns to the menu, or leads to the more-games panel and its link. */
public class ExitTest {

    @Test
    public void exitPanelReturnsOrOpensTheLinkAndQuits() {
        MahjongCanvas menu = Phone.startToMenu();
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(50, Phone.menuState());
        assertTrue(((Boolean) Phone.get(menu, "showExitConfirm")).booleanValue());
        Phone.press(-7);
        assertEquals("right soft key returns to the menu", 2, Phone.menuState());

        Phone.press(-5);
        assertEquals(50, Phone.menuState());
        Phone.press(-6);
        assertTrue("more games panel", ((Boolean) Phone.get(menu, "showMoreGames")).booleanValue());
        assertEquals(0, Phone.requests.size());
        Phone.press(-6);
        assertEquals("http://portal.publisher.example/more", Phone.requests.firstElement());
        assertEquals("the MIDlet is destroyed", 145, MidletMJ.appState);
    }
}
