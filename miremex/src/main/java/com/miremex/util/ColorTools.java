/*
 * Converts colors between packed 32-bit ARGB integers, SWT RGB and Color objects, AWT colors and
 * component arrays, and derives related colors such as a contrasting text color, a color flattened
 * onto white and a scaled shade. Packing uses the mask and shift constants, whose shifts count hex
 * digits, so every use multiplies them by 4. SWT Color and Image objects made here belong to the
 * current display and to the caller.
 */
package com.miremex.util;

import com.miremex.ui.ChartColors;

import java.awt.Color;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorTools {

  // Shift values are given in hex digits (multiply by 4 for bits)

  // Alpha
  public static final int A_MASK = 0xff000000;
  public static final int A_SHIFT = 6;

  // Red
  public static final int R_MASK = 0x00ff0000;
  public static final int R_SHIFT = 4;

  // Green
  public static final int G_MASK = 0x0000ff00;
  public static final int G_SHIFT = 2;

  // Blue
  public static final int B_MASK = 0x000000ff;
  public static final int B_SHIFT = 0;

  public static final Integer WHITE = getIntegerArgb(Color.WHITE);
  public static final Integer BLACK = getIntegerArgb(Color.BLACK);
  public static final Integer GRAY = getIntegerArgb(Color.GRAY);
  @Deprecated
  public static final RGB selectionColor = new RGB(0xFF, 0xF5, 0x7D);

  /**
   * @return integer color: 8 bit opacity / R intensity / G intensity / B intensity
   */
  public static final int convertRGBColor(RGB c, int opacity) {
    // Opacity is masked to 8 bits but the channels are not; for example RGB(255, 128, 0) with
    // opacity 255 packs to 0xFFFF8000.
    return ((opacity & 0xff) << A_SHIFT * 4) | (c.red << R_SHIFT * 4) | (c.green << G_SHIFT * 4) | (c.blue << B_SHIFT * 4);
  }

  /**
   * Channels are scaled from 0..1 and truncated, so 0.5 becomes 127; opacity is already on the
   * 0..255 scale and is only truncated.
   */
  private static int toArgb(double r, double g, double b, double opacity) {
    final int r1 = (int) (255*r);
    final int g1 = (int) (255*g);
    final int b1 = (int) (255*b);
    final int opacity1 = (int)opacity;
    final RGB rgb = new RGB(r1, g1, b1);
    return convertRGBColor(rgb, opacity1);
  }

  /**
   * Convert color to int
   *
   * @param color color represented as float array. [0] - red, [1] - green, [2] - blue, [3] - opacity.
   *              Range for [0], [1], [2]: 0..1, for [3]: 0..255
   * @return integer color: 8 bit opacity / R intensity / G intensity / B intensity
   */
  public static int convertRGBColor(float[] color) {
    return toArgb(color[0], color[1], color[2], color[3]);
  }

  /**
   * Convert color to int
   *
   * @param color color represented as double array. [0] - red, [1] - green, [2] - blue, [3] - opacity.
   *              Range for [0], [1], [2]: 0..1, for [3]: 0..255
   * @return integer color: 8 bit opacity / R intensity / G intensity / B intensity
   */
  public static int convertRGBColor(double[] color) {
    return toArgb(color[0], color[1], color[2], color[3]);
  }

  /**
   * @return color in RGB format
   */
  public static final RGB getRGB(int integerColor) {
    // Alpha is dropped here; getAlpha reads it on its own.
    int red = (integerColor & R_MASK) >> R_SHIFT * 4;
    int green = (integerColor & G_MASK) >> G_SHIFT * 4;
    int blue = integerColor & B_MASK;
    return new RGB(red, green, blue);
  }

  /**
   * @return org.eclipse.swt.graphics.Color
   */
  public static final org.eclipse.swt.graphics.Color getColor(int integerColor) {
    RGB rgb = getRGB(integerColor);
    // A new color is created on each call, so the caller must dispose it.
    return createColor(rgb);
  }

  /**
   * @return opacity component of the integer color
   */
  public static final int getAlpha(int integerColor) {
    return (integerColor >> A_SHIFT * 4) & 0xff;
  }

  /**
   * Get Argb color
   */
  public static final int getIntegerArgbBySWTColor(org.eclipse.swt.graphics.Color color) {
    // Alpha is always forced to 0xff, so the result is opaque.
    return 0xff000000 | ((color.getRed() & 0xff) << 16) | ((color.getGreen() & 0xff) << 8) | ((color.getBlue() & 0xff) << 0);
  }

  public static final int getIntegerArgb(Color color) {
    // AWT getRGB already returns packed ARGB including alpha, in the same layout as the constants
    // above.
    return color.getRGB();
  }

  /**
   * Get AWT color by integer
   */
  public static final Color getAWTColorByInteger(Integer color) {
    // The true flag keeps the alpha byte instead of treating the color as opaque; null passes
    // through as null.
    return (color != null) ? new Color(color, true) : null;
  }

  public static final org.eclipse.swt.graphics.Color createColor(RGB c) {
    // Display.getCurrent() is null off the UI thread, so callers need to be on that thread.
    return new org.eclipse.swt.graphics.Color(Display.getCurrent(), c);
  }

  /**
   * Draws an 11x11 swatch inset 3 pixels inside a 17x17 image; the GC and color are disposed here,
   * and the image is left for the caller to dispose.
   */
  public static final Image createColoredImage(RGB c) {
    int width = 17;
    int height = 17;
    Image img = new Image(Display.getCurrent(), width, height);
    GC gc = new GC(img);
    org.eclipse.swt.graphics.Color color = createColor(c);
    gc.setBackground(color);
    gc.fillRectangle(3, 3, width - 6, height - 6);
    gc.dispose();
    color.dispose();
    return img;
  }

  public static org.eclipse.swt.graphics.Color getTextForeground(RGB rgb) {
    // Uses black on light backgrounds: the channel sum is compared with 384, an average of 128, so
    // (200, 200, 0) sums to 400 and gets black text.
    return rgb.red + rgb.green + rgb.blue > 384 ? ColorConstants.black : ColorConstants.white;
  }

  /**
   * Flattens a translucent color onto white in HSB space: saturation is scaled by the alpha
   * fraction and brightness is raised toward 1 by the rest, with hue kept. Alpha 0 gives white,
   * and the result is always opaque.
   */
  public static int convertTransparencyToColor(int color) {
    if (((color >>> 24) & 0xFF) != 0xFF) {
      float transparency = ((color >>> 24) & 0xFF) / 255f;
      float[] rgbhsv = getRGB(color).getHSB();
      float satur = rgbhsv[1] * transparency;
      float br = rgbhsv[2] + ((1f - rgbhsv[2]) * (1f - transparency));
      RGB rgb = new RGB(rgbhsv[0], satur, br);
      return convertRGBColor(rgb, 0xFF);
    } else {
      return color;
    }
  }

  /**
   * Scales each RGB channel with rounding and clamping while keeping the alpha byte; 0x80402010
   * times 1.5 gives 0x80603018.
   */
  public static Integer multiplyRGB(Integer color, double multiply) {
    if (color == null) {
      return null;
    }
    int rBM = (color & R_MASK) >>> R_SHIFT * 4;
    int gBM = (color & G_MASK) >>> G_SHIFT * 4;
    int bBM = (color & B_MASK) >>> B_SHIFT * 4;
    int red = clampComponent(rBM * multiply) << R_SHIFT * 4;
    int green = clampComponent(gBM * multiply) << G_SHIFT * 4;
    int blue = clampComponent(bBM * multiply) << B_SHIFT * 4;
    return (~(R_MASK + G_MASK + B_MASK) & color) | (red | green | blue);
  }

  /**
   * Rounds half up and then clamps, so 127.5 becomes 128, 300 becomes 255 and -3 becomes 0.
   */
  private static int clampComponent(double component) {
    int roundC = (int) Math.floor(component + 0.5);
    return (roundC < 0) ? 0 : (roundC > 0xff) ? 0xff : roundC;
  }

  @Deprecated
  private static final List<Integer> predefinedColors = ChartColors.predefinedColors();

  /**
   * Returns the palette entry after the given color, wrapping from last to first; a color not in
   * the palette, or null, gets a random entry.
   */
  @Deprecated
  public static int getPredefinedColor(Integer color) {
    int indexOf = predefinedColors.indexOf(color);
    int size = predefinedColors.size();
    if (indexOf != -1) {
      return predefinedColors.get((++indexOf) % size);
    } else {
      return predefinedColors.get((int) (Math.random() * size));
    }
  }

}
