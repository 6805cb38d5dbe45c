/*
 * Plays one stacked hand in which seat 1 wins by its own draw after a flower, then steps through
 * the result states. State 13 sets the winner and the fan flags. State 14 shows the fans until
 * visibleScoreCount reaches scoreCount, and state 15 applies the payments. State 3 starts the next
 * hand with the deal passed to seat 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A computer wins by self-draw after a flower; fans, totals, then the next hand. */
public class WinTest {

    /** The player (dealer) discards 38; seat 1 draws a flower, then the 46 that makes three dragon pongs. */
    static final int[][] SEATS = {
            {20, 20, 20, 21, 21, 21, 22, 22, 22, 23, 23, 23, 24, 24, 24, 25},
            {44, 44, 44, 45, 45, 45, 46, 46, 10, 11, 12, 13, 14, 15, 17, 17},
            {30, 30, 30, 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 34, 34, 35},
            {40, 40, 40, 41, 41, 41, 42, 42, 42, 43, 43, 43, 26, 27, 28, 18}};

    @Test
    public void wonHandShowsItsFansPaysAndPassesTheDeal() {
        MahjongCanvas2 game = Phone.newGame();
        Phone.stack(game, 0, SEATS, new int[] {38, 50, 46});
        Phone.waitForTurn(0);
        Phone.press(-5);
        Phone.waitForState(13);
        assertEquals(1, Phone.number("winner"));
        assertEquals("self-drawn", 4, Phone.number("discarder"));
        boolean[] fans = (boolean[]) Phone.get(game, "scoreFlags");
        assertTrue("three dragon pongs, scored with the tile that won", fans[5]);
        assertFalse(fans[12]);
        assertTrue("flower replacement", fans[23]);
        assertTrue("self-drawn", fans[21]);
        int listed = 0;
        // Counts the flags set among the first 32 to compare with scoreCount on the next screen.
        for (int i = 0; i < 32; i++) {
            listed += fans[i] ? 1 : 0;
        }

        Phone.press(-5);
        Phone.waitForState(14);
        assertEquals(listed, Phone.number("scoreCount"));
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.number("visibleScoreCount") == Phone.number("scoreCount");
            }
        }, 10000));
        int total = Phone.number("scoreTotal");
        // A total above 8 keeps every payment in the formulas below positive.
        assertTrue(total > 8);

        Phone.press(-5);
        Phone.waitForState(15);
        int[] scores = (int[]) Phone.get(game, "scores");
        // a non-dealer's self-draw: the others pay, the dealer one more unit
        assertEquals(20000 + 3000 + (total * 3 - 2) * 500, scores[1]);
        assertEquals(20000 - (1000 + (total - 1) * 500) - 500, scores[0]);
        assertEquals(20000 - (1000 + (total - 1) * 500), scores[2]);
        assertEquals(20000 - (1000 + (total - 1) * 500), scores[3]);

        Phone.press(-5);
        Phone.waitForState(3);
        assertEquals("the deal passes on", 1, Phone.number("dealer"));
        assertEquals(2, Phone.number("gameIndex"));
        assertEquals("hands start again", 0, Phone.hand(1).getFlowerCount());
    }
}
