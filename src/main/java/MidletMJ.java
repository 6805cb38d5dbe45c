/*
 * Is the MIDlet entry point: it publishes itself in instance, creates MainCanvas on the first
 * startApp only, and records its lifecycle stage in appState.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/// 麻将游戏的 MIDlet 入口
public class MidletMJ extends MIDlet {
    private MainCanvas mainCanvas;
    public static MidletMJ instance;
    public static int appState = 0;
    //startApp 被调用的次数
    public static int startCount = 0;

    public MidletMJ() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
        appState = 145;
    }

    protected void pauseApp() {
        appState = 562;
    }

    protected void startApp() {
        appState = 300;
        startCount++;
        // A later startApp, such as one after pauseApp, reuses the existing canvas instead of
        // building a new one.
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas(Display.getDisplay(this));
        }
        System.gc();
    }

    public void quit() {
        try {
            destroyApp(true);
        } catch (Exception e) {
        }
        notifyDestroyed();
    }


}
