package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings overlay with a main list, a music page and a yes/no prompt. While the help screen is
 * visible it takes over both drawing and input.
 */
public final class OptionsMenu extends Widget {

    private static final String STR_CONFIRM     = "\u5f00\u59cb\u65b0\u6e38\u620f\uff1f"; // 开始新游戏？
    private static final String STR_CONFIRM_MENU = "\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";       // 返回主菜单？
    private static final String STR_YES = "\u662f";
    /** Cursor x offset inside the menu frame */
    private static final int IMG_X_SET  = 9;
    /** Row sprite x offset inside the menu frame */
    private static final int TEXT_X_SET = 24;
    /** Cursor x offset on the music page */
    private static final int IMG_X_MUSIC  = 9;
    /** Row sprite x offset on the music page */
    private static final int TEXT_X_MUSIC = 24;
    /**
     * Must equal the frame count of the 1x5 row sprites built in load. Items 0 to 4 map to the
     * branches in activate.
     */
    private static final int ITEM_COUNT   = 5;

    public int selectedItem = 0;
    public int itemCount = ITEM_COUNT;
    /** Highlighted row on the music page (0 or 1) */
    public int musicSelected = 0;
    /** true while the yes/no confirmation prompt is shown */
    public boolean confirming = false;
    /**
     * Current page:
     *   0 = main settings list
     *   1 = music on/off list
     */
    public int page = 0;

    public XiangqiScreen host;
    public HelpScreen helpScreen;

    public Image secMenuFrame1;
    /** Row frames used for the selected row (secmenu2.png) */
    public Image secMenuFrame2;
    /** Menu cursor (cur.png) drawn beside the selected row */
    public Image cursorImage;
    public Image musicFrame1;
    public Image musicFrame2;

    public Image settingsImage;

    /** Row sprite painted for every item */
    public TiledSprite secMenuList;
    /** Row sprite drawn over the selected item */
    public TiledSprite secMenuHighlight;
    /** Row sprite for the music page */
    public TiledSprite musicList;
    /** Row sprite drawn over the selected music row */
    public TiledSprite musicHighlight;

    public int rowHeight = 15;

    public OptionsMenu(XiangqiScreen host) {
        this.host = host;
        helpScreen = new HelpScreen(host);
        visible = false;
        // Centres a 106x118 frame on the screen. For example, a 176x208 screen gives an origin of
        // (35, 45).
        originX = (MainCanvas.screenWidth - 106) / 2;
        originY = (MainCanvas.screenHeight - 118) / 2;
    }

    public final void load() {
        settingsImage = ImageLoader.loadImage("/res/tBAA/set.png");
        cursorImage   = ImageLoader.loadImage("/res/tBAA/cur.png");
        secMenuFrame1 = ImageLoader.loadImage("/res/tBAA/secmenu1.png");
        secMenuFrame2 = ImageLoader.loadImage("/res/tBAA/secmenu2.png");
        musicFrame1   = ImageLoader.loadImage("/res/tBAA/music1.png");
        musicFrame2   = ImageLoader.loadImage("/res/tBAA/music2.png");

        secMenuList      = new TiledSprite(secMenuFrame1, 1, 5);
        secMenuHighlight = new TiledSprite(secMenuFrame2, 1, 5);
        musicList        = new TiledSprite(musicFrame1,   1, 2);
        musicHighlight   = new TiledSprite(musicFrame2,   1, 2);

        selectedItem  = 0;
        visible       = true;
        // Row 0 (sound on) is preselected when sound is on.
        musicSelected = host.soundOn ? 0 : 1;
    }

    /**
     * Clears visible first, so paint and handleKey return early instead of using the nulled images
     * and sprites.
     */
    private void unload() {
        visible = false;
        ImageLoader.releaseImage("/res/tBAA/set.png");
        ImageLoader.releaseImage("/res/tBAA/secmenu1.png");
        ImageLoader.releaseImage("/res/tBAA/secmenu2.png");
        ImageLoader.releaseImage("/res/tBAA/cur.png");
        ImageLoader.releaseImage("/res/tBAA/music1.png");
        ImageLoader.releaseImage("/res/tBAA/music2.png");
        settingsImage   = null;
        cursorImage     = null;
        secMenuFrame1   = null;
        secMenuFrame2   = null;
        musicFrame1     = null;
        musicFrame2     = null;
        secMenuList      = null;
        secMenuHighlight = null;
        musicList        = null;
        musicHighlight   = null;
    }

    public final void paint(Graphics g, int layer) {
        // Checked before visible, so the help screen is painted in place of the menu.
        if (helpScreen.visible) {
            helpScreen.paint(g, layer);
            return;
        }
        if (!visible) return;

        // ── Full-screen yes/no prompt ─────────────────────────────────────
        if (confirming) {
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            g.setColor(0xffffff);
            // Item 4 asks about returning to the main menu. Item 1 is the only other item that
            // sets confirming.
            String prompt = (selectedItem == 4) ? STR_CONFIRM_MENU : STR_CONFIRM;
            // Centred using the small system font's width but drawn with the font g currently
            // holds, shifted 10 px left.
            g.drawString(prompt,
                (MainCanvas.screenWidth - f.stringWidth(prompt)) / 2 - 10,
                MainCanvas.screenHeight / 3, 0);
            // 是 bottom-left, 否 bottom-right
            int fw = g.getFont().stringWidth("\u554a"); // single CJK char width
            int fh = g.getFont().getHeight();
            g.drawString(STR_YES,
                2,
                MainCanvas.screenHeight - fh - 2, 0);
            g.drawString("\u5426", // 否
                MainCanvas.screenWidth - fw - 2,
                MainCanvas.screenHeight - fh - 2, 0);
            return;
        }

        // ── Menu frame + rows of the current page ────────────────────────
        g.drawImage(settingsImage, originX, originY, 0);

        if (page == 0) {
            for (int i = 0; i < itemCount; i++) {
                // Rows start 20 px below the frame top and sit rowHeight apart. For example, row 2
                // is drawn at originY + 50.
                secMenuList.draw(g, i,
                    originX + TEXT_X_SET, originY + 13 + 7 + i * rowHeight);

                if (i == selectedItem) {
                    // Cursor beside the row, then the row redrawn with the highlight frames
                    g.drawImage(cursorImage,
                        originX + IMG_X_SET, originY + 13 + 8 + selectedItem * rowHeight, 0);
                    secMenuHighlight.draw(g, selectedItem,
                        originX + TEXT_X_SET, originY + 13 + 7 + selectedItem * rowHeight);
                }
            }

        } else if (page == 1) {
            for (int i = 0; i < 2; i++) {
                musicList.draw(g, i,
                    originX + TEXT_X_MUSIC, originY + 13 + 21 + 7 + i * rowHeight);
                if (i == musicSelected) {
                    g.drawImage(cursorImage,
                        originX + IMG_X_MUSIC, originY + 13 + 21 + 8 + musicSelected * rowHeight, 0);
                    musicHighlight.draw(g, musicSelected,
                        originX + TEXT_X_MUSIC, originY + 13 + 21 + 7 + musicSelected * rowHeight);
                }
            }
        }
    }

    public final void handleKey(int keyCode) {
        if (!visible) return;

        if (helpScreen.visible) {
            // While help is shown, only key bit 0x4000 acts. It closes both the help screen and
            // this menu.
            if ((host.keyState & 0x4000) != 0) {
                helpScreen.unload();
                unload();
                host.closeOverlay(-1);
                host.boardState = 1;
            }
            return;
        }

        // ── Confirm dialog: left softkey = yes, right softkey = no ─────────
        if (confirming) {
            // Keys other than the two softkeys are swallowed, and the prompt stays up.
            if (selectedItem == 4) {
                if (keyCode == -6) { // left softkey → back to the main menu
                    confirming = false;
                    unload();
                    host.changeState(3);
                    return;
                }
                if (keyCode == -7) { // right softkey → close the menu
                    confirming = false;
                    unload();
                    host.closeOverlay(-1); // back
                    host.boardState = 1;
                    return;
                }
            } else if (selectedItem == 1) {
                if (keyCode == -6) { // left softkey → start a new game
                    confirming = false;
                    unload();
                    host.closeOverlay(selectedItem);
                    host.boardState = 1;
                    return;
                }
                if (keyCode == -7) { // right softkey → close the menu
                    confirming = false;
                    unload();
                    host.closeOverlay(-1); // back
                    host.boardState = 1;
                    return;
                }
            }
            return;
        }

        // Navigation reads the host's keyState bit mask. keyCode is used only by the prompt.
        int keys = host.keyState;

        if (page == 0) {
            // ── Main settings page ──
            if ((keys & 0x2) != 0 || (keys & 0x100000) != 0) {
                // Wraps from the first row to the last, so 0 becomes 4.
                selectedItem = (selectedItem > 0) ? selectedItem - 1 : itemCount - 1;
            } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                // Wraps from the last row to the first, so 4 becomes 0.
                selectedItem = (selectedItem + 1) % itemCount;
            } else if ((keys & 0x100) != 0 || (keys & 0x800000) != 0 || (keys & 0x2000) != 0) {
                activate();
            } else if ((keys & 0x4000) != 0) {
                unload();
                host.closeOverlay(-1); // back
                host.boardState = 1;
            }
        } else if (page == 1) {
            // ── Music page: navigate rows 0/1, select, back ──
            if ((keys & 0x2) != 0 || (keys & 0x100000) != 0) {
                musicSelected = (musicSelected > 0) ? musicSelected - 1 : 1; // wrap 0→1
            } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                musicSelected = (musicSelected + 1) % 2;
            } else if ((keys & 0x100) != 0 || (keys & 0x800000) != 0 || (keys & 0x2000) != 0) {
                applyMusicChoice();
            } else if ((keys & 0x4000) != 0) {
                // Leaves the music page without applying the highlighted row.
                page = 0; // back to the main settings page
            }
        }
    }

    private void activate() {
        if (page != 0) return; // only the main settings page handles activate
        if (selectedItem == 0) {
            unload();
            // Every path that closes the menu unloads first and then sets boardState to 1.
            host.closeOverlay(selectedItem);
            host.boardState = 1;
        } else if (selectedItem == 1) {
            // Ask before starting a new game
            confirming = true;
        } else if (selectedItem == 2) {
            // Open the help screen on top of the menu
            helpScreen.loadResources();
        } else if (selectedItem == 3) {
            // Switch to the music page, preselecting the current setting
            musicSelected = host.soundOn ? 0 : 1;
            page = 1;
        } else if (selectedItem == 4) {
            // Ask before returning to the main menu
            confirming = true;
        }
    }

    /** Applies the selected music row and returns to the main settings page. */
    private void applyMusicChoice() {
        if (page != 1) return;
        // The main page is restored before the sound setting changes.
        page = 0;
        if (musicSelected == 0) {
            host.setActive(true);
        } else if (musicSelected == 1) {
            host.setActive(false);
        }
    }
}
