/*
 * Shows a text panel as a boxed layer on the owner canvas and, when the text is taller than the
 * box, scrolls it one pixel per step using one-shot events from the owner. show registers it on
 * its layer, and the next paint that finds overflow arms the first event. Each event on row 0
 * scrolls and re-arms until a paint sees the last line. hide removes it from the layer and stops
 * the chain.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectableLabel extends TextPanel {
  public int layerId = 10;
  public MainCanvas owner;
  /**
   * Lets paint arm only the first event (with 2000); later ones are armed by onEvent (with 100).
   */
  private boolean needsTimer = true;
  private boolean atBottom = false;

  public SelectableLabel(MainCanvas owner, String text, Font font, int x, int y, int width, int height) {
    super(text, font, width, height);
    this.originX = x;
    this.originY = y;
    this.owner = owner;
    this.visible = false;
  }

  public final void show() {
    this.visible = true;
    this.scrollOffset = 0;
    this.owner.addToLayer(this, this.layerId);
    this.needsTimer = true;
    this.atBottom = false;
  }

  public final void hide() {
    this.visible = false;
    this.scrollOffset = 1;
    this.owner.removeFromLayer(this, this.layerId);
    this.needsTimer = false;
    // Setting atBottom keeps a pending event from re-arming.
    this.atBottom = true;
  }

  public final void paint(Graphics g, int layer) {
    if (this.visible && layer == this.layerId) {
      g.setColor(14928264);
      // A 2-pixel border in one color, then the inner fill in another, under the text.
      g.fillRect(this.originX - 2, this.originY - 2, this.width + 4, this.height + 4);
      g.setColor(16771774);
      g.fillRect(this.originX, this.originY, this.width, this.height);
      super.paint(g, layer);
      if (this.scrollOffset + this.height < this.totalHeight) {
        this.atBottom = false;
        if (this.needsTimer) {
          this.owner.scheduleOneShot(this, 0, 2000);
          this.needsTimer = false;
          return;
        }
      } else {
        this.atBottom = true;
      }

    }
  }

  public final void onEvent(int row, int now) {
    if (row == 0) {
      this.scroll(1);
      // atBottom is refreshed only by paint, so this can re-arm until a paint finds the bottom.
      if (!this.atBottom) {
        this.owner.scheduleOneShot(this, 0, 100);
      }
    }

  }
}
