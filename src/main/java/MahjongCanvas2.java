/*
 * Runs one mahjong session on a single canvas, with seat 0 played by the user and seats 1 to 3 by
 * the computer. run() loops on its own thread: updateState advances a frame-driven state machine
 * keyed on the static gameState, then paintScene draws whatever that state shows. The states cover
 * dice and dealer, deal, flower replacement, play with claims, the in-game menu, round end,
 * scoring, the next round and the final rank. Keys arrive in host.lastKey and each handler sets it
 * back to 0 once used. frameCounter acts as a per-state timer and is reset at most transitions;
 * animX and animY are reused by several animations.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames are drawn into host.graphics and pushed with host.flushGraphics. This canvas supplies the
 * thread body, the screen size used for centering, and the KEY_NUM constants checked next to the
 * raw soft and arrow codes.
 */
public class MahjongCanvas2 extends GameCanvas implements Runnable {

    Image helpImage;
    /**
     * Small system font, set before drawing the help page's back label, the exit dialog text and
     * the state 12 back label.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Drawing origin for the table. Every table-relative y adds offsetY. startGame fixes offsetX
     * at 0 and offsetY at 17.
     */
    public static int offsetX, offsetY;
    /**
     * Set true by both constructors and false by releaseResources.
     */
    public static boolean gameActive = false;
    public static boolean pendingExit = false;
    public static boolean showingExitDialog = false;
    /**
     * When set, updateState turns it into a switch to the menu (state 10), but only while
     * gameState is 9. In any other state the request stays pending until play resumes.
     */
    public static boolean goToMenuRequest = false;

    /**
     * Recomputed at the top of every updateState call: true exactly when gameState is 9.
     */
    boolean inDiscardPhase = false;
    /**
     * While true, the menu ignores every key except the right soft key, and paintScene draws the
     * help page over everything else.
     */
    boolean showingHelp = false;

    /**
     * Thread running this object's run(). releaseResources drops the reference, and setting
     * stopRequested ends the loop.
     */
    private Thread gameThread;

    // 图像和精灵
    private Sprite infoSprite;
    /**
     * Sprites are created lazily by the state that first needs them, usually behind a null check,
     * and set back to null at round end or in releaseResources. Most paint paths test for null
     * before drawing.
     */
    private Sprite diceSprite, tileSprite, handTileSprite;
    private Sprite windSprite, tileTopSprite, numberSprite;
    private Sprite tileLeftSprite, tileRightSprite, tileBackSprite, tileUpSprite;
    private Sprite pointerSprite, frameSprite, masterSprite;
    private Sprite actionBgSprite, actionCommandSprite;

    private Sprite actionSprite;            // 动作提示精灵
    private Sprite countSprite, digitSprite, countArrowSprite;
    private Sprite playerSprite;
    private Sprite menuBgSprite, menuItemSprite, volumeSprite, volumeBarSprite;
    private Sprite saveReadySprite;

    // 游戏核心数据结构
    private TileDeck wall;
    /**
     * Used two ways: as the ordered discard history (getHistoryCount, tileIndex) that
     * drawDiscardPile lays out, and as a per-tile count that claims reduce through subtractCount
     * and removeAdjacent.
     */
    private TileCounter discard;
    /**
     * Indexed by seat, 0 being the user. The drawing code reads slots 0 to 15 as the hand, slot 16
     * as the freshly drawn tile and slot 17 as the tile just discarded and still on show (the held
     * tile).
     */
    private MahjongHand[] hands;
    /**
     * Created in startGame after resetRound, and first used by rollDice in state 1 or 3.
     */
    private Random random;

    // 游戏状态变量
    private boolean[] actionFlags;          // 动作标志 (0 显示动作栏, 1 吃, 2 碰, 3 胡, 4 杠)
    /**
     * Checked once per loop in run(). Setting it ends the thread after the current update and
     * paint finish.
     */
    public static boolean stopRequested;
    /**
     * Static and shared, so paintScene and updateState always agree on the screen. Values 1 to 17
     * are used. Each block in updateState may change it, and a later block in the same call then
     * sees the new value.
     */
    public static short gameState;          // 当前游戏阶段
    private short gameIndex;                // 游戏局数
    private short roundWind;                // 风圈
    private short playerWind;               // 玩家风
    private short dealer;                   // 庄家
    /**
     * Seat whose turn it is, 0 to 3. It becomes the claiming seat after a pong, chow or kong, and
     * advances by one mod 4 once a discard is committed.
     */
    private short currentSeat;              // 当前操作玩家
    /**
     * Hand slot under the selection frame: 0 to 9 bottom row, 10 to 15 top row, 16 the drawn tile.
     */
    private short cursorPos;                // 选牌光标位置
    /**
     * Values used by the action bar: 1 chow, 2 pong, 3 win, 4 kong, 5 pass, 0 nothing selected. It
     * also doubles as the index into actionFlags.
     */
    private short actionType;               // 当前选中的动作类型

    private boolean waitingChoice;          // 等待玩家选择吃法
    /**
     * Three chow options, each a pair of hand slot indices. A first entry of -1 marks an option
     * that is not available, and moveClaimChoice skips it.
     */
    private short[][] claimOptions;         // 吃牌选项
    private boolean selectingTile;          // 正在选择要杠的牌
    /**
     * Claim-scan stage run by handleClaim: 1 wins, 2 kongs, 3 pongs, 4 chow by the next seat, 5
     * resolving what was recorded, 6 waiting before the tile is committed. 0 between turns only
     * makes handleClaim count frames.
     */
    private short phase;                    // 子阶段
    /**
     * Seat offset from currentSeat (1 to 3) during phases 1 to 4, and the index into actionHistory
     * during phase 5.
     */
    private short stepIndex;                // 子阶段内的步骤
    private short[] possibleTiles;          // 可选的牌索引
    /**
     * Entry 0 keeps the tile the user declined to pong, so phase 3 does not offer it again. Entry
     * 1 set to 1 suppresses further win offers. Both are reset to -1 when the user's discard is
     * committed.
     */
    private short[] lastClaimTile;          // 玩家放弃动作时记录的牌信息
    /**
     * Each recorded claim is phase*10 + stepIndex. The tens digit is the kind (1 win, 2 kong, 3
     * pong, 4 chow) and the units digit the seat offset from the discarder. For example, 32 is a
     * pong by the seat two places after currentSeat. A 0 entry ends the list.
     */
    private byte[] actionHistory;           // 动作历史
    private byte actionCount;               // 动作数量
    private short winningTile;              // 胡的牌
    private byte claimChoice;               // 吃牌选择索引
    private byte selectedTile;              // 选中的牌
    /**
     * Persists across drawPlayerHands calls. It counts tiles within each three-tile meld so the
     * middle tile gets a fourth tile stacked on it. It returns to 0 only when groups are complete.
     */
    private byte columnTurn;                // 绘制叠放牌时的计数 0,1,2
    /**
     * Counts consecutive rounds kept by the same dealer. It feeds scoreForIndex(20) as
     * dealerRound*2 and the dealer terms in computeScores.
     */
    private byte dealerRound;               // 庄家轮数(连庄数)
    private byte winner;                    // 胡牌玩家 (4表示无人胡牌-流局)
    private byte discarder;                 // 点炮者 (4表示自摸)
    private boolean[] scoreFlags;           // 番种标志
    /**
     * Set when the user passes, and it blocks the dealer's first-turn concealed kong offer. It is
     * cleared as soon as a computer seat takes its turn.
     */
    private boolean passed;                 // 标记玩家本轮已放弃动作
    /**
     * Chow choice returned by a computer hand's chooseChow. Non-zero means a chow was recorded. It
     * is passed on to removeAdjacent and findChowIndices.
     */
    private short claimResult;              // 电脑吃牌结果
    private byte scoreCount;                // 番种数量
    /**
     * Index of the first fan line shown. The score screen shows five lines, from scrollPos to
     * scrollPos+4.
     */
    private byte scrollPos;                 // 积分窗口滚动位置
    private byte visibleScoreCount;         // 当前可见的番种数

    // 动画和UI
    private int targetX, targetY;           // 选牌框目标位置
    /**
     * +1 or -1, the direction the bouncing pointer moves each tick. It flips at fixed bounds in
     * movePointer and drawActionBar.
     */
    private byte pointerDir;                // 指针移动方向
    private byte pointerBob;                // 指针浮动
    /**
     * Milliseconds run() sleeps between ticks: 30 during the dice intro, 40 after resetRound, 25
     * once play starts.
     */
    private int frameDelay;                 // 帧延迟(控制速度)
    /**
     * Per-state timer. Most states increment it each tick and reset it to 0 on leaving. In state 9
     * only handleClaim's phase 6 advances it, so it doubles as the delay before a discard is
     * committed.
     */
    private int frameCounter;               // 通用帧计数器

    /**
     * Step counter for showActionAnim, 0 to 14. It returns to 0 when the animation finishes.
     */
    private byte animStep;                  // 动作提示动画帧
    /**
     * Shared offsets. They hold the dice position in states 1 and 3, the wind-tile spread in state
     * 2, and the action bar's x position in state 9, where 200 starts it off to the right.
     */
    private int animX, animY;

    /**
     * Each holds 0 to 5, used directly as a dice sprite frame, so the pip count is the value plus
     * one.
     */
    private byte dice1, dice2, dice3;       // 骰子点数
    /**
     * Sum of pips, 3 to 18: dice1+dice2+dice3+3. It picks the dealer in state 1 and feeds the wind
     * check in collectScoreFlags.
     */
    private byte diceTotal;

    private byte menuSelection;             // 菜单选择
    private byte scoreTotal;

    // 坐标
    private int[][] screenPositions = {{75, LogoScreen.offsetY + 185}, {130, LogoScreen.offsetY + 101}, {75, LogoScreen.offsetY + 22}, {16, LogoScreen.offsetY + 101}};        // 各家动作提示位置
    /**
     * Each start point lies 100 px past the matching screenPositions entry, in the direction away
     * from the table centre. The four 25 px moves in showActionAnim therefore end exactly on
     * screenPositions, e.g. seat 0 goes from y+285 to y+185.
     */
    private int[][] actionPositions = {{75, LogoScreen.offsetY + 285}, {230, LogoScreen.offsetY + 101}, {75, LogoScreen.offsetY - 78}, {-84, LogoScreen.offsetY + 101}};        // 动作动画起始位置

    /**
     * True while a claim animation is due or playing. showActionAnim clears it after its last
     * step, and only then do the pending claim blocks change the hands.
     */
    private boolean actionPending;          // 动作动画播放中
    private boolean chowPending;            // 等待处理的吃牌
    private boolean pongPending;            // 等待处理的碰牌
    private boolean kongPending;            // 等待处理的杠牌

    /**
     * Money per seat, starting at 20000 for a new game or loaded from storage. computeScores adds
     * the deltas, and the menu's save option writes it back.
     */
    private int[] scores;                   // 玩家积分
    /**
     * Per-seat change from the last computeScores, shown in state 15 with a plus or minus sign.
     * Cleared just before computeScores runs.
     */
    private int[] scoreDeltas;              // 积分变化量

    /**
     * When non-null it is drawn at the top-left of every frame. Nothing here assigns it.
     */
    private String message;

    /**
     * Owner canvas. It supplies graphics, flushGraphics, storage and lastKey, which is the
     * key-input mailbox shared with this loop.
     */
    MainCanvas host;
    Graphics graphics;

    /* 动画控制 */
    int tickCount = 0;
    /* 菜单选项纵向偏移 */
    int menuOffset = 30;

    /**
     * Only incremented and printed when the money result screen is left.
     */
    int roundCount = 0;
    private int red = 0, green = 0;
    private long startTime = 0;
    private long lastTime = 0;
    private long elapsedTime = 0;

    Image dialogBackground;
    /**
     * Mirror dialogChoice for drawing: choice 0 highlights 是 and choice 1 highlights 否.
     */
    boolean yesSelected = true;
    boolean noSelected = false;
    /**
     * 0 or 1. The left and right keys toggle it in state 10 whether or not the exit dialog is
     * open.
     */
    int dialogChoice = 0;

    /**
     * Table background, replaced by showtile_bg.png for hand-review screens and reloaded when play
     * resumes. The menu background below the table is drawn only in states under 10.
     */
    Image tableImage, backgroundImage;

    /**
     * Starts a new game at state 1, where the dice choose the dealer, with every seat at 20000.
     */
    public MahjongCanvas2(MainCanvas host) {
        super(false);
        setFullScreenMode(true);
        gameState = 1;
        gameIndex = 1;
        this.host = host;
        graphics = host.graphics;
        scores = new int[4];
        scoreDeltas = new int[4];
        scores[0] = 20000;
        scores[1] = 20000;
        scores[2] = 20000;
        scores[3] = 20000;
        gameActive = true;
    }

    /**
     * Resumes a saved game. Money comes from host.storage, and saveData supplies gameIndex, dealer
     * and dealerRound in the order the menu's save writes them. gameState 3 skips the
     * dealer-choosing dice because the dealer is already known.
     */
    public MahjongCanvas2(MainCanvas host, byte[] saveData) {
        super(false);
        setFullScreenMode(true);
        this.host = host;
        graphics = host.graphics;
        scores = new int[4];
        // The array returned by loadMoney replaces the one just allocated.
        scores = host.storage.loadMoney();
        scoreDeltas = new int[4];
        gameIndex = saveData[0];
        dealer = saveData[1];
        dealerRound = saveData[2];
        gameState = 3;
        gameActive = true;
    }

    /**
     * Must run before the thread does any work. It builds the wall, discard record, four hands and
     * scratch arrays, resets the round, then starts the loop.
     */
    public void startGame() {
        offsetY = (getWidth() - 273) / 2;
        offsetX = 0;
        offsetY = 17;
        stopRequested = false;
        wall = new TileDeck();
        discard = new TileCounter();
        hands = new MahjongHand[4];
        hands[0] = new MahjongHand((short) 1);
        hands[1] = new MahjongHand((short) 2);
        hands[2] = new MahjongHand((short) 3);
        hands[3] = new MahjongHand((short) 4);
        actionFlags = new boolean[6];
        // Slot 5 (pass) is never cleared, because every clearing loop stops at index 4. This keeps
        // moveActionSelection's recursive skip always able to stop on pass.
        actionFlags[5] = true;
        claimOptions = new short[3][2];
        possibleTiles = new short[5];
        lastClaimTile = new short[2];
        actionHistory = new byte[5];
        scoreFlags = new boolean[32];
        pointerDir = 1;
        pointerBob = 0;
        // resetRound fills the arrays allocated above, so it must follow them.
        resetRound();
        random = new Random();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clears per-round state and reloads backgrounds. It runs at start and from state 16 between
     * rounds. winner and discarder return to 4 (no winner, self-draw) and the claim scan restarts
     * at phase 1, step 1.
     */
    private void resetRound() {
        for (int i = 0; i < 32; i++) {
            scoreFlags[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            actionHistory[i] = 0;
        }
        actionSprite = null;
        // Nulled here so the null check below always reloads table.png, replacing any showtile
        // background left from the last round.
        tableImage = null;
        frameCounter = 0;
        frameDelay = 40;
        columnTurn = 0;
        waitingChoice = false;
        claimChoice = -1;
        selectedTile = 0;
        actionType = 0;
        // Slot 16 is the drawn tile, so the cursor starts on it. updatePointerTarget does nothing
        // until pointerSprite exists.
        cursorPos = 16;
        updatePointerTarget();
        lastClaimTile[0] = -1;
        lastClaimTile[1] = -1;
        passed = false;
        phase = 1;
        stepIndex = 1;
        actionCount = 0;
        actionPending = false;
        winner = 4;
        discarder = 4;
        menuSelection = 0;
        scoreTotal = 0;
        visibleScoreCount = 0;
        // -1 in the first slot means no kong candidates.
        possibleTiles[0] = -1;
        stopMusic();
        try {
            if (tableImage == null) {
                tableImage = Image.createImage("/table.png");
                helpImage = Image.createImage("/count_table.png");
            }
            if (backgroundImage == null)
                backgroundImage = Image.createImage("/bg_menu.png");

            if (dialogBackground == null) {
                dialogBackground = Image.createImage("/menu_bg.png");
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Game loop: one state update then one paint per tick, sleeping frameDelay ms. It exits on the
     * check after stopRequested is set, and an interrupt only shortens that sleep.
     */
    public void run() {
        while (!stopRequested) {

            tickCount++;
            updateState();
            paintScene();

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Draws the whole frame in layers: black clear, table, lower background, the current state's
     * elements, letterbox bars, message, help page, exit dialog, then flush. Layers later in the
     * method cover earlier ones.
     */
    private void paintScene() {
        graphics.setColor(0, 0, 0);
        // Clears 50 px beyond the canvas in both directions.
        graphics.fillRect(0, 0, getWidth() + 50, getHeight() + 50);
        if (tableImage != null) {
            graphics.drawImage(tableImage, offsetX, offsetY, 0);
        }

        // Below the table, at offsetY+261, and only outside the menu and result states.
        if (backgroundImage != null && gameState < 10) {
            graphics.drawImage(backgroundImage, offsetX, offsetY + 261, 0);
        }

        if (gameState == 1) {
            if (actionSprite != null) {
                actionSprite.paint(graphics);
            }
        }

        // Four wind tiles (frames 27 to 30 via setWindFrame), one per seat starting from the
        // dealer, pushed apart by the growing animX and animY.
        if (gameState == 2) {
            if (tileSprite != null) {
                setWindFrame((dealer + 1) % 4);
                tileSprite.setPosition(offsetX + 94 - animX, offsetY + 123);
                tileSprite.paint(graphics);

                setWindFrame((dealer + 2) % 4);
                tileSprite.setPosition(offsetX + 110, offsetY + 118 - animY);
                tileSprite.paint(graphics);

                setWindFrame((dealer + 3) % 4);
                tileSprite.setPosition(offsetX + 126 + animX, offsetY + 123);
                tileSprite.paint(graphics);

                setWindFrame((dealer + 0) % 4);
                tileSprite.setPosition(offsetX + 110, offsetY + 131 + animY);
                tileSprite.paint(graphics);
            }
        }

        // The four wind characters appear one by one at frameCounter 3, 10, 17 and 24: round wind,
        // frame 4, player wind, frame 5.
        if (gameState == 3) {
            if (windSprite != null) {
                if (frameCounter > 2) {
                    windSprite.setFrame(roundWind);
                    windSprite.setPosition(83, offsetY + 98);
                    windSprite.paint(graphics);
                }
                if (frameCounter > 9) {
                    windSprite.setFrame(4);
                    windSprite.setPosition(101, offsetY + 98);
                    windSprite.paint(graphics);
                }
                if (frameCounter > 16) {
                    windSprite.setFrame(playerWind);
                    windSprite.setPosition(119, offsetY + 98);
                    windSprite.paint(graphics);
                }
                if (frameCounter > 23) {
                    windSprite.setFrame(5);
                    windSprite.setPosition(137, offsetY + 98);
                    windSprite.paint(graphics);
                }
            }
        }

        // Drawn in any state while diceSprite exists. Before frame 41 animateDice sets a spinning
        // face; from then on the true rolled faces replace it.
        if (diceSprite != null) {
            if (frameCounter > 40) {
                diceSprite.setFrame(dice1);
            }
            diceSprite.setPosition(animX, animY);
            diceSprite.paint(graphics);
            if (frameCounter > 40) {
                diceSprite.setFrame(dice2);
            }
            diceSprite.setPosition(animX - 15, animY + 35);
            diceSprite.paint(graphics);
            if (frameCounter > 40) {
                diceSprite.setFrame(dice3);
            }
            diceSprite.setPosition(animX + 25, animY + 20);
            diceSprite.paint(graphics);
        }

        if (gameState >= 4 && gameState < 10) {
            if (windSprite != null) {
                windSprite.setFrame(roundWind);
                windSprite.setPosition(83, offsetY + 98);
                windSprite.paint(graphics);
                windSprite.setFrame(4);
                windSprite.setPosition(101, offsetY + 98);
                windSprite.paint(graphics);
                windSprite.setFrame(playerWind);
                windSprite.setPosition(119, offsetY + 98);
                windSprite.paint(graphics);
                windSprite.setFrame(5);
                windSprite.setPosition(137, offsetY + 98);
                windSprite.paint(graphics);
            }
            if (tileTopSprite != null) {
                tileTopSprite.setPosition(83, offsetY + 115);

                tileTopSprite.paint(graphics);
            }

            if (numberSprite != null) {
                // Shows the remaining wall count in digits, assuming fewer than 200 tiles: for 123
                // it draws frames 1, 2 and 3; for 57, frames 5 and 7; for 4, a single 4. A count
                // of 0 draws nothing.
                if (wall.getRemaining() >= 100) {
                    numberSprite.setFrame(1);
                    numberSprite.setPosition(105, offsetY + 118);
                    numberSprite.paint(graphics);
                    numberSprite.setFrame((wall.getRemaining() - 100) / 10);
                    numberSprite.setPosition(120, offsetY + 118);
                    numberSprite.paint(graphics);
                    numberSprite.setFrame((wall.getRemaining() - 100) % 10);
                    numberSprite.setPosition(135, offsetY + 118);
                    numberSprite.paint(graphics);
                } else if (wall.getRemaining() >= 10) {
                    numberSprite.setFrame(wall.getRemaining() / 10);
                    numberSprite.setPosition(105, offsetY + 118);
                    numberSprite.paint(graphics);
                    numberSprite.setFrame(wall.getRemaining() % 10);
                    numberSprite.setPosition(120, offsetY + 118);
                    numberSprite.paint(graphics);
                } else if (wall.getRemaining() > 0) {
                    numberSprite.setFrame(wall.getRemaining());
                    numberSprite.setPosition(120, offsetY + 118);
                    numberSprite.paint(graphics);
                }
            }
        }

        // 手牌
        if (gameState == 5) {
            drawHandRow();
            drawSideTiles(graphics);
        }

        // 手牌
        if (gameState > 5 && gameState <= 11) {
            drawSideTiles(graphics);
            // During state 6 frames 11 to 19 and state 8 frames 250 to 259 the user's hand shows
            // face down, which marks the sorting moments.
            if (gameState == 6 && frameCounter > 10 && frameCounter < 20 || gameState == 8 && frameCounter > 249 && frameCounter < 260) {
                drawFaceDownTiles();
            } else {
                // 手牌
                if (handTileSprite != null) {
                    drawPlayerHands((short) 0);
                }
            }
        }

        if (gameState >= 7 && gameState <= 11) {
            drawDrawnTiles();

            if (masterSprite != null) {
                drawMaster();
            }
        }

        if (gameState == 8) {
            // Blinks the flower marker: hidden every eighth frame and gone after frame 248.
            if (frameCounter % 8 != 0 && frameCounter < 249) {
                if (actionSprite != null) {
                    actionSprite.paint(graphics);
                }
            }
        }

        if (gameState == 9) {
            // 摸牌
            if (hands[0].getDrawnTile() != -1) {
                if (gameState < 10) {
                    if (selectingTile) {
                        // During kong selection, frames every hand slot holding the same value as
                        // the selected tile, so all matching tiles are outlined together.
                        for (short k = 0; k < 17; k++) {
                            if (hands[0].getTileAt(k) == hands[0].getTileAt(selectedTile)) {
                                placePointer(k);
                                frameSprite.paint(graphics);
                            }
                        }
                    } else if (!actionFlags[0]) {
                        movePointer();
                        frameSprite.paint(graphics);
                        pointerSprite.paint(graphics);
                    }
                }
            }

            // Outlines the two hand tiles that would complete the highlighted chow option.
            if (waitingChoice) {
                placePointer(claimOptions[claimChoice][0]);
                frameSprite.paint(graphics);
                placePointer(claimOptions[claimChoice][1]);
                frameSprite.paint(graphics);
            }

            drawDiscardPile();
            drawHeldTiles();
            if (actionFlags[0] && gameState != 11) {
                drawActionBar();
            }
            if (actionSprite != null) {
                if (actionPending) {
                    actionSprite.paint(graphics);
                }
            }
        }

        if (gameState == 10) {

            // 绘制菜单
            if (menuBgSprite != null) {
                menuBgSprite.paint(graphics);
            }

            if (menuItemSprite != null) {
                // Five menu entries 18 px apart. The highlighted one uses frame b+5, the others
                // frame b.
                for (byte b = 0; b < 5; b++) {
                    if (b == menuSelection) {
                        menuItemSprite.setFrame(b + 5);
                    } else {
                        menuItemSprite.setFrame(b);
                    }
                    menuItemSprite.setPosition(menuBgSprite.getX() + 23, menuBgSprite.getY() + menuOffset + 10 + b * 18);
                    menuItemSprite.paint(graphics);
                }
            }

            if (saveReadySprite != null) {
                saveReadySprite.setPosition((getWidth() - saveReadySprite.getWidth()) / 2, (getHeight() - saveReadySprite.getHeight()) / 2);
                saveReadySprite.paint(graphics);
            }
            // 绘制音量选择
            if (volumeSprite != null) {
                volumeSprite.paint(graphics);
                // Shows volume/20 plus one bars. For example, volume 60 gives i from 0 to 3, so
                // four bars.
                for (int i = 0; i <= LogoScreen.musicPlayer.getVolume() / 20; i++) {
                    volumeBarSprite.setFrame(i);
                    volumeBarSprite.setPosition(volumeSprite.getX() + 36 + i * 6, volumeSprite.getY() + 2);
                    volumeBarSprite.paint(graphics);
                }
            }
        }

        // 本局结束
        if (gameState == 11) {
            if (actionSprite != null) {
                // Three outcomes: wall exhausted with no winner draws a centred image; self-draw
                // marks only the winner; a discard win marks the winner with frame 0 and the
                // discarder with frame 1.
                if (wall.getRemaining() <= 0 && winner == 4) {
                    actionSprite.setPosition((getWidth() - actionSprite.getWidth()) / 2, (getHeight() - actionSprite.getHeight()) / 2);
                    actionSprite.paint(graphics);
                } else if (discarder == 4) {
                    actionSprite.setPosition(screenPositions[winner][0] - 16, screenPositions[winner][1] - 12);
                    actionSprite.paint(graphics);
                } else {
                    actionSprite.setFrame(0);
                    actionSprite.setPosition(screenPositions[winner][0], screenPositions[winner][1]);
                    actionSprite.paint(graphics);
                    actionSprite.setFrame(1);
                    actionSprite.setPosition(screenPositions[discarder][0], screenPositions[discarder][1]);
                    actionSprite.paint(graphics);
                }
            }
        }

        // 显示牌
        if (gameState == 13 || gameState == 12) {

            graphics.setColor(22, 35, 26);
            graphics.fillRoundRect(0, offsetY + tableImage.getHeight() - 12, this.getWidth(), 14, 5, 3);

            // All four seats stacked 65 px apart, seat 0 at the bottom. Each row gets flowers,
            // hand, name, drawn tile, and the dealer marker where it applies.
            for (short k = 0; k < 4; k++) {
                drawFlowers(k);
                drawPlayerHands(k);

                if (playerSprite != null) {
                    playerSprite.setFrame(k);
                    playerSprite.setPosition(138, offsetY + 200 - k * 65);
                    playerSprite.paint(graphics);
                }

                // 摸牌
                if (hands[k].getDrawnTile() != -1) {
                    handTileSprite.setFrame(hands[k].getTileIndex((short) 16));
                    handTileSprite.setPosition(214, offsetY + 227 - 65 * k);
                    handTileSprite.paint(graphics);
                }

                if (k == dealer) {
                    masterSprite.setPosition(140, offsetY + 215 - k * 65);
                    masterSprite.paint(graphics);
                }

                if (gameState == 13) {
                    if (actionSprite != null) {
                        if (k == discarder) {
                            actionSprite.setFrame(1);
                            actionSprite.setPosition(190, offsetY + 205 - k * 65);
                            actionSprite.paint(graphics);
                        }

                        if (k == winner) {
                            if (discarder == 4) {
                                actionSprite.setFrame(2);
                            } else {
                                actionSprite.setFrame(0);
                            }
                            actionSprite.setPosition(190, offsetY + 205 - k * 65);
                            actionSprite.paint(graphics);
                        }
                    }
                }
            }
        }

        // 积分界面
        if (gameState == 14) {
            drawScoreScreen();
        }

        // 积分结果
        if (gameState == 15) {
            // One block per seat, 50 px apart from the bottom. Row one shows the seat label, the
            // sign and the change; row two shows label 10, frame 18 when money is negative, and
            // the money figure.
            for (byte i = 0; i < 4; i++) {
                if (i != 3) {
                    if (backgroundImage != null) {
                        graphics.drawImage(backgroundImage, 30, offsetY + 180 - i * 50, 0);
                    }
                }
                digitSprite.setFrame(13 + i);
                digitSprite.setPosition(35, offsetY + 191 - i * 50);
                digitSprite.paint(graphics);
                if (scoreDeltas[i] > 0) {
                    digitSprite.setFrame(11);
                    digitSprite.setPosition(110, offsetY + 191 - i * (50));
                    digitSprite.paint(graphics);
                } else if (scoreDeltas[i] < 0) {
                    digitSprite.setFrame(12);
                    digitSprite.setPosition(110, offsetY + 191 - i * (50));
                    digitSprite.paint(graphics);
                }
                drawScoreNumber(i, (byte) 0, (byte) 0, scoreDeltas[i]);
                digitSprite.setFrame(10);
                digitSprite.setPosition(75, offsetY + 191 + 16 - i * (50));
                digitSprite.paint(graphics);
                if (scores[i] < 0) {
                    digitSprite.setFrame(18);
                    digitSprite.setPosition(110, offsetY + 191 + 16 - i * (50));
                    digitSprite.paint(graphics);
                }
                drawScoreNumber(i, (byte) 0, (byte) 1, scores[i]);
            }
        }

        if (gameState == 17) {
            if (actionBgSprite != null) {
                actionBgSprite.paint(graphics);
                actionCommandSprite.paint(graphics);
            }
        }

        // On screens taller than 273 px, black bars hide everything above the table origin and
        // below its 273 px height.
        if (this.getHeight() > 273) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), offsetY);
            graphics.fillRect(0, 273 + offsetY, getWidth(), getHeight() + 50);
        }

        if (message != null) {
            graphics.drawString(message, 0, 0, 0);
        }

        // 绘制帮助页面
        if (showingHelp) {
            // The help page is drawn last among the game layers, so it covers the table. The text
            // is at fixed coordinates and the back label sits at the bottom-right.
            graphics.drawImage(helpImage, 0, 0, 0);

            // 绘制帮助内容
            graphics.drawString("基本操作:", 40, 30, 0);
            graphics.drawString("二八四六及上下左右键", 40, 55, 0);
            graphics.drawString("为选择方向，五及确定", 40, 80, 0);
            graphics.drawString("键为确定选择项及选项。", 40, 105, 0);
            graphics.drawString("右软键:", 40, 130, 0);
            graphics.drawString("可看各家详细的吃碰杠", 40, 155, 0);
            graphics.drawString("牌，以及花牌", 40, 180, 0);
            graphics.drawString("每玩16局(不包括庄家", 40, 205, 0);
            graphics.drawString("本身赢)，记录自动保", 40, 230, 0);
            graphics.drawString("存。", 40, 255, 0);

            // 绘制返回按钮
            graphics.setFont(font);
            graphics.drawString("返回", getWidth() - graphics.getFont().stringWidth("返回") - 2, getHeight() - 52 + 30, 0);
        }


        // 绘制"是否返回菜单"的弹窗
        if (showingExitDialog) {
            // Exit confirmation over the menu area. The option matching dialogChoice is drawn in
            // 0xFF0000 red, the other in black.
            graphics.drawImage(dialogBackground, 64 + offsetX, 75 + offsetY, 0);

            // 绘制消息
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString("确定返回", 64 + 20 + offsetX, 75 + 20 + 20 + offsetY, 0);
            graphics.drawString("主菜单吗?", 64 + 20 + offsetX, 75 + 20 + 40 + offsetY, 0);

            // 绘制选项
            if (yesSelected) {
                graphics.setColor(16711680);
                graphics.drawString("是", 64 + 20 + offsetX, 75 + 20 + 75 + offsetY, 0);
            } else {
                graphics.setColor(0);
                graphics.drawString("是", 64 + 20 + offsetX, 75 + 20 + 75 + offsetY, 0);
            }

            if (noSelected) {
                graphics.setColor(16711680);
                graphics.drawString("否", 64 + 20 + graphics.getFont().stringWidth("主菜单") + offsetX, 75 + 20 + 75 + offsetY, 0);
            } else {
                graphics.setColor(0);
                graphics.drawString("否", 64 + 20 + graphics.getFont().stringWidth("主菜单") + offsetX, 75 + 20 + 75 + offsetY, 0);
            }
        }

        if (gameState == 12) {
            graphics.setFont(font);
            graphics.setColor(255, 255, 255);
            graphics.drawString("返回", 200, 290, 0);
        }

        // Pushes the host's buffer to the screen. Every layer above draws into host.graphics.
        host.flushGraphics();
    }

    /**
     * Draws scoreValue right to left, one digit per call, moving 15 px left for each place. Digit
     * 0 uses frame 9 and digits 1 to 9 use frames 0 to 8. For -1230 the calls draw 0, 3, 2, 1 at x
     * 200, 185, 170, 155, then stop because -1/10 is 0. The sign is drawn by the caller, and 0
     * draws a single 0.
     */
    private void drawScoreNumber(byte playerIndex, byte place, byte row, int scoreValue) {
        int digit = Math.abs(scoreValue) % 10;
        int nextValue = scoreValue / 10;
        if (digit == 0) {
            digitSprite.setFrame(9);
        } else {
            digitSprite.setFrame(digit - 1);
        }
        digitSprite.setPosition(200 - place * 15, offsetY + 191 - (50) * playerIndex + row * 16);
        digitSprite.paint(graphics);
        if (nextValue != 0) {
            drawScoreNumber(playerIndex, (byte) (place + 1), row, nextValue);
        }
    }

    /**
     * One tick of the state machine. The blocks are tested in order, so a transition made by one
     * block can run the target state's block in the same tick, for example state 16 handing over
     * to state 3.
     */
    private void updateState() {
        if (gameState == 9) {
            inDiscardPhase = true;
        } else {
            inDiscardPhase = false;
        }

        // The external menu request is honoured only in the play state, so it never interrupts the
        // intro, deal or scoring.
        if (goToMenuRequest && inDiscardPhase) {
            gameState = 10;
            goToMenuRequest = false;
        }

        // 等待显示骰子
        if (gameState == 1) {
            // Intro timing: the banner slides in by width/16 per tick during frames 0 to 8,
            // pauses, slides again during frames 16 to 27, then the dice roll from frame 28 until
            // the switch after frame 55.
            frameDelay = 30;
            try {
                if (actionSprite == null) {
                    actionSprite = new Sprite(Image.createImage("/catchset.png"));
                    actionSprite.setPosition(this.getWidth(), this.getHeight() / 2 - 25);
                }
                if (diceSprite == null) {
                    diceSprite = new Sprite(Image.createImage("/dice.png"), 17, 19);
                    animX = this.getWidth() + 15;
                    animY = 30;
                    rollDice();
                    // The dealer comes from the pip total. Dice 2, 4 and 0 give 3+5+1 = 9 and
                    // (9-1)%4 = 0, so seat 0 deals.
                    diceTotal = (byte) (dice1 + dice2 + dice3 + 3);
                    dealer = (short) ((diceTotal - 1) % 4);
                }
            } catch (Exception ex) {
            }
            if (frameCounter < 9) {
                actionSprite.move(-this.getWidth() / 16, 0);
            } else if (frameCounter >= 16) {
                if (frameCounter < 28) {
                    actionSprite.move(-this.getWidth() / 16, 0);
                } else {
                    animateDice();
                }
            }
            if (frameCounter == 27) {
                stopMusic();
                LogoScreen.musicPlayer.play("/dice.mid", "audio/midi", 1, true);
                // The dice sound starts at frame 27, just before animateDice starts moving them.
                setLoading(false);
            }
            frameCounter++;
            // Dropping diceSprite and actionSprite makes the next states recreate them fresh.
            if (frameCounter > 55) {
                gameState = 2;
                diceSprite = null;
                animX = 0;
                animY = 0;
                frameCounter = 0;
                actionSprite = null;
            }
        }

        // 显示并抖动牌
        if (gameState == 2) {
            if (tileSprite == null) {
                try {
                    tileSprite = new Sprite(Image.createImage("/tile_2.png"), 18, 23);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Spreads the wind tiles for ten ticks (frames 5 to 14), ending 80 px apart sideways
            // and 100 px apart vertically.
            if (frameCounter >= 5 && frameCounter < 15) {
                animX += 8;
                animY += 10;
            }
            frameCounter++;
            if (frameCounter > 35) {
                gameState = 3;
                actionSprite = null;
                frameCounter = 0;
                animX = 0;
                animY = 0;
            }
        }

        if (gameState == 3) {
            // Derived from the round number. gameIndex 6 gives round wind 1 and player wind 1, and
            // gameIndex 16 gives 3 and 3.
            roundWind = (short) ((gameIndex - 1) / 4);
            playerWind = (short) (((gameIndex - 1) % 4));
            try {
                if (tileSprite == null) {
                    tileSprite = new Sprite(Image.createImage("/tile_2.png"), 18, 23);
                }
                if (diceSprite == null) {
                    diceSprite = new Sprite(Image.createImage("/dice.png"), 17, 19);
                    animX = this.getWidth() + 15;
                    animY = 30;
                    rollDice();
                    // Rolls again for the show, but the dealer is not changed here. Only diceTotal
                    // is updated.
                    diceTotal = (byte) (dice1 + dice2 + dice3 + 3);
                }
                if (windSprite == null) {

                    windSprite = new Sprite(Image.createImage("/windword.png"), 17, 14);
                }
            } catch (Exception ex) {
            }
            if (frameCounter == 27) {
                stopMusic();
                LogoScreen.musicPlayer.play("/dice.mid", "audio/midi", 1, true);
                setLoading(false);
            }
            if (frameCounter > 27) {
                animateDice();
            }
            frameCounter++;
            if (frameCounter > 55) {
                gameState = 4;
                diceSprite = null;
                animX = 0;
                animY = 0;
                frameCounter = 0;
            }
        }

        if (gameState == 4) {
            // Loads the face-down wall sprite at frame 10 and the digit sprite at frame 15, so the
            // counter appears part way through the state.
            if (frameCounter == 10) {
                if (tileTopSprite == null) {
                    try {
                        tileTopSprite = new Sprite(Image.createImage("/tile_top.png"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (frameCounter == 15) {
                if (numberSprite == null) {
                    try {
                        numberSprite = new Sprite(Image.createImage("/number.png"), 17, 15);
                    } catch (Exception ex) {
                    }
                }
            }
            frameCounter++;
            if (frameCounter == 25) {
                frameCounter = 0;
                gameState = 5;
                // 发牌音效
                stopMusic();
                // The deal sound starts as the deal begins and is stopped in state 7.
                LogoScreen.musicPlayer.play("/getcard.mid", "audio/midi", 1, true);
                setLoading(true);
                System.gc();
            }
        }
        if (gameState == 5) {
            if (handTileSprite == null) {
                try {
                    handTileSprite = new Sprite(Image.createImage("/tile_1.png"), 25, 32);
                    tileLeftSprite = new Sprite(Image.createImage("/tile_left.png"));
                    tileRightSprite = new Sprite(Image.createImage("/tile_right.png"));
                    tileBackSprite = new Sprite(Image.createImage("/tile_back.png"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Every fourth frame one seat receives four tiles, rotating from the dealer. Frames 0,
            // 4, ..., 60 make 16 deals, four per seat, before the switch at frame 61.
            if (frameCounter % 4 == 0) {
                hands[(dealer + frameCounter / 4) % 4].setTiles(wall.drawFour((short) ((dealer + frameCounter / 4) % 4)));
                hands[(dealer + frameCounter / 4) % 4].expandTileEnd();
            }
            frameCounter++;
            if (frameCounter == 61) {
                gameState = 6;
                frameCounter = 0;
            }
        }

        // 整理排序手牌
        if (gameState == 6) {
            // Sorted halfway through, while the face-down flash of frames 11 to 19 hides the
            // reordering.
            if (frameCounter == 15) {
                for (byte b = 0; b < 4; b++) {
                    hands[b].sortTiles();
                }
            }
            frameCounter++;
            if (frameCounter == 25) {
                frameCounter = 0;
                gameState = 7;
            }
        }

        // 庄家摸牌
        if (gameState == 7) {
            // Runs for a single tick: the dealer takes the extra seventeenth tile, and play order
            // starts from the dealer.
            hands[dealer].setDrawnTile(wall.drawTile(dealer));
            cursorPos = 16;
            currentSeat = dealer;
            gameState = 8;
            // 停止音效
            stopMusic();
            if (masterSprite == null) {
                try {
                    masterSprite = new Sprite(Image.createImage("/master.png"));
                } catch (Exception ex) {
                }
            }
        }

        // 补花
        if (gameState == 8) {
            if (actionSprite == null) {
                if (frameCounter < 10) {
                    try {
                        actionSprite = new Sprite(Image.createImage("/action_flower.png"));
                    } catch (Exception ex) {
                    }
                }
            }
            // One seat is checked every 8 frames. replaceFlowers may jump frameCounter ahead past
            // seats without flowers, so the marker goes to the seat it reports.
            if (frameCounter % 8 == 0 && frameCounter <= 248) {
                replaceFlowers();
                if (frameCounter <= 248) {
                    actionSprite.setPosition(screenPositions[(dealer + frameCounter / 8) % 4][0], screenPositions[(dealer + frameCounter / 8) % 4][1]);
                }
                frameCounter++;
            } else {
                frameCounter++;
            }
            // At frame 250 the marker is dropped and every hand is re-sorted after its
            // replacements.
            if (frameCounter == 250) {
                actionSprite = null;
                for (byte b = 0; b < 4; b++) {
                    hands[b].sortTiles();
                }
            }
            // Play begins with a faster tick, the action bar parked off to the right, and any
            // stray key cleared.
            if (frameCounter > 260) {
                frameCounter = 0;
                animX = 200;
                gameState = 9;
                host.lastKey = 0;
                frameDelay = 25;
                System.gc();
            }
        }

        // 游戏主循环
        // 按键码: -5/KEY_NUM5 确定, -4/KEY_NUM6 右, -3/KEY_NUM4 左, -2/KEY_NUM8 下, -1/KEY_NUM2 上, -6 左软键, -7 右软键
        if (gameState == 9) {

            // The right soft key opens the all-hands view (state 12) on its own background.
            if (host.lastKey == -7) {
                tableImage = null;
                try {
                    tableImage = Image.createImage("/showtile_bg.png");
                } catch (Exception ex) {
                }
                gameState = 12;
                host.lastKey = 0;
            }

            if (host.lastKey == -6) {
                gameState = 10;
                host.lastKey = 0;
            }

            if (pointerSprite == null) {
                try {
                    pointerSprite = new Sprite(Image.createImage("/tile_point.png"));
                    frameSprite = new Sprite(Image.createImage("/tile_frame.png"));
                    actionBgSprite = new Sprite(Image.createImage("/action_bg.png"));
                    actionCommandSprite = new Sprite(Image.createImage("/action_command.png"), 31, 15);
                    pointerSprite.setPosition(221, offsetY + 197);
                    frameSprite.setPosition(217, offsetY + 225);
                } catch (Exception ex) {
                }
                updatePointerTarget();
            }
            if (actionSprite == null) {
                try {
                    actionSprite = new Sprite(Image.createImage("/action_img.png"), 93, 69);
                    actionSprite.setPosition(this.getWidth(), this.getHeight());
                } catch (Exception ex) {
                }
            }
            // 动作栏按键处理
            if (actionFlags[0] && host.lastKey != 0 && !waitingChoice && actionType != 0) {
                // Confirming carries out the selected action. Where the user holds a win plus
                // another option, the checks against the next actionHistory entry can advance
                // stepIndex so phase 5 settles that entry before this choice.
                switch (host.lastKey) {
                    case -5:
                    case KEY_NUM5:
                        // Pong takes effect unless a win is also flagged and the next recorded
                        // claim belongs to another seat. In that case stepIndex moves on instead.
                        if (actionType == 2) {
                            if (actionFlags[3] && ((actionHistory[stepIndex + 1] % 10 + currentSeat) % 4 != 0)) {
                                stepIndex++;
                            } else {
                                pongPending = true;
                                actionType = 0;
                                animX = 200;
                            }
                        }

                        // The chow is accepted when no pong, win or kong is offered, or when the
                        // next recorded claim is seat 0's. moveClaimChoice(1) highlights the first
                        // valid option.
                        if (actionType == 1) {
                            if (!actionFlags[2] && !actionFlags[3] && !actionFlags[4] || (actionHistory[stepIndex + 1] % 10 + currentSeat) % 4 == 0) {
                                waitingChoice = true;
                                claimOptions = hands[0].findChowPartners(hands[currentSeat].getHeldTile());
                                moveClaimChoice((short) 1);
                                // Counts unavailable options. Once two are missing, only one chow
                                // is possible and it is applied at once without asking the user to
                                // choose.
                                byte missing = 0;
                                for (byte option = 0; option < 3; option++) {
                                    if (claimOptions[option][0] == -1) {
                                        missing++;
                                    }
                                    if (missing == 2) {
                                        waitingChoice = true;
                                        chowPending = true;
                                    }
                                }
                                actionType = 0;
                                animX = 200;
                            } else {
                                stepIndex++;
                            }
                        }

                        // The user wins. A discard from another seat names that seat as discarder;
                        // otherwise it is a self-draw (4). The claimed tile becomes seat 0's drawn
                        // tile so the result screens show it.
                        if (actionType == 3) {
                            winner = 0;
                            if (currentSeat != 0) {
                                discarder = (byte) currentSeat;
                            } else {
                                discarder = 4;
                            }
                            collectScoreFlags();
                            if (currentSeat != 0) {
                                hands[0].setDrawnTile(hands[currentSeat].getHeldTile());
                            }
                            currentSeat = 0;
                            for (int i = 0; i < 5; i++) {
                                actionFlags[i] = false;
                            }
                            gameState = 11;
                            actionSprite = null;
                        }

                        // Marks fan 23 for the replacement draw. On the user's own turn it
                        // switches to choosing which tile to kong; on another seat's discard it
                        // queues a claimed kong, unless the win check above sends stepIndex on.
                        if (actionType == 4) {
                            scoreFlags[23] = true;
                            if (currentSeat == 0) {
                                actionPending = true;
                                selectingTile = true;
                                animX = 200;
                                actionType = 0;
                                for (int i = 0; i < 5; i++) {
                                    actionFlags[i] = false;
                                }
                            } else {
                                if (actionFlags[3] && ((actionHistory[stepIndex + 1] % 10 + currentSeat) % 4 != 0)) {
                                    stepIndex++;
                                } else {
                                    animX = 200;
                                    kongPending = true;
                                    actionPending = true;
                                    actionType = 0;
                                }
                                frameCounter = 0;
                            }
                        }

                        // Pass. A declined pong remembers its tile and a declined win blocks later
                        // win offers. The bar resets and the pointer returns to the drawn tile.
                        if (actionType == 5) {
                            actionType = 0;
                            stepIndex++;
                            passed = true;
                            if (actionFlags[2]) {
                                lastClaimTile[0] = hands[currentSeat].getHeldTile();
                            }
                            if (actionFlags[3]) {
                                lastClaimTile[1] = 1;
                            }
                            clearActionFlags();
                            cursorPos = 16;
                            actionPending = false;
                            pointerSprite.setPosition(221, offsetY + 197);
                            frameSprite.setPosition(217, offsetY + 225);
                            updatePointerTarget();
                        }
                        break;
                    case -4:
                    case KEY_NUM6:
                        moveActionSelection(1);
                        break;
                    case -3:
                    case KEY_NUM4:
                        moveActionSelection(-1);
                        break;
                    default:
                        break;
                }
                host.lastKey = 0;
            }

            // 选择杠牌
            if (selectingTile && host.lastKey != 0) {
                // While choosing a kong tile, left and right jump between candidates and confirm
                // queues the kong.
                switch (host.lastKey) {
                    case -5:
                    case KEY_NUM5:
                        kongPending = true;
                        break;
                    case -4:
                    case KEY_NUM6:
                        moveSelection((short) 1);
                        break;
                    case -3:
                    case KEY_NUM4:
                        moveSelection((short) -1);
                        break;
                    default:
                        break;
                }
                host.lastKey = 0;
            }

            // 杠牌处理
            if (kongPending) {
                // The animation plays first, for 15 ticks through showActionAnim. The hand changes
                // only after it clears actionPending.
                if (actionPending) {
                    showActionAnim((short) 0, (short) 2);
                } else {
                    // 补杠或暗杠
                    if (selectingTile) {
                        // A tile already in the user's melds means an added kong: one count comes
                        // off, the meld is upgraded, and the tile leaves the hand. Otherwise it is
                        // a concealed kong.
                        if (hands[0].isInMelds(hands[0].getTileAt(selectedTile))) {
                            discard.subtractCount(hands[0].getTileAt(selectedTile), (short) 1);
                            hands[0].addKongFromPong(hands[0].getTileAt(selectedTile));
                            hands[0].discardTile(selectedTile);
                        } else {
                            hands[0].addKong(hands[0].getTileAt(selectedTile));
                        }
                        hands[currentSeat].clearHeldTile();
                        for (int i = 0; i < 5; i++) {
                            actionFlags[i] = false;
                        }
                    } else {
                        // 明杠
                        hands[0].setDrawnTile(hands[currentSeat].getHeldTile());
                        // Claimed kong: the discarded tile moves to seat 0 as its drawn tile, four
                        // counts come off, the meld is formed, and slot 16 is emptied.
                        hands[currentSeat].clearHeldTile();
                        currentSeat = 0;
                        discard.subtractCount(hands[0].getDrawnTile(), (short) 4);
                        hands[0].addTriplet(hands[0].getDrawnTile());
                        hands[0].discardTile((short) 16);
                        hands[currentSeat].clearHeldTile();
                        for (int i = 0; i < 5; i++) {
                            actionFlags[i] = false;
                        }
                    }
                    hands[0].sortTiles();
                    // Every kong shortens the wall by one, and then drawForNextTurn gives the
                    // replacement draw.
                    wall.reduceRemaining();
                    frameCounter = 0;
                    currentSeat = 0;
                    actionType = 0;
                    clearActionFlags();
                    drawForNextTurn();
                    kongPending = false;
                    selectingTile = false;
                }
            }

            // 选择吃法
            if (waitingChoice && host.lastKey != 0) {
                // Choosing between chow options: left and right cycle the valid options and
                // confirm queues the chow.
                switch (host.lastKey) {
                    case -5:
                    case KEY_NUM5:
                        chowPending = true;
                        break;
                    case -4:
                    case KEY_NUM6:
                        moveClaimChoice((short) 1);
                        break;
                    case -3:
                    case KEY_NUM4:
                        moveClaimChoice((short) -1);
                        break;
                    default:
                        break;
                }
                host.lastKey = 0;
            }

            // After the animation, the claimed tile and the chosen partners form the chow, and
            // turn passes to seat 0, who must then discard.
            if (chowPending) {
                if (actionPending) {
                    showActionAnim((short) 0, (short) 1);
                } else {
                    // The option index is passed on as 1 to 3.
                    discard.removeAdjacent(hands[currentSeat].getHeldTile(), (short) (claimChoice + 1));
                    hands[0].addChow(hands[currentSeat].getHeldTile(), claimOptions[claimChoice][0], claimOptions[claimChoice][1]);
                    hands[currentSeat].clearHeldTile();
                    cursorPos = 16;
                    // 重置指针位置
                    pointerSprite.setPosition(221, offsetY + 197);
                    frameSprite.setPosition(217, offsetY + 225);
                    updatePointerTarget();
                    frameCounter = 0;
                    currentSeat = 0;
                    clearActionFlags();
                    waitingChoice = false;
                    chowPending = false;
                }
            }

            // After the animation, the discarded tile joins a pair from seat 0's hand, three
            // counts come off, and seat 0 takes the turn.
            if (pongPending) {
                if (actionPending) {
                    showActionAnim((short) 0, (short) 0);
                } else {
                    discard.subtractCount(hands[currentSeat].getHeldTile(), (short) 3);
                    hands[0].addPair(hands[currentSeat].getHeldTile());
                    hands[currentSeat].clearHeldTile();
                    cursorPos = 16;
                    // 重置指针位置
                    pointerSprite.setPosition(221, offsetY + 197);
                    frameSprite.setPosition(217, offsetY + 225);
                    updatePointerTarget();
                    frameCounter = 0;
                    currentSeat = 0;
                    host.lastKey = 0;
                    clearActionFlags();
                    pongPending = false;
                }
            }

            // The user's turn. It handles an empty hand slot, the dealer's opening kong check,
            // cursor movement and discard, then the claim scan on the user's discarded tile.
            if (currentSeat == 0) {
                // 如果都没有牌
                if (hands[0].getDrawnTile() == -1 && hands[0].getHeldTile() == -1) {
                    // An exhausted wall with nothing in hand ends the round as a draw.
                    if (wall.getRemaining() <= 0) {
                        gameState = 11;
                        actionSprite = null;
                    } else {
                        drawForNextTurn();
                    }
                    System.gc();
                }

                // 庄家首轮检查暗杠
                if (dealer == 0 && discard.getHistoryCount() == 0 && !selectingTile && !passed) {
                    // Only on the dealer's very first turn, before any discard and without a pass,
                    // is a concealed kong offered from the opening hand.
                    updatePointerTarget();
                    possibleTiles = hands[0].getCandidateTiles(hands[0].getDrawnTile());
                    if (possibleTiles[0] != -1 && wall.getRemaining() > 0) {
                        actionFlags[0] = true;
                        actionFlags[4] = true;
                        selectedTile = hands[0].findTileIndex(possibleTiles[0]);
                        if (actionType == 0) {
                            actionType = 4;
                        }
                    }
                }

                // 出牌
                if (host.lastKey != 0 && hands[0].getDrawnTile() != -1 && !actionPending && !kongPending && !pongPending && !actionFlags[0]) {
                    // Keys move the cursor or discard only when no action bar, claim or animation
                    // is pending.
                    switch (host.lastKey) {
                        case -5:
                        case KEY_NUM5:
                            // Confirm only discards when the drawn-tile value is above 9;
                            // otherwise the key is ignored. A discard resets the claim record and
                            // scan for the next turn.
                            if (hands[0].getDrawnTile() > 9) {
                                hands[0].discardTile(cursorPos);
                                scoreFlags[23] = false;
                                hands[0].sortTiles();
                                for (int i = 0; i < 5; i++) {
                                    actionHistory[i] = 0;
                                }
                                actionCount = 0;
                                phase = 1;
                                stepIndex = 1;
                            }
                            break;

                        case -4:
                        case KEY_NUM6:
                            moveTileCursor((short) 1);
                            break;

                        case -3:
                        case KEY_NUM4:
                            moveTileCursor((short) -1);
                            break;

                        case -2:
                        case KEY_NUM8:
                            moveTileCursor((short) 4);
                            break;

                        case -1:
                        case KEY_NUM2:
                            // Direction codes for moveTileCursor: 1 right, -1 left, 4 down, 3 up.
                            moveTileCursor((short) 3);
                            break;

                        default:
                            break;
                    }
                    host.lastKey = 0;
                    updatePointerTarget();
                }

                // The discarded tile stays in view while handleClaim scans the other seats. Phase
                // 6 raises frameCounter, and once it passes 2 the tile goes to the discard record
                // and seat 1 plays.
                if (hands[0].getHeldTile() != -1) {
                    if (frameCounter > 2) {
                        pointerSprite.setPosition(221, offsetY + 197);
                        frameSprite.setPosition(217, offsetY + 225);
                        lastClaimTile[0] = -1;
                        lastClaimTile[1] = -1;
                        discard.addTile(hands[0].getHeldTile());
                        hands[0].clearHeldTile();
                        currentSeat = 1;
                        frameCounter = 0;
                        scoreFlags[23] = false;
                        phase = 1;
                        stepIndex = 1;
                    } else {
                        handleClaim();
                    }
                }
            } else {
                // A computer seat's turn: draw if empty-handed, then win or discard, then the
                // claim scan on the tile it discarded.
                passed = false;

                // 如果都没有牌
                if (hands[currentSeat].getDrawnTile() == -1 && hands[currentSeat].getHeldTile() == -1) {
                    if (wall.getRemaining() <= 0) {
                        gameState = 11;
                        actionSprite = null;
                    } else {
                        hands[currentSeat].setDrawnTile(wall.drawTile(currentSeat));
                        // Tile values above 49 are flowers. Each one is set aside and replaced
                        // until a normal tile comes or the wall runs out, and fan 23 is marked.
                        while (hands[currentSeat].getDrawnTile() > 49 && wall.getRemaining() > 0) {
                            hands[currentSeat].addFlower(hands[currentSeat].getDrawnTile());
                            hands[currentSeat].setDrawnTile(wall.drawTile(currentSeat));
                            scoreFlags[23] = true;
                        }

                        if (hands[currentSeat].getDrawnTile() > 49 && wall.getRemaining() <= 0) {
                            gameState = 11;
                            actionSprite = null;
                        }
                    }
                } else {
                    if (hands[currentSeat].getDrawnTile() != -1) {
                        // 机器自摸
                        if (hands[currentSeat].canWinWith(hands[currentSeat].getDrawnTile())) {
                            // The computer wins on its own draw: no discarder, and the round ends.
                            winner = (byte) currentSeat;
                            discarder = 4;
                            winningTile = hands[currentSeat].getDrawnTile();
                            collectScoreFlags();
                            gameState = 11;
                            actionSprite = null;
                        } else {
                            // 机器出牌
                            hands[currentSeat].discardTile(hands[currentSeat].chooseDiscard(hands[currentSeat].getDrawnTile()));
                            // The computer's choice is discarded and the claim scan is armed at
                            // phase 1 with an empty record.
                            hands[currentSeat].sortTiles();
                            phase = 1;
                            for (int i = 0; i < 5; i++) {
                                actionHistory[i] = 0;
                            }
                            actionCount = 0;
                            scoreFlags[23] = false;
                        }
                        host.lastKey = 0;
                    }

                    // 机器出牌后加入到出牌堆
                    if (hands[currentSeat].getHeldTile() != -1) {
                        // Same hold as on the user's turn. After the scan reaches phase 6 and two
                        // more frames pass, the tile is committed and the next seat in order
                        // plays.
                        if (frameCounter > 2) {
                            discard.addTile(hands[currentSeat].getHeldTile());
                            hands[currentSeat].clearHeldTile();
                            currentSeat = (short) ((currentSeat + 1) % 4);
                            frameCounter = 0;
                            // Phase 0 keeps handleClaim idle until the next discard sets phase 1.
                            phase = 0;
                            stepIndex = 1;
                        } else {
                            // 检查其他玩家的动作
                            if (!actionFlags[0]) {
                                handleClaim();
                            }
                        }
                    }
                }
            }
        }

        //--- 游戏菜单 ---
        if (gameState == 10) {
            // The save confirmation stays up for 10 ticks and is then removed.
            if (saveReadySprite != null) {
                if (frameCounter == 10) {
                    saveReadySprite = null;
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
            }
            // 初始化菜单资源
            if (menuBgSprite == null) {
                try {
                    menuBgSprite = new Sprite(Image.createImage("/menu_bg.png"));
                    menuBgSprite.setPosition(offsetX + 64, offsetY + 75);
                    menuItemSprite = new Sprite(Image.createImage("/menu_game.png"), 63, 14);
                } catch (Exception ex) {
                }
            }

            // 菜单状态下的按键处理
            if (volumeSprite == null) {
                // The early return leaves host.lastKey untouched, so any other key stays pending
                // until the right soft key arrives.
                if (showingHelp && host.lastKey != -7) {
                    // 帮助页面只处理右软键
                    return;
                }

                // Menu input. The same keys serve the menu list and the exit dialog, and
                // showingExitDialog decides which one they act on.
                switch (host.lastKey) {
                    case -7:
                        if (showingHelp) {
                            showingHelp = false;
                        }

                        if (showingExitDialog) {
                            if (dialogChoice == 1) {
                                showingExitDialog = false;
                            }
                        }
                        break;

                    case -6:
                        if (showingExitDialog) {
                            if (dialogChoice == 0) {
                                // Leaving to the main menu: a new MahjongCanvas takes over and
                                // releaseResources stops this loop.
                                MahjongCanvas menu = new MahjongCanvas(host);
                                releaseResources();
                                menu.initGame();
                                menu = null;
                                MahjongCanvas.skipIntro = true;
                            }
                        }
                        break;

                    case -5:
                    case KEY_NUM5:
                        if (showingExitDialog) {
                            if (dialogChoice == 0) {
                                MahjongCanvas menu = new MahjongCanvas(host);
                                releaseResources();
                                menu.initGame();
                                menu = null;
                            } else if (dialogChoice == 1) {
                                showingExitDialog = false;
                            }
                        } else {
                            // Entries: 0 resume play, 1 save, 2 volume, 3 help, 4 ask to leave.
                            if (menuSelection == 0) {
                                gameState = 9;
                            } else if (menuSelection == 1) {
                                if (saveReadySprite == null) {
                                    try {
                                        saveReadySprite = new Sprite(Image.createImage("/saveready.png"));
                                    } catch (Exception ignored) {
                                    }
                                    frameCounter = 0;
                                }

                                // Writes only on the tick the confirmation is created, so holding
                                // the key does not save again. The byte order matches the restore
                                // constructor.
                                if (frameCounter == 0) {
                                    // 保存游戏数据
                                    host.storage.writeSaveData((byte) gameIndex, (byte) dealer, dealerRound);
                                    host.storage.saveMoney(scores);
                                }
                            } else if (menuSelection == 2) {
                                if (volumeSprite == null) {
                                    try {
                                        volumeSprite = new Sprite(Image.createImage("/volume.png"));
                                        volumeBarSprite = new Sprite(Image.createImage("/volume_bar.png"), 5, 10);
                                        // 设置位置在屏幕中间
                                        volumeSprite.setPosition((getWidth() - volumeSprite.getWidth()) / 2, (getHeight() - volumeSprite.getHeight()) / 2);
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else if (menuSelection == 3) {
                                // 显示游戏信息
                                showingHelp = true;
                                if (infoSprite == null) {
                                    try {
                                        infoSprite = new Sprite(Image.createImage("/game_info_1.png"));
                                    } catch (Exception ignored) {
                                    }
                                    infoSprite.setPosition((getWidth() - infoSprite.getWidth()) / 2, (getHeight() - infoSprite.getHeight()) / 2);
                                }
                            } else if (menuSelection == 4) {
                                // 显示"是否返回主菜单"的弹窗
                                showingExitDialog = true;
                            }
                        }
                        break;

                    // Toggles dialogChoice between 0 and 1, wrapping. This runs even with the
                    // dialog closed, so it reopens on the last choice.
                    case -4:
                    case KEY_NUM6:
                        // 右移选择
                        dialogChoice++;
                        if (dialogChoice == 1) {
                            yesSelected = false;
                            noSelected = true;
                        }
                        if (dialogChoice > 1) {
                            dialogChoice = 0;
                            yesSelected = true;
                            noSelected = false;
                        }
                        break;

                    case -3:
                    case KEY_NUM4:
                        // 左移选择
                        dialogChoice--;
                        if (dialogChoice == 0) {
                            noSelected = false;
                            yesSelected = true;
                        }
                        if (dialogChoice < 0) {
                            dialogChoice = 1;
                            noSelected = true;
                            yesSelected = false;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        // 下移选择
                        if (!showingExitDialog) {
                            // Moves through the five menu entries with wrap-around, but only while
                            // the dialog is closed.
                            if (menuSelection == 4) {
                                menuSelection = 0;
                            } else {
                                menuSelection++;
                            }
                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        // 上移选择
                        if (!showingExitDialog) {
                            if (menuSelection == 0) {
                                menuSelection = 4;
                            } else {
                                menuSelection--;
                            }
                        }
                        break;

                    default:
                        break;
                }
                host.lastKey = 0;
            } else {
                // 处理音量调节界面
                if (host.lastKey != 0) {
                    // Volume is shown in steps of 20. Down works while at least one step is shown,
                    // up stops at step 5, and the right soft key closes the panel.
                    switch (host.lastKey) {
                        case -3:
                        case KEY_NUM4:
                            // 减小音量
                            if (LogoScreen.musicPlayer.getVolume() / 20 != 0) {
                                LogoScreen.musicPlayer.changeVolume(-1);
                            }
                            break;

                        case -4:
                        case KEY_NUM6:
                            // 增加音量
                            if (LogoScreen.musicPlayer.getVolume() / 20 != 5) {
                                LogoScreen.musicPlayer.changeVolume(1);
                            }
                            break;

                        case -7:
                            // 返回菜单
                            volumeSprite = null;
                            volumeBarSprite = null;
                            break;

                        default:
                            break;
                    }
                    host.lastKey = 0;
                }
            }
        }

        // 本局结束
        if (gameState == 11) {
            // Play-only sprites are dropped at round end. The result image and music are picked
            // once, when actionSprite is first null.
            pointerSprite = null;
            frameSprite = null;
            actionBgSprite = null;
            actionCommandSprite = null;
            if (actionSprite == null) {
                stopMusic();
                try {
                    if (wall.getRemaining() <= 0 && winner == 4) {
                        actionSprite = new Sprite(Image.createImage("/action_nowim.png"));
                        LogoScreen.musicPlayer.play("/flowstage.mid", "audio/midi", 1, true);
                    } else if (discarder == 4) {
                        actionSprite = new Sprite(Image.createImage("/action_selfwin.png"));
                        LogoScreen.musicPlayer.play("/calculate.mid", "audio/midi", 1, true);
                        MainCanvas.display.vibrate(1000);
                    } else {
                        actionSprite = new Sprite(Image.createImage("/hu_big.png"), 94, 69);
                        LogoScreen.musicPlayer.play("/calculate.mid", "audio/midi", 1, true);
                        MainCanvas.display.vibrate(1000);
                    }
                    setLoading(false);
                } catch (Exception ex) {
                }
            }
            // After 40 ticks the result moves to the all-hands review (state 13).
            if (frameCounter == 40) {
                actionSprite = null;
                tableImage = null;
                try {
                    tableImage = Image.createImage("/showtile_bg.png");
                } catch (Exception ex) {
                }
                gameState = 13;
                frameCounter = 0;

                host.lastKey = 0;
            } else {
                frameCounter += 1;
            }
        }

        if (gameState == 12) {
            if (playerSprite == null) {
                try {
                    playerSprite = new Sprite(Image.createImage("/allplayer.png"), 28, 13);
                } catch (Exception ex) {
                }
            }
            // The right soft key returns from the hands view to play and restores the table
            // background.
            if (host.lastKey == -7) {
                gameState = 9;
                tableImage = null;
                try {
                    tableImage = Image.createImage("/table.png");
                } catch (Exception ex) {
                }
                System.gc();
                host.lastKey = 0;
            }
        }
        if (gameState == 13) {
            if (actionSprite == null) {
                try {
                    actionSprite = new Sprite(Image.createImage("/hu_small.png"), 47, 36);
                } catch (Exception ex) {
                }
            }
            if (playerSprite == null) {
                try {
                    playerSprite = new Sprite(Image.createImage("/allplayer.png"), 28, 13);
                } catch (Exception ex) {
                }
            }

            // Confirm leaves the review: a draw goes straight to the next round, a win opens the
            // fan list.
            if (host.lastKey == -5 || host.lastKey == KEY_NUM5) {
                tableImage = null;
                stopMusic();

                if (winner == 4) {
                    gameState = 16;
                } else {
                    LogoScreen.musicPlayer.play("/ending.mid", "audio/midi", 1, true);
                    setLoading(true);
                    try {
                        tableImage = Image.createImage("/showtile_bg.png");
                        if (countSprite == null) {
                            countSprite = new Sprite(Image.createImage("/count.png"), 59, 15);
                        }
                        countArrowSprite = new Sprite(Image.createImage("/count_arrow.png"), 13, 9);
                        digitSprite = new Sprite(Image.createImage("/count2.png"), 30, 15);
                    } catch (Exception ex) {
                    }
                    gameState = 14;
                    // scoreTotal is the sum of the fan values of every set flag. For example,
                    // flags 19 and 21 alone give 1+1 = 2.
                    for (int i = 0; i < 32; i++) {
                        if (i == 0) {
                            scoreTotal = 0;
                        }
                        if (scoreFlags[i]) {
                            scoreTotal += scoreForIndex(i);
                        }
                    }
                    // Starting at 2 means the first fan line appears after eight ticks, when the
                    // counter reaches 10.
                    frameCounter = 2;
                }
                System.gc();
            }
            host.lastKey = 0;
        }

        if (gameState == 14) {
            // Reveals one fan line every 10 ticks. Past five lines it scrolls so the newest stays
            // at the bottom: with 7 shown, scrollPos is 2.
            if (frameCounter % 10 == 0 && visibleScoreCount < scoreCount) {
                visibleScoreCount++;
                if (visibleScoreCount > 5) {
                    scrollPos = (byte) (visibleScoreCount - 5);
                }
            }
            // Any key during the reveal shows every line at once, and that key is used up, so it
            // does not also confirm.
            if (visibleScoreCount < scoreCount && host.lastKey != 0) {
                visibleScoreCount = scoreCount;
                if (visibleScoreCount > 5) {
                    scrollPos = (byte) (visibleScoreCount - 5);
                }
                host.lastKey = 0;
            }
            if (visibleScoreCount < scoreCount) {
                frameCounter++;
            }
            if (host.lastKey != 0) {

                switch (host.lastKey) {
                    case KEY_NUM8:
                    case -2:
                        if (scrollPos + 4 < scoreCount - 1) {
                            scrollPos++;
                        }
                        break;

                    case KEY_NUM2:
                    case -1:
                        if (scrollPos != 0) {
                            scrollPos--;
                        }
                        break;

                    case -5:
                    case KEY_NUM5:
                        // Confirm settles the money: deltas are cleared, the row background is
                        // loaded, and computeScores applies the payments.
                        gameState = 15;
                        for (byte b = 0; b < 4; b++) {
                            scoreDeltas[b] = 0;
                        }
                        backgroundImage = null;
                        try {
                            backgroundImage = Image.createImage("/line.png");
                        } catch (Exception ignored) {
                        }
                        computeScores();
                        break;

                    default:
                        break;
                }
                host.lastKey = 0;
            }
        }

        if (gameState == 15) {
            if (host.lastKey != 0) {
                roundCount++;
                System.out.println("牌局数---------" + roundCount);
                System.out.println("GameIndex-----" + gameIndex);
                System.out.println("GameMaster=======" + dealer);
                System.out.println("GameWiner======" + winner);
                // After round 16, unless the dealer won and stays, the game ends on the rank
                // screen. Otherwise the next round begins.
                if (gameIndex == 16 && dealer != winner) {
                    System.out.println("段位 认定。。。。。");
                    gameState = 17;
                    actionBgSprite = null;
                    actionCommandSprite = null;
                    stopMusic();
                } else {
                    backgroundImage = null;
                    gameState = 16;
                }
                host.lastKey = 0;
            }
        }

        if (gameState == 16) {
            // The dealer passes on when a non-dealer wins, or when the dealer neither wins nor the
            // round ends with the wall empty and no winner. For example, dealer 2 and winner 0
            // give gameIndex+1, dealer 3 and dealerRound 0. A dealer win or an exhausted draw only
            // adds to dealerRound.
            if (winner != dealer && (winner != 4 || wall.getRemaining() > 0)) {
                dealerRound = 0;
                gameIndex++;
                dealer = (short) ((dealer + 1) % 4);
                currentSeat = dealer;
            } else {
                dealerRound++;
            }
            // Everything is reset, then the round restarts at state 3, which rolls again and shows
            // the new winds.
            wall.reset();
            hands[0].reset();
            hands[1].reset();
            hands[2].reset();
            hands[3].reset();
            discard.reset();
            resetRound();
            gameState = 3;
            for (int i = 0; i < 5; i++) {
                actionFlags[i] = false;
            }
        }

        if (gameState == 17) {
            if (actionBgSprite == null) {
                // 播放升段音乐
                LogoScreen.musicPlayer.play("/clear.mid", "audio/midi", 1, true);
                setLoading(true);
            }

            if (actionBgSprite == null) {
                try {
                    actionBgSprite = new Sprite(Image.createImage("/level_bg.png"));
                    actionCommandSprite = new Sprite(Image.createImage("/level_num.png"), 35, 27);
                } catch (Exception ignored) {
                }
            }

            // 根据分数设置段位图标帧
            if (scores[0] > 80000) {
                // The first matching range wins, so each tier is settled by its lower bound: 45000
                // gives frame 3, 5000 gives frame 8, and any negative amount gives frame 9.
                actionCommandSprite.setFrame(0);
            } else if (scores[0] > 60000 && scores[0] <= 800000) {
                actionCommandSprite.setFrame(1);
            } else if (scores[0] > 50000 && scores[0] <= 600000) {
                actionCommandSprite.setFrame(2);
            } else if (scores[0] > 40000 && scores[0] <= 500000) {
                actionCommandSprite.setFrame(3);
            } else if (scores[0] > 30000 && scores[0] <= 400000) {
                actionCommandSprite.setFrame(4);
            } else if (scores[0] > 20000 && scores[0] <= 300000) {
                actionCommandSprite.setFrame(5);
            } else if (scores[0] > 10000 && scores[0] <= 200000) {
                actionCommandSprite.setFrame(6);
            } else if (scores[0] > 5000 && scores[0] <= 10000) {
                actionCommandSprite.setFrame(7);
            } else if (scores[0] >= 0 && scores[0] <= 5000) {
                actionCommandSprite.setFrame(8);
            } else {
                actionCommandSprite.setFrame(9);
            }

            actionBgSprite.setPosition(10, offsetY + 50);
            actionCommandSprite.setPosition(77, offsetY + 138);
            // Any key records the user's money as a high score and hands control to a new
            // MahjongCanvas.
            if (host.lastKey != 0) {
                host.storage.addHighScore(scores[0]);
                MahjongCanvas mc = new MahjongCanvas(host);
                mc.initGame();
                mc = null;
                releaseResources();
            }
        }
    }

    // 游戏资源释放方法
    private void releaseResources() {
        // Drops every image and sprite, closes the dialog, stops music, and sets stopRequested so
        // run() ends after its current tick.
        helpImage = null;
        tableImage = null;
        backgroundImage = null;
        diceSprite = null;
        tileSprite = null;
        handTileSprite = null;
        windSprite = null;
        tileTopSprite = null;
        numberSprite = null;
        tileLeftSprite = null;
        tileRightSprite = null;
        tileBackSprite = null;
        tileUpSprite = null;
        pointerSprite = null;
        frameSprite = null;
        masterSprite = null;
        actionBgSprite = null;
        actionCommandSprite = null;
        actionSprite = null;
        countSprite = null;
        digitSprite = null;
        countArrowSprite = null;
        playerSprite = null;
        menuBgSprite = null;
        menuItemSprite = null;
        volumeSprite = null;
        volumeBarSprite = null;
        showingExitDialog = false;
        stopMusic();
        gameThread = null;
        stopRequested = true;
        gameActive = false;
        stopMusic();
    }

    private void setLoading(boolean loading) {
    }

    /**
     * 停止当前播放的音乐
     */
    private void stopMusic() {
        // Stops the shared player when it exists, then asks for a garbage collection.
        if (LogoScreen.musicPlayer != null) {
            LogoScreen.musicPlayer.stop();
        }
        System.gc();
    }

    /**
     * Applies the round's payments from scoreTotal, whose unit is 500, plus a base of 1000 per
     * payer. Every branch nets to zero across the four seats.
     */
    public void computeScores() {
        // 自摸
        if (discarder == 4) {
            // Dealer self-draw: each of the three others pays 1000+total*500. For a total of 4
            // that is 3000 each, and the dealer gains 9000.
            if (winner == dealer) {
                for (byte b = 0; b < 4; b++) {
                    if (b == winner) {
                        scoreDeltas[b] = 3000 + scoreTotal * 3 * 500;
                        scores[b] += scoreDeltas[b];
                    } else {
                        scoreDeltas[b] = -1 * (1000 + scoreTotal * 500);
                        scores[b] += scoreDeltas[b];
                    }
                }
            } else {
                // Non-dealer self-draw. Fans 19 (1) and 20 (2*dealerRound) are dealer-related, so
                // that 2*dealerRound+1 is taken off the non-dealers and charged to the dealer
                // only. For a total of 5 with dealerRound 0, two seats pay 3000, the dealer pays
                // 3500, and the winner gains 9500.
                for (byte b = 0; b < 4; b++) {
                    if (b == winner) {
                        scoreDeltas[b] = 3000 + (scoreTotal * 3 - (dealerRound * 2 + 1) * 2) * 500;
                        scores[b] += scoreDeltas[b];
                    } else {
                        scoreDeltas[b] = -1 * (1000 + (scoreTotal - (dealerRound * 2 + 1)) * 500);
                        if (b == dealer) {
                            scoreDeltas[b] -= (dealerRound * 2 + 1) * 500;
                        }
                        scores[b] += scoreDeltas[b];
                    }
                }
            }
        }
        // 点炮
        else {
            // Discard win: only the discarder pays, 1000+total*500, and the other two are
            // unaffected.
            for (byte b = 0; b < 4; b++) {
                if (b == winner) {
                    scoreDeltas[b] = 1000 + scoreTotal * 500;
                    scores[b] += scoreDeltas[b];
                } else if (b == discarder) {
                    scoreDeltas[b] = -1 * (1000 + scoreTotal * 500);
                    scores[b] += scoreDeltas[b];
                }
            }
        }
    }

    /**
     * Claim scan on the discarded tile held by currentSeat, advanced one step per call. Phases 1
     * to 4 check the seats after the discarder (stepIndex 1 to 3) for win, kong, pong, then chow
     * by the next seat, recording hits in actionHistory. Phase 5 settles the recorded claims in
     * order, and phase 6 counts down to commit.
     */
    public void handleClaim() {
        if (phase == 1) {
            // Every seat that can win is recorded. Seat 0 is also offered the win, unless an
            // earlier pass blocked win offers.
            if (hands[(currentSeat + stepIndex) % 4].canWinWith(hands[currentSeat].getHeldTile())) {
                if ((currentSeat + stepIndex) % 4 == 0) {
                    if (lastClaimTile[1] != 1) {
                        winningTile = hands[currentSeat].getHeldTile();
                        actionFlags[3] = true;
                        actionType = 3;
                        actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                        actionCount++;
                        stepIndex++;
                    } else {
                        stepIndex++;
                    }
                } else {
                    actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                    actionCount++;
                    stepIndex++;
                }
            } else {
                stepIndex++;
            }
            // After the three seats, move on to the kong check.
            if (stepIndex == 4) {
                phase++;
                stepIndex = 1;
            }
        } else if (phase == 2) {
            // At most one kong is recorded. A hit jumps straight to the chow phase. For seat 0
            // both kong and pong are offered, since a kong-capable hand also holds a pong.
            if ((currentSeat + stepIndex) % 4 == 0) {
                if (hands[0].hasTriplet(hands[currentSeat].getHeldTile())) {
                    actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                    actionCount++;
                    actionFlags[4] = true;
                    actionFlags[2] = true;
                    if (actionType == 0) {
                        actionType = 4;
                    }
                    stepIndex = 1;
                    phase = 4;
                } else {
                    stepIndex++;
                }
            } else {
                // Computer seats are tested with hasTripletAfterSequences.
                if (hands[(currentSeat + stepIndex) % 4].hasTripletAfterSequences(hands[currentSeat].getHeldTile())) {
                    actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                    actionCount++;
                    phase = 4;
                    stepIndex = 1;
                } else {
                    stepIndex++;
                }
            }
            if (stepIndex == 4) {
                phase++;
                stepIndex = 1;
            }
        } else if (phase == 3) {
            // A hit also jumps to the chow phase, so pong is only checked when no kong was found.
            if ((currentSeat + stepIndex) % 4 == 0) {
                // A tile the user already declined to pong is not offered again.
                if (hands[currentSeat].getHeldTile() != lastClaimTile[0]) {
                    if (hands[0].hasPair(hands[currentSeat].getHeldTile())) {
                        actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                        actionCount++;
                        actionFlags[2] = true;
                        if (actionType == 0) {
                            actionType = 2;
                        }
                        phase = 4;
                        stepIndex = 1;
                    } else {
                        stepIndex++;
                    }
                } else {
                    stepIndex++;
                }
            } else {
                if (hands[(currentSeat + stepIndex) % 4].hasPairAfterSequences(hands[currentSeat].getHeldTile())) {
                    actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                    actionCount++;
                    phase = 4;
                    stepIndex = 1;
                } else {
                    stepIndex++;
                }
            }
            if (stepIndex == 4) {
                phase++;
                stepIndex = 1;
            }
        } else {
            if (phase == 4) {
                // Only values below 40 are offered for chow, and only to the seat right after the
                // discarder. The phase then ends whether or not a chow was found.
                if (hands[currentSeat].getHeldTile() < 40) {
                    if ((currentSeat + stepIndex) % 4 == 0) {
                        if (hands[0].findChowStart(hands[currentSeat].getHeldTile()) != -1) {
                            actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                            actionCount++;
                            actionFlags[1] = true;
                            if (actionType == 0) {
                                actionType = 1;
                            }
                        }
                    } else {
                        // The computer seat decides through chooseChow; a non-zero result is
                        // recorded and kept for use in phase 5.
                        claimResult = hands[currentSeat + stepIndex].chooseChow(hands[currentSeat].getHeldTile());
                        if (claimResult != 0) {
                            actionHistory[actionCount] = (byte) (phase * 10 + stepIndex);
                            actionCount++;
                        }
                    }
                }
                // Phase 5 starts reading actionHistory from index 0.
                phase = 5;
                stepIndex = 0;
                // If any claim was recorded, an animation is queued and the sprite is parked off
                // screen until showActionAnim places it.
                if (actionHistory[0] != 0) {
                    actionPending = true;
                    actionSprite.setPosition(-100, -100);
                }
            } else {
                if (phase == 5) {
                    // Entries are settled in the order recorded, so wins come before kong or pong,
                    // and those before chow. An entry for seat 0 opens the action bar and waits;
                    // the user's pass then moves stepIndex on.
                    int i = actionHistory[stepIndex] % 10;//计算相对于currentSeat的动作玩家
                    // 胡牌
                    if (actionHistory[stepIndex] / 10 == 1) {
                        // A computer win on a discard ends the round at once. The tile moves to
                        // the winner's drawn slot for the result screens.
                        if ((currentSeat + i) % 4 == 0) {
                            actionFlags[0] = true;
                        } else {
                            actionSprite = null;
                            for (int k = 0; k < 5; k++) {
                                actionFlags[k] = false;
                            }
                            actionType = 0;
                            discarder = (byte) currentSeat;
                            winner = (byte) ((currentSeat + actionHistory[stepIndex] % 10) % 4);
                            hands[winner].setDrawnTile(hands[discarder].getHeldTile());
                            winningTile = hands[discarder].getHeldTile();
                            collectScoreFlags();
                            gameState = 11;
                            actionSprite = null;
                        }
                    }

                    // 杠或碰
                    if (actionHistory[stepIndex] / 10 == 2 || actionHistory[stepIndex] / 10 == 3) {
                        // For seat 0 the bar opens only when kong or pong is still flagged;
                        // otherwise the entry is skipped.
                        if ((currentSeat + i) % 4 == 0) {
                            if (!actionFlags[2] && !actionFlags[4]) {
                                stepIndex++;
                            } else {
                                actionFlags[0] = true;
                            }
                        } else {
                            for (int k = 0; k < 5; k++) {
                                actionFlags[k] = false;
                            }
                            actionType = 0;
                            // A computer's claimed kong: after the animation, four counts come
                            // off, the wall shrinks by one, and the claimer takes the turn and
                            // draws a replacement.
                            if (actionHistory[stepIndex] / 10 == 2) {
                                if (actionPending) {
                                    showActionAnim((short) ((currentSeat + i) % 4), (short) 2);
                                } else {
                                    discard.subtractCount(hands[currentSeat].getHeldTile(), (short) 4);
                                    hands[(currentSeat + i) % 4].addTriplet(hands[currentSeat].getHeldTile());
                                    wall.reduceRemaining();
                                    hands[currentSeat].clearHeldTile();
                                    hands[currentSeat].sortTiles();
                                    currentSeat = (short) ((currentSeat + i) % 4);
                                    drawForNextTurn();

                                }
                            } else if (actionPending) {
                                showActionAnim((short) ((currentSeat + i) % 4), (short) 0);
                            } else {
                                discard.subtractCount(hands[currentSeat].getHeldTile(), (short) 3);
                                hands[(currentSeat + i) % 4].addPair(hands[currentSeat].getHeldTile());
                                hands[currentSeat].clearHeldTile();
                                hands[currentSeat].sortTiles();
                                currentSeat = (short) ((currentSeat + i) % 4);
                            }
                        }
                    }

                    // 如果吃牌
                    if (actionHistory[stepIndex] / 10 == 4) {
                        // For seat 0 the bar opens only when chow is still flagged.
                        if ((currentSeat + i) % 4 == 0) {
                            if (actionFlags[1]) {
                                actionFlags[0] = true;
                            } else {
                                stepIndex++;
                            }
                        } else {
                            if (actionPending) {
                                showActionAnim((short) ((currentSeat + i) % 4), (short) 1);
                            } else {
                                discard.removeAdjacent(hands[currentSeat].getHeldTile(), claimResult);
                                short[] partners = hands[(currentSeat + i) % 4].findChowIndices(hands[currentSeat].getHeldTile(), claimResult);
                                hands[(currentSeat + i) % 4].addChow(hands[currentSeat].getHeldTile(), partners[0], partners[1]);
                                hands[currentSeat].clearHeldTile();
                                hands[currentSeat].sortTiles();
                                currentSeat = (short) ((currentSeat + i) % 4);
                            }
                            actionType = 0;
                            for (int k = 0; k < 5; k++) {
                                actionFlags[k] = false;
                            }
                        }
                    }

                    // A 0 entry means nothing is left to settle, so the scan moves to the commit
                    // countdown.
                    if (actionHistory[stepIndex] == 0) {
                        phase = 6;
                    }
                } else {
                    // Phase 6 (and phase 0) only counts frames. A sound plays at frame 1, and the
                    // callers commit the tile once frameCounter passes 2.
                    if (frameCounter == 1) {
                        stopMusic();
                        LogoScreen.musicPlayer.play("/through_1.mid", "audio/midi", 1, true);
                        setLoading(false);
                    }
                    frameCounter += 1;
                }
            }
        }
    }

    /**
     * nextInt()%6 can be negative, and abs folds it into 0 to 5, the frame index of each face.
     */
    private void rollDice() {
        dice1 = (byte) Math.abs(random.nextInt() % 6);
        dice2 = (byte) Math.abs(random.nextInt() % 6);
        dice3 = (byte) Math.abs(random.nextInt() % 6);
    }

    /**
     * Moves the dice left and down in slowing steps over frames 28 to 42: 3 steps of (-16,+5),
     * then 4 of (-13,+8), 4 of (-6,+6) and 4 of (-4,+7), a total of (-140,+99). Starting at
     * width+15, a 240 px screen leaves them at x 115, y 129.
     */
    private void animateDice() {
        if (frameCounter < 31) {
            animX -= 16;
            animY += 5;
        } else if (frameCounter < 35) {
            animX -= 13;
            animY += 8;
        } else if (frameCounter < 39) {
            animX -= 6;
            animY += 6;
        } else if (frameCounter < 43) {
            animX -= 4;
            animY += 7;
        }
        // Until frame 40 each tick rotates the dice a quarter turn and shows a rolling face.
        // paintScene then takes over with the real faces.
        if (frameCounter < 41) {
            switch (frameCounter % 4) {
                case 0:
                    diceSprite.setTransform(Sprite.TRANS_NONE);
                    break;
                case 1:
                    diceSprite.setTransform(Sprite.TRANS_ROT270);
                    break;
                case 2:
                    diceSprite.setTransform(Sprite.TRANS_ROT180);
                    break;
                case 3:
                    diceSprite.setTransform(Sprite.TRANS_ROT90);
                    break;
            }
            diceSprite.setFrame(frameCounter % 6);
        }
    }

    /**
     * Maps a seat offset 0 to 3 to the wind-tile frames 27 to 30. Other values leave the frame
     * unchanged.
     */
    private void setWindFrame(int windIndex) {
        if (tileSprite != null) {
            switch (windIndex) {
                case 0:
                    tileSprite.setFrame(27);
                    break;
                case 1:
                    tileSprite.setFrame(28);
                    break;
                case 2:
                    tileSprite.setFrame(29);
                    break;
                case 3:
                    tileSprite.setFrame(30);
                    break;
            }
        }
    }

    // 补花：把花牌移出手牌并从牌墙补牌，没有花牌则跳到下一家
    private void replaceFlowers() {
        // Handles the seat at offset frameCounter/8 from the dealer. Any tile of value 50 or more
        // in slots 15 down to 8, or in the dealer's slot 16, is set aside and replaced from the
        // wall.
        int flag = 0;
        int i = frameCounter / 8;
        for (short k = 15; k >= 8; k--) {
            if (hands[(dealer + i) % 4].getTileAt(k) >= 50) {
                hands[(dealer + i) % 4].removeFlowerAt(k);
                hands[(dealer + i) % 4].setTile(wall.drawTile((short) ((dealer + i) % 4)), k);
                flag = 1;
            }
            // The dealer's seventeenth tile is checked too, whichever seat is being handled.
            if (hands[dealer].getDrawnTile() >= 50) {
                hands[dealer].removeFlowerAt((short) 16);
                hands[dealer].setTile(wall.drawTile(dealer), (short) 16);
                flag = 1;
            }
        }
        // A seat with no flowers is skipped at once by advancing to the next eight-frame slot.
        // Seats come round every 32 frames, eight times each before frame 248, so a flower drawn
        // as a replacement is caught on a later visit.
        if (flag == 0 && frameCounter < 248) {
            frameCounter += 8;
            replaceFlowers();
        }
    }

    /**
     * Claim banner over 15 calls. Step 0 places it at the seat's off-table start and plays that
     * action's sound. Steps 1 to 4 slide it 25 px toward the table each, steps 5 to 12 hold, step
     * 13 hides it, and the last call clears actionPending. action selects the frame: 0 pong, 1
     * chow, 2 kong.
     */
    private void showActionAnim(short seat, short action) {
        actionSprite.setFrame(action);
        if (animStep == 0) {
            actionSprite.setPosition(actionPositions[seat][0], actionPositions[seat][1]);
            animStep += 1;
            stopMusic();
            LogoScreen.musicPlayer.play("/action_" + action + ".mid", "audio/midi", 1, true);
            setLoading(false);
        } else if (animStep < 5) {
            if (seat == 0) {
                actionSprite.move(0, -25);
            } else if (seat == 1) {
                actionSprite.move(-25, 0);
            } else if (seat == 2) {
                actionSprite.move(0, 25);
            } else if (seat == 3) {
                actionSprite.move(25, 0);
            }
            animStep += 1;
        } else if (animStep < 13) {
            animStep += 1;
        } else if (animStep < 14) {
            actionSprite.setPosition(-100, -100);
            animStep += 1;
        } else {
            animStep = 0;
            actionPending = false;
            stopMusic();
        }
    }

    /**
     * Backs of the three computer hands, one per remaining tile. Seat 1 grows downward from the
     * top. Seats 2 and 3 fill the last slots of 16, so a shrinking hand loses tiles at the start:
     * 13 tiles draws i from 3 to 15.
     */
    private void drawSideTiles(Graphics g) {
        if (tileRightSprite != null) {
            for (int i = 0; i < hands[1].remainingTileCount(); i++) {
                tileRightSprite.setPosition(224, offsetY + 40 + 8 * i);
                tileRightSprite.paint(g);
            }
        }
        if (tileBackSprite != null) {
            for (int i = 16 - hands[2].remainingTileCount(); i < 16; i++) {
                tileBackSprite.setPosition(218 - 13 * i, offsetY + 3);
                tileBackSprite.paint(g);
            }
        }
        if (tileLeftSprite != null) {
            for (int i = 16 - hands[3].remainingTileCount(); i < 16; i++) {
                tileLeftSprite.setPosition(3, offsetY + 35 + 8 * i);
                tileLeftSprite.paint(g);
            }
        }
    }

    /**
     * The user's hand during the deal: slots 15 to 10 on the upper row and 9 to 0 on the lower, 21
     * px apart. Only values 0 to 59 are drawn, so empty slots stay blank.
     */
    private void drawHandRow() {
        for (short k = 15; k >= 10; k--) {
            if (hands[0].getTileIndex(k) < 60 && hands[0].getTileIndex(k) >= 0) {
                handTileSprite.setFrame(hands[0].getTileIndex(k));
                handTileSprite.setPosition(104 - 21 * (15 - k), offsetY + 198);
                handTileSprite.paint(graphics);
            }
        }
        for (short k = 9; k >= 0; k--) {
            if (hands[0].getTileIndex(k) < 60 && hands[0].getTileIndex(k) >= 0) {
                handTileSprite.setFrame(hands[0].getTileIndex(k));
                handTileSprite.setPosition(188 - 21 * (9 - k), offsetY + 227);
                handTileSprite.paint(graphics);
            }
        }
    }

    /**
     * Draws one seat's row, offset 65 px per seat. Concealed tiles use the large sprite, or backs
     * for computer seats in state 12. Meld entries use the small sprites, and entries whose value
     * mod 10 is 4 or 3 add a stacked fourth tile on every middle tile.
     */
    private void drawPlayerHands(short seat) {
        short s = 15;
        while (s >= 10) {
            if (hands[seat].getTileIndex(s) < 60 && hands[seat].getTileIndex(s) >= 0) {
                if (gameState == 12 && seat != 0) {
                    tileTopSprite.setPosition(107 - 17 * (15 - s), offsetY + 203 - seat * 65);
                    tileTopSprite.paint(graphics);
                } else {
                    handTileSprite.setFrame(hands[seat].getTileIndex(s));
                    handTileSprite.setPosition(104 - 21 * (15 - s), offsetY + 198 - seat * 65);
                    handTileSprite.paint(graphics);
                }
            } else if (Math.abs(hands[seat].getTileAt(s)) % 10 == 4) {
                tileTopSprite.setPosition(108 - 17 * (15 - s), offsetY + 203 - seat * 65);
                tileTopSprite.paint(graphics);
                if (columnTurn == 1) {
                    if (seat == 0) {
                        tileSprite.setFrame(hands[0].tileIndexAt(s));
                        tileSprite.setPosition(108 - 17 * (15 - s), offsetY + 193 - seat * 65);
                        tileSprite.paint(graphics);
                    } else {
                        tileTopSprite.setPosition(108 - 17 * (15 - s), offsetY + 193 - seat * 65);
                        tileTopSprite.paint(graphics);
                    }
                }
                // columnTurn cycles 0, 1, 2, so exactly one tile in every three is stacked.
                columnTurn++;
                if (columnTurn == 3) {
                    columnTurn = 0;
                }
            } else {
                tileSprite.setFrame(hands[seat].tileIndexAt(s));
                tileSprite.setPosition(108 - 17 * (15 - s), offsetY + 203 - seat * 65);
                tileSprite.paint(graphics);
                if (Math.abs(hands[seat].getTileAt(s)) % 10 == 3) {
                    if (columnTurn == 1) {
                        tileSprite.setPosition(108 - 17 * (15 - s), offsetY + 193 - seat * 65);
                        tileSprite.paint(graphics);
                    }
                    columnTurn++;
                    if (columnTurn == 3) {
                        columnTurn = 0;
                    }
                }
            }
            s--;
        }
        short s2 = 9;
        while (s2 >= 0) {
            if (hands[seat].getTileIndex(s2) < 60 && hands[seat].getTileIndex(s2) >= 0) {
                if (gameState == 12 && seat != 0) {
                    tileTopSprite.setPosition(175 - 17 * (9 - s2), offsetY + 231 - seat * 65);
                    tileTopSprite.paint(this.graphics);
                } else {
                    handTileSprite.setFrame(hands[seat].getTileIndex(s2));
                    handTileSprite.setPosition(188 - 21 * (9 - s2), offsetY + 227 - seat * 65);
                    handTileSprite.paint(graphics);
                }
            } else if (Math.abs(hands[seat].getTileAt(s2)) % 10 == 4) {
                tileTopSprite.setPosition(162 - 17 * (9 - s2), offsetY + 232 - seat * 65);
                tileTopSprite.paint(graphics);
                if (columnTurn == 1) {
                    if (seat == 0) {
                        tileSprite.setFrame(hands[0].tileIndexAt(s2));
                        tileSprite.setPosition(162 - 17 * (9 - s2), offsetY + 222 - seat * 65);
                        tileSprite.paint(graphics);
                    } else {
                        tileTopSprite.setPosition(162 - 17 * (9 - s2), offsetY + 222 - seat * 65);
                        tileTopSprite.paint(graphics);
                    }
                }
                columnTurn++;
                if (columnTurn == 3) {
                    columnTurn = 0;
                }
            } else {
                tileSprite.setFrame(hands[seat].tileIndexAt(s2));
                tileSprite.setPosition(162 - 17 * (9 - s2), offsetY + 232 - seat * 65);
                tileSprite.paint(graphics);
                if (Math.abs(hands[seat].getTileAt(s2)) % 10 == 3) {
                    if (columnTurn == 1) {
                        tileSprite.setPosition(162 - 17 * (9 - s2), offsetY + 222 - seat * 65);
                        tileSprite.paint(graphics);
                    }
                    columnTurn++;
                    if (columnTurn == 3) {
                        columnTurn = 0;
                    }
                }
            }
            s2--;
        }
    }


    /**
     * Flowers for one seat, four per row, 16 px apart, with a new row every 17 px.
     */
    private void drawFlowers(short seat) {
        for (short k = 0; k < hands[seat].getFlowerCount(); k++) {
            tileSprite.setFrame(hands[seat].getFlowerIndex(k));
            tileSprite.setPosition(173 + k % 4 * 16, offsetY + 198 - seat * 65 + (k / 4) * 17);
            tileSprite.paint(graphics);
        }
    }

    /**
     * Sixteen backs at the same places as hand slots 15 to 0, shown during the sorting flashes.
     * k=5 lands on slot 15's x of 104.
     */
    private void drawFaceDownTiles() {
        if (tileUpSprite == null) {
            try {
                tileUpSprite = new Sprite(Image.createImage("/tile_up.png"));
            } catch (Exception ignored) {
            }
        }
        for (short k = 5; k >= 0; k--) {
            tileUpSprite.setPosition(104 - 21 * (5 - k), offsetY + 198);
            tileUpSprite.paint(graphics);
        }
        for (short k = 15; k >= 6; k--) {
            tileUpSprite.setPosition(188 - 21 * (15 - k), offsetY + 227);
            tileUpSprite.paint(graphics);
        }
    }

    /**
     * Places the dealer marker beside the dealer's seat. Each seat has a fixed point.
     */
    private void drawMaster() {
        switch (dealer) {
            case 0:
                masterSprite.setPosition(57, offsetY + 185);
                break;
            case 1:
                masterSprite.setPosition(202, offsetY + 153);
                break;
            case 2:
                masterSprite.setPosition(186, offsetY + 19);
                break;
            case 3:
                masterSprite.setPosition(15, offsetY + 56);
                break;
        }
        masterSprite.paint(graphics);
    }

    /**
     * Steps the kong selection through slots 0 to 16 with wrap-around, recursing until it lands on
     * the hand slot of one of the five candidate tiles. At least one candidate must exist for the
     * recursion to end.
     */
    private void moveSelection(short direction) {
        if (selectedTile == 0 && direction == -1) {
            selectedTile = 16;
        } else if (selectedTile == 16 && direction == 1) {
            selectedTile = 0;
        } else {
            selectedTile += direction;
        }
        if (selectedTile != hands[0].findTileIndex(possibleTiles[0]) && selectedTile != hands[0].findTileIndex(possibleTiles[1]) && selectedTile != hands[0].findTileIndex(possibleTiles[2]) && selectedTile != hands[0].findTileIndex(possibleTiles[3]) && selectedTile != hands[0].findTileIndex(possibleTiles[4])) {
            moveSelection(direction);
        }
    }

    /**
     * Cycles the three chow options with wrap-around, recursing past options whose first index is
     * -1. It relies on at least one valid option.
     */
    private void moveClaimChoice(short direction) {
        if (claimChoice == 0 && direction == -1) {
            claimChoice = 2;
        } else if (claimChoice == 2 && direction == 1) {
            claimChoice = 0;
        } else {
            claimChoice += direction;
        }
        if (claimOptions[claimChoice][0] == -1) {
            moveClaimChoice(direction);
        }
    }

    /**
     * Eases the selection frame toward the target. Horizontal steps are 18 px beyond 30 px away, 7
     * beyond 12 and 5 beyond 4, then it snaps. From 42 px away: 24, 17, 10, 5, then 0.
     */
    private void movePointer() {
        if (frameSprite.getX() > targetX) {
            if (Math.abs(frameSprite.getX() - targetX) > 30) {
                frameSprite.move(-18, 0);
            } else if (Math.abs(frameSprite.getX() - targetX) > 12) {
                frameSprite.move(-7, 0);
            } else if (Math.abs(frameSprite.getX() - targetX) > 4) {
                frameSprite.move(-5, 0);
            } else {
                frameSprite.setPosition(targetX, targetY);
            }
        }
        if (frameSprite.getX() < targetX) {
            if (Math.abs(frameSprite.getX() - targetX) > 30) {
                frameSprite.move(18, 0);
            } else if (Math.abs(frameSprite.getX() - targetX) > 12) {
                frameSprite.move(7, 0);
            } else if (Math.abs(frameSprite.getX() - targetX) > 4) {
                frameSprite.move(5, 0);
            } else {
                frameSprite.setPosition(targetX, targetY);
            }
        }
        if (frameSprite.getY() > targetY) {
            if (Math.abs(frameSprite.getY() - targetY) > 16) {
                frameSprite.move(0, -7);
            } else if (Math.abs(pointerSprite.getY() - targetY) > 4) {
                frameSprite.move(0, -5);
            } else {
                frameSprite.setPosition(targetX, targetY);
            }
        }
        if (frameSprite.getY() < targetY) {
            if (Math.abs(frameSprite.getY() - targetY) > 16) {
                frameSprite.move(0, 7);
            } else if (Math.abs(pointerSprite.getY() - targetY) > 4) {
                frameSprite.move(0, 5);
            } else {
                frameSprite.setPosition(targetX, targetY);
            }
        }
        // Once the frame has arrived, the pointer bobs within 3 px of its rest point 28 px above
        // the frame. While moving it sits fixed at that rest point.
        if (frameSprite.getX() == targetX && frameSprite.getY() == targetY) {
            pointerSprite.move(frameSprite.getX() + 4 - pointerSprite.getX(), pointerDir);
            if (pointerSprite.getY() > frameSprite.getY() - 28 + 3) {
                pointerDir = -1;
            }
            if (pointerSprite.getY() < frameSprite.getY() - 28 - 3) {
                pointerDir = 1;
            }
        } else {
            pointerSprite.setPosition(frameSprite.getX() + 4, frameSprite.getY() - 28);
        }
    }

    /**
     * Converts cursorPos into the frame's target using the same slot layout as the hand. Slot 12,
     * for example, gives x 104-63+3 = 44 and y offsetY+196.
     */
    private void updatePointerTarget() {
        if (pointerSprite != null) {
            if (cursorPos == 16) {
                targetX = 217;
                targetY = offsetY + 225;
            } else if (cursorPos > 9) {
                targetX = 104 - 21 * (15 - cursorPos) + 3;
                targetY = offsetY + 198 - 2;
            } else {
                targetX = 188 - 21 * (9 - cursorPos) + 3;
                targetY = offsetY + 227 - 2;
            }
        }
    }

    /**
     * Same slot-to-position mapping as updatePointerTarget, but sets the frame at once for the
     * static outlines.
     */
    private void placePointer(short index) {
        if (index == 16) {
            frameSprite.setPosition(217, offsetY + 227 - 2);
        } else if (index > 9) {
            frameSprite.setPosition(104 - 21 * (15 - index) + 3, offsetY + 198 - 2);
        } else {
            frameSprite.setPosition(188 - 21 * (9 - index) + 3, offsetY + 227 - 2);
        }
    }

    /**
     * Lays the discard record out in rows of ten, 16 px apart: entries 0 to 39 in four rows from
     * offsetY+35, then entries 40 to 69 in three rows from offsetY+147, each row drawn right to
     * left. With 23 discards, rows 0 and 1 are full and row 2 shows entries 22 to 20. Entries from
     * 70 on are not drawn.
     */
    private void drawDiscardPile() {
        short k;
        // Each band has two cases: a full row when the count reaches its end, or the entries up to
        // the count when it stops inside the row.
        if (discard.getHistoryCount() > 9) {
            for (k = 9; k >= 0; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35);
                tileSprite.paint(graphics);
            }
        } else {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 0; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 19) {
            for (k = 19; k >= 10; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 13);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 10) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 10; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 13);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 29) {
            for (k = 29; k >= 20; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 26);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 20) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 20; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 26);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 39) {
            for (k = 39; k >= 30; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 39);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 30) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 30; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(38 + 16 * (k % 10), offsetY + 35 + 39);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 49) {
            for (k = 49; k >= 40; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 40) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 40; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 59) {
            for (k = 59; k >= 50; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147 + 13);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 50) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 50; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147 + 13);
                tileSprite.paint(graphics);
            }
        }
        if (discard.getHistoryCount() > 69) {
            for (k = 69; k >= 60; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147 + 26);
                tileSprite.paint(graphics);
            }
        } else if (discard.getHistoryCount() > 60) {
            for (k = (short) (discard.getHistoryCount() - 1); k >= 60; k--) {
                tileSprite.setFrame(discard.tileIndex(k));
                tileSprite.setPosition(40 + 16 * (k % 10), offsetY + 147 + 26);
                tileSprite.paint(graphics);
            }
        }
    }

    /**
     * Slides the bar in from animX 200 by 21 px per tick until it passes 124, then 1 px per tick
     * up to 123: 200, 179, 158, 137, 116, then 117 to 123. The icons appear only at 123.
     */
    private void drawActionBar() {
        actionBgSprite.setPosition(animX, offsetY + 177);
        if (animX > 124) {
            animX += -21;
        } else if (animX < 123) {
            animX += 1;
        }

        // 显示可以碰吃胡的牌
        if (pongPending || waitingChoice || kongPending || selectingTile) {

        } else {
            if (actionBgSprite != null) {
                actionBgSprite.paint(graphics);
            }
            // Flagged actions 1 to 4 sit 16 px apart and pass is always at the end. The pointer
            // sits above the selected action and bobs between fixed bounds.
            if (animX == 123) {
                for (int i = 1; i < 5; i++) {
                    if (actionFlags[i]) {
                        actionCommandSprite.setFrame(i - 1);
                        actionCommandSprite.setPosition(130 + (i - 1) * 16, offsetY + 192);
                        actionCommandSprite.paint(graphics);
                    }
                }
                actionCommandSprite.setFrame(4);
                actionCommandSprite.setPosition(208, offsetY + 192);
                actionCommandSprite.paint(graphics);
                if (actionType <= 4) {
                    pointerSprite.setPosition(136 + (actionType - 1) * 16, offsetY + 155 + pointerBob);
                    pointerSprite.paint(graphics);
                } else if (actionType == 5) {
                    pointerSprite.setPosition(216, offsetY + 155 + pointerBob);
                    pointerSprite.paint(graphics);
                } else if (waitingChoice) {
                    pointerSprite.setPosition(136, offsetY + 155 + pointerBob);
                    pointerSprite.paint(graphics);
                }
                pointerBob += pointerDir;
                if (pointerSprite.getY() > offsetY + 157) {
                    pointerDir = -1;
                }
                if (pointerSprite.getY() < offsetY + 153) {
                    pointerDir = 1;
                }
            }
        }

    }

    /**
     * Clears flags 0 to 4 and parks the bar at 200, so the next offer slides in again. Flag 5
     * (pass) is kept.
     */
    private void clearActionFlags() {
        for (int i = 0; i < 5; i++) {
            actionFlags[i] = false;
        }
        animX = 200;
    }

    /**
     * Each seat's discarded tile (slot 17) stays in front of that seat until it is committed or
     * claimed.
     */
    private void drawHeldTiles() {

        if (hands[1].getHeldTile() != -1) {
            tileSprite.setFrame(hands[1].getTileIndex((short) 17));
            tileSprite.setPosition(220, offsetY + 100);
            tileSprite.paint(graphics);
        }
        if (hands[2].getHeldTile() != -1) {
            tileSprite.setFrame(hands[2].getTileIndex((short) 17));
            tileSprite.setPosition(110, offsetY + 20);
            tileSprite.paint(graphics);
        }
        if (hands[3].getHeldTile() != -1) {
            tileSprite.setFrame(hands[3].getTileIndex((short) 17));
            tileSprite.setPosition(8, offsetY + 100);
            tileSprite.paint(graphics);
        }
        if (hands[0].getHeldTile() != -1) {
            tileSprite.setFrame(hands[0].getTileIndex((short) 17));
            tileSprite.setPosition(110, offsetY + 174);
            tileSprite.paint(graphics);
        }
    }

    /**
     * Cycles actionType through 1 to 5 with wrap-around, recursing past options whose flag is off.
     * It always stops because flag 5 stays true.
     */
    private void moveActionSelection(int direction) {
        if (actionType == 1 && direction == -1) {
            actionType = 5;
        } else if (actionType == 5 && direction == 1) {
            actionType = 1;
        } else {
            actionType += direction;
        }
        if (!actionFlags[actionType]) {
            moveActionSelection(direction);
        }
    }

    /**
     * Moves cursorPos over the slot layout: right goes 9 to 16 to 0, and 15 wraps to 10; left
     * reverses this. After moving, any slot that is empty or not a concealed tile is skipped by
     * recursing in the same direction.
     */
    private void moveTileCursor(short direction) {

        if (direction == -1) {
            if (cursorPos == 0) {
                cursorPos = 16;
            } else {
                if (cursorPos == 16) {
                    cursorPos = 9;
                } else if (cursorPos == 10) {
                    cursorPos = 15;
                } else {
                    cursorPos--;
                }
            }
        } else {
            if (direction == 1) {
                if (cursorPos == 9) {
                    cursorPos = 16;
                } else if (cursorPos == 16) {
                    cursorPos = 0;
                } else if (cursorPos == 15) {
                    cursorPos = 10;
                } else {
                    cursorPos++;
                }
            } else {
                // Up targets the upper row only when slot 10 holds a concealed tile. From the
                // lower row it rises ten slots, capped at 15; from the upper row it goes to the
                // drawn tile. For example, slot 3 goes to 13.
                if (direction == 3) {
                    // 上移：检查是否有上排牌
                    if (hands[0].getTileIndex((short) 10) < 60) {
                        if (cursorPos > 9 && cursorPos != 16) {
                            cursorPos = 16;
                        } else if (cursorPos > 5) {
                            cursorPos = 15;
                        } else {
                            cursorPos = (short) (cursorPos + 10);
                        }
                        // Switching to left means an empty upper slot is skipped by walking left
                        // along that row.
                        direction = -1;
                    } else {
                        cursorPos = 16;
                    }
                } else {
                    if (direction == 4) {
                        // 下移
                        if (cursorPos > 9 && cursorPos != 16) {
                            cursorPos = (short) (cursorPos - 10);
                        } else {
                            cursorPos = 16;
                        }
                    }
                }
            }
        }

        if (hands[0].getTileAt(cursorPos) > 60 || hands[0].getTileIndex(cursorPos) < 0) {
            moveTileCursor(direction);
        }
    }

    /**
     * Shows each seat's drawn tile: a back beside the computer seats, and the face for the user
     * except during the sorting flashes.
     */
    private void drawDrawnTiles() {
        if (hands[1].getDrawnTile() != -1) {
            if (tileRightSprite != null) {
                tileRightSprite.setPosition(224, offsetY + 35);
                tileRightSprite.paint(graphics);
            }
        }
        if (hands[2].getDrawnTile() != -1) {
            if (tileBackSprite != null) {
                tileBackSprite.setPosition(5, offsetY + 4);
                tileBackSprite.paint(graphics);
            }
        }
        if (hands[3].getDrawnTile() != -1) {
            if (tileLeftSprite != null) {
                tileLeftSprite.setPosition(3, offsetY + 174);
                tileLeftSprite.paint(graphics);
            }
        }
        if (hands[0].getDrawnTile() != -1) {
            // 手牌
            if (handTileSprite != null) {
                if (gameState == 6 && frameCounter > 10 && frameCounter < 20 || gameState == 8 && frameCounter > 249 && frameCounter < 260) {
                    tileUpSprite.setPosition(214, offsetY + 227);
                    tileUpSprite.paint(graphics);
                } else {
                    handTileSprite.setFrame(hands[0].getTileIndex((short) 16));
                    handTileSprite.setPosition(214, offsetY + 227);
                    handTileSprite.paint(graphics);
                }
            }
        }
    }

    /**
     * Fan list: up and down arrows when lines are hidden, up to five visible lines with their
     * values, and the total once every line is revealed. A zero total shows a single 0 line.
     */
    private void drawScoreScreen() {
        int row = 0;
        if (scrollPos + 4 < scoreCount - 1) {
            countArrowSprite.setFrame(0);
            countArrowSprite.setPosition((getWidth() - countArrowSprite.getWidth()) / 2, offsetY + 160);
            countArrowSprite.paint(graphics);
        }
        if (scrollPos > 0) {
            countArrowSprite.setFrame(1);
            countArrowSprite.setPosition((getWidth() - countArrowSprite.getWidth()) / 2, offsetY + 40);
            countArrowSprite.paint(graphics);
        }
        int shown = 0;
        // Walks the flags in index order, counting only set ones, and stops after
        // visibleScoreCount of them. Those whose rank falls in the scroll window are drawn.
        for (int i = 0; i < 32 && shown != visibleScoreCount; i++) {
            if (scoreFlags[i]) {
                if (shown >= scrollPos && shown <= scrollPos + 4) {
                    countSprite.setFrame(i);
                    countSprite.setPosition(55, offsetY + 50 + row * 20);
                    countSprite.paint(graphics);
                    drawScoreValue(row, scoreForIndex(i));
                    row++;
                }
                shown++;
            }
        }
        if (scoreTotal == 0) {
            countSprite.setFrame(32);
            countSprite.setPosition(55, offsetY + 50);
            countSprite.paint(graphics);
            digitSprite.setFrame(9);
            digitSprite.setPosition(162, offsetY + 50);
            digitSprite.paint(graphics);
            digitSprite.setFrame(17);
            digitSprite.setPosition(179, offsetY + 50);
            digitSprite.paint(graphics);
        }
        if (visibleScoreCount == scoreCount) {
            digitSprite.setFrame(10);
            digitSprite.setPosition(55, offsetY + 185);
            digitSprite.paint(graphics);
            // Same digit frames as drawScoreNumber (frame 9 for 0, d-1 for d). A total of 16 shows
            // frames 0 and 5, followed by the unit frame 17.
            if (scoreTotal > 9) {
                digitSprite.setFrame(scoreTotal / 10 - 1);
                digitSprite.setPosition(145, offsetY + 185);
                digitSprite.paint(graphics);
            }
            if (scoreTotal % 10 != 0) {
                digitSprite.setFrame(scoreTotal % 10 - 1);
            } else {
                digitSprite.setFrame(9);
            }
            digitSprite.setPosition(162, offsetY + 185);
            digitSprite.paint(graphics);
            digitSprite.setFrame(17);
            digitSprite.setPosition(179, offsetY + 185);
            digitSprite.paint(graphics);
        }
    }

    /**
     * Draws a one- or two-digit fan value with its unit. For 10, frames 0 and 9 are drawn; for 8,
     * frame 7 alone.
     */
    private void drawScoreValue(int row, short value) {
        if (value > 9) {
            digitSprite.setFrame(value / 10 - 1);
            digitSprite.setPosition(145, offsetY + 50 + row * 20);
            digitSprite.paint(graphics);
            if (value % 10 == 0) {
                digitSprite.setFrame(9);
            } else {
                digitSprite.setFrame(value % 10 - 1);
            }
            digitSprite.setPosition(162, offsetY + 50 + row * 20);
            digitSprite.paint(graphics);
        } else {
            digitSprite.setFrame(value - 1);
            digitSprite.setPosition(162, offsetY + 50 + row * 20);
            digitSprite.paint(graphics);
        }
        digitSprite.setFrame(17);
        digitSprite.setPosition(179, offsetY + 50 + row * 20);
        digitSprite.paint(graphics);
    }

    /**
     * Fan value per flag index: 0 gives 24, 1 and 2 give 16, 3 to 10 give 8, 11 gives 5, 12 to 14
     * give 4, 15 to 18 give 2, and the rest give 1. Index 20 is instead 2*dealerRound.
     */
    private short scoreForIndex(int index) {
        short value;
        if (index == 0) {
            value = 24;
        } else if (index < 3) {
            value = 16;
        } else if (index < 11) {
            value = 8;
        } else if (index < 12) {
            value = 5;
        } else if (index < 15) {
            value = 4;
        } else if (index < 19) {
            value = 2;
        } else {
            value = 1;
        }
        if (index == 20) {
            value = (short) (dealerRound * 2);
        }
        return value;
    }

    private void collectScoreFlags() {
        // Flag 23 is set by kong and flower replacement draws during play. It is saved here
        // because checkYaku's result replaces the whole array.
        boolean flowerReplaced = scoreFlags[23];
        scoreFlags = hands[winner].checkYaku(winningTile);
        scoreFlags[23] = flowerReplaced;
        // A non-dealer winning off a non-dealer's discard involves no dealer, so the streak fan is
        // dropped.
        if (winner != dealer && discarder != 4 && discarder != dealer) {
            dealerRound = 0;
        }
        if (dealerRound > 0) {
            scoreFlags[20] = true;
        } else {
            dealerRound = 0;
        }
        // Fan 19 marks dealer involvement: the dealer wins, pays by discarding, or pays as
        // everyone does on a self-draw.
        if (dealer == winner || discarder == dealer || discarder == 4) {
            scoreFlags[19] = true;
        }
        if (discarder == 4) {
            scoreFlags[21] = true;
        }
        if (scoreFlags[21] && scoreFlags[22]) {
            scoreFlags[26] = true;
        }
        // No discards yet sets fan 0. Under four discards sets fan 1 on a self-draw or fan 3
        // otherwise.
        if (discard.getHistoryCount() == 0) {
            scoreFlags[0] = true;
        } else if (discard.getHistoryCount() < 4) {
            if (scoreFlags[21]) {
                scoreFlags[1] = true;
            } else {
                scoreFlags[3] = true;
            }
        }
        if (wall.getRemaining() <= 0 && discarder == 4) {
            scoreFlags[24] = true;
        }
        if (hands[winner].getFlowerCount() == 8) {
            if (winner == currentSeat) {
                scoreFlags[9] = true;
            } else {
                scoreFlags[10] = true;
            }
        }
        if (hands[winner].hasTripletOf((short) (40 + roundWind))) {
            scoreFlags[30] = true;
        }
        // Passes checkHonorTriplet the offset |(dealer+diceTotal)%4 - winner|.
        scoreFlags[31] = hands[winner].hasHonorTriplet((short) Math.abs((dealer + diceTotal) % 4 - winner));
        // Counts the set flags for the reveal and resets the scroll to the top.
        scoreCount = 0;
        scrollPos = 0;
        for (int i = 0; i < 32; i++) {
            if (scoreFlags[i]) {
                scoreCount++;
            }
        }
    }

    /**
     * Gives currentSeat its turn draw, or the replacement after a kong. For seat 0 it also offers
     * any kong and checks for a win.
     */
    private void drawForNextTurn() {
        hands[currentSeat].setDrawnTile(wall.drawTile(currentSeat));
        if (wall.getRemaining() > 0) {
            // Flowers are set aside and replaced while the wall lasts, and fan 23 is marked. For
            // seat 0 the cursor returns to the new tile and kong candidates are checked.
            while (hands[currentSeat].getDrawnTile() > 49 && wall.getRemaining() > 0) {
                hands[currentSeat].addFlower(hands[currentSeat].getDrawnTile());
                hands[currentSeat].setDrawnTile(wall.drawTile(currentSeat));
                scoreFlags[23] = true;
            }
            if (currentSeat == 0) {
                cursorPos = 16;
                updatePointerTarget();
                possibleTiles = hands[0].getCandidateTiles(hands[0].getDrawnTile());
                if (possibleTiles[0] != -1) {
                    actionFlags[0] = true;
                    actionFlags[4] = true;
                    selectedTile = hands[0].findTileIndex(possibleTiles[0]);
                    actionType = 4;
                }
            }
        }
        // A flower drawn as the last tile leaves nothing playable, so the round ends as a draw.
        if (hands[currentSeat].getDrawnTile() > 49 && wall.getRemaining() <= 0) {
            gameState = 11;
            actionSprite = null;
        }
        // Tests seat 0's drawn tile whichever seat drew, and raises the win offer on the action
        // bar.
        if (hands[0].canWinWith(hands[0].getDrawnTile())) {
            winningTile = hands[0].getDrawnTile();
            actionFlags[0] = true;
            actionFlags[3] = true;
            actionType = 3;
        }
    }

}
