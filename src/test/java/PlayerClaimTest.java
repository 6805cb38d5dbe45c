/*
 * Plays three claims on one shared game, each from a deal stacked with seat 3 to move: a win on
 * seat 3's discard, a win on the player's own draw, and a pong. Each test stacks the hands and
 * picks a choice with takeAction. It then waits on game states and reads game fields by name. The
 * tests run in name order because the game built once in start carries over between them, and both
 * win tests step back to state 4 before the next test stacks a new deal.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player wins on a discard and on its own draw, and pongs, through the action bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerClaimTest {

    @BeforeClass
    public static void start() {
        Phone.newGame();
    }

    @Test
    public void a_playerWinsOnTheDiscard() {
        // The player's 24 and 25 wait on 23, so seat 3's stacked 23 completes the hand.
        Phone.stack(Phone.game(), 3, ClaimTest.seats(new int[] {10, 11, 12, 14, 15, 16, 24, 25, 30, 31, 32, 34, 35, 36, 46, 46}),
                new int[] {23});
        Phone.takeAction(3);
        Phone.waitForState(13);
        assertEquals(0, Phone.number("winner"));
        assertEquals(3, Phone.number("discarder"));
        assertEquals(23, Phone.hand(0).getDrawnTile());
        Phone.press(-5);
        Phone.waitForState(14);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitForState(15);
        int total = Phone.number("scoreTotal");
        int[] scores = (int[]) Phone.get(Phone.game(), "scores");
        // Only the discarder pays, 1000 plus 500 per point: a total of 4 moves 3000 from seat 3 to
        // seat 0, leaving 23000 and 17000.
        assertEquals(20000 + 1000 + total * 500, scores[0]);
        assertEquals(20000 - 1000 - total * 500, scores[3]);
        assertEquals("only the discarder pays", 20000, scores[1]);
        Phone.press(-5);
        Phone.waitForState(4);
        assertEquals("the deal passes on", 0, Phone.number("dealer"));
    }

    @Test
    public void b_playerWinsOnItsOwnDraw() {
        // The lone 46 waits for its pair, and the 46 stacked after the 23 completes it as the
        // player's own draw, so discarder reads 4, which is no seat.
        Phone.stack(Phone.game(), 3, ClaimTest.seats(new int[] {10, 11, 12, 14, 15, 16, 26, 27, 28, 30, 31, 32, 34, 35, 36, 46}),
                new int[] {23, 46});
        Phone.takeAction(3);
        Phone.waitForState(13);
        assertEquals(0, Phone.number("winner"));
        assertEquals("self-drawn", 4, Phone.number("discarder"));
        assertTrue(((boolean[]) Phone.get(Phone.game(), "scoreFlags"))[21]);
        Phone.press(-5);
        Phone.waitForState(14);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitForState(15);
        Phone.press(-5);
        Phone.waitForState(4);
    }

    @Test
    public void c_playerPongsTheDiscard() {
        // Two 23s in hand let the player pong seat 3's 23.
        Phone.stack(Phone.game(), 3, ClaimTest.seats(new int[] {10, 11, 12, 14, 15, 16, 23, 23, 30, 31, 32, 34, 35, 36, 45, 46}),
                new int[] {23});
        Phone.takeAction(2);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // Polls for up to 5000 ms until the hand reports 13 remaining tiles after the
                // pong.
                return Phone.hand(0).remainingTileCount() == 13;
            }
        }, 5000));
        assertTrue(Phone.hand(0).isInMelds((short) 23));
        // Each tile starts at 4 in counts, indexed [1][3] for 23, and the pong's three leave 4 - 3
        // = 1.
        assertEquals("the pong's three 23s are counted out", 1, TileCounter.counts[1][3]);
        // Waiting for seat 0's turn keeps the press from being lost during a computer's move.
        Phone.waitForTurn(0);
        Phone.press(-5);
        assertTrue("the player plays the tile the pong pushed out", Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.number("currentSeat") != 0;
            }
        }, 5000));
    }
}
