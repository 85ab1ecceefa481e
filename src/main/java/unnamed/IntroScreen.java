/*
 * Draws the startup sequence from paint, using countdown, decremented once per paint, as the clock
 * for both the music prompt and the animation. handleKey reads the answer and starts the
 * animation. The constructor loads all images through ImageLoader; they are released by path when
 * the animation ends, just after the game is switched to state 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup screen. State 1001 is a music on/off prompt and 1002 a short sprite animation. The
 * animation ends with changeState(1), the splash screen, and state 1003, in which paint draws
 * nothing.
 */
public final class IntroScreen extends Widget {
    /**
     * Paints left in the current state: 40 before the prompt text shows, then 60 for the
     * animation.
     */
    private int countdown = 40;
    /**
     * Picks which image set loadImages, releaseImages and the animation use.
     */
    public boolean useLargeAssets;
    public int state;
    private MainCanvas game;
    private Image titleImage;
    private Image promptImage;
    private Image centerSprite;
    private Image leftSprite;
    private Image rightIdleSprite;
    private Image jumpSprite;
    private Image[] walkFrames = new Image[3];
    private Image centerFlash;
    private Image rightFlash;
    private Image largeBox;
    private Image smallBox;

    public IntroScreen(MainCanvas game) {
        this.game = game;
        this.loadImages();
    }

    private void loadImages() {
        this.useLargeAssets = true;
        this.promptImage = ImageLoader.loadImage("/res/tBAA/pic_4.png");
        this.titleImage = ImageLoader.loadImage("/res/tBAA/tzb.png");
        if (this.useLargeAssets) {
            ImageLoader.loadImage("/res/tBAA/cur.png");
            this.centerSprite = ImageLoader.loadImage("/res/tBAA/pic_1.png");
            this.leftSprite = ImageLoader.loadImage("/res/tBAA/pic_4.png");
            this.rightIdleSprite = ImageLoader.loadImage("/res/tBAA/sp.png");
            this.jumpSprite = ImageLoader.loadImage("/res/tBAA/feijoy.png");
            this.walkFrames[0] = ImageLoader.loadImage("/res/tBAA/pic_7.png");
            this.walkFrames[1] = ImageLoader.loadImage("/res/tBAA/pic_8.png");
            this.walkFrames[2] = ImageLoader.loadImage("/res/tBAA/pic_9.png");
            this.centerFlash = ImageLoader.loadImage("/res/tBAA/pic_10.png");
            this.rightFlash = ImageLoader.loadImage("/res/tBAA/pic_11.png");
        } else {
            this.largeBox = ImageLoader.loadImage("/res/tBAA/Gadd.png");
            this.smallBox = ImageLoader.loadImage("/res/tBAA/box.png");
        }

        this.state = 1001;
    }

    private void releaseImages() {
        // Releases by the same paths loadImages used and clears the matching fields.
        ImageLoader.releaseImage("/res/tBAA/pic_4.png");
        ImageLoader.releaseImage("/res/tBAA/tzb.png");
        this.promptImage = null;
        this.titleImage = null;
        if (this.useLargeAssets) {
            ImageLoader.releaseImage("/res/tBAA/cur.png");
            ImageLoader.releaseImage("/res/tBAA/pic_1.png");
            ImageLoader.releaseImage("/res/tBAA/pic_4.png");
            ImageLoader.releaseImage("/res/tBAA/sp.png");
            ImageLoader.releaseImage("/res/tBAA/feijoy.png");
            ImageLoader.releaseImage("/res/tBAA/pic_7.png");
            ImageLoader.releaseImage("/res/tBAA/pic_8.png");
            ImageLoader.releaseImage("/res/tBAA/pic_9.png");
            ImageLoader.releaseImage("/res/tBAA/pic_10.png");
            ImageLoader.releaseImage("/res/tBAA/pic_11.png");
            this.centerSprite = null;
            this.leftSprite = null;
            this.rightIdleSprite = null;
            this.jumpSprite = null;
            this.walkFrames[0] = null;
            this.walkFrames[1] = null;
            this.walkFrames[2] = null;
            this.centerFlash = null;
            this.rightFlash = null;
        } else {
            ImageLoader.releaseImage("/res/tBAA/Gadd.png");
            ImageLoader.releaseImage("/res/tBAA/box.png");
            this.largeBox = null;
            this.smallBox = null;
        }

    }

    public final void start() {
        this.visible = true;
        this.state = 1001;
    }

    public final void paint(Graphics graphics, int layer) {
        switch (this.state) {
            case 1000:
                return;
            case 1001:
                // The prompt text first appears on the 40th paint, when countdown reaches 0.
                --this.countdown;
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawImage(this.titleImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 30, 3);
                graphics.drawImage(this.promptImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight * 3 / 4 - 10, 3);
                if (this.countdown <= 0) {
                    String prompt = MainCanvas.screenWidth > 128 ? "是否开启音乐？" : "开启音乐？";
                    graphics.drawString(prompt, (MainCanvas.screenWidth - graphics.getFont().stringWidth(prompt)) / 2, MainCanvas.screenHeight * 3 / 4 - 10 + this.promptImage.getHeight() / 2, 0);
                    graphics.drawString("是", 0, MainCanvas.screenHeight, 36);
                    graphics.drawString("否", MainCanvas.screenWidth, MainCanvas.screenHeight, 40);
                    // Once the prompt shows, each paint takes countdown to -1 and this puts it
                    // back to 0. It stays at 0 between paints, so handleKey accepts an answer.
                    if (this.countdown == -1) {
                        this.countdown = 0;
                    }
                }

                return;
            case 1002:
                // handleKey sets countdown to 60, so the animation lasts 60 paints. Each of the
                // three figures changes image at its own thresholds.
                --this.countdown;
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                if (this.useLargeAssets) {
                    graphics.drawImage(this.centerSprite, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                    // Left figure: leftSprite above 40, walk frames from 40 to 26, jumpSprite from
                    // 25 down.
                    if (this.countdown > 40) {
                        graphics.drawImage(this.leftSprite, MainCanvas.screenWidth / 2 - 50, MainCanvas.screenHeight / 2 - 5, 3);
                    } else if (this.countdown > 25) {
                        // The walk frame cycles as countdown falls. At 40, 41 % 3 = 2 gives index
                        // 0; 39 gives 1; 38 gives 2. The other figures use offsets 0 and +2, so
                        // each also starts walking on frame 0 (centre at 35, right at 30).
                        graphics.drawImage(this.walkFrames[2 - (this.countdown + 1) % 3], MainCanvas.screenWidth / 2 - 50, MainCanvas.screenHeight / 2 - 5, 3);
                    } else {
                        graphics.drawImage(this.jumpSprite, MainCanvas.screenWidth / 2 - 53, MainCanvas.screenHeight / 2, 3);
                    }

                    // Centre figure: centerFlash above 35, walk frames from 35 to 19, leftSprite
                    // from 18 down.
                    if (this.countdown > 35) {
                        graphics.drawImage(this.centerFlash, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                    } else if (this.countdown > 18) {
                        graphics.drawImage(this.walkFrames[2 - this.countdown % 3], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 5, 3);
                    } else {
                        graphics.drawImage(this.leftSprite, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                    }

                    // Right figure: rightFlash above 30, walk frames from 30 to 11,
                    // rightIdleSprite from 10 down.
                    if (this.countdown > 30) {
                        graphics.drawImage(this.rightFlash, MainCanvas.screenWidth / 2 + 50, MainCanvas.screenHeight / 2, 3);
                    } else if (this.countdown > 10) {
                        graphics.drawImage(this.walkFrames[2 - (this.countdown + 2) % 3], MainCanvas.screenWidth / 2 + 50, MainCanvas.screenHeight / 2 - 5, 3);
                    } else {
                        graphics.drawImage(this.rightIdleSprite, MainCanvas.screenWidth / 2 + 51, MainCanvas.screenHeight / 2, 3);
                    }
                } else if (this.countdown > 30) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    graphics.drawImage(this.largeBox, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                } else {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    graphics.drawImage(this.smallBox, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                }

                // Reached on the 60th animation paint, after this frame has drawn. State becomes
                // 1003 first, so later paints draw nothing, and the images are released last.
                if (this.countdown == 0) {
                    this.state = 1003;
                    this.game.changeState(1);
                    this.releaseImages();
                }

                return;
            default:
        }
    }

    public final void handleKey(int keyCode) {
        switch (this.state) {
            case 1000:
                return;
            case 1001:
                // Answers count only while the prompt is showing and countdown is held at 0.
                if (this.countdown == 0) {
                    // Key code -6 turns music on and starts playback, and -7 turns it off. Both
                    // restart countdown at 60 for the animation.
                    if (keyCode == -6) {
                        this.game.soundOn = true;
                        this.game.playMusic(false);
                        this.state = 1002;
                        this.countdown = 60;
                    } else if (keyCode == -7) {
                        this.game.soundOn = false;
                        this.state = 1002;
                        this.countdown = 60;
                    }

                    // Runs for any key once the prompt is up, passing the current soundOn even if
                    // the key was neither answer.
                    if (this.useLargeAssets) {
                        this.game.setActive(this.game.soundOn);
                    }
                }
                break;
            default:
        }
    }
}
