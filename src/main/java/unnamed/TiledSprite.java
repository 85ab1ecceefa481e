/*
 * Cuts one or more images into equal tiles and draws any tile by frame number. addRegion appends
 * tiles, row by row, to the parallel srcX, srcY and frameImage tables and grows them by doubling.
 * setAnchor turns Graphics anchor bits into offsets. draw uses those tables and offsets to place
 * one frame, clipping when the image holds more than one tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledSprite {
    public Image[] images = new Image[2];
    /**
     * True when an image's region is one tile, so draw can use the image directly without
     * clipping.
     */
    public boolean[] fullTile = new boolean[2];
    public int imageCount;
    public int tileWidth;
    public int tileHeight;
    public int[] srcX;
    public int[] srcY;
    public int[] frameImage;
    public int frameCount = 0;
    /**
     * Graphics TOP|LEFT (16|4), which leaves both offsets at 0.
     */
    public int anchor = 20;
    public int offsetX = 0;
    public int offsetY = 0;

    public TiledSprite() {
    }

    public TiledSprite(Image image, int columns, int rows) {
        this.splitImage(image, columns, rows);
    }

    /**
     * A 96x32 image with 3 columns and 2 rows gives 32x16 tiles. A width of 50 with 3 columns
     * gives 16, which leaves a remainder and makes addRegion throw.
     */
    private void splitImage(Image image, int columns, int rows) {
        int width = image.getWidth();
        int height = image.getHeight();
        this.addRegion(image, 0, 0, width, height, width / columns, height / rows);
    }

    private void addRegion(Image image, int x, int y, int width, int height, int tileWidth, int tileHeight) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The region must lie inside the image, divide evenly into tiles and use the tile size set
        // by earlier regions; otherwise IllegalArgumentException is thrown.
        if (x >= 0 && y >= 0 && width > 0 && height > 0 && x + width <= imageWidth && y + height <= imageHeight && tileWidth > 0 && tileHeight > 0 && width % tileWidth == 0 && height % tileHeight == 0 && (this.tileWidth <= 0 || tileWidth == this.tileWidth) && (this.tileHeight <= 0 || tileHeight == this.tileHeight)) {
            if (this.imageCount >= this.images.length) {
                Image[] grownImages = new Image[this.images.length * 2];
                boolean[] grownFlags = new boolean[grownImages.length];
                System.arraycopy(this.images, 0, grownImages, 0, this.images.length);
                System.arraycopy(this.fullTile, 0, grownFlags, 0, this.fullTile.length);
                this.images = grownImages;
                this.fullTile = grownFlags;
            }

            this.images[this.imageCount] = image;
            this.fullTile[this.imageCount++] = width == tileWidth && height == tileHeight;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            int columns = width / tileWidth;
            int rows = height / tileHeight;
            // With 4 frames in tables of length 4, adding 6 tiles needs 10, so capacity goes 4, 8,
            // 16. With no tables yet, capacity is exactly the number needed.
            int needed = this.frameCount + columns * rows;
            int capacity;
            // double the frame tables until every new tile fits
            for (capacity = this.srcX != null ? this.srcX.length : needed; capacity < needed; capacity *= 2) {
            }

            int[] grown;
            if (this.srcX == null || capacity > this.srcX.length) {
                grown = new int[capacity];
                if (this.srcX != null) {
                    System.arraycopy(this.srcX, 0, grown, 0, this.frameCount);
                }

                this.srcX = grown;
                grown = new int[capacity];
                if (this.srcY != null) {
                    System.arraycopy(this.srcY, 0, grown, 0, this.frameCount);
                }

                this.srcY = grown;
                grown = new int[capacity];
                if (this.frameImage != null) {
                    System.arraycopy(this.frameImage, 0, grown, 0, this.frameCount);
                }

                this.frameImage = grown;
            }

            // Frames are numbered row by row, following any frames from earlier regions.
            for (int row = 0; row < rows; ++row) {
                for (int column = 0; column < columns; ++column) {
                    this.srcX[this.frameCount] = x + tileWidth * column;
                    this.srcY[this.frameCount] = y + tileHeight * row;
                    this.frameImage[this.frameCount] = this.imageCount - 1;
                    ++this.frameCount;
                }
            }

            // Recomputes the offsets because the tile size may have just been set.
            this.setAnchor(this.anchor);
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void setAnchor(int anchor) {
        this.anchor = anchor;
        this.offsetX = 0;
        this.offsetY = 0;
        // HCENTER (1) shifts left by half a tile and RIGHT (8) by a whole tile; VCENTER (2) and
        // BOTTOM (32) do the same vertically. A 24-pixel-wide tile with HCENTER gives offsetX -12.
        if ((anchor & 1) != 0) {
            this.offsetX = -(this.tileWidth >> 1);
        } else if ((anchor & 8) != 0) {
            this.offsetX = -this.tileWidth;
        }

        if ((anchor & 2) != 0) {
            this.offsetY = -(this.tileHeight >> 1);
        } else if ((anchor & 32) != 0) {
            this.offsetY = -this.tileHeight;
        }

    }

    public final void draw(Graphics graphics, int frame, int x, int y) {
        int imageIndex;
        if (this.fullTile[imageIndex = this.frameImage[frame]]) {
            graphics.drawImage(this.images[imageIndex], x, y, this.anchor);
        } else {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Clips to the tile's screen rectangle and draws the whole image shifted so the
            // frame's source corner lands there. For example, srcX 48 drawn at x 100 with the
            // top-left anchor puts the image at 52. The earlier clip is restored afterwards.
            graphics.clipRect(x + this.offsetX, y + this.offsetY, this.tileWidth, this.tileHeight);
            graphics.drawImage(this.images[imageIndex], x + this.offsetX - this.srcX[frame], y + this.offsetY - this.srcY[frame], 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
