/*
 * Replaces LogoScreen's shared player with a RecordingPlayer that logs each call, so one hide and
 * show on the title menu can be checked by counting pauses and plays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** On the menu: hidden, the music pauses; shown, a key brings the title music back. */
public class InterruptionTest {

    @Test
    public void returnFromHidingAsksForAKeyThenPlaysTheTitle() {
        Phone.startToMenu();
        RecordingPlayer music = new RecordingPlayer();
        LogoScreen.musicPlayer = music;
        music.play("/title.mid", "audio/midi", -1, true);
        Phone.hideAndShow();
        assertEquals("paused while hidden", 1, music.count("pause"));
        assertTrue("press any key", MahjongCanvas.showAnyKeyHint);

        Phone.press(-2);
        assertFalse(MahjongCanvas.showAnyKeyHint);
        assertEquals("the key only closes the hint", 0, ((Number) Phone.get(Phone.menu(), "menuCursor")).intValue());
        Phone.sleep(1000);
        // Two plays: the test's own at the start and the menu's restart, which the one-second
        // sleep leaves time for.
        assertEquals("the title tune starts again", 2, music.count("/title.mid"));
    }
}
