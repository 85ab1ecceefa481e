package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 8, 9, 10 and 12: the title menu, its settings, help and about screens, and pause. */
public class TitleMenuScreensTest {

    private XiangqiScreen screen;

    @Before
    public void atTheTitleMenu() {
        // The music prompt is answered "no".
        screen = Phone.toTitleMenu(Phone.RIGHT_SOFT);
        assertTrue(screen.titleMenu.visible);
    }

    @Test
    public void titleMenuWrapsAndFireOpensTheRow() {
        Phone.selectRow(0);
        Phone.press(Phone.UP);
        assertEquals(6, screen.titleMenu.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, screen.titleMenu.selectedIndex);

        Phone.open(5);
        assertFalse(screen.titleMenu.visible);
        assertTrue(screen.aboutScreen.visible);
        Phone.hold(Phone.RIGHT_SOFT, 2);
        assertTrue(screen.titleMenu.visible);
        assertEquals(5, screen.titleMenu.selectedIndex);
    }

    @Test
    public void settingsSwitchMusicAndSetTheLevelOfTheNextGame() {
        assertFalse(screen.soundOn);
        Phone.open(3);
        SettingsMenu settings = screen.settingsMenu;
        assertTrue(settings.visible);

        // Music page: row 0 turns music on, row 1 off. It opens on the current setting.
        Phone.press(Phone.FIRE);
        assertEquals(1, settings.page);
        assertEquals(1, settings.musicCursor);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(0, settings.page);
        assertTrue(screen.soundOn);
        Phone.press(Phone.FIRE);
        assertEquals(0, settings.musicCursor);
        Phone.press(Phone.FIRE);
        assertTrue(screen.soundOn);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(screen.soundOn);

        for (int level = 0; level < 3; level++) {
            // Level page, then back from the settings to the title menu.
            Phone.press(Phone.DOWN, Phone.FIRE);
            assertEquals(2, settings.page);
            // The cursor starts on the saved level, the one before.
            if (level > 0) {
                Phone.press(Phone.DOWN);
            }
            assertEquals(level, settings.levelCursor);
            Phone.press(Phone.FIRE, Phone.UP);
            assertEquals(level, settings.savedLevel);
            Phone.press(Phone.RIGHT_SOFT);
            assertFalse(settings.visible);
            assertTrue(screen.titleMenu.visible);

            Phone.open(0);
            assertEquals(level + 1, screen.stage);
            Phone.leaveGame();
            assertTrue(screen.titleMenu.visible);
            Phone.open(3);
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(screen.titleMenu.visible);
    }

    @Test
    public void helpScrollsWithinItsTextAndGoesBack() {
        Phone.open(4);
        assertTrue(screen.helpScreen.visible);
        scrollsWithinItsText(screen.helpScreen, 8);
        assertFalse(screen.helpScreen.visible);
    }

    @Test
    public void aboutIsCentredScrollsWithinItsTextAndGoesBack() {
        Phone.open(5);
        assertTrue(screen.aboutScreen.visible);
        // The text box is centred, so its lines start in the left third of the screen.
        assertTrue(Phone.anyPixel(Phone.snapshot(), 0x000000, 0, 60, MainCanvas.screenWidth / 3, 200));
        scrollsWithinItsText(screen.aboutScreen, 4);
        assertFalse(screen.aboutScreen.visible);
    }

    /** Down scrolls by step until the end of the text shows, up back to the top, right soft key leaves. */
    private void scrollsWithinItsText(TextPanel page, int step) {
        Phone.waitFrames(1);
        int box = MainCanvas.screenHeight - 80;
        int bottom = Math.max(0, (page.totalHeight - box + step - 1) / step * step);
        Phone.hold(Phone.DOWN, bottom / step + 3);
        assertEquals(bottom, page.scrollOffset);
        Phone.hold(Phone.UP, bottom / step + 3);
        assertEquals(0, page.scrollOffset);
        Phone.hold(Phone.RIGHT_SOFT, 2);
        assertTrue(screen.titleMenu.visible);
    }

    @Test
    public void pauseShowsItsNoticeUntilKey5() {
        int row = screen.titleMenu.selectedIndex;
        synchronized (screen) {
            screen.hideNotify();
        }
        assertTrue(MainCanvas.paused);
        Image shown = Phone.snapshot();
        assertEquals(0x000000, Phone.rgb(shown, 2, 2));
        assertTrue(Phone.anyPixel(shown, 0xFFFFFF, 0, 150, MainCanvas.screenWidth, 170));

        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(MainCanvas.paused);
        assertEquals(row, screen.titleMenu.selectedIndex);

        Phone.press(Phone.KEY_5);
        assertFalse(MainCanvas.paused);
        Phone.waitFrames(2);
        assertTrue(screen.titleMenu.visible);
    }
}
