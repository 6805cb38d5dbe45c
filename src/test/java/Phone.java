import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts MidletMJ in MicroEmulator as the Swing window does, without the window, on a
 * 240x320 screen with RMS in memory, presses keys and touches, and reads the screens' state.
 */
public class Phone {
    /** URLs the MIDlet handed to platformRequest. */
    public static final Vector requests = new Vector();

    public static void start() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "MidletMJ"});
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requests.addElement(args[0]);
                            return Boolean.FALSE;
                        }
                        return method.invoke(emulator, args);
                    }
                }));
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static MahjongCanvas startToMenu() {
        start();
        return waitForMenu();
    }

    /** Waits until the main menu takes keys. */
    public static MahjongCanvas waitForMenu() {
        waitForScreen(2);
        return menu();
    }

    /** Waits until the title and menu screen shows the state and its fade is over. */
    public static void waitForScreen(final int state) {
        assertTrue("menu screen state " + state, waitFor(new Condition() {
            public boolean holds() {
                return menuState() == state && !((Boolean) get(menu(), "transitioning")).booleanValue();
            }
        }, 20000));
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static MainCanvas mainCanvas() {
        return (MainCanvas) get(MidletMJ.instance, "mainCanvas");
    }

    /** Presses a key and holds it for 200 ms, some frames of every screen's loop, as a thumb does. */
    public static void press(int key) {
        display().keyPressed(key);
        sleep(200);
        display().keyReleased(key);
        sleep(100);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Touches the screen at x, y for 200 ms. */
    public static void touch(int x, int y) {
        display().pointerPressed(x, y);
        sleep(200);
        display().pointerReleased(x, y);
        sleep(100);
    }

    /** Hides the game behind another screen, then shows it again. */
    public static void hideAndShow() {
        Displayable canvas = mainCanvas();
        Display display = MainCanvas.display;
        display.setCurrent(new Form("call"));
        waitFor(new Condition() {
            public boolean holds() {
                return !(MainCanvas.display.getCurrent() instanceof MainCanvas);
            }
        }, 3000);
        sleep(300);
        display.setCurrent(canvas);
        sleep(300);
    }

    /** Chooses "new game" on the main menu and waits for the dice (state 4, before the deal). */
    public static MahjongCanvas2 newGame() {
        startToMenu();
        press(-5);
        waitFor(new Condition() {
            public boolean holds() {
                return game() != null && MahjongCanvas2.gameState == 4;
            }
        }, 20000);
        return game();
    }

    /**
     * Stacks the wall before the deal, keeping its tiles: the dealer, each seat's 16 tiles and the
     * tiles drawn after the deal, in order. The game deals four tiles at a time from the dealer on.
     */
    public static void stack(MahjongCanvas2 game, int dealer, int[][] seats, int[] draws) {
        short[][] cards = (short[][]) get(get(game, "wall"), "cards");
        int[] order = new int[64 + draws.length];
        for (int block = 0; block < 16; block++) {
            for (int t = 0; t < 4; t++) {
                order[block * 4 + t] = seats[(dealer + block) % 4][(block / 4) * 4 + t];
            }
        }
        System.arraycopy(draws, 0, order, 64, draws.length);
        for (int i = 0; i < order.length; i++) {
            int j = i;
            while (cards[j][1] != order[i]) {
                j++;
            }
            cards[j][1] = cards[i][1];
            cards[i][1] = (short) order[i];
        }
        set(game, "dealer", new Short((short) dealer));
    }

    /**
     * Waits until the game is at state 9 and the given seat is to play, then for the next frame to
     * begin: the frame that drew the tile runs on (System.gc) and its discard keys take any key
     * pressed meanwhile.
     */
    public static void waitForTurn(final int seat) {
        assertTrue("seat " + seat + " to play", waitFor(new Condition() {
            public boolean holds() {
                MahjongCanvas2 game = game();
                return MahjongCanvas2.gameState == 9 && ((Number) get(game, "currentSeat")).intValue() == seat
                        && hand(seat).getDrawnTile() != -1 && get(game, "pointerSprite") != null;
            }
        }, 30000));
        final int frame = number("tickCount");
        assertTrue("the next frame", waitFor(new Condition() {
            public boolean holds() {
                return number("tickCount") > frame;
            }
        }, 5000));
    }

    public static MahjongHand hand(int seat) {
        return ((MahjongHand[]) get(game(), "hands"))[seat];
    }

    public static int number(String field) {
        return ((Number) get(game(), field)).intValue();
    }

    /** Waits for the action bar, slid in, with the given action (1 chow .. 4 kong) chosen, and takes it. */
    public static void takeAction(final int action) {
        assertTrue("action bar with action " + action, waitFor(new Condition() {
            public boolean holds() {
                boolean[] flags = (boolean[]) get(game(), "actionFlags");
                return MahjongCanvas2.gameState == 9 && flags[0] && flags[action] && number("actionType") == action
                        && number("animX") == 123;
            }
        }, 30000));
        press(-5);
    }

    /** Waits until the game reaches the state. */
    public static void waitForState(final int state) {
        assertTrue("game state " + state, waitFor(new Condition() {
            public boolean holds() {
                return MahjongCanvas2.gameState == state;
            }
        }, 30000));
    }

    /** The title and menu screen that runs now, or null. */
    public static MahjongCanvas menu() {
        Map canvases = (Map) get(null, MIDletBridge.class, "gameCanvasAccesses");
        synchronized (canvases) {
            for (Iterator i = canvases.keySet().iterator(); i.hasNext();) {
                Object canvas = i.next();
                if (canvas instanceof MahjongCanvas && !((Boolean) get(canvas, "finished")).booleanValue()) {
                    return (MahjongCanvas) canvas;
                }
            }
        }
        return null;
    }

    /** The game screen that runs now, or null. */
    public static MahjongCanvas2 game() {
        Map canvases = (Map) get(null, MIDletBridge.class, "gameCanvasAccesses");
        synchronized (canvases) {
            for (Iterator i = canvases.keySet().iterator(); i.hasNext();) {
                Object canvas = i.next();
                if (canvas instanceof MahjongCanvas2 && get(canvas, "gameThread") != null) {
                    return (MahjongCanvas2) canvas;
                }
            }
        }
        return null;
    }

    /** The menu screen's state, or -1 while none runs. */
    public static int menuState() {
        MahjongCanvas menu = menu();
        return menu == null ? -1 : ((Number) get(menu, "screenState")).intValue();
    }

    public static Object get(Object target, String name) {
        return get(target, target.getClass(), name);
    }

    public static Object get(Object target, Class type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; false when it still does not after timeout ms. */
    public static boolean waitFor(Condition condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // the screen is between states; look again
            }
            sleep(20);
        }
        return condition.holds();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
