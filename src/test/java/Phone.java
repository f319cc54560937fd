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

    public static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclasspath", "target/classes", "Midlet"}));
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

    /** A static field of a game class, or a chain of fields after it: get("GameEngine", "player", "level"). */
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

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        find(type, name).set(target instanceof Class ? null : target, value);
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
