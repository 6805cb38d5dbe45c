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
        waitFor(new Condition() {
            public boolean holds() {
                return menuState() == 2 && !((Boolean) get(menu(), "transitioning")).booleanValue();
            }
        }, 20000);
        return menu();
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
