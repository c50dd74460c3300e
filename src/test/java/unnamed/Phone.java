package unnamed;

import java.lang.reflect.Field;

/**
 * Starts main.Main in MicroEmulator without a screen, once per test JVM, and drives it through
 * its canvas: key presses go in as the phone sends them, and the loop's own frames are waited for.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static GameCanvas start() {
        if (main.Main.getInstance() == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.Main"});
        }
        waitUntil(() -> main.Main.getInstance() != null && screen() != null);
        return GameCanvas.getInstance();
    }

    /** Back to the title's menu, as leaving a game does. */
    static MainMenuScreen title() {
        Screen before = screen();
        GameState.getInstance().setState((byte) 2);
        waitUntil(() -> screen() != before && screen() instanceof MainMenuScreen);
        frames(1);
        return (MainMenuScreen) screen();
    }

    /** Presses right until the title's menu stands on the entry. */
    static void menuEntry(MainMenuScreen title, int index) {
        for (int i = 0; i < 7 && ((Number) get(title, "menuIndex")).intValue() != index; i++) {
            press(RIGHT);
        }
    }

    static void press(int keyCode) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // a press that comes in while a frame runs is read on the next one
        frames(3);
    }

    static void frames(int count) {
        int until = GameCanvas.getInstance().tick + count;
        waitUntil(() -> GameCanvas.getInstance().tick >= until);
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The MIDlet has been destroyed: the phone shows its launcher and the loop has stopped. */
    static void assertEnded() {
        waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != main.Main.getInstance());
        sleep(200);
        int tick = GameCanvas.getInstance().tick;
        sleep(300);
        if (tick != GameCanvas.getInstance().tick) {
            throw new AssertionError("the loop still runs");
        }
    }

    static Screen screen() {
        return (Screen) get(GameCanvas.getInstance(), "screen");
    }

    /** A private field of the program's own objects, read as the program holds it. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state(Object screen) {
        return ((Number) get(screen, "state")).intValue();
    }
}
