/*
 * Runs the front end of a mahjong game: a background thread calls renderScene and then updateState
 * every frameDelay milliseconds, moving through logo, title, menu, high-score, volume, help,
 * credits and exit screens kept in screenState. Most screen changes go through a fade in which
 * transitionStep counts up to 8 and fadeAlpha sets how many times an overlay sprite is stacked,
 * with sprites loaded or freed at step 4. Keys arrive in host.lastKey, which the handlers reset to
 * 0 once they act on a key. Starting or loading a round hands control to MahjongCanvas2 after
 * releaseResources drops the sprites, ends the loop and stops the music.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws through the host's Graphics object and flushes through the host, so the host must already
 * hold a valid graphics reference when this class is constructed.
 */
public class MahjongCanvas extends GameCanvas implements Runnable {

    /**
     * Supplies the shared Graphics, the storage used for save data and high scores, the lastKey
     * slot that key handling reads and clears, and the flushGraphics call that ends each frame.
     */
    MainCanvas host;
    Graphics graphics;
    /**
     * Set true by the constructor and false by releaseResources, so it stays true while this
     * canvas owns the loop.
     */
    public static boolean running = false;
    /**
     * When true, renderScene paints a full black screen with a centred prompt over everything else
     * drawn that frame; this class only reads it.
     */
    public static boolean showAnyKeyHint = false;
    /**
     * When set, the run loop counts countdownTicks up to 15 and then starts the title music and
     * clears both fields.
     */
    public static boolean countdownActive = false;
    public static int countdownTicks = 0;

    /**
     * Screen states. updateState also uses the literal 11 for the fade from the title into the
     * menu, which has no named constant.
     */
    private static final byte STATE_LOGO = 0;
    private static final byte STATE_TITLE_ANIM = 1;
    private static final byte STATE_MENU = 2;
    private static final byte STATE_HIGHSCORE = 3;
    private static final byte STATE_OPTIONS = 4;
    private static final byte STATE_GAME = 20;
    private static final byte STATE_LOAD = 21;
    private static final byte STATE_HIGHSCORE_LOAD = 30;
    private static final byte STATE_HIGHSCORE_EXIT = 31;
    private static final byte STATE_VOLUME = 40;
    private static final byte STATE_HELP = 41;
    private static final byte STATE_CREDITS = 42;
    private static final byte STATE_HELP_LOAD = 43;  // 游戏说明
    private static final byte STATE_CREDITS_LOAD = 44;
    private static final byte STATE_INFO_EXIT = 45;
    private static final byte STATE_EXIT_CONFIRM = 50;  // 退出确认

    /**
     * Drives both which layers renderScene paints and which branches of updateState run.
     */
    private byte screenState;
    /**
     * Number of times alphaSprite is painted over the frame, so a larger value gives a darker
     * cover. Outside fades it also counts down the logo and up to the round launch.
     */
    private byte fadeAlpha;
    /**
     * Progress of a fade: 0 to 3 darken, 4 to 7 lighten, 8 ends it. Several states swap sprites
     * when they see step 4, the darkest point.
     */
    private short transitionStep;
    private boolean transitioning;
    /**
     * Counts ticks spent in STATE_TITLE_ANIM; at 20 the title moves on and the counter resets to
     * 0.
     */
    int logoTimer;

    /**
     * Set while the volume panel is open, so that updateState returns early for keys the panel
     * does not use.
     */
    boolean inputLocked = false;
    private Sprite alphaSprite;

    private Sprite tableSprite;
    private Sprite titleSprite1;
    private Sprite infoSprite;
    private Sprite menuBackground;
    private Sprite menuItems;
    private Sprite volumeBackground;
    private Sprite volumeBar;
    private Sprite goldSprite;
    private Sprite scoreBackground;
    private Sprite digitSprite;

    /**
     * Milliseconds slept between loop iterations.
     */
    private short frameDelay;
    /**
     * Index of the highlighted entry, wrapped between 0 and menuMax by the up and down keys.
     */
    private short menuCursor;
    /**
     * Highest cursor index: 7 with save data (eight entries), 6 without (seven entries).
     */
    private byte menuMax;

    /**
     * True when storage reports save data; adds a load entry and shifts every later menu entry
     * down by one.
     */
    private boolean extendedMenu;  // 扩展菜单
    /**
     * Starts as three -1 bytes and is replaced by storage.loadSaveData() just before a saved round
     * is resumed.
     */
    private byte[] savedState;
    private Thread gameThread;
    /**
     * Loop condition of run; releaseResources sets it so the thread exits after the current
     * iteration.
     */
    private boolean finished;

    /**
     * Eight high scores. The drawing loop stops at the first negative entry, so a negative value
     * ends the visible list.
     */
    private int[] recordScores;
    private Random random;
    /**
     * Parallel arrays for ten falling gold particles, indexed by the same slot number; a non-zero
     * particleActive entry makes the slot visible.
     */
    private byte[] particleActive;
    private byte[] particleFrame;
    private int[] particleX;
    private int[] particleY;
    private int[] particleDy;
    private int[] particleDx;
    /**
     * Shared across all particles and frames, so movement is spread over particles instead of
     * applied to all at once.
     */
    private byte frameTick;

    Image lastImage;
    /**
     * The two panels of STATE_EXIT_CONFIRM: first the quit prompt, then the more-games screen
     * reached with key -6.
     */
    boolean showExitConfirm;
    boolean showMoreGames;
    boolean firstRun;
    boolean showIntro;
    /**
     * Read when the select key is pressed on the exit screen: 0 quits, 1 returns to the menu. It
     * starts at 0 and nothing in this class changes it.
     */
    int dialogChoice;
    /**
     * When true, the logo skips the title animation and goes straight to state 11, and the title
     * text is not drawn.
     */
    public static boolean skipIntro = false;

    /**
     * Holds the round screen only while it is being started; it is cleared right after startGame
     * returns.
     */
    private MahjongCanvas2 roundRunner;

    public String[] credits = {
            "游戏名称：极上豪华麻将",
            "发行商：示例发行公司",
            "提供商：示例游戏工作室",
            "客服电话：000-00000000"
    };
    public String[] footerLines = {
            "客服信箱：", "service@publisher.example",
            "公司网站：", "www.publisher.example", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    /**
     * Pixels the credit text has scrolled up from the bottom edge; it advances 2 per frame and
     * wraps from above 493 back to 25.
     */
    private int creditScroll;
    /**
     * Only prepares fields and full-screen mode. The loop thread and the sprites come from
     * initGame, which must be called before anything is drawn.
     */
    public MahjongCanvas ( MainCanvas host ) {
        // Passing false to GameCanvas keeps normal key events delivered, which the host's key
        // handling relies on to fill lastKey.
        super(false);
        this.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lastImage = null;
        this.showExitConfirm = false;
        this.showMoreGames = false;
        this.firstRun = true;
        this.showIntro = false;
        this.dialogChoice = 0;
        this.logoTimer = 0;
        this.host = host;
        this.graphics = host.graphics;
        running = true;
        MidletMJ.appState = 0;
        this.setFullScreenMode(true);
    }
    Font defaultFont;

    /**
     * Resets the state to the logo, seeds particles, loads the sprites and finally starts the
     * render/update thread. Calling it twice would start a second thread on the same fields.
     */
    public void initGame () {
        // The credits screen uses this value as the top of its first colour band.
        LogoScreen.offsetY = 17;
        this.finished = false;
        this.screenState = STATE_LOGO;
        this.menuCursor = 0;
        this.frameDelay = 30;
        this.transitionStep = 0;
        // Decided once here; the menu length and entry meanings follow from it for the rest of
        // this canvas's life.
        this.extendedMenu = this.host.storage.hasSaveData();
        this.savedState = new byte[ 3 ];
        this.savedState[ 0 ] = -1;
        this.savedState[ 1 ] = -1;
        this.savedState[ 2 ] = -1;
        // Stays all zeros until the high-score screen loads real values.
        this.recordScores = new int[ 8 ];
        this.host.lastKey = 0;
        this.particleActive = new byte[ 10 ];
        this.particleFrame = new byte[ 10 ];
        this.particleX = new int[ 10 ];
        this.particleY = new int[ 10 ];
        this.particleDy = new int[ 10 ];
        this.particleDx = new int[ 10 ];
        this.random = new Random();
        for ( int i = 0; i < 10; i++ ) {
            // Math.abs of a remainder by 2 gives 0 or 1, so about half the particles start
            // visible.
            this.particleActive[ i ] = (byte) Math.abs(this.random.nextInt() % 2);
            this.particleFrame[ i ] = (byte) Math.abs(this.random.nextInt() % 5);
            // The abs wraps negative remainders back to the right. With a logo width of 240, a
            // remainder of 100 gives abs(140) - 20 = 120, and a remainder of -100 gives abs(-60) -
            // 20 = 40.
            this.particleX[ i ] = Math.abs(this.random.nextInt() % LogoScreen.logoWidth + 40) - 20;
            this.particleY[ i ] = Math.abs(this.random.nextInt() % (LogoScreen.logoHeight - 40)) - 20;
            // A remainder by 4 of a signed int gives -3 to 3, so particles drift left or right;
            // the zero case is replaced by 1 here so every seeded particle drifts sideways.
            this.particleDx[ i ] = this.random.nextInt() % 4;
            if ( this.particleDx[ i ] == 0 ) {
                this.particleDx[ i ] = 1;
            }
            // Falling speed is 1 or 2 pixels per move.
            this.particleDy[ i ] = Math.abs(this.random.nextInt() % 2) + 1;
        }
        // Must match the number of entries the renderer draws for each layout.
        if ( this.extendedMenu ) {
            this.menuMax = 7;
        }
        else {
            this.menuMax = 6;
        }
        // If last.png cannot be read, lastImage stays null and the more-games panel draws without
        // it.
        try {
            this.lastImage = Image.createImage("/last.png");
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        // Everything loads in one try block with an empty catch, so a failed image leaves it and
        // every later sprite in the block null; renderScene checks most of them for null before
        // painting.
        try {
            this.tableSprite = new Sprite(Image.createImage("/count_table.png"));
            // Centres the table; the title text, menu panel and score panel are all placed
            // relative to its position.
            this.tableSprite.setPosition((this.getWidth() - this.tableSprite.getWidth()) / 2, (this.getHeight() - this.tableSprite.getHeight()) / 2);
            this.titleSprite1 = new Sprite(Image.createImage("/title_txt1.png"));
            this.infoSprite = new Sprite(Image.createImage("/title_txt2.png"));
            this.titleSprite1.setPosition((this.getWidth() - this.titleSprite1.getWidth()) / 2, this.tableSprite.getY() + 97);
            this.infoSprite.setPosition((this.getWidth() - this.infoSprite.getWidth()) / 2, this.tableSprite.getY() + 180);

            // The fade overlay exists only with sound on. Without it the fade code uses the
            // shortcuts in updateState.
            if ( MainCanvas.soundEnabled ) {
                this.alphaSprite = new Sprite(Image.createImage("/alpha_b.png"));
                this.alphaSprite.setPosition((this.getWidth() - this.alphaSprite.getWidth()) / 2, (this.getHeight() - this.alphaSprite.getHeight()) / 2);
            }
            this.goldSprite = new Sprite(Image.createImage("/gold.png"), 16, 16);
            // With sound, the logo screen lasts four ticks while this count drops to 0.
            this.fadeAlpha = 4;
        }
        catch ( IOException e ) {
        }
        // Frees memory from the loads above before the loop thread starts.
        System.gc();
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Each pass draws the frame first and then updates state, so a change made in updateState
     * first shows on the next pass.
     */
    public void run () {
        while ( !this.finished ) {
            if ( countdownActive ) {
                // With a frameDelay of 30, the title music starts after at least 15 × 30 = 450 ms
                // of sleeping plus render time.
                countdownTicks++;
                if ( countdownTicks >= 15 ) {
                    MainCanvas.playTitleMusic();
                    countdownActive = false;
                    countdownTicks = 0;
                }
            }
            this.renderScene();
            this.updateState();
            try {
                Thread.sleep(this.frameDelay);
            }
            catch ( InterruptedException e ) {
            }
        }
    }

    /**
     * A particle is sent back to the top once it drifts outside -30 to 260 horizontally or falls
     * below 300.
     */
    private void recycleParticles () {
        for ( byte j = 0; j < 10; j++ ) {
            if ( this.particleX[ j ] > 260 || this.particleX[ j ] < -30 ) {
                this.respawnParticle(j);
            }
            else if ( this.particleY[ j ] > 300 ) {
                this.respawnParticle(j);
            }
        }
    }

    /**
     * Unlike the first seeding, the visible flag is taken from 0 to 2, so about two thirds of
     * respawned particles are drawn, and a sideways speed of 0 is left as it is.
     */
    private void respawnParticle ( byte index ) {
        this.particleActive[ index ] = (byte) Math.abs(this.random.nextInt() % 3);
        this.particleFrame[ index ] = (byte) Math.abs(this.random.nextInt() % 5);
        this.particleX[ index ] = Math.abs(this.random.nextInt() % LogoScreen.logoWidth + 40) - 20;
        this.particleY[ index ] = Math.abs(this.random.nextInt() % (LogoScreen.logoHeight - 40)) - 20;
        this.particleDx[ index ] = this.random.nextInt() % 4;
        this.particleDy[ index ] = Math.abs(this.random.nextInt() % 2) + 1;
    }

    /**
     * Paints the layers bottom to top: black fill, table, title text, menu panel, the current
     * screen's contents, particles, exit panels, fade overlay and the any-key prompt, then
     * flushes. Later layers cover earlier ones.
     */
    private void renderScene () {
        this.graphics.setColor(0, 0, 0);
        // Fills 50 pixels past the reported height as well.
        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight() + 50);
        if ( this.tableSprite != null ) {
            this.tableSprite.paint(this.graphics);
        }
        // The title text shows during the title animation and in state 11 until step 4, which is
        // when updateState sets titleSprite1 to null.
        if ( (this.titleSprite1 != null && this.screenState == STATE_TITLE_ANIM || this.screenState == 11 && this.transitionStep < 4) && !skipIntro ) {
            this.titleSprite1.paint(this.graphics);
        }
        // The menu panel is hidden behind the help, credits and info-exit screens but stays
        // visible under the volume and high-score screens when loaded.
        if ( this.menuBackground != null && this.screenState != STATE_CREDITS && this.screenState != STATE_HELP && this.screenState != STATE_INFO_EXIT) {
            this.menuBackground.paint(this.graphics);
        }
        // Entries are also drawn in STATE_GAME and STATE_LOAD so the menu stays visible while the
        // launch fade runs.
        if ( (this.screenState == STATE_MENU || this.screenState == STATE_LOAD || this.screenState == STATE_GAME) && this.menuItems != null ) {
            if ( this.extendedMenu ) {
                // The sprite strip holds normal frames from 0 and highlighted frames 8 later, so
                // entry j uses frame j or j + 8, spaced 14 pixels apart.
                for ( int j = 0; j < 8; j++ ) {
                    if ( this.menuCursor == j ) this.menuItems.setFrame(j + 8);
                    else this.menuItems.setFrame(j);
                    this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + j * 14);
                    this.menuItems.paint(this.graphics);
                }
            }
            else {
                // Without save data the second frame of the strip is skipped
                for ( int k = 0; k < 7; k++ ) {
                    // For k of 1 or more the normal frame is k + 1 and the highlighted one k + 9,
                    // with 16-pixel spacing, so the seven entries still fit the panel.
                    if ( k > 0 ) {
                        if ( this.menuCursor == k ) this.menuItems.setFrame(k + 9);
                        else this.menuItems.setFrame(k + 1);
                        this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + k * 16);
                    }
                    else {
                        if ( this.menuCursor == 0 ) this.menuItems.setFrame(k + 8);
                        else this.menuItems.setFrame(k);
                        this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + k * 16);
                    }
                    this.menuItems.paint(this.graphics);
                }
            }
        }
        // The list stays on screen while leaving, until the fade reaches step 4 and the score
        // sprites are dropped.
        if ( this.screenState == STATE_HIGHSCORE || this.screenState == STATE_HIGHSCORE_EXIT ) {
            if ( this.scoreBackground != null ) {
                this.scoreBackground.paint(this.graphics);
                // Per row: rank image on the left, digits, a second image chosen by drawMagnitude
                // on the right, each 16 pixels below the last row.
                for ( byte m = 0; m < 8 && this.recordScores[ m ] > -1; m++ ) {
                    // Frame m + 1 of the digit strip is used as the rank mark for row m.
                    this.digitSprite.setFrame(m + 1);
                    this.digitSprite.setPosition(this.scoreBackground.getX() + 35, this.scoreBackground.getY() + 55 + m * 16);
                    this.digitSprite.paint(this.graphics);
                    this.drawDigits(this.recordScores[ m ], 0, m);
                    // drawMagnitude only chooses the frame; the paint that follows places it at
                    // the right side of the row.
                    this.drawMagnitude(this.recordScores[ m ]);
                    this.digitSprite.setPosition(this.scoreBackground.getX() + 168, this.scoreBackground.getY() + 55 + m * 16);
                    this.digitSprite.paint(this.graphics);
                }
            }
            this.graphics.setFont(this.defaultFont);
            this.graphics.drawString("返回", (this.getWidth() - this.graphics.getFont().stringWidth("返回")) - 2, (this.getHeight() - 52) + 30, Graphics.TOP | Graphics.LEFT);
        }
        // The options list uses frames 6 to 9 of the menu strip, and 16 to 19 when highlighted.
        if ( this.screenState == STATE_OPTIONS ) {
            for ( int j = 0; j < 4; j++ ) {
                if ( this.menuCursor == j ) {
                    this.menuItems.setFrame((j + 6) + 10);
                }
                else {
                    this.menuItems.setFrame(j + 6);
                }
                this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 30 + j * 18);
                this.menuItems.paint(this.graphics);
            }
        }
        // The menu entries are drawn again here because the general menu branch above does not
        // include this state, so the volume panel sits on top of the menu.
        if ( this.screenState == STATE_VOLUME && this.volumeBackground != null ) {
            if ( this.extendedMenu ) {
                for ( int j = 0; j < 8; j++ ) {
                    if ( this.menuCursor == j ) this.menuItems.setFrame(j + 8);
                    else this.menuItems.setFrame(j);
                    this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + j * 14);
                    this.menuItems.paint(this.graphics);
                }
            }
            else {
                for ( int k = 0; k < 7; k++ ) {
                    if ( k > 0 ) {
                        if ( this.menuCursor == k ) this.menuItems.setFrame(k + 9);
                        else this.menuItems.setFrame(k + 1);
                        this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + k * 16);
                    }
                    else {
                        if ( this.menuCursor == 0 ) this.menuItems.setFrame(k + 8);
                        else this.menuItems.setFrame(k);
                        this.menuItems.setPosition(this.menuBackground.getX() + 24, this.menuBackground.getY() + 23 + k * 16);
                    }
                    this.menuItems.paint(this.graphics);
                }
            }
            this.volumeBackground.paint(this.graphics);
            // One bar segment per 20 volume units
            for ( int n = 0; n <= LogoScreen.musicPlayer.getVolume() / 20; n++ ) {
                // The bar frame follows the segment index. For example, a volume of 60 gives 60 /
                // 20 = 3, so segments 0 to 3 are drawn.
                this.volumeBar.setFrame(n);
                this.volumeBar.setPosition(this.volumeBackground.getX() + 36 + n * 6, this.volumeBackground.getY() + 2);
                this.volumeBar.paint(this.graphics);
            }

            this.graphics.setColor(0);
            this.graphics.setFont(this.defaultFont);
            this.graphics.drawString("返回", (this.getWidth() - this.graphics.getFont().stringWidth("返回")) - 2, (this.getHeight() - 52) + 30, Graphics.TOP | Graphics.LEFT);
        }
        // The help text is fixed lines at 25-pixel steps from y = 30.
        if ( this.screenState == STATE_HELP ) {
            this.graphics.setColor(0);
            this.graphics.setFont(this.defaultFont);
            this.graphics.drawString("基本操作:", 40, 30, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("二八四六及上下左右键", 40, 55, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("为选择方向，五及确定", 40, 80, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("键为确定选择项及选项。",
                                     40,
                                     105,
                                     Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("右软键:", 40, 130, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("可看各家详细的吃碰杠",
                                     40,
                                     155,
                                     Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("牌，以及花牌", 40, 180, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("每玩16局(不包括庄家",
                                     40,
                                     205,
                                     Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("本身赢)，记录自动保", 40, 230, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("存。", 40, 255, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("返回", (this.getWidth() - this.graphics.getFont().stringWidth("返回")) - 2, (this.getHeight() - 50) + 30, Graphics.TOP | Graphics.LEFT);
        }

        // Covers the whole screen before drawing, so the table and particles painted earlier do
        // not show behind the credits.
        if ( this.screenState == STATE_CREDITS ) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.host.getWidth(), this.host.getHeight() + 80);
            short n = 0;
            // Thirteen 21-pixel bands whose colour darkens per band, from (39, 65, 104) at n = 0
            // down to (3, 5, 8) at n = 12.
            while ( n <= 12 ) {
                this.graphics.setColor(39 - 3 * n, 65 - 5 * n, 104 - 8 * n);
                this.graphics.fillRect(0, LogoScreen.offsetY + 21 * n, this.getWidth(), 21);
                n++;
            }
            this.graphics.setColor(255, 255, 255);
            for ( int j = 0; j < this.credits.length; j++ ) {
                // Each line starts at the bottom edge plus its row times the font height and rises
                // as creditScroll grows. The footer rows continue directly after the credit rows.
                this.graphics.drawString(this.credits[ j ], 10, this.getHeight() + j * this.graphics.getFont().getHeight() - this.creditScroll, Graphics.TOP | Graphics.LEFT);
            }
            for ( int j = 0; j < this.footerLines.length; j++ ) {
                this.graphics.drawString(this.footerLines[ j ], 10, this.getHeight() + (this.credits.length + j) * this.graphics.getFont().getHeight() - this.creditScroll, Graphics.TOP | Graphics.LEFT);
            }

            // Scrolling happens in the renderer, so the speed depends on the frame rate. At 2
            // pixels per frame, one cycle from 25 to 495 takes 235 frames.
            creditScroll += 2;
            if ( creditScroll > 493 ) {
                creditScroll = 25;
            }
            this.graphics.setColor(255, 255, 255);
            this.graphics.setFont(this.defaultFont);
            this.graphics.drawString("返回", (this.getWidth() - this.graphics.getFont().stringWidth("返回")) - 2, (this.getHeight() - 52) + 30, Graphics.TOP | Graphics.LEFT);
        }
        // Particles draw over every screen state, even the credits' own background.
        if ( this.goldSprite != null ) {
            for ( byte j = 0; j < 10; j++ ) {
                if ( this.particleActive[ j ] != 0 ) {
                    this.goldSprite.setFrame(this.particleFrame[ j ]);
                    this.goldSprite.setPosition(this.particleX[ j ], this.particleY[ j ]);
                    this.goldSprite.paint(this.graphics);
                }
                // Because frameTick carries across particles and frames, one particle in three
                // moves on each pass. Starting from 0, slots 2, 5 and 8 move and the tick ends at
                // 1, so the next frame moves a different set.
                if ( this.frameTick == 2 ) {
                    this.particleX[ j ] = this.particleX[ j ] + this.particleDx[ j ];
                    this.particleY[ j ] = this.particleY[ j ] + this.particleDy[ j ];
                    this.frameTick = 0;
                }
                else {
                    this.frameTick++;
                }
            }
            // Runs after movement so particles that left the area are reseeded before the next
            // frame.
            this.recycleParticles();
        }

        // The two panels are exclusive: key -6 turns the first off before turning the second on.
        if ( this.screenState == STATE_EXIT_CONFIRM ) {
            this.graphics.setFont(this.defaultFont);
            if ( this.showExitConfirm ) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString("确定退出",
                                         (this.getWidth() - this.graphics.getFont().stringWidth("确定退出")) / 2,
                                         this.getHeight() / 2,
                                         Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("确定", 5, this.getHeight() - 30, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("返回",
                                         (this.getWidth() - this.graphics.getFont().stringWidth("返回")) - 5,
                                         this.getHeight() - 30,
                                         Graphics.TOP | Graphics.LEFT);
            }
            if ( this.showMoreGames ) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                // lastImage can be null if loading failed in initGame.
                this.graphics.drawImage(this.lastImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString("更多精彩游戏",
                                         (this.getWidth() - this.graphics.getFont().stringWidth("更多精彩游戏")) / 2,
                                         this.getHeight() / 2 - 23,
                                         Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("尽在游戏频道",
                                         (this.getWidth() - this.graphics.getFont().stringWidth("更多精彩游戏")) / 2,
                                         this.getHeight() / 2,
                                         Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("wap.publisher.example",
                                         ((this.getWidth() - this.graphics.getFont().stringWidth("更多精彩游戏")) / 2) - 3,
                                         (this.getHeight() / 2) + 23,
                                         Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("确定", 5, this.getHeight() - 30, Graphics.TOP | Graphics.LEFT);
                this.graphics.drawString("退出",
                                         this.getWidth() - this.graphics.getFont().stringWidth("退出"),
                                         this.getHeight() - 30,
                                         Graphics.TOP | Graphics.LEFT);
            }
        }
        // Painting the same overlay fadeAlpha times stacks it, so fadeAlpha 8 gives the darkest
        // frame of a transition.
        if ( this.alphaSprite != null && this.fadeAlpha > 0 && MainCanvas.soundEnabled ) {
            for ( int j = 0; j < this.fadeAlpha; j++ ) {
                this.alphaSprite.paint(this.graphics);
            }
        }

        if ( showAnyKeyHint ) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, getWidth(), getHeight());
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("按任意键返回", (getWidth() - this.graphics.getFont().stringWidth("按任意键返回")) / 2, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }

        // Pushes the finished frame to the display; nothing appears until this call.
        this.host.flushGraphics();
    }

    /**
     * Advances the fade, moves between screens as timers and fade steps allow, and then handles
     * the pending key. The early return for the volume lock comes after all the timed state
     * changes so those still run while the panel is open.
     */
    private void updateState () {
        // With sound on, fadeAlpha rises 0, 2, 4, 6, 8 over steps 0 to 3, falls back to 0 over
        // steps 4 to 7, and on the call after step 8 resets and ends the fade.
        if ( this.transitioning ) {
            // Keys pressed during a fade are thrown away.
            this.host.lastKey = 0;
            if ( this.transitionStep < 4 ) {
                this.fadeAlpha += 2;
            }
            else if ( this.transitionStep < 8 ) {
                this.fadeAlpha -= 2;
            }
            else {
                this.fadeAlpha = 0;
                this.transitionStep = 0;
                this.transitioning = false;
            }
            // Without sound there is no overlay sprite, so the step jumps by 4 (0, 4, 8) and a
            // transition takes three ticks instead of nine. The state checks below run in the same
            // call and see the already incremented step. A finished transition leaves the step at 0.
            if ( this.transitioning && !MainCanvas.soundEnabled ) {
                this.transitionStep += 4;
            }
            else if ( this.transitioning ) {
                this.transitionStep ++;
            }
        }
        // Without sound there is no overlay to fade, so the logo leaves on the first tick.
        if ( this.screenState == STATE_LOGO ) {
            if ( !MainCanvas.soundEnabled ) {
                this.fadeAlpha = 0;
            }
            if ( this.fadeAlpha != 0 ) {
                this.fadeAlpha--;
            }
            else {
                // State 11 starts its fade right away; the normal path waits 20 ticks in the title
                // animation first.
                if ( skipIntro ) {
                    this.screenState = 11;
                    this.transitioning = true;
                    this.host.lastKey = 0;
                }
                else {
                    this.screenState = STATE_TITLE_ANIM;
                    this.host.lastKey = 0;
                }
                System.out.println("LogoShow.Musicplayer====" + LogoScreen.musicPlayer);
                // The title tune is started here in looped mode and runs under all the menu
                // screens until releaseResources stops it.
                LogoScreen.musicPlayer.play("/title.mid", "audio/midi", -1, true);

            }
        }
        // At 20 ticks of roughly 30 ms each, the title shows for about 600 ms plus render time.
        if ( this.screenState == STATE_TITLE_ANIM ) {
            this.logoTimer++;
            if ( this.logoTimer >= 20 ) {
                this.screenState = 11;
                this.transitioning = true;
                this.host.lastKey = 0;
                this.logoTimer = 0;
            }
        }
        if ( this.screenState == 11 ) {
            // At the darkest point the title sprites are dropped and the menu panel and entry
            // strip are loaded, so the swap is hidden by the overlay.
            if ( this.transitionStep == 4 ) {
                this.titleSprite1 = null;
                this.infoSprite = null;
                if ( this.menuBackground == null ) {
                    try {
                        this.menuBackground = new Sprite(Image.createImage("/menu_bg.png"));
                        this.menuBackground.setPosition(this.tableSprite.getX() + 67, this.tableSprite.getY() + 75);
                        this.menuItems = new Sprite(Image.createImage("/menu_main.png"), 62, 14);
                    }
                    catch ( Exception e ) {
                    }
                }
            }
            else if ( this.transitionStep >= 8 ) {
                // Reached when the fade lightens fully; the menu takes input from here on.
                this.screenState = STATE_MENU;
            }
        }
        // Key -7 on the score screen starts a fade back; the score sprites are freed at step 4.
        if ( this.host.lastKey == -7 && this.screenState == STATE_HIGHSCORE && this.host.lastKey != 0 ) {
            this.screenState = STATE_HIGHSCORE_EXIT;
            this.transitioning = true;
            this.host.lastKey = 0;
        }
        // Loads the score panel and the scores at the darkest step, and frees the menu panel so it
        // is not drawn under the list.
        if ( this.screenState == STATE_HIGHSCORE_LOAD && this.transitionStep == 4 ) {
            try {
                this.scoreBackground = new Sprite(Image.createImage("/r_bg.png"));
                this.digitSprite = new Sprite(Image.createImage("/r_num.png"), 13, 13);
                this.scoreBackground.setPosition(this.tableSprite.getX() + 11, this.tableSprite.getY() + 28);
            }
            catch ( Exception e ) {
            }
            // Replaces the zero-filled array; the length and negative entries it returns decide
            // how many rows are drawn.
            this.recordScores = this.host.storage.loadHighScores();
            this.menuBackground = null;
            System.gc();
            this.screenState = STATE_HIGHSCORE;
        }
        // Reloads the menu panel that was freed on entry. menuItems was kept, so only the
        // background needs to be rebuilt.
        if ( this.screenState == STATE_HIGHSCORE_EXIT && this.transitionStep == 4 ) {
            this.scoreBackground = null;
            this.digitSprite = null;
            try {
                this.menuBackground = new Sprite(Image.createImage("/menu_bg.png"));
                this.menuBackground.setPosition(this.tableSprite.getX() + 67, this.tableSprite.getY() + 75);
            }
            catch ( Exception e ) {
            }
            System.gc();
            this.screenState = STATE_MENU;
        }
        // The launch darkens by 2 per tick until fadeAlpha reaches exactly 8. From 0 after the
        // logo that takes the path 0, 2, 4, 6, 8, so the round starts on the fifth tick.
        if ( this.screenState == STATE_GAME ) {
            if ( !MainCanvas.soundEnabled ) {
                this.fadeAlpha = 8;
            }
            if ( this.fadeAlpha == 8 ) {
                // Raising it to 9 stops this branch from running the launch a second time.
                this.fadeAlpha = (byte) (this.fadeAlpha + 1);
                this.roundRunner = new MahjongCanvas2(this.host);
                // The round object is built first; then this canvas drops its sprites, sets
                // finished and stops the music before startGame is called.
                this.releaseResources();
                this.roundRunner.startGame();
                this.roundRunner = null;
            }
            else {
                this.fadeAlpha += 2;
            }
            this.host.lastKey = 0;
        }
        // Same launch as STATE_GAME, but resumes from the stored save data.
        if ( this.screenState == STATE_LOAD ) {
            if ( !MainCanvas.soundEnabled ) {
                this.fadeAlpha = 8;
            }
            if ( this.fadeAlpha == 8 ) {
                this.fadeAlpha = (byte) (this.fadeAlpha + 1);
                // Reads the save data only at launch time, so it reflects storage as it is then.
                this.savedState = this.host.storage.loadSaveData();
                this.roundRunner = new MahjongCanvas2(this.host, this.savedState);
                this.releaseResources();
                this.roundRunner.startGame();
                this.roundRunner = null;
            }
            else {
                this.fadeAlpha += 2;
            }
            this.host.lastKey = 0;
        }
        // Help and credits only change state at the darkest step, so the new screen appears under
        // the lightening overlay.
        if ( this.screenState == STATE_HELP_LOAD && this.transitionStep == 4 ) {
            this.screenState = STATE_HELP;
        }
        if ( this.screenState == STATE_CREDITS_LOAD && this.transitionStep == 4 ) {
            this.screenState = STATE_CREDITS;
        }
        // Waits for step 8, the end of the lightening, so the help or credits text stays until the
        // overlay clears.
        if ( this.screenState == STATE_INFO_EXIT && this.transitionStep == 8 ) {
            this.screenState = STATE_MENU;
            System.out.println("11111111111111111");
        }
        // While the volume panel holds inputLocked, only key -7 and the left/right keys (-3, -4,
        // KEY_NUM4, KEY_NUM6) get past this point. Up/down presses therefore cannot move the
        // hidden menu cursor.
        if ( this.inputLocked && this.host.lastKey != -7 && this.host.lastKey != -4 && this.host.lastKey != -3 && (this.host.lastKey != KEY_NUM4 && this.host.lastKey != KEY_NUM6) ) {
            return;
        }
        // Up and down keys move the cursor in any screen that reaches this point, and they clear
        // the key so the select handling below does not also see it.
        if ( this.host.lastKey != 0 ) {
            switch ( this.host.lastKey ) {
                // Down: from menuMax it wraps to 0. With menuMax 6, pressing it at 6 gives 0.
                case -2:
                case KEY_NUM8: {
                    if ( this.menuCursor == this.menuMax ) {
                        this.menuCursor = 0;
                    }
                    else {
                        this.menuCursor = (short) (this.menuCursor + 1);
                    }
                    this.host.lastKey = 0;
                }
                break;
                // Up: from 0 it wraps to menuMax.
                case -1:
                case KEY_NUM2: {
                    if ( this.menuCursor == 0 ) {
                        this.menuCursor = this.menuMax;
                    }
                    else {
                        this.menuCursor = (short) (this.menuCursor - 1);
                    }
                    this.host.lastKey = 0;
                }
                default:
                    break;
            }
            // The select keys are -5 and KEY_NUM5; what they do depends on the screen.
            if ( this.host.lastKey == -5 || this.host.lastKey == KEY_NUM5 ) {
                if ( this.screenState == STATE_MENU ) {
                    // Without save data each entry means what the next index means with save data.
                    // For example, index 2 opens the high scores with save data and index 1 does
                    // so without.
                    if ( this.menuCursor == 0 ) {
                        // No fade is started here; the STATE_GAME branch runs its own darkening on
                        // the following ticks.
                        this.screenState = STATE_GAME;
                    }
                    else if ( this.menuCursor == 1 ) {
                        if ( this.extendedMenu ) {
                            this.screenState = STATE_LOAD;
                        }
                        else {
                            this.screenState = STATE_HIGHSCORE_LOAD;
                            this.transitioning = true;
                            System.gc();
                        }
                    }
                    else if ( this.menuCursor == 2 ) {
                        if ( this.extendedMenu ) {
                            this.screenState = STATE_HIGHSCORE_LOAD;
                            this.transitioning = true;
                            System.gc();
                        }
                        else {
                            // Sends a platform request for an external page and then quits the
                            // midlet; a failed request is printed and the quit still happens.
                            try {
                                MidletMJ.instance.platformRequest("http://portal.publisher.example/more");
                            }
                            catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            MidletMJ.instance.quit();
                        }
                    }
                    else if ( this.menuCursor == 3 ) {
                        if ( this.extendedMenu ) {
                            try {
                                MidletMJ.instance.platformRequest("http://portal.publisher.example/more");
                            }
                            catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            MidletMJ.instance.quit();
                        }
                        else {
                            // The volume panel and its lock open without a fade; the sprites are
                            // loaded by the STATE_VOLUME block below in this same call.
                            this.screenState = STATE_VOLUME;
                            this.inputLocked = true;
                        }
                    }
                    else if ( this.menuCursor == 4 ) {
                        if ( this.extendedMenu ) {
                            this.screenState = STATE_VOLUME;
                            this.inputLocked = true;
                        }
                        else {
                            this.screenState = STATE_HELP_LOAD;
                            this.transitioning = true;
                            // infoSprite was set to null when the title ended, so it is reloaded
                            // here with the help image.
                            if ( this.infoSprite == null ) {
                                try {
                                    this.infoSprite = new Sprite(Image.createImage("/game_info_1.png"));
                                    this.infoSprite.setPosition((this.getWidth() - this.infoSprite.getWidth()) / 2, (this.getHeight() - this.infoSprite.getHeight()) / 2);
                                }
                                catch ( Exception e ) {
                                }
                            }
                        }
                    }
                    else if ( this.menuCursor == 5 ) {
                        if ( this.extendedMenu ) {
                            this.screenState = STATE_HELP_LOAD;
                            this.transitioning = true;
                            if ( this.infoSprite == null ) {
                                try {
                                    this.infoSprite = new Sprite(Image.createImage("/game_info_1.png"));
                                    this.infoSprite.setPosition((this.getWidth() - this.infoSprite.getWidth()) / 2, (this.getHeight() - this.infoSprite.getHeight()) / 2);
                                }
                                catch ( Exception e ) {
                                }
                            }
                        }
                        else {
                            // The scroll restarts at 25.
                            this.screenState = STATE_CREDITS_LOAD;
                            this.transitioning = true;
                            creditScroll = 25;
                        }
                    }
                    else if ( this.menuCursor == 6 ) {
                        if ( this.extendedMenu ) {
                            this.screenState = STATE_CREDITS_LOAD;
                            this.transitioning = true;
                            creditScroll = 25;
                        }
                        else {
                            // The exit screen opens with the quit prompt showing.
                            this.screenState = STATE_EXIT_CONFIRM;
                            this.showExitConfirm = true;
                            doNothing();
                        }
                    }
                    else if ( this.menuCursor == 7 ) {
                        this.screenState = STATE_EXIT_CONFIRM;
                        this.showExitConfirm = true;
                        doNothing();
                    }
                    // Clears the select key so the volume or exit handling below does not act on
                    // it in the same call.
                    this.host.lastKey = 0;
                }
                else if ( this.screenState == STATE_OPTIONS ) {
                    // Index 0 switches to volume without setting inputLocked, unlike the main-menu
                    // path.
                    if ( this.menuCursor == 0 ) {
                        this.screenState = STATE_VOLUME;
                    }
                    else if ( this.menuCursor == 1 ) {
                        this.screenState = STATE_HELP_LOAD;
                        this.transitioning = true;
                        if ( this.infoSprite == null ) {
                            try {
                                this.infoSprite = new Sprite(Image.createImage("/game_info_1.png"));
                                this.infoSprite.setPosition((this.getWidth() - this.infoSprite.getWidth()) / 2, (this.getHeight() - this.infoSprite.getHeight()) / 2);
                            }
                            catch ( Exception e ) {
                            }
                        }
                    }
                    else if ( this.menuCursor == 2 ) {
                        this.screenState = STATE_CREDITS_LOAD;
                        this.transitioning = true;
                        this.creditScroll = 25;
                    }
                    else if ( this.menuCursor == 3 ) {
                        // Returns to the menu with the cursor and upper bound set for this layout:
                        // 4 and 5 with save data, 3 and 4 without.
                        this.screenState = STATE_MENU;
                        if ( this.extendedMenu ) {
                            this.menuCursor = 4;
                            this.menuMax = 5;
                        }
                        else {
                            this.menuCursor = 3;
                            this.menuMax = 4;
                        }
                    }
                    this.host.lastKey = 0;
                }
            }
            // Runs in the same call in which the screen was entered, so the panel sprites exist
            // before the next render.
            if ( this.screenState == STATE_VOLUME ) {
                // Loaded only once and kept afterwards, unless releaseResources drops them.
                if ( this.volumeBackground == null ) {
                    try {
                        this.volumeBackground = new Sprite(Image.createImage("/volume.png"));
                        this.volumeBar = new Sprite(Image.createImage("/volume_bar.png"), 5, 10);
                        this.volumeBackground.setPosition((this.getWidth() - this.volumeBackground.getWidth()) / 2, (this.getHeight() - this.volumeBackground.getHeight()) / 2);
                    }
                    catch ( Exception e ) {
                    }
                }
                if ( this.host.lastKey != 0 ) {
                    // Key -7 closes the panel and unlocks input; the left and right keys change
                    // the volume one unit at a time.
                    switch ( this.host.lastKey ) {
                        case -7:
                            this.screenState = STATE_MENU;
                            this.menuCursor = 0;
                            this.inputLocked = false;
                            break;
                        case -4:
                        case KEY_NUM6:
                            LogoScreen.musicPlayer.changeVolume(1);
                            // Restarts the looped title tune after raising the volume, so the tune
                            // resumes if lowering had stopped it.
                            LogoScreen.musicPlayer.play("/title.mid", "audio/midi", -1, true);
                            break;
                        case -3:
                        case KEY_NUM4:
                            LogoScreen.musicPlayer.changeVolume(-1);
                            // Music stops once the volume falls below 20. For example, at 19 the
                            // result is 19 / 20 = 0 and play stops.
                            if ( (LogoScreen.musicPlayer.getVolume() / 20) <= 0 ) {
                                LogoScreen.musicPlayer.stop();
                            }
                        default:
                            break;
                    }
                    this.host.lastKey = 0;
                }
            }

            // Key -7 on help or credits starts a fade back and resets the cursor to the first
            // entry. The menu returns at step 8 through STATE_INFO_EXIT.
            if ( this.host.lastKey == -7 && (this.screenState == STATE_CREDITS || this.screenState == STATE_HELP) && this.host.lastKey != 0 ) {
                this.menuCursor = (short) (this.screenState % 10);
                this.transitioning = true;
                this.screenState = STATE_INFO_EXIT;
                menuCursor = 0;
                this.host.lastKey = 0;
            }
            // The keys handled here are -7, -6 and the select keys; any other key is just cleared.
            if ( this.screenState == STATE_EXIT_CONFIRM && this.host.lastKey != 0 ) {
                switch ( this.host.lastKey ) {
                    case -7:
                        // On the quit prompt, -7 returns to the menu; on the more-games panel it
                        // quits.
                        if ( this.showExitConfirm ) {
                            this.screenState = STATE_MENU;
                            this.showExitConfirm = false;
                        }
                        else {
                            if ( this.showMoreGames ) {
                                MidletMJ.instance.quit();
                            }
                        }
                        break;
                    // On the quit prompt, -6 switches to the more-games panel; pressed again there
                    // it frees everything, sends the platform request and quits.
                    case -6:
                        if ( this.showMoreGames ) {
                            releaseResources();
                            try {
                                MidletMJ.instance.platformRequest("http://portal.publisher.example/more");
                            }
                            catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            MidletMJ.instance.quit();
                        }
                        else {
                            this.showExitConfirm = false;
                            this.showMoreGames = true;
                        }
                        break;
                    // With dialogChoice at 0 this frees resources and quits.
                    case -5:
                    case KEY_NUM5:
                        if ( this.dialogChoice == 0 ) {
                            releaseResources();
                            MidletMJ.instance.quit();
                        }
                        else if ( this.dialogChoice == 1 ) {
                            this.screenState = STATE_MENU;
                        }
                    default:
                        break;
                }
                this.host.lastKey = 0;
            }
        }
    }

    /**
     * Drops every sprite and particle array, stops the loop and the music, and marks the canvas as
     * no longer running. The high-score sprites and recordScores are not cleared here.
     */
    private void releaseResources () {
        this.goldSprite = null;
        this.particleActive = null;
        this.particleFrame = null;
        this.particleX = null;
        this.particleY = null;
        this.particleDy = null;
        this.particleDx = null;
        this.tableSprite = null;
        this.titleSprite1 = null;
        this.infoSprite = null;
        this.menuBackground = null;
        this.menuItems = null;
        this.volumeBackground = null;
        this.volumeBar = null;
        // The run loop checks this before its next iteration, so drawing ends after the current
        // one.
        this.finished = true;
        this.gameThread = null;
        LogoScreen.musicPlayer.stop();
        running = false;
        System.gc();
    }

    /**
     * Has no body; calls to it have no effect.
     */
    private void doNothing () {
    }

    /**
     * Draws a number right to left, one digit per recursion, moving 13 pixels left for each level.
     * For 305 it draws 5 at x + 124, 0 at x + 111 and 3 at x + 98.
     */
    private void drawDigits ( int value , int level , byte row ) {
        int digit = value % 10;
        int rest = value / 10;
        this.digitSprite.setFrame(digit);
        // A score of exactly 0 puts its single digit at x + 100 instead of the ones column at x +
        // 124.
        if ( value == 0 ) {
            this.digitSprite.setPosition((this.scoreBackground.getX() + 100) - level * 13, this.scoreBackground.getY() + 55 + row * 16);
        }
        else {
            this.digitSprite.setPosition((this.scoreBackground.getX() + 124) - level * 13, this.scoreBackground.getY() + 55 + row * 16);
        }
        this.digitSprite.paint(this.graphics);
        // Recursion ends when no higher digits remain, so leading zeros are never drawn.
        if ( rest != 0 ) {
            this.drawDigits(rest, level + 1, row);
        }
    }

    /**
     * Picks a frame from the first range that matches, checked from the top: 900000 gives 1, 70000
     * gives 2, 55000 gives 3, 45000 gives 4, 8000 gives 8, 3000 gives 9, and 0 or less gives 10.
     */
    private void drawMagnitude ( int value ) {
        if ( value > 800000 ) {
            this.digitSprite.setFrame(1);
        }
        else if ( value > 60000 && value <= 800000 ) {
            this.digitSprite.setFrame(2);
        }
        else if ( value > 50000 && value <= 600000 ) {
            this.digitSprite.setFrame(3);
        }
        else if ( value > 40000 && value <= 500000 ) {
            this.digitSprite.setFrame(4);
        }
        else if ( value > 30000 && value <= 400000 ) {
            this.digitSprite.setFrame(5);
        }
        else if ( value > 20000 && value <= 300000 ) {
            this.digitSprite.setFrame(6);
        }
        else if ( value > 10000 && value <= 200000 ) {
            this.digitSprite.setFrame(7);
        }
        else if ( value > 5000 && value <= 10000 ) {
            this.digitSprite.setFrame(8);
        }
        else if ( value > 0 && value <= 5000 ) {
            this.digitSprite.setFrame(9);
        }
        else {
            this.digitSprite.setFrame(10);
        }
    }
}
