/*
 * Shows the scrollable about text over the shared background image while the title menu is hidden,
 * and reads game.keyState on every paint to scroll or close. loadBackground puts the image into
 * game.background and makes the panel visible. The back bit 0x4000 releases the image and reloads
 * the title menu images, which makes TitleMenu visible again. Scrolling moves the TextPanel field
 * scrollOffset in steps of 4 and is bounded by totalHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutMenu extends TextPanel {

   public static String aboutText = "名称：\n经典中国象棋\n版本号：V1.0.0\n发行商：\n示例工作室\n客服电话：\n000-00000000\n客服邮箱：\nservice@publisher.example\n网址：\nhttp://wap.games.example\n";

    public MainCanvas game;

    public AboutMenu(MainCanvas game) {
        // Text area is 36 px narrower and 80 px shorter than the screen: 204×240 at 240×320,
        // centred on (120, 172).
        super(aboutText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL), game.screenWidth - 36,
                game.screenHeight - 80);
        setAnchor(3);
        setPosition(game.screenWidth / 2, game.screenHeight / 2 + 12);
        color = 0;
        this.game = game;
        // Hidden until loadBackground runs; paint draws nothing while this is false.
        visible = false;
    }

    public final void loadBackground() {
        game.background = ImageLoader.loadImage("/res/tBAA/background.png");
        visible = true;
    }

    private void unloadBackground() {
        visible = false;
        ImageLoader.releaseImage("/res/tBAA/background.png");
        game.background = null;
    }

    public final void paint(Graphics g, int layer) {
        if (visible) {
            g.drawImage(game.background, 0, 0, 0);
            g.setFont(MainCanvas.font);
            g.setColor(0xDFB247);
            // The title is centred by assuming four CJK glyphs of cjkCharWidth each. It is drawn
            // twice, and the second, darker copy is shifted one pixel right and down.
            g.drawString("游戏关于", (game.screenWidth - game.cjkCharWidth * 4)
                    / 2, 28, 0);
            g.setColor(0x662B03);
            g.drawString("游戏关于",
                    (game.screenWidth - game.cjkCharWidth * 4) / 2 + 1, 29,
                    0);
            super.paint(g, layer);
            // key state bits: 0x2000 / 0x4000 soft keys, 2 / 0x100000 up, 0x40 / 0x4000000 down
            if ((game.keyState & 0x2000) != 0) {
                // With bit 0x2000 set, the frame ends after drawing and nothing scrolls.
                return;
            }
            if ((game.keyState & 0x4000) != 0) {
                unloadBackground();
                game.titleMenu.loadImages();
                return;
            }
            if (((game.keyState & 2) != 0)
                    || (game.keyState & 0x100000) != 0) {
                if (scrollOffset > 0) {
                    scroll(-4);
                }
            } else if (((game.keyState & 0x40) != 0)
                    || ((game.keyState & 0x4000000) != 0)) {
                // Scrolls down only while the visible window ends above totalHeight; the window
                // height is the one passed to the panel. Example: a 240 px window and totalHeight
                // 300 allow offsets 0, 4, …, 60, and at 60 the sum 300 is no longer below 300.
                if (scrollOffset + game.screenHeight - 80 < totalHeight) {
                    scroll(4);
                }
            }
        }
    }
}
