import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class RegionRenderer {
  public int[] pixels;
  public Rect region = new Rect();
  public int pixelCount;
  public DirectGraphics graphics;
  public boolean inverted;

  /**
   * Zero width and height force the next drawRegion with any real size to capture again.
   */
  public final void resetRegion() {
    region.x = 0;
    region.y = 0;
    region.width = 0;
    region.height = 0;
  }

  // Halves each colour channel by shifting it right within its own byte
  public final int shiftColor(int color, int shift) {
    // Each channel is masked before and after the shift so bits never spill into the neighbouring
    // channel; a shift of 1 turns 0xFF8040 into 0x7F4020.
    return (color & 16711680) >> shift & 16711680
        | (color & '\uff00') >> shift & '\uff00'
        | (color & 255) >> shift & 255;
  }

  public final void draw(Graphics g, int x, int y, int width, int height) {
    drawRegion(g, x, y, width, height, true);
  }

  public final void drawDimmed(Graphics g, int x, int y, int width, int height) {
    drawRegion(g, x, y, width, height, false);
  }

  // The captured pixels are only re-read and filtered when the region changes
  public final void drawRegion(Graphics g, int x, int y, int width, int height, boolean invert) {
    graphics = DirectUtils.getDirectGraphics(g);
    // The size includes eight spare columns per row, so a 100x20 region needs 2160 ints and the
    // loops below filter them too.
    pixelCount = (width + 8) * height;
    // The array only grows, so a smaller region reuses the larger buffer from an earlier call.
    if (pixels == null || pixelCount > pixels.length) {
      pixels = new int[pixelCount];
    }

    // A region equal to the last one, filtered the same way, skips capture and filtering and
    // draws the cached pixels again.
    if (region.x != x || region.y != y || region.width != width || region.height != height || inverted != invert) {
      try {
        // The 888 format gives 24-bit RGB ints with row scan length equal to width.
        graphics.getPixels(pixels, 0, width, x, y, width, height, 888);
      } catch (Exception e) {}

      int i;
      if (invert) {
        for (i = 0; i < pixelCount; i++) {
          // Inverting keeps only the low 24 bits, so the alpha byte is always zero.
          pixels[i] = (pixels[i] ^ 0x00FFFFFF) & 0x00FFFFFF;
        }
      } else {
        for (i = 0; i < pixelCount; i++) {
          pixels[i] = shiftColor(pixels[i], 1);
        }
      }

      // The region is recorded only after filtering, so the next call with the same bounds reuses
      // the pixels.
      DrawUtil.setRect(region, x, y, width, height);
      inverted = invert;
    }

    try {
      graphics.drawPixels(pixels, false, 0, width, x, y, width, height, 0, 888);
    } catch (Exception e) {}
  }
}
