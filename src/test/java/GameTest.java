/*
 * Plays one stacked hand in the emulator, its three tests running in name order on the single game
 * the @BeforeClass method deals. They cover the player's turn and the computers' discards, a
 * two-digit wall counter read back from the screen's pixels, and the right soft key moving between
 * play state 9 and table view state 12.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A hand is dealt and played, and the table view opens during play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /** The player deals and draws 46; nobody can claim from the first discards. */
    static final int[][] QUIET = {
            {10, 11, 12, 14, 15, 16, 20, 21, 22, 24, 25, 26, 30, 31, 32, 34},
            {13, 17, 20, 23, 26, 30, 33, 36, 40, 41, 42, 43, 44, 45, 18, 28},
            {11, 14, 17, 21, 24, 27, 31, 34, 37, 40, 41, 42, 43, 44, 45, 38},
            {12, 15, 18, 22, 25, 28, 32, 35, 38, 40, 41, 42, 43, 44, 45, 27}};

    @BeforeClass
    public static void dealHandsNobodyCanClaimFrom() {
        // newGame returns once the game sits at state 4, before the deal, which is when stack has
        // to reorder the wall.
        Phone.stack(Phone.newGame(), 0, QUIET, new int[] {46});
    }

    @Test
    public void a_playerDiscardsAndTheComputersPlayOn() {
        Phone.waitForTurn(0);
        assertEquals(16, Phone.hand(0).remainingTileCount());
        assertEquals(46, Phone.hand(0).getDrawnTile());
        final TileCounter pile = (TileCounter) Phone.get(Phone.game(), "discard");
        assertEquals(0, pile.getHistoryCount());
        Phone.press(-5);
        // Four entries mean the player's discard plus one from each of the three computer seats.
        assertTrue("the three computers discard after the player", Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return pile.getHistoryCount() >= 4;
            }
        }, 20000));
        assertEquals(33, pile.tileIndex((short) 0));
    }

    @Test
    public void b_wallCounterShowsTwoDigits() {
        // remaining is a short field, so the value goes in boxed as a Short; Field.set will not
        // narrow an Integer into it.
        Phone.set(Phone.get(Phone.game(), "wall"), "remaining", new Short((short) 64));
        final MainCanvas canvas = Phone.mainCanvas();
        final int y = MahjongCanvas2.offsetY + 125;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // offscreenBuffer is declared by GameCanvas, so the lookup names that class;
                // getDeclaredField on MainCanvas would not find it.
                Image screen = (Image) Phone.get(canvas, javax.microedition.lcdui.game.GameCanvas.class, "offscreenBuffer");
                int[] tens = new int[1], units = new int[1], beyond = new int[1];
                // x 110, 125 and 145 on row y sample the tens digit, the units digit and the blank
                // beyond them.
                screen.getRGB(tens, 0, 1, 110, y, 1, 1);
                screen.getRGB(units, 0, 1, 125, y, 1, 1);
                screen.getRGB(beyond, 0, 1, 145, y, 1, 1);
                // two digits side by side, nothing after them
                return tens[0] == units[0] && units[0] != beyond[0];
            }
        }, 5000));
    }

    @Test
    public void c_tableViewOpensAndCloses() {
        Phone.waitForTurn(0);
        Phone.press(-7);
        assertEquals(12, MahjongCanvas2.gameState);
        Phone.press(-7);
        assertEquals(9, MahjongCanvas2.gameState);
    }
}
