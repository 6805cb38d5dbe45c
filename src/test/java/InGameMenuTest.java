/*
 * Runs one game through the in-game menu, state 10, in a single test: hiding and showing during
 * play opens it, and so does -6. From that menu the test opens help, saves a game whose fields
 * were set by reflection, returns to the main menu and continues the save, checking that its
 * fields come back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu, save, continue, and the return from hiding. */
public class InGameMenuTest {

    static int selection() {
        return Phone.number("menuSelection");
    }

    @Test
    public void savedGameContinuesFromTheMenu() {
        Phone.stack(Phone.newGame(), 0, GameTest.QUIET, new int[] {46});
        Phone.waitForTurn(0);
        // hidden during play, the game opens its menu when shown again
        Phone.hideAndShow();
        Phone.waitForState(10);
        Phone.press(-5);
        assertEquals("resume", 9, MahjongCanvas2.gameState);

        Phone.waitForTurn(0);
        Phone.press(-6);
        assertEquals(10, MahjongCanvas2.gameState);
        // Three -2 presses must land on entry 3, which -5 then opens as help.
        Phone.press(-2, 3);
        assertEquals(3, selection());
        Phone.press(-5);
        assertTrue("help", ((Boolean) Phone.get(Phone.game(), "showingHelp")).booleanValue());
        Phone.press(-7);
        assertFalse(((Boolean) Phone.get(Phone.game(), "showingHelp")).booleanValue());

        MahjongCanvas2 game = Phone.game();
        // Each value is boxed as its field's own type, Short or Byte, because Field.set does not
        // narrow an Integer.
        Phone.set(game, "gameIndex", new Short((short) 5));
        Phone.set(game, "dealer", new Short((short) 2));
        Phone.set(game, "dealerRound", new Byte((byte) 3));
        Phone.set(game, "scores", new int[] {26500, 18000, 19500, 16000});
        // Two -1 presses take the selection from 3 back to 1, the save entry.
        Phone.press(-1, 2);
        assertEquals(1, selection());
        Phone.press(-5);
        RecordStorage storage = new RecordStorage();
        assertTrue(storage.hasSaveData());
        byte[] saved = storage.loadSaveData();
        // The save record keeps gameIndex, dealer and dealerRound as its first three bytes, while
        // the scores come back through loadMoney.
        assertEquals(5, saved[0]);
        assertEquals(2, saved[1]);
        assertEquals(3, saved[2]);
        int[] money = storage.loadMoney();
        assertEquals(26500, money[0]);
        assertEquals(16000, money[3]);

        // back to the main menu, yes
        Phone.press(-2, 3);
        assertEquals(4, selection());
        Phone.press(-5);
        Phone.press(-5);
        MahjongCanvas menu = Phone.waitForMenu();
        assertFalse(MahjongCanvas2.gameActive);
        // menuMax is the last index, 7 here against 6 without a save; one -2 then reaches index 1,
        // which continues the saved game.
        assertEquals("eight entries with a save", 7, ((Number) Phone.get(menu, "menuMax")).intValue());

        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.game() != null;
            }
        }, 10000));
        assertEquals(5, Phone.number("gameIndex"));
        assertEquals(2, Phone.number("dealer"));
        assertEquals(3, Phone.number("dealerRound"));
        assertEquals(26500, ((int[]) Phone.get(Phone.game(), "scores"))[0]);
        assertEquals(16000, ((int[]) Phone.get(Phone.game(), "scores"))[3]);

        Phone.waitForState(9);
        Phone.hideAndShow();
        Phone.waitForState(10);
    }
}
