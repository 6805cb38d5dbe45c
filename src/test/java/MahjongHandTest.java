/*
 * Unit tests of MahjongHand that run without the emulator. Hands are built as the game deals them,
 * then checked for the winning tile, how pong, kong and chow claims restamp slots and push a tile
 * out, and where flowers go. They also cover what the computers claim and throw, and which fan
 * flags checkYaku sets.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MahjongHandTest {

    @Before
    public void freshCounts() {
        // chooseDiscard weighs tiles by the counts left, which TileCounter keeps
        new TileCounter();
    }

    /** A hand dealt as the game deals it: four times four tiles, then sorted. */
    static MahjongHand dealt(int[] codes) {
        return deal(new MahjongHand((short) 1), codes);
    }

    /**
     * Four rounds of setTiles and expandTileEnd load codes 0-3, 4-7, 8-11 and 12-15, the same
     * four-tile blocks Phone.stack lays out. Sorting comes only after all 16 are in, so the slot
     * numbers the tests use are sorted positions.
     */
    static MahjongHand deal(MahjongHand hand, int[] codes) {
        for (int i = 0; i < 16; i += 4) {
            hand.setTiles(new short[] {(short) codes[i], (short) codes[i + 1], (short) codes[i + 2], (short) codes[i + 3]});
            hand.expandTileEnd();
        }
        hand.sortTiles();
        return hand;
    }

    /**
     * Counts exact codes only: a melded slot holds a rewritten code, 1000 or more in absolute
     * value in the kong test, so a count of 0 shows that tiles left the live hand.
     */
    static int count(MahjongHand hand, int code) {
        int n = 0;
        for (short i = 0; i < 16; i++) {
            if (hand.getTileAt(i) == code) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void concealedHandWinsOnlyWithTheTileThatCompletesIt() {
        // Five sets, 10 10 10, 11 12 13, 20 21 22, 30 30 30 and 44 44 44, plus a lone 46, so only
        // a second 46 makes the pair.
        MahjongHand hand = dealt(new int[] {10, 10, 10, 11, 12, 13, 20, 21, 22, 30, 30, 30, 44, 44, 44, 46});
        assertTrue(hand.canWinWith((short) 46));
        assertFalse(hand.canWinWith((short) 45));
        assertFalse(hand.canWinWith((short) 14));
    }

    @Test
    public void handWithAPongWinsOnItsLiveTiles() {
        MahjongHand hand = dealt(new int[] {11, 11, 20, 21, 22, 30, 31, 32, 40, 40, 40, 44, 44, 44, 45, 45});
        assertTrue(hand.hasPair((short) 11));
        hand.addPair((short) 11);
        // the pong takes three slots; the tile pushed out is the one to play
        assertEquals(13, hand.remainingTileCount());
        assertTrue(hand.isInMelds((short) 11));
        assertEquals(45, hand.getDrawnTile());
        // Slot 16 is the drawn slot, so this throws the pushed-out 45; getHeldTile gives the tile
        // thrown, as it gives 10 in the next test.
        hand.discardTile((short) 16);
        assertEquals(45, hand.getHeldTile());
        assertEquals(-1, hand.getDrawnTile());
        // Live now: 20-22, 30-32, three 40s, three 44s and one 45, which together with the 11 pong
        // are five sets waiting on 45.
        assertTrue(hand.canWinWith((short) 45));
        assertFalse(hand.canWinWith((short) 11));
    }

    @Test
    public void discardMovesTheChosenTileOutAndTheDrawnTileIn() {
        MahjongHand hand = dealt(new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26});
        hand.setDrawnTile((short) 40);
        hand.discardTile((short) 0);
        assertEquals(10, hand.getHeldTile());
        assertEquals(-1, hand.getDrawnTile());
        assertEquals(1, count(hand, 40));
        assertEquals(0, count(hand, 10));
    }

    @Test
    public void flowersGoToTheFlowerRow() {
        MahjongHand hand = dealt(new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 52});
        hand.setDrawnTile((short) 50);
        // 52, sorted into slot 15, and the drawn 50 in slot 16 come out as frames 38 and 36, each
        // being 36 plus the code less 50.
        hand.removeFlowerAt((short) 15);
        hand.removeFlowerAt((short) 16);
        assertEquals(2, hand.getFlowerCount());
        // the flower row is drawn from frame 36 on
        assertEquals(38, hand.getFlowerIndex((short) 0));
        assertEquals(36, hand.getFlowerIndex((short) 1));
    }

    @Test
    public void kongFromAPongChangesOnlyThatPongsStamps() {
        MahjongHand hand = dealt(new int[] {12, 17, 17, 22, 22, 30, 31, 32, 33, 34, 35, 36, 37, 38, 40, 41});
        hand.addPair((short) 17);
        hand.addPair((short) 22);
        // After the two pongs, only the 22 pong's slots may change: the loop counts slots whose
        // absolute code is at least 1000 and ends in 13, and exactly three pass, while the lone 12
        // stays plain.
        hand.addKongFromPong((short) 22);
        assertEquals(1, count(hand, 12));
        int kongStamps = 0;
        for (short i = 0; i < 16; i++) {
            int code = Math.abs(hand.getTileAt(i));
            if (code >= 1000 && code % 100 == 13) {
                kongStamps++;
            }
        }
        assertEquals(3, kongStamps);
    }

    @Test
    public void kongStampsThreeSlotsAndUsesTheDrawnTile() {
        MahjongHand hand = dealt(new int[] {15, 15, 15, 20, 21, 22, 23, 24, 25, 30, 31, 32, 40, 40, 40, 46});
        // Three 15s in hand and the drawn fourth form the kong, which stamps three slots and
        // empties the drawn slot; 20-25, 30-32 and the 40s still wait on 46.
        hand.setDrawnTile((short) 15);
        hand.addKong((short) 15);
        assertEquals(-1, hand.getDrawnTile());
        assertEquals(13, hand.remainingTileCount());
        assertEquals(0, count(hand, 15));
        assertTrue(hand.canWinWith((short) 46));
    }

    @Test
    public void chowClaims() {
        MahjongHand hand = dealt(new int[] {24, 25, 31, 34, 37, 40, 41, 42, 43, 44, 45, 46, 10, 13, 16, 18});
        short[][] options = hand.findChowPartners((short) 23);
        // 23 can only be the lowest of 23-24-25
        assertEquals(24, hand.getTileAt(options[0][0]));
        assertEquals(25, hand.getTileAt(options[0][1]));
        assertEquals(-1, options[1][0]);
        assertEquals(-1, options[2][0]);
        assertTrue(hand.findChowStart((short) 23) != -1);
        assertEquals(-1, hand.findChowStart((short) 47));
        // the computers take the same chow, and none of an honour, not even 40 with 41 and 42 in hand
        assertEquals(1, hand.chooseChow((short) 23));
        assertEquals(0, hand.chooseChow((short) 44));
        assertEquals(0, dealt(new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 41, 42}).chooseChow((short) 40));
        // chooseChow's result, 1 here and 0 for no chow, is what findChowIndices takes to pick the
        // two partner slots.
        short[] partners = hand.findChowIndices((short) 23, (short) 1);
        hand.addChow((short) 23, partners[0], partners[1]);
        assertEquals(13, hand.remainingTileCount());
        assertEquals(0, count(hand, 24));
    }

    @Test
    public void computersPongAndKongOnlyWhatTheirSequencesLeave() {
        MahjongHand hand = dealt(new int[] {13, 14, 15, 15, 15, 20, 20, 31, 32, 33, 40, 41, 42, 43, 44, 45});
        assertTrue(hand.hasPairAfterSequences((short) 20));
        // one of the three 15s belongs to 13-14-15
        assertTrue(hand.hasPairAfterSequences((short) 15));
        assertFalse(hand.hasTripletAfterSequences((short) 15));
        // The only 32 sits in 31-32-33, which leaves nothing for it to pair with.
        assertFalse(hand.hasPairAfterSequences((short) 32));
    }

    @Test
    public void computerDiscardsTheLoneTile() {
        MahjongHand hand = dealt(new int[] {40, 40, 40, 41, 41, 41, 42, 42, 42, 43, 43, 43, 44, 44, 45, 45});
        hand.setDrawnTile((short) 23);
        // Every dealt tile is in an honour triplet or pair, so the drawn 23 in slot 16 is the one
        // without a partner.
        assertEquals(16, hand.chooseDiscard((short) 23));
    }

    @Test
    public void fansOfAWinningHand() {
        // no melds, pongs of 44 and 45, and the pair 46 46 sorting last
        MahjongHand hand = dealt(new int[] {10, 11, 12, 13, 14, 15, 20, 21, 22, 44, 44, 44, 45, 45, 45, 46});
        boolean[] flags = hand.checkYaku((short) 46);
        assertTrue("two dragon pongs and an honour pair", flags[12]);
        assertTrue("no melds", flags[22]);
        assertTrue("one wait", flags[25]);
        assertFalse(flags[5]);

        // three wind pongs in a row are triplets, not sequences
        MahjongHand winds = dealt(new int[] {10, 11, 12, 20, 21, 22, 40, 40, 40, 41, 41, 41, 42, 42, 42, 46});
        assertTrue("three concealed triplets", winds.checkYaku((short) 46)[16]);
    }

    @Test
    public void fourFlowersOfOneSetGiveTheirFan() {
        MahjongHand hand = dealt(new int[] {10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 30, 30, 44, 44, 44, 46});
        // 50 to 53, added out of order, still make one full set; the second hand swaps 53 for 54,
        // so flag 15 stays off.
        hand.addFlower((short) 53);
        hand.addFlower((short) 51);
        hand.addFlower((short) 52);
        hand.addFlower((short) 50);
        assertTrue(hand.checkYaku((short) 46)[15]);

        MahjongHand mixed = dealt(new int[] {10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 30, 30, 44, 44, 44, 46});
        mixed.addFlower((short) 50);
        mixed.addFlower((short) 51);
        mixed.addFlower((short) 52);
        mixed.addFlower((short) 54);
        assertFalse(mixed.checkYaku((short) 46)[15]);
    }

    @Test
    public void resetForgetsTheLastHandsKong() {
        MahjongHand hand = dealt(new int[] {15, 15, 15, 20, 21, 22, 23, 24, 25, 30, 31, 32, 40, 40, 40, 46});
        hand.setDrawnTile((short) 15);
        hand.addKong((short) 15);
        // reset must drop the kong made above, because the same object is dealt again and its new
        // hand has to read as concealed.
        hand.reset();
        deal(hand, new int[] {10, 10, 10, 11, 12, 13, 20, 21, 22, 30, 30, 30, 44, 44, 44, 46});
        // a hand with no melds is concealed
        assertTrue(hand.checkYaku((short) 46)[22]);
    }
}
