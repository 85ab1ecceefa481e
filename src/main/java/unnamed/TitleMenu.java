/*
 * Title list of seven entries drawn from two image strips, one plain and one highlighted, over the
 * title image and the back panel. loadImages loads the images each time it is called and shows the
 * list. deactivate only hides it, so SettingsMenu can keep drawing titleImage, backImage and
 * cursorImage. handleKey moves selectedIndex with wraparound, and select passes the index to
 * MainCanvas.handleMenuSelect, which hides this menu and opens the chosen screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleMenu extends Widget {

    public MainCanvas game;

    public Image titleImage;

    public Image backImage;

    public Image cursorImage;

    public Image menuItemImage;

    public Image menuItemSelectedImage;

    public TiledSprite menuItems;

    public TiledSprite selectedMenuItems;

    /**
     * Also sets the tile count of both strips, so it must match the number of entries in the
     * images.
     */
    public int itemCount = 7;

    public int selectedIndex = 0;

    public int rowHeight;

    /** Creates a new instance of TitleMenu */
    public TitleMenu(MainCanvas game) {
        this.game = game;
        visible = false;
        originX = 10;
        originY = 10;
        rowHeight = 15;
    }

    public boolean toggled = false;

    public final void onEvent(int sourceId, int param) {
        switch (sourceId) {
        case 0:
            toggled = !toggled;
            break;
        }
    }

    public final void loadImages() {
        titleImage = ImageLoader.loadImage("/res/tBAA/title.png");
        backImage = ImageLoader.loadImage("/res/tBAA/back.png");
        cursorImage = ImageLoader.loadImage("/res/tBAA/cur.png");
        menuItemImage = ImageLoader.loadImage("/res/tBAA/titlemenu1.png");
        menuItemSelectedImage = ImageLoader
                .loadImage("/res/tBAA/titlemenu2.png");

        menuItems = new TiledSprite(menuItemImage, 1, itemCount);
        selectedMenuItems = new TiledSprite(menuItemSelectedImage, 1, itemCount);

        visible = true;
    }

    public final void deactivate() {
        visible = false;
    }

    // key state bits: 2 / 0x100000 up, 0x40 / 0x4000000 down, 0x100 / 0x800000 / 0x2000 select
    public final void handleKey(int keyCode) {
        if ( !visible ) {
            return;
        }
        int keys = game.keyState;
        if ((keys & 2) != 0 || (keys & 0x100000)!=0) {
            // Up wraps from 0 to itemCount - 1, which is 6, and down wraps through % itemCount.
            selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : itemCount - 1;
        } else if ((keys & 0x40) != 0 || (keys & 0x4000000)!=0) {
            selectedIndex = (selectedIndex + 1) % itemCount;
        } else if ((keys & 0x100) != 0 || (keys & 0x800000)!=0 || (keys & 0x2000) != 0) {
            // Select accepts bit 0x2000 as well as 0x100 and 0x800000.
            game.handleMenuSelect(selectedIndex);
        }
    }

    public final void paint(Graphics g, int layer) {
        if (visible) {
            g.drawImage(titleImage, 0, 0, 0);
            g.drawImage(backImage, originX, originY, 0);
            for (int i = 0; i < itemCount; i++) {
                // Row i is drawn at y = originY + 12 + i × 15, so the seven rows span y 22 to 112.
                // The cursor sits at x originX + 8, which is 18, beside the highlighted tile.
                menuItems.draw(g, i, originX + 22, originY + 12
                        + i * rowHeight);
                if (i == selectedIndex) {
                    g.drawImage(cursorImage, originX + 8, originY + 12
                            + selectedIndex * rowHeight, 0);
                    selectedMenuItems.draw(g, selectedIndex, originX + 22,
                            originY + 12 + selectedIndex * rowHeight);
                }
            }
        }
    }
}
