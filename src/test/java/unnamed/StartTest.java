package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: music prompt, intro animation, splash, loading, then the title menu. */
public class StartTest {

    @Test
    public void startRunsFromTheMusicPromptToTheTitleMenu() {
        final XiangqiScreen screen = Phone.start();
        assertEquals(9999, screen.state);
        assertEquals(1001, screen.introScreen.state);

        // Keys other than the two soft keys leave the prompt up.
        Phone.waitFrames(45);
        Phone.press(Phone.FIRE, Phone.KEY_5);
        assertEquals(1001, screen.introScreen.state);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1002, screen.introScreen.state);
        assertTrue(screen.soundOn);

        Phone.waitFor("the splash screen", () -> screen.state == 1);
        assertEquals(1003, screen.introScreen.state);
        Phone.waitFor("the title menu", () -> screen.state == 3 && screen.titleMenu.visible);
        // The tests' null sound device lets the MIDI player open: the looping track has started.
        Phone.waitFor("the music", () -> screen.player != null && screen.player.getState() == Player.STARTED);

        // Both splash images were shown for their 30 paints, and loading finished.
        assertEquals(30, screen.splashScreen.logoTicks);
        assertEquals(30, screen.splashScreen.infoTicks);
        assertTrue(screen.loadingScreen.loaded);
        assertEquals(100, screen.loadingScreen.progress);
        assertTrue(screen.soundOn);
        assertFalse(screen.settingsMenu.visible);
    }
}
