import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;

/**
 * Starts DimSum_N60 the way MicroEmulator runs it (its classes come from the emulator's
 * MIDletClassLoader) and plays it through the emulator's keys and commands.
 */
final class GameDriver {
    /**
     * The soft key codes equal FullCanvas's KEY_SOFTKEY1 and KEY_SOFTKEY2, which is how the game's
     * canvas gets them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * These are values of the canvas's screenState field, read by state(); 3 (the game's
     * description), 7 (intro) and 8 (loading) appear only in the tests.
     */
    static final int START = 0, SUBMIT_SCORE = 9, COUNTRY = 10, PLAYING = 11, PAUSE = 12, TUTORIAL = 101,
            TOP_SCORE = 103, ABOUT = 105, CONFIRM = 143;

    final MIDlet midlet;
    final Object canvas;
    private final DisplayAccess display;

    GameDriver() {
        // The lines below read the MIDlet this call started as the emulator's current one.
        Headless.main(new String[] {"DimSum_N60"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The game's classes come from the emulator's class loader, so the test can't cast to them
        // and reaches their members by reflection.
        canvas = get(midlet, "canvas");
        wakeTimers();
    }

    /**
     * MicroEmulator's MIDletTimer can miss the wake-up of a task scheduled right after the timer
     * was made, as GameCanvas's repaint task is, and then waits for ever: wake the MIDlet's timers.
     */
    private void wakeTimers() {
        try {
            // Gives the game time to make its timer and schedule its task before the timers are
            // looked up and woken.
            Thread.sleep(100);
            // MIDletTimer keeps its timers in a static map keyed by MIDlet context; each value
            // maps that MIDlet's timers.
            Map<?, ?> timers = (Map<?, ?>) ((Map<?, ?>) get(MIDletTimer.class, "midlets"))
                    .get(MIDletBridge.getMIDletContext(midlet));
            for (Object timer : timers.keySet()) {
                Object tasks = get(timer, "tasks");
                // notifyAll needs the monitor of tasks held, or it throws
                // IllegalMonitorStateException.
                synchronized (tasks) {
                    tasks.notifyAll();
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game and goes past the loading bar and the intro screen to the main menu. */
    static GameDriver atMenu() {
        GameDriver game = new GameDriver();
        game.waitFor(() -> game.state() == 7, "the intro screen");
        game.press(FIRE);
        game.waitFor(() -> game.state() == START, "the main menu");
        return game;
    }

    /** Moves the menu selection down to the item and activates it. */
    void choose(int item) {
        // Counts from item 0, so the selection must be on the first item when this is called.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Starts a game from the main menu. */
    void startGame() {
        choose(0);
        // The first FIRE opens the game's description screen (state 3); this one starts play from
        // it.
        press(FIRE);
        waitFor(() -> state() == PLAYING && get(session(), "piece") != null, "play");
    }

    /** Drops every piece until the game ends on the ScoreCard. */
    void playToGameOver() {
        waitFor(() -> {
            if (state() != CONFIRM) {
                // Sends one DOWN press, never released, on each 20 ms poll until the ScoreCard
                // shows, within waitFor's 20 seconds.
                display.keyPressed(DOWN);
            }
            return state() == CONFIRM;
        }, "game over");
    }

    void press(int... keys) {
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
        // Settles once, after all the keys, which the event thread handles in the order sent.
        settle();
    }

    /** Waits until the emulator's event thread has handled what was sent to it and what that queued in turn. */
    void settle() {
        // Each round's callSerially runs only after what was already queued, so the second round
        // also covers what the first round's handlers queued.
        for (int round = 0; round < 2; round++) {
            CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(handled::countDown);
            // Also stops once the MIDlet is no longer current, as after Exit, when the queued call
            // may never run.
            waitFor(() -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet, "the event thread");
        }
    }

    /** Gives the screen's command with that label, as its soft key does. */
    void command(Displayable shown, String label) {
        try {
            // Displayable has no public way to list its commands, so its declared getCommands
            // method is called.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(shown)) {
                if (((Command) command).getLabel().equals(label)) {
                    display.commandAction((Command) command, shown);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no command " + label + " on " + shown);
    }

    Displayable current() {
        return display.getCurrent();
    }

    int state() {
        return (Integer) get(canvas, "screenState");
    }

    Object session() {
        return get(canvas, "session");
    }

    /** A static member of one of the game's classes, as the emulator loaded it. */
    Object get(String className, String name) {
        return get(gameClass(className), name);
    }

    void set(String className, String name, Object value) {
        try {
            field(gameClass(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    Class<?> gameClass(String name) {
        try {
            // Loading through the MIDlet's loader reaches the copy the emulator runs; the test's
            // own copy of a class has separate statics.
            return midlet.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of an object of the game's, or a static one of a class, by its name. */
    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // Matches by name and argument count only, and the first such method found is the one
            // called.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    // A Class target means a static method, so the receiver is null.
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + type);
    }

    /** A field of an object of the game's, or a static one of a class. */
    static Object get(Object target, String name) {
        try {
            return field(target instanceof Class ? (Class<?>) target : target.getClass(), name)
                    .get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched,
        // nearest first.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    void waitFor(BooleanSupplier condition, String what) {
        // A condition that holds at the last poll still passes; only a false one after 20 seconds
        // fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void close() {
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception alreadyDestroyed) {
            // the game ended itself
        }
    }
}
