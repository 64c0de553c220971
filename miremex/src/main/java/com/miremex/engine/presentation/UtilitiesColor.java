package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/** Color constants, color conversion utilities, and pre-defined textures. */
public final class UtilitiesColor implements ColorConstants {
  /** Predefined texture with green grass background */
  public static final Texture grassTexture = createTexture("grassTexture", darkGreen, white, null);

  /** Predefined texture with grey tarmac background */
  public static final Texture tarmacTexture = createTexture("tarmacTexture", gray, white, null);

  /** Predefined texture with sandy background */
  public static final Texture sandTexture = createTexture("sandTexture", tan, white, null);

  /** Predefined texture with gravely background */
  public static final Texture gravelTexture = createTexture("gravelTexture", tan.darker(), white, null);

  /** Predefined texture with orange brickwork background */
  public static final Texture brickRedTexture = createTexture("brickRedTexture", feldspar, white, null);

  /** Predefined texture with grey brickwork background */
  public static final Texture brickWhiteTexture = createTexture("brickWhiteTexture", gray, white, darkGray);

  /** Predefined texture with basic concrete background */
  public static final Texture concreteTexture = createTexture("concreteTexture", silver.darker(), white, null);

  /** Predefined texture with ceramic tiled pattern */
  public static final Texture roofCeramicTexture = createTexture("roofCeramicTexture", saddleBrown, white, feldspar);

  /** Predefined texture with metal panel pattern */
  public static final Texture roofMetalTexture = createTexture("roofMetalTexture", silver, white, whiteSmoke);

  /** Predefined texture with water background */
  public static final Texture waterTexture = createTexture("waterTexture", teal, white, lightCyan);

  /** Predefined texture with wooden parquet flooring */
  public static final Texture floorWoodTexture = createTexture("floorWoodTexture", burlyWood, white, antiqueWhite);

  /** Predefined texture with metal flooring */
  public static final Texture floorMetalTexture = createTexture("floorMetalTexture", gray, white, silver);

  /** Predefined texture with linoleum flooring */
  public static final Texture floorLinoTexture = createTexture("floorLinoTexture", tan, white, darkKhaki.darker());

  /** Predefined texture with soft carpet background */
  public static final Texture floorCarpetTexture = createTexture("floorCarpetTexture", gray, white, null);

  /** Predefined texture with "drawn" sand background */
  public static final Texture earthTexture = createTexture("earthTexture", tan.darker(), white, null);

  /** Predefined texture with snow background */
  public static final Texture snowTexture = createTexture("snowTexture", silver, white, gainsboro);

  /** Predefined texture with "drawn" metal background */
  public static final Texture metalTexture = createTexture("metalTexture", silver, white, whiteSmoke);

  /**
   * Throwing here keeps the class from being instantiated even through reflection, since it only
   * holds static members.
   */
  private UtilitiesColor() {
    throw new UnsupportedOperationException();
  }

  /** Returns the name of the given int color constant. */
  @MireMexLegacyAPI
  static String colorConstantName(int index) {
    return ColorConstants.intColorConstantToString(index);
  }

  /** Returns the int color constant with the given name. */
  @MireMexLegacyAPI
  static Integer colorConstantToInt(String colorText) {
    return ColorConstants.stringColorConstantToInt(colorText);
  }


  /*
  ================================================================================
        Module-internal fields and methods
  ================================================================================
   */
  /** ARGB values of the standard colors, in the same order as {@link #standardColors}. */
  private static final Integer[] intColorConstants = new Integer[] {
    0xFF000000,
    0xFF404040,
    0xFF696969,
    0xFF808080,
    0xFFC0C0C0,
    0xFFD3D3D3,
    0xFFDCDCDC,
    0xFFF5F5F5,
    0xFFFFFFFF,
    0xFFFF0000,
    0xFF8B0000,
    0xFF800000,
    0xFFB22222,
    0xFFA52A2A,
    0xFFCD5C5C,
    0xFFF08080,
    0xFFBC8F8F,
    0xFFFFFAFA,
    0xFFFFE4E1,
    0xFFFA8072,
    0xFFFF6347,
    0xFFE9967A,
    0xFFFF7F50,
    0xFFFF4500,
    0xFFFFA07A,
    0xFFD19275,
    0xFFA0522D,
    0xFFFFF5EE,
    0xFF8B4513,
    0xFFD2691E,
    0xFFF4A460,
    0xFFFFDAB9,
    0xFFCD853F,
    0xFFFAF0E6,
    0xFFFFE4C4,
    0xFFFF8C00,
    0xFFDEB887,
    0xFFD2B48C,
    0xFFFAEBD7,
    0xFFFFDEAD,
    0xFFFFEBCD,
    0xFFFFEFD5,
    0xFFFFE4B5,
    0xFFFFA500,
    0xFFF5DEB3,
    0xFFFDF5E6,
    0xFFFFFAF0,
    0xFFB8860B,
    0xFFDAA520,
    0xFFFFF8DC,
    0xFFFFD700,
    0xFFF0E68C,
    0xFFFFFACD,
    0xFFEEE8AA,
    0xFFBDB76B,
    0xFFFFFF00,
    0xFF808000,
    0xFFFAFAD2,
    0xFFFFFFE0,
    0xFFF5F5DC,
    0xFFFFFFF0,
    0xFF6B8E23,
    0xFF9ACD32,
    0xFF556B2F,
    0xFFADFF2F,
    0xFF7FFF00,
    0xFF7CFC00,
    0xFF00FF00,
    0xFF008000,
    0xFF006400,
    0xFF32CD32,
    0xFF228B22,
    0xFF90EE90,
    0xFF98FB98,
    0xFF8FBC8F,
    0xFFF0FFF0,
    0xFF2E8B57,
    0xFF3CB371,
    0xFF00FF7F,
    0xFFF5FFFA,
    0xFF00FA9A,
    0xFF66CDAA,
    0xFF7FFFD4,
    0xFF40E0D0,
    0xFF20B2AA,
    0xFF48D1CC,
    0xFF00FFFF,
    0xFF008B8B,
    0xFF008080,
    0xFF2F4F4F,
    0xFFAFEEEE,
    0xFFE0FFFF,
    0xFFF0FFFF,
    0xFF00CED1,
    0xFF5F9EA0,
    0xFFB0E0E6,
    0xFFADD8E6,
    0xFF00BFFF,
    0xFF87CEEB,
    0xFF87CEFA,
    0xFF4682B4,
    0xFF1E90FF,
    0xFF778899,
    0xFF708090,
    0xFFB0C4DE,
    0xFF6495ED,
    0xFF4169E1,
    0xFF0000FF,
    0xFF0000CD,
    0xFF00008B,
    0xFF000080,
    0xFF191970,
    0xFFE6E6FA,
    0xFFF8F8FF,
    0xFF6A5ACD,
    0xFF8470FF,
    0xFF483D8B,
    0xFF7B68EE,
    0xFF9370D8,
    0xFF8A2BE2,
    0xFF4B0082,
    0xFF9932CC,
    0xFF9400D3,
    0xFFBA55D3,
    0xFFFF00FF,
    0xFF8B008B,
    0xFF800080,
    0xFFEE82EE,
    0xFFDDA0DD,
    0xFFD8BFD8,
    0xFFDA70D6,
    0xFFD02090,
    0xFFC71585,
    0xFFFF1493,
    0xFFFF69B4,
    0xFFD87093,
    0xFFFFF0F5,
    0xFFDC143C,
    0xFFFFC0CB,
    0xFFFFB6C1,
    0xFFC9FDC9,
    0xFFE9F6FE,
    0xFFB8E2FC,
  };

  /**
   * Entries must stay index-aligned with intColorConstants, so the same index names the same color
   * in both arrays; inserting or reordering in one array alone shifts every later index.
   */
  private static final Color[] standardColors = new Color[] {
    black,
    darkGray,
    dimGray,
    gray,
    silver,
    lightGrey,
    gainsboro,
    whiteSmoke,
    white,
    red,
    darkRed,
    maroon,
    fireBrick,
    brown,
    indianRed,
    lightCoral,
    rosyBrown,
    snow,
    mistyRose,
    salmon,
    tomato,
    darkSalmon,
    coral,
    orangeRed,
    lightSalmon,
    feldspar,
    sienna,
    seaShell,
    saddleBrown,
    chocolate,
    sandyBrown,
    peachPuff,
    peru,
    linen,
    bisque,
    darkOrange,
    burlyWood,
    tan,
    antiqueWhite,
    navajoWhite,
    blanchedAlmond,
    papayaWhip,
    moccasin,
    orange,
    wheat,
    oldLace,
    floralWhite,
    darkGoldenRod,
    goldenRod,
    cornsilk,
    gold,
    khaki,
    lemonChiffon,
    paleGoldenRod,
    darkKhaki,
    yellow,
    olive,
    lightGoldenRodYellow,
    lightYellow,
    beige,
    ivory,
    oliveDrab,
    yellowGreen,
    darkOliveGreen,
    greenYellow,
    chartreuse,
    lawnGreen,
    lime,
    green,
    darkGreen,
    limeGreen,
    forestGreen,
    lightGreen,
    paleGreen,
    darkSeaGreen,
    honeyDew,
    seaGreen,
    mediumSeaGreen,
    springGreen,
    mintCream,
    mediumSpringGreen,
    mediumAquaMarine,
    aquamarine,
    turquoise,
    lightSeaGreen,
    mediumTurquoise,
    cyan,
    darkCyan,
    teal,
    darkSlateGray,
    paleTurquoise,
    lightCyan,
    azure,
    darkTurquoise,
    cadetBlue,
    powderBlue,
    lightBlue,
    deepSkyBlue,
    skyBlue,
    lightSkyBlue,
    steelBlue,
    dodgerBlue,
    lightSlateGray,
    slateGray,
    lightSteelBlue,
    cornflowerBlue,
    royalBlue,
    blue,
    mediumBlue,
    darkBlue,
    navy,
    midnightBlue,
    lavender,
    ghostWhite,
    slateBlue,
    lightSlateBlue,
    darkSlateBlue,
    mediumSlateBlue,
    mediumPurple,
    blueViolet,
    indigo,
    darkOrchid,
    darkViolet,
    mediumOrchid,
    magenta,
    darkMagenta,
    purple,
    violet,
    plum,
    thistle,
    orchid,
    violetRed,
    mediumVioletRed,
    deepPink,
    hotPink,
    paleVioletRed,
    lavenderBlush,
    crimson,
    pink,
    lightPink,
    teaGreen,
    aliceBlue,
    uranianBlue,
  };

  @Deprecated
  @MireMexLegacyAPI
  public static final Integer indexToIntColorConstant(int index) {
    // Out-of-range indices return null instead of throwing, so callers must check for null before
    // unboxing.
    return (index >= 0 && index < intColorConstants.length) ? intColorConstants[index] : null;
  }

  /**
   * Returns standard color with given index.
   * @param index index of a standard color, between 0 and 142 inclusive
   * @return AWT {@link Color} object, or <code>null</code> if index is out of range
   */
  public static final Color getStandardColor(int index) {
    // Out-of-range indices return null instead of throwing.
    return (index >= 0 && index < standardColors.length) ? standardColors[index] : null;
  }

  private static int lerpChannel(double t, int start, int end) {
    // Values of t outside 0..1 snap to an endpoint, so the result never leaves the channel range.
    // Inside that range the cast truncates, so t = 0.5 between 0 and 255 gives 127, not 128.
    return t <= 0.0 ? start : t >= 1.0 ? end : (int) (t * (end - start) + start);
  }

  /**
   * Interpolates between <b>startColor</b> and <b>endColor</b>, using specified parameter.
   * @param t parameter from 0 to 1
   * @param startColor starting color
   * @param endColor ending color
   * @return new interpolated color
   */
  public static Color lerpColor(double t, Color startColor, Color endColor) {
    // The alpha channel is interpolated too, so blending an opaque color with a transparent one
    // also fades the transparency.
    return new Color(lerpChannel(t, startColor.getRed(), endColor.getRed()),
        lerpChannel(t, startColor.getGreen(), endColor.getGreen()),
        lerpChannel(t, startColor.getBlue(), endColor.getBlue()),
        lerpChannel(t, startColor.getAlpha(), endColor.getAlpha()));
  }

  /**
   * Returns copy of color <b>color</b> with alpha-channel set to 128.
   * @param color original color
   * @return semitransparent color (alpha set to 0.5 of maximum)
   */
  public static Color semiTransparent(Color color) {
    // 128 is slightly above half of 255. transparent(color, 0.5) gives the same alpha, because
    // 127.5 rounds to 128.
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
  }

  /**
   * Returns copy of color <b>color</b> with alpha-channel set to 255 multiplied by <b>alpha</b>.
   * @param color original color
   * @return color with specified transparency
   */
  public static Color transparent(Color color, double alpha) {
    // Alpha is clamped, so values above 1 give 255 and negative values give 0.
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), clampChannel(255 * alpha));
  }

  /**
   * Returns copy of color <b>c</b> with intensity of each RGB-channel darkened with coefficient <b>f</b>.<br>
   * The result is opaque.
   * @param c original color
   * @param f coefficient to multiply each RGB-channel (the closer to 0 the darker the result color is)
   * @return new darker color
   */
  public static Color darker(Color c, double f) {
    // There is no clamping here, so f must keep every channel within 0..255; otherwise the Color
    // constructor throws IllegalArgumentException. The products are truncated, so 201 * 0.5 gives
    // 100, and the source alpha is dropped.
    return new Color((int) (c.getRed() * f), (int) (c.getGreen() * f), (int) (c.getBlue() * f));
  }

  /**
   * Unlike darker, this rounds and clamps each channel and keeps the alpha, so f above 1 brightens
   * safely. For example, 200 * 1.5 saturates at 255.
   */
  static Color scaleColor(Color c, double f) {
    return new Color(
        clampChannel(c.getRed() * f),
        clampChannel(c.getGreen() * f),
        clampChannel(c.getBlue() * f),
        c.getAlpha());
  }

  /**
   * Rounds half up and saturates into 0..255. For example, 127.5 becomes 128, 300 becomes 255, and
   * -0.4 becomes 0. A NaN input also ends as 0, because casting NaN to int gives 0.
   */
  private static int clampChannel(double c) {
    int ci = (int) Math.floor(c + 0.5);
    return ci < 0 ? 0 : ci <= 255 ? ci : 255;
  }

  /**
   * Returns color, choosen from color spectrum depending on position <b>pos</b> and palette length <b>length</b><br>
   * Coloring sequence will have "infinite" length, looping through 0.
   * @param pos position, that determines the selected color
   * @param length number of available colors in spectrum
   * @return new {@link Color} object
   */
  public static Color spectrumColor(int pos, int length) {
    // Java's % keeps the sign of the dividend, so -1 % 6 gives -1 and the next step turns it into
    // 5. A length of 0 makes % throw ArithmeticException.
    pos %= length;
    if (pos < 0) {
      pos += length;
    }
    // Hue is pos / length, which lies in [0, 1), so the hue never wraps back to red at the end.
    // For example, length 6 and pos 2 give hue 1/3, a fully saturated, full-brightness green.
    return Color.getHSBColor((float) pos / (float) length, 1.0f, 1.0f);
  }



  // Internal stuff

  private static Texture createTexture(String name, Color back, Color halfTransparentEntry, Color altHighlight) {
    return new Texture(name, back, halfTransparentEntry, altHighlight);
  }

  /**
   * This static block must stay below the texture fields. Static initializers run in textual
   * order, so moving it above them would see null fields and fail on getName().
   */
  final static Map<String, Texture> texturesByName;
  static {
    texturesByName = new HashMap<>();
    // Each texture is keyed by the name it was created with. Two textures sharing a name would
    // leave only the last one registered.
    texturesByName.put(grassTexture.getName(), grassTexture);
    texturesByName.put(tarmacTexture.getName(), tarmacTexture);
    texturesByName.put(sandTexture.getName(), sandTexture);
    texturesByName.put(gravelTexture.getName(), gravelTexture);
    texturesByName.put(brickRedTexture.getName(), brickRedTexture);
    texturesByName.put(brickWhiteTexture.getName(), brickWhiteTexture);
    texturesByName.put(concreteTexture.getName(), concreteTexture);
    texturesByName.put(roofCeramicTexture.getName(), roofCeramicTexture);
    texturesByName.put(roofMetalTexture.getName(), roofMetalTexture);
    texturesByName.put(waterTexture.getName(), waterTexture);
    texturesByName.put(floorWoodTexture.getName(), floorWoodTexture);
    texturesByName.put(floorMetalTexture.getName(), floorMetalTexture);
    texturesByName.put(floorLinoTexture.getName(), floorLinoTexture);
    texturesByName.put(floorCarpetTexture.getName(), floorCarpetTexture);
    texturesByName.put(earthTexture.getName(), earthTexture);
    texturesByName.put(snowTexture.getName(), snowTexture);
    texturesByName.put(metalTexture.getName(), metalTexture);
  }
}
