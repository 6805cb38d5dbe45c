import static org.junit.Assert.*;

import org.junit.Test;

/** Game 16 lost by the dealer ends the series: rank screen, high score, title menu. */
public class SeriesEndTest {

    @Test
    public void lastGameEndsTheSeriesWithTheTotalAsHighScore() {
        MahjongCanvas2 game = Phone.newGame();
        Phone.set(game, "gameIndex", new Short((short) 16));
        // a total that stays above the empty high-score slots (0) after paying seat 1
        ((int[]) Phone.get(game, "scores"))[0] = 40000;
        // the player (dealer) draws and discards the 46 that seat 1 waits on
        Phone.stack(game, 0, WinTest.SEATS, new int[] {46});
        RecordingPlayer music = new RecordingPlayer();
        LogoScreen.musicPlayer = music;
        Phone.waitForTurn(0);
        Phone.press(-5);
        Phone.waitForState(13);
        assertEquals(1, Phone.number("winner"));
        assertEquals(0, Phone.number("discarder"));
        boolean[] fans = (boolean[]) Phone.get(game, "scoreFlags");
        assertTrue("three dragon pongs, scored with the discard that won", fans[5]);
        assertFalse(fans[12]);

        Phone.press(-5);
        Phone.waitForState(14);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitForState(15);
        int total = ((int[]) Phone.get(game, "scores"))[0];
        assertEquals(40000 - (1000 + Phone.number("scoreTotal") * 500), total);
        Phone.press(-5);
        Phone.waitForState(17);
        Phone.sleep(500);
        assertEquals("the rank tune plays once", 1, music.count("/clear.mid"));

        Phone.press(-5);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.menuState() == 2;
            }
        }, 20000));
        int[] high = new RecordStorage().loadHighScores();
        assertEquals(total, high[0]);
        assertEquals(0, high[1]);
    }
}
