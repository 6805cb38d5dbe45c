import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 * Plays one tune at a time through MMAPI at one volume shared by every screen. Called from the
 * screens' threads and the display's, so every method is synchronized and keeps its exceptions.
 */
public class MusicPlayer {
    private Player player;
    private boolean enabled = true;
    //音量 0..100, 每格20
    private int volume = 100;

    /**
     * Replaces what plays. loopCount -1 loops forever; nothing plays while disabled or when on is
     * false.
     */
    public synchronized void play(String path, String type, int loopCount, boolean on) {
        stop();
        if (!enabled || !on) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, type);
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            applyVolume();
            player.start();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Stops and closes the player, so getState() is 0 afterwards.
     */
    public synchronized void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    /**
     * Stops playback but keeps the player open, so getState() stays above 0.
     */
    public synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The player's MMAPI state, 0 (closed) when none is open.
     */
    public synchronized int getState() {
        return player == null ? 0 : player.getState();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /**
     * Moves the volume one step of 20 up (+1) or down (-1), within 0..100.
     */
    public synchronized void changeVolume(int step) {
        volume = Math.max(0, Math.min(100, volume + step * 20));
        applyVolume();
    }

    private void applyVolume() {
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(volume);
        } catch (Exception e) {
        }
    }
}
