/*
 * Shows a black start-up screen on its own thread, then hands over to the game. init creates the
 * shared music player, works out the centring offsets and starts the thread. run then repeats
 * update followed by render every frameDelay milliseconds, drawing into the parent canvas's
 * graphics. update raises frameCount before render reads it, so the first render already sees 1
 * and calls finish, which stops the loop and starts MahjongCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 * logo画面
 */
public class LogoScreen extends GameCanvas implements Runnable {
    /**
     * Centring offsets for a 240x273 logo; on a 240x320 screen they come out as 0 and (320-273)/2
     * = 23.
     */
    public static int offsetX;
    public static int offsetY;
    public static short logoWidth;
    public static short logoHeight;
    public PlatformAdapter platformAdapter;
    /**
     * Static so that MainCanvas can pause and restart music through LogoScreen.musicPlayer; it is
     * only non-null after init has run.
     */
    public static MusicPlayer musicPlayer;
    public static boolean musicReady;
    public static byte musicState;
    private Thread thread;
    private boolean stopped;
    private int frameDelay;   //帧间隔(毫秒)
    private int frameCount;
    private Sprite sprite1;
    private Sprite sprite2;
    private Sprite sprite3;
    private int elapsed;
    private int screenHeight;
    MainCanvas parentCanvas;
    Graphics graphics;

    public LogoScreen(MainCanvas aParent) {
        super(false);
        parentCanvas = aParent;
        graphics = parentCanvas.graphics;

    }

//启动动画首次启动

    public void init() {
        stopped = false;
        //全屏模式, 隐藏系统栏.
        setFullScreenMode(true);
        // The thread is created before the adapter because PlatformAdapter receives it, and it is
        // started last, after every field that run relies on has been set.
        thread = new Thread(this);

        if (platformAdapter == null) {
            platformAdapter = new PlatformAdapter(MidletMJ.instance, parentCanvas, thread, -6, -7, 240, 320, "audio/midi");
        }
        musicPlayer = new MusicPlayer();
        System.out.println("Musicplayer====" + LogoScreen.musicPlayer);
        logoWidth = 240;
        logoHeight = 273;
        offsetX = (getWidth() - logoWidth) / 2;
        offsetY = (getHeight() - logoHeight) / 2;
        musicReady = true;
        frameCount = 0;
        frameDelay = 60;
        elapsed = 0;
        screenHeight = getHeight();

        musicState = 3;
        thread.start();
    }

//线程

    public void run() {
        while (!stopped) {
            //刷新动画.
            update();
            render(graphics);
            try {
                //线程休眠. 用作控制动画频率.
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

//刷新动画
    private void render(Graphics g) {
        //重绘背景,填充所有屏幕区.
        g.setColor(0);
        g.fillRect(0, 0, getWidth() + 50, getHeight() + 100);

        //第5帧时播放logo音乐
        if (sprite3 != null) {
            if (frameCount == 5) {
                musicPlayer.play("/logo.mid", "audio/midi", -1, true);

            }
        }


        if (frameCount > 0) {
// 动画展现结束的场合,执行finish
            finish();
        }
        // Drawing goes into the parent's buffer, so the parent canvas, not this one, must flush it
        // to the screen.
        parentCanvas.flushGraphics();
    }

//更新动画
    private void update() {
//根据静音设置切换音乐
        if (PlatformAdapter.soundOff) {
            // The mute setting is re-read every frame, so a change takes effect within one frame.
            musicPlayer.setEnabled(false);
            musicState = 3;
        } else {
            musicPlayer.setEnabled(true);
            musicState = 0;
        }
        sprite2 = null;
        sprite1 = null;
        if (sprite3 != null) {
            frameCount++;
        } else {
            frameCount++;
        }
    }

//画面、资源的结束处理

    private void finish() {

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());


        // run only checks this flag after its sleep, so the loop ends after one more frameDelay
        // pause.
        stopped = true;
        //释放图片资源并释放内存。
        sprite1 = null;
        sprite2 = null;
        sprite3 = null;
        thread = null;
        System.gc();
        // 切换画面，开始载入并初始化游戏
        new MahjongCanvas(this.parentCanvas).initGame();
    }

    protected void showNotify() {
        System.out.println("logoshow-------++++++++++");
    }
}
