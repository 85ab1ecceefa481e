/*
 * Abstract canvas run as a state machine on state: 9999 intro, 1 splash, 2 loading, 3 title
 * screens, 4 game, 5 exit dialog. changeState calls a starter that sets state and prepares that
 * screen. drawDefault and keyPressed switch on the same value to choose who paints and who
 * receives keys. Subclasses draw and handle states 4 and 5 and supply initGame, handleCommand and
 * onMenuAction. The music Player is rebuilt by playMusic, started or closed by setActive, stopped
 * by hideNotify and rebuilt again by resetKeysAndResume.
 */
package unnamed;

import game.DXMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class MainCanvas extends GameCanvas {

    /**
     * Static, and fixed at 240×320 by the constructor; layout code throughout reads it through
     * instances.
     */
    public static int screenWidth;

    public static int screenHeight;

    public IntroScreen introScreen;

    /**
     * Static. hideNotify sets it, and only KEY_NUM5 in keyPressed clears it.
     */
    public static boolean paused = false;

    /**
     * The Graphics and layer of the last frame that was not paused, stored by drawDefault before
     * the state switch.
     */
    public static Graphics paintGraphics;

    public static int paintLayer;

    public DXMIDlet midlet;

    public LoadingScreen loadingScreen;

    public SplashScreen splashScreen;

    public TitleMenu titleMenu;

    public SettingsMenu settingsMenu;

    public ExitDialog exitDialog;

    public HelpScreen helpScreen;

    public AboutMenu aboutScreen;

    public Player player;

    public boolean soundOn = true;

    /**
     * Stays 0 only until the constructor enters 9999.
     */
    public int state = 0;

    public Image background;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Width of one CJK glyph in the shared font, used to centre CJK titles.
     */
    public static int cjkCharWidth = font.charWidth('我');

    public MainCanvas(DXMIDlet midlet) {
        super(midlet);
        this.midlet = midlet;

        screenWidth = 240;
        screenHeight = 320;

        // The intro state is entered inside the constructor, so introScreen exists before
        // addToLayer and scheduleRepeating are called.
        changeState(9999);

        addToLayer(null, 0);
        scheduleRepeating(null, 0, 50);
    }

    private void startIntro() {
        // State is set first, so from here on paint and keys go to introScreen.
        state = 9999;
        createIntroScreen();
        introScreen.start();
    }

    public final void createIntroScreen() {
        introScreen = new IntroScreen(this);
    }

    public final void createSplashScreen() {
        splashScreen = new SplashScreen(this);
    }

    public final void createTitleMenus() {
        titleMenu = new TitleMenu(this);
        settingsMenu = new SettingsMenu(this);
        exitDialog = new ExitDialog(this);

    }

    public final void createHelpScreen() {
        helpScreen = new HelpScreen(this);
    }

    public final void createAboutScreen() {
        aboutScreen = new AboutMenu(this);
    }

    /**
     * Closes any previous player first, so at most one is open. Loads and prefetches but does not
     * start; setActive starts it. introScreen must already exist, as the track depends on its
     * useLargeAssets.
     */
    public final void playMusic(boolean withGameMusic) {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // The host may already have closed a player whose loops ran out (49.mid plays once).
                e.printStackTrace();
            }
            player.close();
            player = null;
        }
        String soundFileName = null;
        // With large assets and withGameMusic false, 49.mid is chosen and plays once. Every other
        // case uses bgwave.mid with loop count -1, which repeats without end.
        if (introScreen.useLargeAssets) {
            if (withGameMusic) {
                soundFileName = "/res/tBAA/bgwave.mid";
            } else {
                soundFileName = "/res/tBAA/49.mid";
            }
        } else {
            soundFileName = "/res/tBAA/bgwave.mid";
        }

        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(soundFileName);
            player = Manager.createPlayer(is, "audio/midi");

            if (introScreen.useLargeAssets && !withGameMusic) {
                player.setLoopCount(1);
            } else {
                player.setLoopCount(-1);
            }
            player.prefetch();
            player.realize();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // If no stream was opened, close on null throws NullPointerException, which the
                // empty catch swallows.
                is.close();
            } catch (Exception closeEx) {
            }
        }
    }

    public abstract void initGame();

    private void startLoading() {
        // The loader runs on its own thread, and LoadingScreen.paint later moves to state 3.
        state = 2;
        try {
            loadingScreen = new LoadingScreen(this);
            Thread loadThread = new Thread(loadingScreen);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSplash() {
        state = 1;
        createSplashScreen();
        splashScreen.start();
    }

    public final void showTitleMenu() {
        state = 3;
        titleMenu.loadImages();
    }

    public final void showSubState() {
        state = 4;
    }

    public final void showExitDialog() {
        state = 5;
    }

    /**
     * Values other than the six listed leave state unchanged.
     */
    public final void changeState(int newState) {
        switch (newState) {
        case 1:
            startSplash();
            break;

        case 2:
            startLoading();
            break;

        case 3:
            showTitleMenu();
            break;

        case 4:
            showSubState();
            break;

        case 5:
            showExitDialog();
            break;

        case 9999:
            startIntro();
            break;
        }
    }

    /**
     * Event 0 repaints, events 1 to 4 are ignored, and any other value goes to the subclass
     * handleCommand.
     */
    public final void onDefaultTimer(int event, int param) {
        switch (event) {
        case 0:
            repaint();
            break;

        case 1:
            break;

        case 2:
            break;

        case 3:
            break;

        case 4:
            break;

        default:
            handleCommand(event);
            break;
        }
    }

    public abstract void handleCommand(int command);

    /**
     * The first visible widget in this order takes the key. The help and about screens are absent
     * here because they poll keyState in their own paint.
     */
    public final void forwardKey(int keyCode) {
        if (titleMenu.visible) {
            titleMenu.handleKey(keyCode);
        } else if (settingsMenu.visible) {
            settingsMenu.handleKey(keyCode);
        } else if (exitDialog.visible) {
            exitDialog.handleSoftKey(keyCode);
        }
    }

    public abstract void handleSubKey(int keyCode);

    public abstract void updateExitDialog();

    public void keyPressed(int keyCode) {
        // While paused, every key but 5 is swallowed, the superclass handler included. On 5 a
        // repaint is asked for before music resumes.
        if(paused)
        {
            if(keyCode == Canvas.KEY_NUM5)
            {
                paused = false;
                repaint();
                resetKeysAndResume();
            }
            return;
        }
        
        // The superclass runs before dispatch, and the widgets read game.keyState rather than
        // keyCode. State 2 has no case, so keys are ignored while loading.
        super.keyPressed(keyCode);
        switch (state) {
        case 1:
            break;

        case 3:
            forwardKey(keyCode);
            break;

        case 4:
            handleSubKey(keyCode);
            break;

        case 5:
            updateExitDialog();
            break;

        case 9999: {
            introScreen.handleKey(keyCode);
            break;
        }

        }
    }

    /**
     * id is TitleMenu.selectedIndex, 0 to 6. Every case hides the title menu first, then either
     * starts a game (0 and 1, through onMenuAction and state 4) or opens one overlay while staying
     * in state 3. Case 2 shows the exit dialog in portal mode 0, 3 settings, 4 help, 5 about, and
     * 6 the exit dialog in quit mode 1.
     */
    public final void handleMenuSelect(int id) {
        switch (id) {
        case 0:
            titleMenu.deactivate();
            onMenuAction(0);
            changeState(4);
            break;
        case 1:
            titleMenu.deactivate();
            onMenuAction(1);
            changeState(4);
            break;
        case 2:
            titleMenu.deactivate();
            exitDialog.loadBackground();
            ExitDialog.dialogState = 0;
            break;
        case 3:
            titleMenu.deactivate();
            settingsMenu.loadImages();
            break;
        case 4:
            titleMenu.deactivate();
            helpScreen.loadResources();
            break;
        case 5:
            titleMenu.deactivate();
            aboutScreen.loadBackground();
            break;
        case 6:
            titleMenu.deactivate();
            exitDialog.loadBackground();
            ExitDialog.dialogState = 1;
            break;
        }
    }    
    
    public final void drawDefault(Graphics g, int layer) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Paused frames draw only the centred notice and do not store g.
        if(paused)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("暂停中,按5键返回...", screenWidth / 2 - g.getFont().stringWidth("暂停中,按5键返回...") / 2, screenHeight / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        paintGraphics = g;
        paintLayer = layer;
        switch (state) {
        case 1:
            splashScreen.paint(g, layer);
            break;

        case 2:
            loadingScreen.paint(g, layer);
            break;

        // All five widgets are painted each frame in this order, later ones on top, and each draws
        // only while visible.
        case 3:
            titleMenu.paint(g, layer);
            helpScreen.paint(g, layer);
            aboutScreen.paint(g, layer);
            settingsMenu.paint(g, layer);
            exitDialog.paint(g, layer);
            break;

        case 4:
            renderSubState(g, layer);
            break;

        case 5:
            renderExitDialog(g);
            break;

        case 9999: {
            introScreen.paint(g, layer);
            break;
        }
        }
    }

    /**
     * Turning sound on builds a player if none exists and starts it. It uses the once-played intro
     * track only in state 9999 with introScreen.state 1002, and start failures are ignored.
     * Turning sound off stops, closes and clears the player, so the next activation rebuilds it.
     */
    public final void setActive(boolean active) {
        soundOn = active;
        if (active) {
            if (player == null) {
                if (introScreen.useLargeAssets) {
                    if ((state == 9999) && (introScreen.state == 1002)) {
                        playMusic(false);
                    } else {
                        playMusic(true);
                    }
                } else {
                    playMusic(true);
                }
            }
            try {
                player.start();
            } catch (MediaException ex) {
            }
        } else {
            if (player != null) {
                try {
                    player.stop();
                } catch (MediaException ex) {
                }
                player.close();
            }
            player = null;
        }
    }

    public abstract void renderSubState(Graphics g, int layer);

    public abstract void renderExitDialog(Graphics g);

    public abstract void onMenuAction(int actionID);

    /**
     * Only the first hide counts. It sets paused and stops the player without closing it.
     */
    public void hideNotify() {
        if ( paused ) {
            return;
        }
        super.hideNotify();
        paused = true;
        try {
            if ( player == null ) {
                return;
            }
            player.stop();
        }
        catch ( MediaException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after pressing 5 clears the pause. States 3, 4 and 5 get the looping game music, and
     * the intro gets the once-played track only in intro state 1002. States 1 and 2 and other
     * intro states get no music here. playMusic closes the stopped player, and setActive then
     * starts the new one or closes it, depending on soundOn.
     */
    public final void resetKeysAndResume() {
        super.resetKeysAndResume();
        if ( (state > 2) && (state != 9999) ) {
            playMusic( true );
            setActive( soundOn );
        }
        else if ( state == 9999 ) {
            if ( introScreen.state == 1002 ) {
                playMusic( false );
                setActive( soundOn );
            }
        }
    }
}
