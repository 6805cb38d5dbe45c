/*
 * Draws a whole deck in fours and checks its makeup, then follows the remaining-tile count through
 * dealing, a draw, a kong replacement and a reset.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileDeckTest {

    @Test
    public void deckHoldsFourOfEachTileAndOneOfEachFlower() {
        TileDeck deck = new TileDeck();
        int[] seen = new int[58];
        for (int i = 0; i < 36; i++) {
            short[] four = deck.drawFour((short) (i % 4));
            for (int j = 0; j < 4; j++) {
                seen[four[j]]++;
            }
        }
        for (int code = 10; code < 58; code++) {
            // Codes 10 to 18, 20 to 28, 30 to 38 and 40 to 46 give 34 tiles at 4 each, 136, and
            // codes 50 to 57 give 8 flowers at 1 each: 144, the 36 draws of four.
            int expected = code >= 50 ? 1 : (code % 10 <= 8 && (code < 40 || code <= 46) ? 4 : 0);
            assertEquals("tile " + code, expected, seen[code]);
        }
    }

    @Test
    public void wallCountsWhatIsLeftToPlay() {
        TileDeck deck = new TileDeck();
        assertEquals(128, deck.getRemaining());
        for (int i = 0; i < 16; i++) {
            deck.drawFour((short) (i % 4));
        }
        deck.drawTile((short) 0);
        // 128 - 16 * 4 - 1 = 63.
        assertEquals(63, deck.getRemaining());
        // a kong takes its replacement from the end of the wall
        deck.reduceRemaining();
        // reduceRemaining takes two off the count.
        assertEquals(61, deck.getRemaining());
        deck.reset();
        assertEquals(128, deck.getRemaining());
    }
}
