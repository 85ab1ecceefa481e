/*
 * Loads MIDP images from resource paths through a static Hashtable cache keyed by the path, so
 * repeated loadImage calls for one path return the same Image. releaseImage drops the entry, so
 * the next load for that path creates the image again.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
  /**
   * Only successful loads are stored, so a missing file is tried again on every call.
   */
  private static Hashtable imageCache;

  static {
    // Per-degree sine (scaled by 32767) and tangent (scaled by 256) tables; built but never read.
    short[] sineTable = {
      0, 572, 1144, 1715, 2286, 2856, 3425, 3993, 4560, 5126,
      5690, 6252, 6813, 7371, 7927, 8481, 9032, 9580, 10126, 10668,
      11207, 11743, 12275, 12803, 13328, 13848, 14365, 14876, 15384, 15886,
      16384, 16877, 17364, 17847, 18324, 18795, 19261, 19720, 20174, 20622,
      21063, 21498, 21926, 22348, 22763, 23170, 23571, 23965, 24351, 24730,
      25102, 25466, 25822, 26170, 26510, 26842, 27166, 27482, 27789, 28088,
      28378, 28660, 28932, 29197, 29452, 29698, 29935, 30163, 30382, 30592,
      30792, 30983, 31164, 31336, 31499, 31651, 31795, 31928, 32052, 32166,
      32270, 32365, 32449, 32524, 32588, 32643, 32688, 32723, 32748, 32763,
      32767
    };
    short[] tangentTable = {
      0, 4, 9, 13, 18, 22, 27, 31, 36, 41,
      45, 50, 54, 59, 64, 69, 73, 78, 83, 88,
      93, 98, 103, 109, 114, 119, 125, 130, 136, 142,
      148, 154, 160, 166, 173, 179, 186, 193, 200, 207,
      215, 223, 231, 239, 247, 256, 265, 275, 284, 294,
      305, 316, 328, 340, 352, 366, 380, 394, 410, 426,
      443, 462, 481, 502, 525, 549, 575, 603, 634, 667,
      703, 743, 788, 837, 893, 955, 1027, 1109, 1204, 1317,
      1452, 1616, 1822, 2085, 2436, 2926, 3661, 4885, 7331, 14666
    };
    imageCache = new Hashtable();
  }

  public static final Image loadImage(String file) {
    Image image;
    // A cache hit returns the stored Image without reading the resource.
    if ((image = (Image)imageCache.get(file)) == null) {
      try {
        // On IOException nothing is cached and the method returns null, so callers get null for a
        // missing image.
        image = Image.createImage(file);
        imageCache.put(file, image);
      } catch (IOException ignored) {
        // missing image: return null
      }
    }

    return image;
  }

  public static final void releaseImage(String name) {
    // Removing a path that is not cached has no effect.
    imageCache.remove(name);
  }
}
