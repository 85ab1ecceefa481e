/*
 * Three-page settings screen drawn over the title menu's images. Page 0 chooses between music and
 * difficulty, page 1 is on/off music, and page 2 picks one of three levels. loadImages loads a
 * plain and a highlighted strip per page, restores the cursors from the saved values, clears
 * game.keyState and shows the menu. handleKey moves the current page's cursor with wraparound and
 * routes confirm and back to confirmSelection. confirmSelection switches pages, commits choices,
 * or, on back from page 0, unloads the images and re-enters state 3 to reload the title menu.
 * titleImage, backImage and cursorImage are borrowed from TitleMenu, which keeps them loaded while
 * hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsMenu extends Widget {

    /**
     * 0 is the top page, 1 music, 2 difficulty.
     */
    public int page = 0;

    public MainCanvas game;

    public Image settingsIcon1;

    public Image settingsIcon2;

    public Image musicIcon1;

    public Image musicIcon2;

    public Image levelIcon1;
    
    public Image levelIcon2;

    public TiledSprite settingsOption;

    public TiledSprite settingsOptionSelected;

    public TiledSprite musicOption;

    public TiledSprite musicOptionSelected;

    public TiledSprite levelOption;

    public TiledSprite levelOptionSelected;

    public int settingsCursor;

    public int musicCursor;

    public int levelCursor;

    public int rowHeight;

    /**
     * 0 means sound on and 1 off, as read by setActive(savedMusic == 0). Entering page 1 resets
     * musicCursor from soundOn anyway.
     */
    public int savedMusic = 1;

    /**
     * Level index 0 to 2. It is only kept here, where confirmSelection stores it and loadImages
     * reads it back.
     */
    public int savedLevel = 0;

    public SettingsMenu(MainCanvas game) {
        this.game = game;
        visible = false;
        originX = 10;
        originY = 10;
        rowHeight = 15;
    }

    private void unloadImages() {
        visible = false;
        ImageLoader.releaseImage("/res/tBAA/shezhi1.png");
        ImageLoader.releaseImage("/res/tBAA/shezhi2.png");
        ImageLoader.releaseImage("/res/tBAA/music1.png");
        ImageLoader.releaseImage("/res/tBAA/music2.png");
        ImageLoader.releaseImage("/res/tBAA/nandu1.png");
        ImageLoader.releaseImage("/res/tBAA/nandu2.png");

        settingsIcon1 = null;
        settingsIcon2 = null;
        musicIcon1 = null;
        musicIcon2 = null;
        levelIcon1 = null;
       levelIcon2 = null;
        settingsOption = null;
        settingsOptionSelected = null;
        musicOption = null;
        musicOptionSelected = null;
        levelOption = null;
        levelOptionSelected = null;
    }

    public final void loadImages() {

        settingsIcon1 = ImageLoader.loadImage("/res/tBAA/shezhi1.png");
        settingsIcon2 = ImageLoader.loadImage("/res/tBAA/shezhi2.png");
        musicIcon1 = ImageLoader.loadImage("/res/tBAA/music1.png");
        musicIcon2 = ImageLoader.loadImage("/res/tBAA/music2.png");
        levelIcon1 = ImageLoader.loadImage("/res/tBAA/nandu1.png");
        levelIcon2 = ImageLoader.loadImage("/res/tBAA/nandu2.png");
        // The tile counts match the option counts drawn in paint: 2, 2 and 3.
        settingsOption = new TiledSprite(settingsIcon1, 1, 2);
        settingsOptionSelected = new TiledSprite(settingsIcon2, 1, 2);
        musicOption = new TiledSprite(musicIcon1, 1, 2);
        musicOptionSelected = new TiledSprite(musicIcon2, 1, 2);
        levelOption = new TiledSprite(levelIcon1, 1, 3);
        levelOptionSelected = new TiledSprite(levelIcon2, 1, 3);
        visible = true;
        musicCursor = savedMusic;
        levelCursor = savedLevel;
        game.keyState = 0;
    }

    public final void paint(Graphics g, int layer) {
        if (visible) {
            g.drawImage(game.titleMenu.titleImage, 0, 0, 0);
            g.drawImage(game.titleMenu.backImage, originX, originY, 0);
            if(page == 0) {
                for(int i = 0; i < 2; i++) { 
                    // The selected row is drawn twice: the plain tile first, then the cursor 14 px
                    // to the left and the highlighted tile on top. Rows fall at y = originY + 44 +
                    // i × 15, which gives 54 and 69.
                    settingsOption.draw(g, i, originX + 22, originY + 44 + i * rowHeight);
                    if(i == settingsCursor)
                    {
                        g.drawImage(game.titleMenu.cursorImage, originX + 22 - 14, originY + 44 + settingsCursor * rowHeight, 0);
                        settingsOptionSelected.draw(g, settingsCursor, originX + 22, originY + 44 + settingsCursor * rowHeight);
                    }
                }
            } else if(page == 1) {
                for(int i = 0; i < 2; i++) { 
                    musicOption.draw(g, i, originX + 22, originY + 44 + i * rowHeight);
                    if(i == musicCursor)
                    {
                        g.drawImage(game.titleMenu.cursorImage, originX + 22 - 14, originY + 44 + musicCursor * rowHeight, 0);
                        musicOptionSelected.draw(g, musicCursor, originX + 22, originY + 44 + musicCursor * rowHeight);
                    }
                }
            } else if(page == 2) {
                for(int i = 0; i < 3; i++) { 
                    // This page starts 4 px higher, so its three rows sit at y 50, 65 and 80.
                    levelOption.draw(g, i, originX + 22, originY + 40 + i * rowHeight);
                    if(i == levelCursor)
                    {
                        g.drawImage(game.titleMenu.cursorImage, originX + 22 - 14, originY + 40 + levelCursor * rowHeight, 0);
                        levelOptionSelected.draw(g, levelCursor, originX + 22, originY + 40 + levelCursor * rowHeight);
                    }
                }
            }
        }
    }
    
    // key state bits: 2 / 0x100000 up, 0x40 / 0x4000000 down,
    // 0x100 / 0x800000 / 0x2000 confirm, 0x4000 back
    public final void handleKey(int keyCode) {
        if ( !visible ) {
            return;
        }
        int keys = game.keyState;
        if(page == 0) {
            if ((keys & 2) != 0 ||
                (keys & 0x100000) != 0) {
                // Up wraps from 0 to 1, and down wraps through % 2.
                settingsCursor = ((settingsCursor - 1) < 0) ? 1 : settingsCursor - 1;
            } else if ((keys & 0x40) != 0 ||
                       (keys & 0x4000000) != 0) {
                settingsCursor = (settingsCursor + 1) % 2;
            } else if ((keys & 0x100) != 0 ||
                       (keys & 0x800000) != 0 ||
                       (keys & 0x2000) != 0) {
                // Bit 0x2000 counts as confirm here, alongside 0x100 and 0x800000; back is 0x4000.
                confirmSelection(true);
            } else if ((keys & 0x4000) != 0) {
                confirmSelection(false);
            }
        } else if(page == 1) {
            if ((keys & 2) != 0 ||
                (keys & 0x100000) != 0) {
                musicCursor = ((musicCursor - 1) < 0) ? 1 : musicCursor - 1;
            } else if ((keys & 0x40) != 0 ||
                       (keys & 0x4000000) != 0) {
                musicCursor = (musicCursor + 1) % 2;
            } else if ((keys & 0x100) != 0 ||
                       (keys & 0x800000) != 0 ||
                       (keys & 0x2000) != 0) {
                confirmSelection(true);
            } else if ((keys & 0x4000) != 0) {
                confirmSelection(false);
            }
        } else if(page == 2) {
            if ((keys & 2) != 0 ||
                (keys & 0x100000) != 0) {
                // With three levels, up wraps from 0 to 2 and down uses % 3.
                levelCursor = ((levelCursor - 1) < 0) ? 2 : levelCursor - 1;
            } else if ((keys & 0x40) != 0 ||
                       (keys & 0x4000000) != 0) {
                levelCursor = (levelCursor + 1) % 3;
            } else if ((keys & 0x100) != 0 ||
                       (keys & 0x800000) != 0 ||
                       (keys & 0x2000) != 0) {
                confirmSelection(true);
            } else if ((keys & 0x4000) != 0) {
                confirmSelection(false);
            }
        }

    }

    private void confirmSelection(boolean ok) {
        if(page == 0) {
            if(!ok) {
                unloadImages();
                // State 3 runs showTitleMenu, which reloads the title images and makes TitleMenu
                // visible again.
                game.changeState(3);
                return;
            }
            if(settingsCursor == 0) {
                page = 1;
                // The cursor shows the current sound state: 0 when on, 1 when off.
                musicCursor = game.soundOn?0:1;
            } else if(settingsCursor == 1) {
                page = 2;
            }            
        } else if(page == 1) {
            if(!ok) {
                page = 0;
                return;
            }
            savedMusic = musicCursor;
            // Choosing row 0 turns sound on, so setActive builds a player if needed; row 1 stops
            // and closes it.
            game.setActive(savedMusic == 0);
            page = 0;
        } else if(page == 2) {
            // Back discards levelCursor. The next loadImages restores it from savedLevel.
            if(ok) {
                savedLevel = levelCursor;
            }
            page = 0;
        }
    }
}
