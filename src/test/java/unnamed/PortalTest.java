/*
 * Opens the portal prompt from title menu row 2 and checks two exits from it: the right soft key
 * closes it back to the menu with the MIDlet still current, while FIRE then the left soft key ends
 * the MIDlet and makes the emulator report a request naming ExitDialog.gameUrl.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Job 7: the portal prompt (title menu row 2). */
public class PortalTest {

    @Test
    public void portalPromptReturnsOrRequestsThePortalAndEnds() {
        final XiangqiScreen screen = Phone.toTitleMenu(Phone.RIGHT_SOFT);
        Phone.open(2);
        assertTrue(screen.exitDialog.visible);
        assertEquals(0, ExitDialog.dialogState);
        assertFalse(screen.titleMenu.visible);

        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.exitDialog.visible);
        assertTrue(screen.titleMenu.visible);
        assertTrue(MIDletBridge.getCurrentMIDlet() == Phone.midlet);

        // The emulator tells of a platform request through its messages.
        final List<String> messages = new Vector<>();
        // Registered before the key presses so the request's message is caught, each stored as its
        // title and text joined by a space.
        Message.addListener((level, title, text, e) -> messages.add(title + " " + text));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        Phone.waitFor("the portal request", () -> messages.toString().contains(ExitDialog.gameUrl));
    }
}
