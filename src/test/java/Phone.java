import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's Headless, in this JVM, once for all tests. The game's classes
 * live in the MIDlet's class loader, so keys and state go through reflection.
 */
public final class Phone {
    private static ClassLoader game;

    private Phone() {
    }

    public static void start() throws Exception {
        start("memory");
    }

    /** Starts the game, or a new run of it once the last one has quit; rms is memory or file. */
    public static synchronized void start(String rms) throws Exception {
        if (game != null && get("Midlet", "instance") != null) {
            return;
        }
        game = null;
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", rms, "--appclasspath", "target/classes", "Midlet"}));
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                game = midlet.getClass().getClassLoader();
                if (get("Midlet", "canvas") != null) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** A static field of a game class, or a chain of fields after it: get("GameEngine", "player", "health"). */
    public static Object get(String className, String... fields) throws Exception {
        Object value = null;
        Class<?> type = game.loadClass(className);
        for (String name : fields) {
            Field field = find(type, name);
            value = field.get(value);
            if (value == null) {
                return null;
            }
            type = value.getClass();
        }
        return value;
    }

    /** Sets a field of an object, or a static field when target is a class. */
    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = find(type, name);
        if (value instanceof Integer && field.getType() != int.class) {
            value = field.getType() == byte.class ? (Object) (byte) (int) (Integer) value : (Object) (short) (int) (Integer) value;
        }
        field.set(target instanceof Class ? null : target, value);
    }

    public static int num(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Object value = find(type, name).get(target instanceof Class ? null : target);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    /** One of the running chapter's enemies or hazards: list is "enemies" or "hazards". */
    public static Object entity(String list, int i) throws Exception {
        return ((Object[]) get("Midlet", "canvas", "session", list))[i];
    }

    public static Object player() throws Exception {
        return get("GameEngine", "player");
    }

    /** From the main menu, picks a chapter in the chapter list and waits until it is played. */
    public static void load(int chapter) throws Exception {
        await(1);
        set(get("Midlet", "canvas"), "cursor", 0);
        press(-5);
        await(13);
        set(get("Midlet", "canvas"), "cursor", chapter);
        press(-5);
        await(4);
        Object player = player();
        long end = System.currentTimeMillis() + 10000;
        while (num(player, "state") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** From play, quits to the main menu through the pause menu. */
    public static void quitToMenu() throws Exception {
        press(-7);
        await(6);
        set(get("Midlet", "canvas"), "cursor", 3);
        press(-5);
        await(1);
    }

    /** Presses select until the canvas is in the given state. */
    public static void confirmUntil(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (screen() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " not reached; state is " + screen());
            }
            press(-5);
            Thread.sleep(120);
        }
    }

    /** Puts the player at x, with its feet at y, falling, with the view over it. */
    public static void drop(int x, int y) throws Exception {
        Object player = player();
        set(type("MapView"), "cameraX", Math.max(0, x - 88));
        set(player, "x", x);
        set(player, "y", y);
        call(player, "setState", 25, 5);
    }

    /** Drops the player at x and y and waits until it has landed. */
    public static void teleport(int x, int y) throws Exception {
        drop(x, y);
        Object player = player();
        long end = System.currentTimeMillis() + 10000;
        while (num(player, "state") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Presses a key until a field of target holds value: keys act only in some of the player's states. */
    public static void pressUntil(int key, Object target, String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (num(target, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " did not become " + value + "; it is " + num(target, name));
            }
            press(key);
            Thread.sleep(30);
        }
    }

    /** Waits, at most ten seconds, until a field of target holds value. */
    public static void until(Object target, String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (num(target, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " did not become " + value + "; it is " + num(target, name));
            }
            Thread.sleep(10);
        }
    }

    public static Class<?> type(String className) throws Exception {
        return game.loadClass(className);
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    Class<?>[] types = method.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] instanceof Integer && types[i] == byte.class) {
                            args[i] = (byte) (int) (Integer) args[i];
                        } else if (args[i] instanceof Integer && types[i] == short.class) {
                            args[i] = (short) (int) (Integer) args[i];
                        }
                    }
                    return method.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Presses and releases a key on the running canvas, as the phone's keypad does. */
    public static void press(int key) throws Exception {
        Object canvas = get("Midlet", "canvas");
        call(canvas, "keyPressed", key);
        call(canvas, "keyReleased", key);
    }

    public static int screen() throws Exception {
        return ((Number) get("GameCanvas", "screenState")).intValue();
    }

    /** Waits, at most ten seconds, until the canvas is in the given state. */
    public static void await(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (screen() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " not reached; state is " + screen());
            }
            Thread.sleep(20);
        }
    }
}
