/*
 * Shows two full-screen images in turn, each centered on white and timed by paint calls rather
 * than a clock: the first for 30 paints, then the second for 30. After that it releases both
 * images and asks the owner for state 2. The constructor loads the images and start resets the
 * phase and counters. onEvent does nothing, so progress depends entirely on repaints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Widget {
  public MainCanvas owner;
  public Image logoImage;
  public Image infoImage;
  private int phase;
  public int logoTicks;
  public int infoTicks;
  public static int PHASE_LOGO = 0;
  public static int PHASE_INFO = 1;

  public SplashScreen(MainCanvas owner) {
    this.owner = owner;
    this.logoImage = ImageLoader.loadImage("/res/tBAA/monternet.png");
    this.infoImage = ImageLoader.loadImage("/res/tBAA/baibaoxiang.png");
  }

  public final void start() {
    this.visible = true;
    this.phase = PHASE_LOGO;
    this.infoTicks = this.logoTicks = 0;
  }

  private void releaseImages() {
    ImageLoader.releaseImage("/res/tBAA/monternet.png");
    ImageLoader.releaseImage("/res/tBAA/baibaoxiang.png");
    this.logoImage = null;
    this.infoImage = null;
  }

  public final void paint(Graphics g, int layer) {
    if (this.visible) {
      if (this.phase == PHASE_LOGO) {
        // The paint that finds 30 ticks only switches the phase and draws nothing, so the second
        // image first appears on the following paint.
        if (this.logoTicks < 30) {
          g.setColor(16777215);
          g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          // Anchor 3 is HCENTER | VCENTER, which centers the image on the middle of the screen.
          g.drawImage(this.logoImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
          ++this.logoTicks;
        } else {
          this.phase = PHASE_INFO;
        }
      } else if (this.phase == PHASE_INFO) {
        if (this.infoTicks < 30) {
          g.setColor(16777215);
          g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
          g.drawImage(this.infoImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
          ++this.infoTicks;
        } else {
          // Images are released before the state change. start does not reload them, since only
          // the constructor loads them.
          this.releaseImages();
          this.owner.changeState(2);
        }
      }

    }
  }

  public final void onEvent(int row, int now) {
  }
}
