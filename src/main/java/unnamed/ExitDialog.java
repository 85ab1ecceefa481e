/*
 * Full-screen panel on the title screen whose text and soft-key labels depend on the static
 * dialogState. States 0 and 2 draw the background image with three centred lines. State 1 is a
 * short quit question on black, and state 10 shows a single message with only a right-hand label.
 * handleMenuSelect makes it visible through loadBackground and then sets the state, and
 * MainCanvas.forwardKey passes keys to handleSoftKey while it is visible. The left soft key opens
 * gameUrl and exits in states 0 and 2, or moves state 1 on to state 2. The right soft key hides
 * the dialog, then exits from state 2 or returns to the title menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitDialog extends Widget {

    /**
     * Static, so it is shared by every instance. The constructor sets it to 1000, a value paint
     * has no branch for, so only the black fill is drawn.
     */
    public static int dialogState;

    public static String gameUrl = "http://portal.games.example/gamecms/go/jpgd";

    public Image background;

    public MainCanvas game;

    public ExitDialog(MainCanvas game) {
        this.game = game;
        visible = false;
        dialogState = 1000;
    }

    public final void loadBackground() {
        try {
            background = Image.createImage("/res/tBAA/gaddurlbg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        visible = true;
    }

    private void unloadBackground() {
        ImageLoader.releaseImage("/res/tBAA/gaddurlbg.png");
        background = null;
        visible = false;
    }

    public final void paint(Graphics g, int layer) {
        if (visible) {
            g.setColor(0xFFFFFF);
            // This small system font only measures strings for centring; the text itself is drawn
            // with whatever font g currently holds.
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);
            g.setColor(0x000000);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            if (dialogState == 0) {
                g.drawImage(background, 0, 0, 0);
                g.setColor(0xffffff);
                String str1 = "你确定要访问";
                String str2 = "游戏频道";
                String str3 = "并退出游戏吗？";
                // x is the centred position moved 10 px left. The three lines start at a third of
                // the screen height and are spaced font height + 5 apart; at a height of 320 the
                // first line is at y 106.
                g.drawString(str1, (game.screenWidth - font.stringWidth(str1))
                        / 2 - 10, game.screenHeight / 3, 0);
                g.drawString(str2, (game.screenWidth - font.stringWidth(str2))
                        / 2 - 10, game.screenHeight / 3 + font.getHeight() + 5,
                        0);
                g.drawString(str3, (game.screenWidth - font.stringWidth(str3))
                        / 2 - 10, game.screenHeight / 3
                        + (font.getHeight() + 5) * 2, 0);
                // The right label is placed using the width of one sample glyph, because the label
                // is a single character; both labels sit 2 px from the bottom corners.
                int w = g.getFont().stringWidth("啊");
                int h = g.getFont().getHeight();
                g.drawString("是", 2, game.screenHeight - h - 2, 0);
                g.drawString("否", game.screenWidth - w - 2, game.screenHeight
                        - h - 2, 0);
            } else if (dialogState == 1) {
                String str3 = "是否退出？";
                g.setColor(0xffffff);
                g.drawString(str3, (game.screenWidth - font.stringWidth(str3))
                        / 2 - 10, game.screenHeight / 3, 0);
                int w = g.getFont().stringWidth("啊");
                int h = g.getFont().getHeight();
                g.drawString("是", 2, game.screenHeight - h - 2, 0);
                g.drawString("否", game.screenWidth - w - 2, game.screenHeight
                        - h - 2, 0);
            } else if (dialogState == 2) {
                g.drawImage(background, 0, 0, 0);
                g.setColor(0xffffff);
                String str1 = "更多精彩游戏";
                String str2 = "尽在游戏频道";
                String str3 = "wap.games.example";
                g.drawString(str1, (game.screenWidth - font.stringWidth(str1))
                        / 2 - 10, game.screenHeight / 3, 0);
                g.drawString(str2, (game.screenWidth - font.stringWidth(str2))
                        / 2 - 10, game.screenHeight / 3 + font.getHeight() + 5,
                        0);
                g.drawString(str3, (game.screenWidth - font.stringWidth(str3))
                        / 2 - 10, game.screenHeight / 3
                        + (font.getHeight() + 5) * 2, 0);
                int w = g.getFont().stringWidth("退出");
                int h = g.getFont().getHeight();
                g.drawString("确定", 2, game.screenHeight - h - 2, 0);
                g.drawString("退出", game.screenWidth - w - 2, game.screenHeight
                        - h - 2, 0);
            } else if (dialogState == 10) {
                String str3 = "没有存档！";
                g.setColor(0xffffff);
                g.drawString(str3, (game.screenWidth - font.stringWidth(str3))
                        / 2 - 10, game.screenHeight / 3, 0);
                int w = g.getFont().stringWidth("返回");
                int h = g.getFont().getHeight();
                g.drawString("返回", game.screenWidth - w - 2, game.screenHeight
                        - h - 2, 0);
            }
        }
    }

    public final void handleSoftKey(int keyCode) {
        if ( !visible ) {
            return;
        }
        // -7: right soft key, -6: left soft key
        if (keyCode == -7) {
            unloadBackground();
            // Only in title state 3 does the right key do more than hide the dialog.
            if (game.state == 3) {
                if (dialogState == 2) {
                    // destroyApp runs before notifyDestroyed, so the MIDlet cleans up before it
                    // tells the platform it has ended.
                    game.midlet.destroyApp(true);
                    game.midlet.notifyDestroyed();
                } else {
                    game.titleMenu.loadImages();
                }
            }
        } else if (keyCode == -6) {
            switch (dialogState) {
                case 0:
                case 2:
                    try {
                        // A failed request is only logged, and the application exits either way.
                        game.midlet.platformRequest(gameUrl);
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    game.midlet.destroyApp(true);
                    game.midlet.notifyDestroyed();
                    break;
                case 1:
                    // State 1 steps to 2, the portal screen, where a second left key opens the
                    // URL. States 10 and 1000 ignore the left key.
                    dialogState += 1;
            }
        }
    }
}
