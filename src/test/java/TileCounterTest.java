/*
 * Checks TileCounter's static counts table, indexed [suit][value] for tile code (suit + 1) * 10 +
 * value with 4 of each tile at the start, and its discard history kept in order.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileCounterTest {

    @Test
    public void chowTakesOneOfEachOfItsThreeTiles() {
        TileCounter counter = new TileCounter();
        // The second argument places the given tile in the chow: 1 takes 23, 24, 25; 2 takes 34,
        // 35, 36 around 35; 3 takes 16, 17, 18 ending at 18.
        counter.removeAdjacent((short) 23, (short) 1);
        assertEquals(3, TileCounter.counts[1][3]);
        assertEquals(3, TileCounter.counts[1][4]);
        assertEquals(3, TileCounter.counts[1][5]);
        counter.removeAdjacent((short) 35, (short) 2);
        assertEquals(3, TileCounter.counts[2][4]);
        assertEquals(3, TileCounter.counts[2][5]);
        assertEquals(3, TileCounter.counts[2][6]);
        counter.removeAdjacent((short) 18, (short) 3);
        assertEquals(3, TileCounter.counts[0][6]);
        assertEquals(3, TileCounter.counts[0][7]);
        assertEquals(3, TileCounter.counts[0][8]);
    }

    @Test
    public void discardsAreCountedAndKeptInOrder() {
        TileCounter counter = new TileCounter();
        counter.addTile((short) 46);
        counter.addTile((short) 23);
        // addTile left 23 at 4 - 1 = 3, so subtracting 3 reaches 0, while 46 stays at 3.
        counter.subtractCount((short) 23, (short) 3);
        assertEquals(2, counter.getHistoryCount());
        assertEquals(0, TileCounter.counts[1][3]);
        assertEquals(3, TileCounter.counts[3][6]);
        // the discard pile draws frame suit * 9 + value
        assertEquals(33, counter.tileIndex((short) 0));
        assertEquals(12, counter.tileIndex((short) 1));
        // reset empties the history and puts counts back to 4, as counts[1][3] shows.
        counter.reset();
        assertEquals(0, counter.getHistoryCount());
        assertEquals(4, TileCounter.counts[1][3]);
    }
}
