/*
 * Scrollable help page shown over a background image. loadResources and unload fetch and drop that
 * image and toggle visibility. paint draws the title and text, then polls game.keyState each frame
 * to scroll the text or go back to the title menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends TextPanel {
    public static String helpText = "极品典藏版的中国象棋，游戏分为两个模式：经典模式和对战模式。经典模式是以最常见的圆形棋子的方式进行游戏。对战模式是以形象的人物代替棋子进行游戏。一样的玩法，不一样的感觉。\n \n按键说明：\n上或键2  光标上移\n下或键8  光标下移\n左或键4  光标左移\n右或键6  光标右移\n确定或键5  确认和下子\n左软键  菜单或确定\n右软键  返回";
    public MainCanvas game;

    public HelpScreen(MainCanvas game) {
        super(helpText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), MainCanvas.screenWidth - 30, MainCanvas.screenHeight - 80);
        this.setAnchor(3);
        this.setPosition(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 12);
        this.color = 0;
        this.game = game;
        this.visible = false;
    }

    public final void loadResources() {
        this.game.background = ImageLoader.loadImage("/res/tBAA/background.png");
        this.visible = true;
    }

    public final void unload() {
        this.visible = false;
        ImageLoader.releaseImage("/res/tBAA/background.png");
        this.game.background = null;
    }

    public final void paint(Graphics graphics, int layer) {
        if (this.visible) {
            graphics.drawImage(this.game.background, 0, 0, 0);
            graphics.setFont(MainCanvas.font);
            graphics.setColor(14660167);
            // The title is centered using the width of four CJK characters and drawn twice, one
            // pixel apart, in two colors.
            graphics.drawString("游戏帮助", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 4) / 2, 28, 0);
            graphics.setColor(6695683);
            graphics.drawString("游戏帮助", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 4) / 2 + 1, 29, 0);
            super.paint(graphics, layer);
            int keys = this.game.keyState;
            // Nothing happens while the 0x2000 bit (key code -6) is held. The 0x4000 bit (code -7)
            // leaves the page.
            if ((keys & 0x2000) == 0) {
                if ((keys & 0x4000) != 0) {
                    this.unload();
                    this.game.titleMenu.loadImages();
                    return;
                }

                // UP (0x2) or digit 2 (0x100000) scrolls up 8 pixels per frame until scrollOffset
                // is 0. DOWN (0x40) or digit 8 (0x4000000) scrolls down while the visible area
                // ends above totalHeight. Up is checked first, so holding both at the top does
                // nothing.
                if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
                    if (this.scrollOffset > 0) {
                        super.scroll(-8);
                        return;
                    }
                } else if (((keys & 0x40) != 0 || (keys & 0x4000000) != 0) && this.scrollOffset + MainCanvas.screenHeight - 80 < this.totalHeight) {
                    super.scroll(8);
                }
            }

        }
    }
}
