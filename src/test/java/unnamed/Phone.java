package unnamed;

import game.DXMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs game.DXMIDlet in MicroEmulator's headless mode in this JVM and presses the
 * phone's keys on its canvas, as the emulator's keypad does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_5 = 53;

    static DXMIDlet midlet;
    static XiangqiScreen screen;
    /** Paints of the canvas so far, counted by a widget on its top layer. */
    static volatile int frames;

    private Phone() {
    }

    /** Starts the MIDlet once per JVM and returns its screen, at whatever state it is in. */
    static synchronized XiangqiScreen start() {
        if (screen != null) {
            return screen;
        }
        Thread host = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240",
                "320", "--appclassloader", "system", "game.DXMIDlet"}));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet's screen", () -> MIDletBridge.getCurrentMIDlet() instanceof DXMIDlet
                && ((DXMIDlet) MIDletBridge.getCurrentMIDlet()).view != null);
        midlet = (DXMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = (XiangqiScreen) midlet.view;
        synchronized (screen) {
            screen.addToLayer(new Widget() {
                public void paint(Graphics g, int layer) {
                    frames++;
                }
            }, 15);
        }
        return screen;
    }

    /** Starts the MIDlet, answers its music prompt with the given key and waits for the title menu. */
    static XiangqiScreen toTitleMenu(int musicPromptKey) {
        start();
        if (screen.state == 9999) {
            // The prompt takes keys once its text is shown; until then a key does nothing.
            waitFor("the music prompt", () -> {
                press(musicPromptKey);
                return screen.introScreen.state != 1001;
            });
            waitFor("the title menu", () -> screen.state == 3 && screen.titleMenu.visible);
        }
        return screen;
    }

    /** Moves the title menu's cursor to a row with the down key. */
    static void selectRow(int row) {
        for (int i = 0; i < 7 && screen.titleMenu.selectedIndex != row; i++) {
            press(DOWN);
        }
        if (screen.titleMenu.selectedIndex != row) {
            throw new AssertionError("title menu row " + row + " not reached");
        }
    }

    /** Opens a title menu row with FIRE. */
    static void open(int row) {
        selectRow(row);
        press(FIRE);
    }

    /** Leaves a game for the title menu through the in-game options ("back to menu", yes). */
    static void leaveGame() {
        if (screen.boardState == 10 || screen.mode == 4) {
            press(FIRE);
        }
        press(LEFT_SOFT, UP, FIRE, LEFT_SOFT);
    }

    /** Presses and releases a key between two paints, then waits for the next paint as a player would. */
    static void press(int keyCode) {
        synchronized (screen) {
            screen.keyPressed(keyCode);
            screen.keyReleased(keyCode);
        }
        // Nothing is painted while the game is paused.
        if (!MainCanvas.paused) {
            waitFrames(1);
        }
    }

    static void press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    /** Holds a key down for the given number of paints, for the screens that read keys in paint. */
    static void hold(int keyCode, int paints) {
        synchronized (screen) {
            screen.keyPressed(keyCode);
        }
        waitFrames(paints);
        synchronized (screen) {
            screen.keyReleased(keyCode);
        }
    }

    static void waitFrames(int n) {
        final int until = frames + n;
        waitFor(n + " paints", () -> frames >= until);
    }

    /** What the canvas paints now, drawn into an image of the screen's size. */
    static Image snapshot() {
        Image image = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        synchronized (screen) {
            screen.paint(image.getGraphics());
        }
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** Whether a pixel of the colour lies in the rectangle from (x0, y0) up to (x1, y1). */
    static boolean anyPixel(Image image, int colour, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (rgb(image, x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
