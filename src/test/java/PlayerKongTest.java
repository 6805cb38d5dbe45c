/*
 * Stacks a deal where seat 3 discards 23 to a player holding three 23s, takes the kong with action
 * choice 4, and checks the replacement draw, the hand size and the tile counts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The seat right after the discarder is offered a kong of the discard and takes it. */
public class PlayerKongTest {

    @Test
    public void playerKongsTheDiscardOfTheSeatBefore() {
        Phone.stack(Phone.newGame(), 3, ClaimTest.seats(new int[] {10, 11, 12, 14, 15, 16, 23, 23, 23, 30, 31, 32, 34, 35, 36, 46}),
                new int[] {23, 45});
        Phone.takeAction(4);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // The 45 stacked after the 23 is the kong's replacement tile.
                return Phone.hand(0).getDrawnTile() == 45;
            }
        }, 5000));
        assertEquals("the replacement draw is the player's", 0, Phone.number("currentSeat"));
        assertEquals(13, Phone.hand(0).remainingTileCount());
        assertTrue(Phone.hand(0).isInMelds((short) 23));
        // Four 23s taken from counts[1][3] leave 4 - 4 = 0.
        assertEquals("the kong's four 23s are counted out", 0, TileCounter.counts[1][3]);
    }
}
