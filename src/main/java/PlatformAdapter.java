import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * 平台适配
 * Finds out whether the platform's MMAPI can play the given content type; soundOff is true where
 * it cannot.
 */
public class PlatformAdapter {
    public static boolean soundOff;

    /**
     * The smallest MIDI file: a header and one track holding only its end.
     */
    private static final byte[] EMPTY_MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};

    public PlatformAdapter(MIDlet midlet, Canvas canvas, Thread thread, int leftSoftKey, int rightSoftKey,
            int width, int height, String contentType) {
        soundOff = !canPlay(contentType);
    }

    private static boolean canPlay(String contentType) {
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(contentType)) {
                return true;
            }
        }
        // Where nothing is listed, a player that opens for the type tells.
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(EMPTY_MIDI), contentType);
            boolean opened = player.getState() != Player.CLOSED;
            player.close();
            return opened;
        } catch (Exception e) {
            return false;
        }
    }
}
