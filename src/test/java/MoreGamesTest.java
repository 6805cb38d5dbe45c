import static org.junit.Assert.*;

import org.junit.Test;

/** The more-games entry opens the link and quits. */
public class MoreGamesTest {

    @Test
    public void moreGamesEntryOpensTheLinkAndQuits() {
        Phone.startToMenu();
        Phone.press(-2, 2);
        Phone.press(-5);
        assertEquals("http://portal.publisher.example/more", Phone.requests.firstElement());
        assertEquals(145, MidletMJ.appState);
    }
}
