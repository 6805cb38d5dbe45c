import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The wall running out, and the player's chow through the action bar, with seat 3 dealing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClaimTest {

    /** Seat 3 throws the 23 it draws; seats 1 and 2 can claim nothing. */
    static int[][] seats(int[] player) {
        return new int[][] {player,
                {13, 17, 18, 20, 21, 26, 27, 28, 33, 37, 38, 10, 16, 30, 36, 46},
                {13, 17, 18, 20, 21, 26, 27, 28, 33, 37, 38, 11, 14, 31, 34, 46},
                {40, 40, 40, 41, 41, 41, 42, 42, 42, 43, 43, 43, 44, 44, 45, 45}};
    }

    @BeforeClass
    public static void start() {
        Phone.newGame();
    }

    @Test
    public void a_flowerDrawnAsTheWallEmptiesEndsTheHandDrawn() {
        MahjongCanvas2 game = Phone.game();
        Phone.stack(game, 3, seats(new int[] {10, 11, 12, 14, 15, 16, 26, 27, 30, 31, 32, 34, 35, 36, 45, 46}),
                new int[] {23, 51});
        // the deal and seat 3's draw leave one tile, the flower the player draws
        Phone.set(Phone.get(game, "wall"), "remaining", new Short((short) 66));
        Phone.waitForState(11);
        assertEquals("nobody won", 4, Phone.number("winner"));
        assertEquals(0, ((TileDeck) Phone.get(game, "wall")).getRemaining());
        Phone.waitForState(13);
        Phone.press(-5);
        Phone.waitForState(4);
        assertEquals("the dealer keeps the deal", 3, Phone.number("dealer"));
        assertEquals(1, Phone.number("dealerRound"));
        assertEquals(1, Phone.number("gameIndex"));
    }

    @Test
    public void b_playerChowsTheDiscardThroughTheActionBar() {
        MahjongCanvas2 game = Phone.game();
        Phone.stack(game, 3, seats(new int[] {10, 11, 12, 14, 15, 16, 24, 25, 30, 31, 32, 34, 35, 36, 45, 46}),
                new int[] {23});
        Phone.takeAction(1);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.hand(0).remainingTileCount() == 13;
            }
        }, 5000));
        assertEquals(0, Phone.number("currentSeat"));
        assertTrue("the tile pushed out is the player's to play", Phone.hand(0).getDrawnTile() > 0);
        // the chow's three tiles are out of the counts the computers weigh
        assertEquals(3, TileCounter.counts[1][3]);
        assertEquals(3, TileCounter.counts[1][4]);
        assertEquals(3, TileCounter.counts[1][5]);
    }
}
