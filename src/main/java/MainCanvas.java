/*
 * Is the one canvas the MIDlet shows: it owns the drawing buffer that other screens paint into,
 * turns taps on the bottom strip into key codes, and keeps the last pressed key in lastKey. The
 * constructor shows the canvas and only then starts LogoScreen, which needs graphics to exist
 * already. showNotify and hideNotify pause the music and set flags on the game canvases when the
 * app leaves or returns.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 *
 * 游戏MainCanvas
 */
public class MainCanvas extends GameCanvas {

    int showCount = 0;
    public static Display display;
    public Graphics graphics;
    public int lastKey;
    public RecordStorage storage;
    public static boolean soundEnabled = true;
    /**
     * Read while the class is initialised, so MidletMJ.instance must already be set; the MidletMJ
     * constructor sets it before startApp builds this canvas.
     */
    public static final String appVersion = MidletMJ.instance.getAppProperty("MIDlet-Version");
    boolean hidden = false;

    public MainCanvas(Display display) {
        super(false);
        //设置全屏模式. 先于getGraphics, 因为模式切换会替换画板.
        setFullScreenMode(true);
        //获取画板.
        graphics = getGraphics();
        graphics.setColor(0);
        //填充画板(画面)
        graphics.fillRect(0, 0, getWidth(), getHeight());
        MainCanvas.display = display;
        //使this画布显示出来.也就是切换画面.this焦点设为当前窗口。
        display.setCurrent(this);
        storage = new RecordStorage();
        //执行logo画面的初始化,logo画面,黑色背景
        new LogoScreen(this).init();
    }

    public static void playTitleMusic() {
        if (MahjongCanvas.running && LogoScreen.musicPlayer.getState() > 0) {
            LogoScreen.musicPlayer.stop();
            //播放: (资源名, "audio/midi", 循环次数, 开关).
            LogoScreen.musicPlayer.play("/title.mid", "audio/midi", -1, true);
        }
    }

    //画面再次显示时,恢复游戏的状态.
    protected void showNotify() {
        showCount++;
        // The first showNotify comes from display.setCurrent in the constructor, so only later
        // returns set the resume flags.
        if (showCount > 1) {
            if (MahjongCanvas.running) {
                MahjongCanvas.showAnyKeyHint = true;
            }
            if (MahjongCanvas2.gameActive) {
                if (MahjongCanvas2.gameState <= 9) {
                    //游戏暂停
                    MahjongCanvas2.goToMenuRequest = true;
                }
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        //重新填充画布.

        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    //hide的同时判断音乐是否在播放
    protected void hideNotify() {
        //这里判断音乐的播放,来进行音乐的暂停.
        if (LogoScreen.musicPlayer.getState() > 0) {
            // Relies on LogoScreen.init having created the shared player; it pauses only when the
            // player's state is above 0, and otherwise just records hidden.
            LogoScreen.musicPlayer.pause();
        } else {
            hidden = true;
        }

    }

    public void pointerPressed(int x, int y) {
        // Only taps below y 290 count: x under 70 sends key code -6, x over 170 sends -7, and the
        // band between is ignored; for example, (30, 300) becomes keyPressed(-6).
        if (y > 290)//Y轴大于290px
        {
            if (x < 70)//X轴小于70px
            {
                keyPressed(-6);
                //X轴大于170px
            } else if (x > 170) {
                keyPressed(-7);
            }
        }
    }

    public void pointerReleased(int x, int y) {
        if (y > 290) {
            if (x < 70) {
                keyReleased(-6);
            } else if (x > 170) {
                keyReleased(-7);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        //触屏\键盘被按下时,判断显示touch to start信息
        if (MahjongCanvas.showAnyKeyHint) {
            // While the hint is showing, the first key only starts the countdown and is not stored
            // in lastKey.
            MahjongCanvas.countdownActive = true;
            MahjongCanvas.showAnyKeyHint = false;
        } else {
            lastKey = keyCode;
        }
    }

    protected void keyReleased(int keyCode) {
        // Clears lastKey whichever key is released.
        lastKey = 0;
    }
}
