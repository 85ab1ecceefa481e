/*
 * Checks TiledSprite's grid of columns by rows over an image: a 3-column grid on a 10-pixel-wide
 * image is refused, and a red-then-blue 20 by 10 sheet cut into two tiles draws, as frame 1 at x
 * 5, blue only from x 5 to 14.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TiledSprite's grid: it must divide the image, and a frame draws only its own tile. */
public class TiledSpriteTest {

    @BeforeClass
    public static void onThePhone() {
        Phone.start();
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAGridThatDoesNotDivideTheImage() {
        new TiledSprite(Image.createImage(10, 10), 3, 1);
    }

    @Test
    public void drawsOnlyTheChosenFrame() {
        Image sheet = Image.createImage(20, 10);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 10, 10);
        g.setColor(0x0000FF);
        g.fillRect(10, 0, 10, 10);
        TiledSprite sprite = new TiledSprite(sheet, 2, 1);

        Image target = Image.createImage(30, 10);
        sprite.draw(target.getGraphics(), 1, 5, 0);
        // A new mutable image is white, so white at x 4 and x 15 shows nothing was drawn outside
        // the tile.
        assertEquals(0xFFFFFF, Phone.rgb(target, 4, 5));
        assertEquals(0x0000FF, Phone.rgb(target, 5, 5));
        assertEquals(0x0000FF, Phone.rgb(target, 14, 5));
        assertEquals(0xFFFFFF, Phone.rgb(target, 15, 5));
    }
}
