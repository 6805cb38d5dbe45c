import java.util.Vector;

/** Test helper: the game's MusicPlayer, keeping the path of every tune it is asked to play, and "pause". */
public class RecordingPlayer extends MusicPlayer {
    public final Vector played = new Vector();

    public void play(String path, String type, int loopCount, boolean on) {
        played.addElement(path);
        super.play(path, type, loopCount, on);
    }

    public void pause() {
        played.addElement("pause");
        super.pause();
    }

    public int count(String path) {
        int n = 0;
        for (int i = 0; i < played.size(); i++) {
            n += played.elementAt(i).equals(path) ? 1 : 0;
        }
        return n;
    }
}
