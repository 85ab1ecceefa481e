package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas's one-shot and repeating timers, run by the MIDlet's own canvas. */
public class GameCanvasTest {

    private static XiangqiScreen screen;

    @BeforeClass
    public static void onThePhone() {
        screen = Phone.start();
    }

    /** A timer owner that counts its events. */
    static final class Counter extends Widget {
        volatile int fired;

        public void onEvent(int row, int now) {
            fired++;
        }
    }

    @Test
    public void oneShotTimerFiresOnceAndFreesItsOwner() throws InterruptedException {
        final Counter owner = new Counter();
        synchronized (screen) {
            screen.scheduleOneShot(owner, 0, 100);
            // Arming the same row again restarts it without counting it twice.
            screen.scheduleOneShot(owner, 0, 100);
        }
        assertEquals(1, owner.armedCount);
        Phone.waitFor("the timer", () -> owner.fired == 1);
        Thread.sleep(300);
        assertEquals(1, owner.fired);
        assertEquals(0, owner.armedCount);
        assertFalse(Arrays.asList(screen.activeTimers).contains(owner));
    }

    @Test
    public void repeatingTimerFiresUntilCancelled() throws InterruptedException {
        final Counter owner = new Counter();
        synchronized (screen) {
            // Row 5 is past the owner's first four rows, which grow to hold it.
            screen.scheduleRepeating(owner, 5, 20);
        }
        Phone.waitFor("three events", () -> owner.fired >= 3);
        synchronized (screen) {
            screen.cancelTimer(owner, 5);
        }
        int fired = owner.fired;
        assertEquals(0, owner.armedCount);
        Thread.sleep(200);
        assertEquals(fired, owner.fired);
        assertFalse(Arrays.asList(screen.activeTimers).contains(owner));
    }
}
