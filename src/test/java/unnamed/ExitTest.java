/*
 * Drives the exit prompt with key presses on the running MIDlet: its right soft key first returns
 * to the title menu, then FIRE reopens it and the left soft key turns it to the promotion page,
 * whose right soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: the exit prompt (title menu row 6) and the promotion page after it. */
public class ExitTest {

    @Test
    public void exitPromptReturnsOrEndsThroughThePromotionPage() {
        final XiangqiScreen screen = Phone.toTitleMenu(Phone.RIGHT_SOFT);
        Phone.open(6);
        assertTrue(screen.exitDialog.visible);
        assertEquals(1, ExitDialog.dialogState);

        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.exitDialog.visible);
        assertTrue(screen.titleMenu.visible);

        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, ExitDialog.dialogState);
        assertTrue(screen.exitDialog.visible);
        assertTrue(MIDletBridge.getCurrentMIDlet() == Phone.midlet);

        Phone.press(Phone.RIGHT_SOFT);
        // Phone.waitFor polls every 5 ms, for up to 30 seconds, until the emulator reports another
        // current MIDlet.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertFalse(screen.titleMenu.visible);
    }
}
