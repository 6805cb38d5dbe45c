/*
 * Works the menu and in-game volume panels against the one MusicPlayer in LogoScreen.musicPlayer.
 * It checks that music stops at 0 and plays again above it, and that keys 52 and 54 lower and
 * raise the volume. A second test builds PlatformAdapter with an unsupported and then a supported
 * type to set the static soundOff.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** One volume for both panels, music off at the lowest, and soundOff. */
public class VolumeTest {

    @Test
    public void bothPanelsChangeOneVolume() {
        MahjongCanvas menu = Phone.startToMenu();
        MusicPlayer music = LogoScreen.musicPlayer;
        assertEquals(100, music.getVolume());
        Phone.press(-2, 3);
        Phone.press(-5);
        assertEquals("volume panel", 40, Phone.menuState());
        Phone.press(-3, 4);
        assertEquals(20, music.getVolume());
        assertTrue(music.getState() > 0);
        // Key 52 lowers the volume like the down key, taking 20 to 0; key 54 later raises it back
        // to 20.
        Phone.press(52);
        assertEquals(0, music.getVolume());
        assertEquals("music stops at the lowest", 0, music.getState());
        Phone.press(-3);
        // Lowering again at 0 keeps 0, so the volume never goes below it.
        assertEquals(0, music.getVolume());
        Phone.press(-2);
        assertEquals("up and down keys are locked on the panel", 3, ((Number) Phone.get(menu, "menuCursor")).intValue());
        Phone.press(54);
        assertEquals(20, music.getVolume());
        assertTrue("raising it plays again", music.getState() > 0);
        Phone.press(-7);
        assertEquals(2, Phone.menuState());

        Phone.press(-5);
        Phone.waitForState(4);
        Phone.stack(Phone.game(), 0, GameTest.QUIET, new int[] {46});
        // a computer's move drops the key pressed meanwhile, so the player's turn is awaited
        Phone.waitForTurn(0);
        Phone.press(-6);
        Phone.press(-2, 2);
        Phone.press(-5);
        assertNotNull("in-game volume panel", Phone.get(Phone.game(), "volumeSprite"));
        Phone.press(-4);
        assertEquals(40, music.getVolume());
        Phone.press(-3, 3);
        // From 40 the lowering stops at 0.
        assertEquals(0, music.getVolume());
        Phone.press(-7);
        assertNull(Phone.get(Phone.game(), "volumeSprite"));
    }

    @Test
    public void soundIsOffWhereThePlatformCannotPlayTheType() {
        new PlatformAdapter(MidletMJ.instance, null, null, -6, -7, 240, 320, "audio/x-unknown");
        assertTrue(PlatformAdapter.soundOff);
        // Building it again with a playable type clears the static flag, so soundOff does not stay
        // set.
        new PlatformAdapter(MidletMJ.instance, null, null, -6, -7, 240, 320, "audio/midi");
        assertFalse(PlatformAdapter.soundOff);
    }
}
