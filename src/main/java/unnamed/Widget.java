/*
 * Base for drawable items. It holds position, size, visibility, an anchor-derived draw offset and
 * a table of int rows, with empty paint and onEvent hooks for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
  public int[][] rows = null;
  public int armedCount = 0;
  public boolean visible = true;
  public int originX;
  public int originY;
  public int width;
  public int height;
  public int offsetX;
  public int offsetY;
  public int anchor = 20;

  public Widget() {
    this(4);
  }

  public Widget(int rowCount) {
    this.rows = new int[rowCount][3];
  }

  public void paint(Graphics g, int layer) {
  }

  public void onEvent(int row, int now) {
  }

  /**
   * Uses MIDP anchor bits: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM. For example, width 50 with
   * HCENTER gives offsetX -25. Call this again after any resize.
   */
  public final void setAnchor(int anchor) {
    this.offsetX = this.offsetY = 0;
    this.anchor = anchor;
    if ((anchor & 1) != 0) {
      this.offsetX = -(this.width >> 1);
    } else if ((anchor & 8) != 0) {
      this.offsetX = -this.width;
    }

    if ((anchor & 2) != 0) {
      this.offsetY = -(this.height >> 1);
    } else if ((anchor & 32) != 0) {
      this.offsetY = -this.height;
    }

  }

  public final void growRows() {
    // Doubles the row count while keeping the existing rows.
    int[][] bigger = new int[this.rows.length * 2][3];
    System.arraycopy(this.rows, 0, bigger, 0, this.rows.length);
    this.rows = bigger;
  }
}
