/*
 * Word-wraps a string into lines that fit the panel width and draws the visible part, clipped to
 * the panel and shifted up by a pixel scroll offset. Layout runs lazily on the next paint after
 * setWidth marks it stale. The text is split at newlines and each part is wrapped by splitLine
 * into entries of lines. Then totalHeight, the per-line alignment offsets and, for a fit-to-text
 * panel, the height are updated. paint draws only the rows that meet the window.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPanel extends Widget {
  public String text;
  public int color = 0;
  public Font font;
  public int totalHeight = 0;
  public int scrollOffset = 0;
  public int lineHeight;
  /**
   * Each row is {start index, char count, pixel width, x offset}; there is room for 5 and the
   * array doubles when full.
   */
  public short[][] lines = new short[5][4];
  public int lineCount = 0;
  public int alignment = 0;
  /** Upper bound on the characters tried for one wrapped line */
  private static int maxLineChars = 32;
  public boolean needsLayout = true;
  /** Set when the height was given as zero or less, so each layout sizes the panel anew. */
  private boolean fitsText;

  public TextPanel(String text, Font font, int width, int height) {
    this.text = text;
    this.font = font == null ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) : font;

    this.setWidth(width);
    this.setHeight(height);
  }

  public final void setWidth(int width) {
    this.width = width;
    this.needsLayout = true;
    this.setAnchor(this.anchor);
  }

  public final void setHeight(int height) {
    // Before the first layout totalHeight is 0, so a fit-to-text panel has height 0 until layout
    // calls this again with the measured total.
    this.fitsText = height <= 0;
    this.height = height > 0 ? height : this.totalHeight;
    // Every height change, including the one at the end of each layout, resets scrolling to the
    // top.
    this.scrollOffset = 0;
    this.setAnchor(this.anchor);
  }

  public final void scroll(int ticks) {
    this.scrollOffset += ticks;

    // Clamped at 0 and at totalHeight, so the last line can scroll up to the top edge.
    if (this.scrollOffset > this.totalHeight) {
      this.scrollOffset = this.totalHeight;
    } else if (this.scrollOffset < 0) {
      this.scrollOffset = 0;
    }
  }

  public final void setAlignment(int align) {
    this.alignment = align;

    // Alignment 1 centers, 2 right-aligns and anything else left-aligns; with width 100 and a
    // 60-pixel line the offsets are 20, 40 and 0.
    for(int i = this.lineCount; --i >= 0; this.lines[i][3] = (short)(align == 1 ? (this.width - this.lines[i][2]) / 2 : (align == 2 ? this.width - this.lines[i][2] : 0))) {
    }
  }

  public final void setPosition(int x, int y) {
    this.originX = x;
    this.originY = y;
  }

  public final void layout() {
    maxLineChars = 32;
    this.lineCount = 0;
    int i = 0;
    // Char 10 is newline. A segment between two adjacent newlines has start equal to end, so
    // splitLine adds no line for it.
    int lastPos = this.text.indexOf(10);
    char[] characters;
    int len = (characters = this.text.toCharArray()).length;
    for(; lastPos != -1; lastPos = this.text.indexOf(10, i)) {
      this.splitLine(characters, i, lastPos);
      i = lastPos + 1;
    }

    // Text after the last newline is wrapped here, so a trailing newline adds no empty line.
    if (i < len) {
      this.splitLine(characters, i, len);
    }

    this.totalHeight = this.lineCount * this.lineHeight;
    this.setAlignment(this.alignment);
    this.setHeight(this.fitsText ? 0 : this.height);
  }

  // Binary-searches the longest prefix that fits the width, then backs up
  // to a space within the last third of the line when possible.
  private void splitLine(char[] chars, int start, int end) {
    int maxWidth = this.width;
    int i = 0;

    int limit;
    int guessEnd;
    int high;
    for(limit = end; start < limit; start = i) {
      int low = start;
      // The first guess is capped at width/2 chars and at maxLineChars. For example, width 100
      // with 80 chars left tries 32.
      high = i = (guessEnd = end > start + (maxWidth >> 1) ? start + (maxWidth >> 1) : end) - start > maxLineChars ? start + maxLineChars : guessEnd;

      // Trace with 6-pixel chars, width 100 and 80 chars left: 32 chars give 192 pixels, too wide,
      // so high is 32 and i is 16. 96 fits, so low is 16 and i is 24. Then 144, 120, 108 and 102
      // are all too wide, moving i to 20, 18, 17 and 16. Now low equals i, giving a 16-char line
      // of 96 pixels. If the first guess fits, the midpoint is i again and it is accepted at once.
      while(low < i && i <= high) {
        int width;
        if ((width = this.measureWidth(chars, start, i - start)) < maxWidth) {
          low = i;
          i = i + high >> 1;
        } else {
          if (width <= maxWidth) {
            break;
          }

          high = i;
          i = low + high >> 1;
        }
      }

      int lineWrapAdjust = 0;
      wrap: {
        if (i < limit && chars[i] != ' ') {
          // A break space is searched only above this bound: for a 16-char line it checks offsets
          // 15 down to 12. If none of these is a space, the line is cut mid-word.
          int breakLimit = i - (i - start) / 3;
          int pos = i;

          do {
            if (--pos <= breakLimit) {
              break wrap;
            }
          } while(chars[pos] != ' ');

          // The next line starts after the space, and the -1 keeps that space out of this line's
          // length.
          i = pos + 1;
          lineWrapAdjust = -1;
        } else if (i < limit) {
          lineWrapAdjust = -1;
          ++i;
        }
      }

      if (this.lineCount == this.lines.length) {
        short[][] longLines = new short[this.lineCount * 2][4];
        System.arraycopy(this.lines, 0, longLines, 0, this.lineCount);
        this.lines = longLines;
      }

      // Stored as short, so starts, lengths and widths are limited to 32767.
      this.lines[this.lineCount][0] = (short)start;
      this.lines[this.lineCount][1] = (short)(i - start + lineWrapAdjust);
      this.lines[this.lineCount][2] = (short)this.measureWidth(chars, start, this.lines[this.lineCount][1]);
      ++this.lineCount;
    }

  }

  public void paint(Graphics g, int layer) {
    int origClipX = g.getClipX();
    int origClipY = g.getClipY();
    int origClipW = g.getClipWidth();
    int origClipH = g.getClipHeight();
    Font origFont = g.getFont();

    // lineHeight must be set before layout, which multiplies by it for totalHeight.
    if (this.needsLayout) {
      this.lineHeight = this.font.getHeight();
      this.layout();
      this.needsLayout = false;
    }

    // clipRect intersects with the caller's clip, which is restored at the end.
    g.clipRect(this.originX + this.offsetX, this.originY + this.offsetY, this.width, this.height);
    int firstLine = this.scrollOffset / this.lineHeight;
    int lastLine;
    if ((lastLine = (this.scrollOffset + this.height + this.lineHeight - 1) / this.lineHeight) > this.lineCount) {
      lastLine = this.lineCount;
    }
    g.setColor(this.color);
    g.setFont(this.font);
    int y = this.offsetY + this.originY - this.scrollOffset + firstLine * this.lineHeight;
    char[] chars = this.text.toCharArray();

    for(int i = firstLine; i < lastLine; y += this.lineHeight) {
      // Anchor 20 is TOP | LEFT, so y is the top of the text row.
      g.drawChars(chars, this.lines[i][0], this.lines[i][1], this.originX + this.offsetX + this.lines[i][3], y, 20);
      ++i;
    }

    g.setFont(origFont);
    g.setClip(origClipX, origClipY, origClipW, origClipH);
  }

  private int measureWidth(char[] chars, int start, int length) {
    int totalWidth = 0;

    for(int i = 0; i < length; ++i) {
      totalWidth += this.font.charWidth(chars[start + i]);
    }

    return totalWidth;
  }
}
