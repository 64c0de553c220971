/*
 * Collects shared java.awt.Color values as interface constants, each implicitly public, static and
 * final and built once when the interface is initialized. Most colors are declared twice: a
 * camel-case field built from a 24-bit RGB literal, then an upper-case alias marked
 * @MireMexLegacyAPI that is assigned that same object, so either name works and == between the two
 * holds. The fields after the named colors set defaults for markup, GIS and elevator drawing,
 * either by reusing those objects or by building translucent colors with an explicit alpha byte.
 * Two static helpers map between RGB ints and color names through the lookup tables held in
 * ColorConstantNames.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;

import java.awt.Color;

/**
 * Interface describing the color constants.
 */
@MireMexInternalAPI
public interface ColorConstants {

    /**
     * A compile-time constant, so javac copies 143 into each class that reads it, and changing it
     * means recompiling those readers too; the Color fields below are not constants of that kind
     * and are read at run time.
     */
    int MAX_COLORS = 143;

    /**
     * new Color(int) reads only the low 24 bits as red, green and blue and makes the color fully
     * opaque, so 0xFAEBD7 gives red 250, green 235, blue 215 and alpha 255.
     */
    Color antiqueWhite = new Color(0xFAEBD7);
	/**
	 * The alias is assigned the object already built rather than a new Color, so it can never
	 * drift from its camel-case twin; the same pattern repeats for every pair below.
	 */
	@MireMexLegacyAPI
    Color ANTIQUE_WHITE = antiqueWhite;

    /**
     * Same RGB as cyan further down but a separate instance, so equals() reports the two as equal
     * while == does not; compare these colors with equals().
     */
    Color aqua = new Color(0x00FFFF);
	@MireMexLegacyAPI
    Color AQUA = aqua;

    Color aquamarine = new Color(0x7FFFD4);
	@MireMexLegacyAPI
    Color AQUAMARINE = aquamarine;

    Color azure = new Color(0xF0FFFF);
	@MireMexLegacyAPI
    Color AZURE = azure;

    Color beige = new Color(0xF5F5DC);
	@MireMexLegacyAPI
    Color BEIGE = beige;

    Color bisque = new Color(0xFFE4C4);
	@MireMexLegacyAPI
    Color BISQUE = bisque;

    Color black = new Color(0x000000);
	@MireMexLegacyAPI
    Color BLACK = black;

    Color blanchedAlmond = new Color(0xFFEBCD);
	@MireMexLegacyAPI
    Color BLANCHED_ALMOND = blanchedAlmond;

    Color blue = new Color(0x0000FF);
	@MireMexLegacyAPI
    Color BLUE = blue;

    Color blueViolet = new Color(0x8A2BE2);
	@MireMexLegacyAPI
    Color BLUE_VIOLET = blueViolet;

    Color brown = new Color(0xA52A2A);
	@MireMexLegacyAPI
    Color BROWN = brown;

    Color burlyWood = new Color(0xDEB887);
	@MireMexLegacyAPI
    Color BURLY_WOOD = burlyWood;

    Color cadetBlue = new Color(0x5F9EA0);
	@MireMexLegacyAPI
    Color CADET_BLUE = cadetBlue;

    Color chartreuse = new Color(0x7FFF00);
	@MireMexLegacyAPI
    Color CHARTREUSE = chartreuse;

    Color chocolate = new Color(0xD2691E);
	@MireMexLegacyAPI
    Color CHOCOLATE = chocolate;

    Color coral = new Color(0xFF7F50);
	@MireMexLegacyAPI
    Color CORAL = coral;

    Color cornflowerBlue = new Color(0x6495ED);
	@MireMexLegacyAPI
    Color CORNFLOWER_BLUE = cornflowerBlue;

    Color cornsilk = new Color(0xFFF8DC);
	@MireMexLegacyAPI
    Color CORNSILK = cornsilk;

    Color crimson = new Color(0xDC143C);
	@MireMexLegacyAPI
    Color CRIMSON = crimson;

    /**
     * Built from its own literal rather than by aliasing aqua, so it equals aqua by value but is
     * not the same reference.
     */
    Color cyan = new Color(0x00FFFF);
	@MireMexLegacyAPI
    Color CYAN = cyan;

    Color darkBlue = new Color(0x00008B);
	@MireMexLegacyAPI
    Color DARK_BLUE = darkBlue;

    Color darkCyan = new Color(0x008B8B);
	@MireMexLegacyAPI
    Color DARK_CYAN = darkCyan;

    Color darkGoldenRod = new Color(0xB8860B);
	@MireMexLegacyAPI
    Color DARK_GOLDENROD = darkGoldenRod;

    Color darkGray = new Color(0x404040);
	@MireMexLegacyAPI
    Color DARK_GRAY = darkGray;

    Color darkGreen = new Color(0x006400);
	@MireMexLegacyAPI
    Color DARK_GREEN = darkGreen;

    Color darkKhaki = new Color(0xBDB76B);
	@MireMexLegacyAPI
    Color DARK_KHAKI = darkKhaki;

    Color darkMagenta = new Color(0x8B008B);
	@MireMexLegacyAPI
    Color DARK_MAGENTA = darkMagenta;

    Color darkOliveGreen = new Color(0x556B2F);
	@MireMexLegacyAPI
    Color DARK_OLIVE_GREEN = darkOliveGreen;

    Color darkOrange = new Color(0xFF8C00);
	@MireMexLegacyAPI
    Color DARK_ORANGE = darkOrange;

    Color darkOrchid = new Color(0x9932CC);
	@MireMexLegacyAPI
    Color DARK_ORCHID = darkOrchid;

    Color darkRed = new Color(0x8B0000);
	@MireMexLegacyAPI
    Color DARK_RED = darkRed;

    Color darkSalmon = new Color(0xE9967A);
	@MireMexLegacyAPI
    Color DARK_SALMON = darkSalmon;

    Color darkSeaGreen = new Color(0x8FBC8F);
	@MireMexLegacyAPI
    Color DARK_SEA_GREEN = darkSeaGreen;

    Color darkSlateBlue = new Color(0x483D8B);
	@MireMexLegacyAPI
    Color DARK_SLATE_BLUE = darkSlateBlue;

    Color darkSlateGray = new Color(0x2F4F4F);
	@MireMexLegacyAPI
    Color DARK_SLATE_GRAY = darkSlateGray;

    Color darkTurquoise = new Color(0x00CED1);
	@MireMexLegacyAPI
    Color DARK_TURQUOISE = darkTurquoise;

    Color darkViolet = new Color(0x9400D3);
	@MireMexLegacyAPI
    Color DARK_VIOLET = darkViolet;

    Color deepPink = new Color(0xFF1493);
	@MireMexLegacyAPI
    Color DEEP_PINK = deepPink;

    Color deepSkyBlue = new Color(0x00BFFF);
	@MireMexLegacyAPI
    Color DEEP_SKY_BLUE = deepSkyBlue;

    Color dimGray = new Color(0x696969);
	@MireMexLegacyAPI
    Color DIM_GRAY = dimGray;

    Color dodgerBlue = new Color(0x1E90FF);
	@MireMexLegacyAPI
    Color DODGER_BLUE = dodgerBlue;

    Color feldspar = new Color(0xD19275);
	@MireMexLegacyAPI
    Color FELDSPAR = feldspar;

    Color fireBrick = new Color(0xB22222);
	@MireMexLegacyAPI
    Color FIRE_BRICK = fireBrick;

    Color floralWhite = new Color(0xFFFAF0);
	@MireMexLegacyAPI
    Color FLORAL_WHITE = floralWhite;

    Color forestGreen = new Color(0x228B22);
	@MireMexLegacyAPI
    Color FOREST_GREEN = forestGreen;

    Color fuchsia = new Color(0xFF00FF);
	@MireMexLegacyAPI
    Color FUCHSIA = fuchsia;

    Color gainsboro = new Color(0xDCDCDC);
	@MireMexLegacyAPI
    Color GAINSBORO = gainsboro;

    Color ghostWhite = new Color(0xF8F8FF);
	@MireMexLegacyAPI
    Color GHOST_WHITE = ghostWhite;

    Color gold = new Color(0xFFD700);
	@MireMexLegacyAPI
    Color GOLD = gold;

    Color goldenRod = new Color(0xDAA520);
	@MireMexLegacyAPI
    Color GOLDEN_ROD = goldenRod;

    Color gray = new Color(0x808080);
	@MireMexLegacyAPI
    Color GRAY = gray;

    Color green = new Color(0x008000);
	@MireMexLegacyAPI
    Color GREEN = green;

    Color greenYellow = new Color(0xADFF2F);
	@MireMexLegacyAPI
    Color GREEN_YELLOW = greenYellow;

    Color honeyDew = new Color(0xF0FFF0);
	@MireMexLegacyAPI
    Color HONEY_DEW = honeyDew;

    Color hotPink = new Color(0xFF69B4);
	@MireMexLegacyAPI
    Color HOT_PINK = hotPink;

    Color indianRed = new Color(0xCD5C5C);
	@MireMexLegacyAPI
    Color INDIAN_RED = indianRed;

    Color indigo = new Color(0x4B0082);
	@MireMexLegacyAPI
    Color INDIGO = indigo;

    Color ivory = new Color(0xFFFFF0);
	@MireMexLegacyAPI
    Color IVORY = ivory;

    Color khaki = new Color(0xF0E68C);
	@MireMexLegacyAPI
    Color KHAKI = khaki;

    Color lavender = new Color(0xE6E6FA);
	@MireMexLegacyAPI
    Color LAVENDER = lavender;

    Color lavenderBlush = new Color(0xFFF0F5);
	@MireMexLegacyAPI
    Color LAVENDER_BLUSH = lavenderBlush;

    Color lawnGreen = new Color(0x7CFC00);
	@MireMexLegacyAPI
    Color LAWN_GREEN = lawnGreen;

    Color lemonChiffon = new Color(0xFFFACD);
	@MireMexLegacyAPI
    Color LEMON_CHIFFON = lemonChiffon;

    Color lightBlue = new Color(0xADD8E6);
	@MireMexLegacyAPI
    Color LIGHT_BLUE = lightBlue;

    Color lightCoral = new Color(0xF08080);
	@MireMexLegacyAPI
    Color LIGHT_CORAL = lightCoral;

    Color lightCyan = new Color(0xE0FFFF);
	@MireMexLegacyAPI
    Color LIGHT_CYAN = lightCyan;

    Color lightGoldenRodYellow = new Color(0xFAFAD2);
	@MireMexLegacyAPI
    Color LIGHT_GOLDEN_ROD_YELLOW = lightGoldenRodYellow;

    Color lightGrey = new Color(0xD3D3D3);
	@MireMexLegacyAPI
    Color LIGHT_GREY = lightGrey;

    Color lightGreen = new Color(0x90EE90);
	@MireMexLegacyAPI
    Color LIGHT_GREEN = lightGreen;

    Color lightPink = new Color(0xFFB6C1);
	@MireMexLegacyAPI
    Color LIGHT_PINK = lightPink;

    Color lightSalmon = new Color(0xFFA07A);
	@MireMexLegacyAPI
    Color LIGHT_SALMON = lightSalmon;

    Color lightSeaGreen = new Color(0x20B2AA);
	@MireMexLegacyAPI
    Color LIGHT_SEA_GREEN = lightSeaGreen;

    Color lightSkyBlue = new Color(0x87CEFA);
	@MireMexLegacyAPI
    Color LIGHT_SKY_BLUE = lightSkyBlue;

    Color lightSlateBlue = new Color(0x8470FF);
	@MireMexLegacyAPI
    Color LIGHT_SLATE_BLUE = lightSlateBlue;

    Color lightSlateGray = new Color(0x778899);
	@MireMexLegacyAPI
    Color LIGHT_SLATE_GRAY = lightSlateGray;

    Color lightSteelBlue = new Color(0xB0C4DE);
	@MireMexLegacyAPI
    Color LIGHT_STEEL_BLUE = lightSteelBlue;

    Color lightYellow = new Color(0xFFFFE0);
	@MireMexLegacyAPI
    Color LIGHT_YELLOW = lightYellow;

    Color lime = new Color(0x00FF00);
	@MireMexLegacyAPI
    Color LIME = lime;

    Color limeGreen = new Color(0x32CD32);
	@MireMexLegacyAPI
    Color LIME_GREEN = limeGreen;

    Color linen = new Color(0xFAF0E6);
	@MireMexLegacyAPI
    Color LINEN = linen;

    /**
     * Shares its RGB value with fuchsia; as with aqua and cyan, only equals() treats the two as
     * the same color.
     */
    Color magenta = new Color(0xFF00FF);
	@MireMexLegacyAPI
    Color MAGENTA = magenta;

    Color maroon = new Color(0x800000);
	@MireMexLegacyAPI
    Color MAROON = maroon;

    Color mediumAquaMarine = new Color(0x66CDAA);
	@MireMexLegacyAPI
    Color MEDIUM_AQUA_MARINE = mediumAquaMarine;

    Color mediumBlue = new Color(0x0000CD);
	@MireMexLegacyAPI
    Color MEDIUM_BLUE = mediumBlue;

    Color mediumOrchid = new Color(0xBA55D3);
	@MireMexLegacyAPI
    Color MEDIUM_ORCHID = mediumOrchid;

    Color mediumPurple = new Color(0x9370D8);
	@MireMexLegacyAPI
    Color MEDIUM_PURPLE = mediumPurple;

    Color mediumSeaGreen = new Color(0x3CB371);
	@MireMexLegacyAPI
    Color MEDIUM_SEAGREEN = mediumSeaGreen;

    Color mediumSlateBlue = new Color(0x7B68EE);
	@MireMexLegacyAPI
    Color MEDIUM_SLATEBLUE = mediumSlateBlue;

    Color mediumSpringGreen = new Color(0x00FA9A);
	@MireMexLegacyAPI
    Color MEDIUM_SPRINGGREEN = mediumSpringGreen;

    Color mediumTurquoise = new Color(0x48D1CC);
	@MireMexLegacyAPI
    Color MEDIUM_TURQUOISE = mediumTurquoise;

    Color mediumVioletRed = new Color(0xC71585);
	@MireMexLegacyAPI
    Color MEDIUM_VIOLETRED = mediumVioletRed;

    Color midnightBlue = new Color(0x191970);
	@MireMexLegacyAPI
    Color MIDNIGHT_BLUE = midnightBlue;

    Color mintCream = new Color(0xF5FFFA);
	@MireMexLegacyAPI
    Color MINT_CREAM = mintCream;

    Color mistyRose = new Color(0xFFE4E1);
	@MireMexLegacyAPI
    Color MISTY_ROSE = mistyRose;

    Color moccasin = new Color(0xFFE4B5);
	@MireMexLegacyAPI
    Color MOCCASIN = moccasin;

    Color navajoWhite = new Color(0xFFDEAD);
	@MireMexLegacyAPI
    Color NAVAJO_WHITE = navajoWhite;

    Color navy = new Color(0x000080);
	@MireMexLegacyAPI
    Color NAVY = navy;

    Color oldLace = new Color(0xFDF5E6);
	@MireMexLegacyAPI
    Color OLD_LACE = oldLace;

    Color olive = new Color(0x808000);
	@MireMexLegacyAPI
    Color OLIVE = olive;

    Color oliveDrab = new Color(0x6B8E23);
	@MireMexLegacyAPI
    Color OLIVE_DRAB = oliveDrab;

    Color orange = new Color(0xFFA500);
	@MireMexLegacyAPI
    Color ORANGE = orange;

    Color orangeRed = new Color(0xFF4500);
	@MireMexLegacyAPI
    Color ORANGE_RED = orangeRed;

    Color orchid = new Color(0xDA70D6);
	@MireMexLegacyAPI
    Color ORCHID = orchid;

    Color paleGoldenRod = new Color(0xEEE8AA);
	@MireMexLegacyAPI
    Color PALE_GOLDEN_ROD = paleGoldenRod;

    Color paleGreen = new Color(0x98FB98);
	@MireMexLegacyAPI
    Color PALE_GREEN = paleGreen;

    Color paleTurquoise = new Color(0xAFEEEE);
	@MireMexLegacyAPI
    Color PALE_TURQUOISE = paleTurquoise;

    Color paleVioletRed = new Color(0xD87093);
	@MireMexLegacyAPI
    Color PALE_VIOLET_RED = paleVioletRed;

    Color papayaWhip = new Color(0xFFEFD5);
	@MireMexLegacyAPI
    Color PAPAYA_WHIP = papayaWhip;

    Color peachPuff = new Color(0xFFDAB9);
	@MireMexLegacyAPI
    Color PEACH_PUFF = peachPuff;

    Color peru = new Color(0xCD853F);
	@MireMexLegacyAPI
    Color PERU = peru;

    Color pink = new Color(0xFFC0CB);
	@MireMexLegacyAPI
    Color PINK = pink;

    Color plum = new Color(0xDDA0DD);
	@MireMexLegacyAPI
    Color PLUM = plum;

    Color powderBlue = new Color(0xB0E0E6);
	@MireMexLegacyAPI
    Color POWDER_BLUE = powderBlue;

    Color purple = new Color(0x800080);
	@MireMexLegacyAPI
    Color PURPLE = purple;

    Color red = new Color(0xFF0000);
	@MireMexLegacyAPI
    Color RED = red;

    Color rosyBrown = new Color(0xBC8F8F);
	@MireMexLegacyAPI
    Color ROSY_BROWN = rosyBrown;

    Color royalBlue = new Color(0x4169E1);
	@MireMexLegacyAPI
    Color ROYAL_BLUE = royalBlue;

    Color saddleBrown = new Color(0x8B4513);
	@MireMexLegacyAPI
    Color SADDLE_BROWN = saddleBrown;

    Color salmon = new Color(0xFA8072);
	@MireMexLegacyAPI
    Color SALMON = salmon;

    Color sandyBrown = new Color(0xF4A460);
	@MireMexLegacyAPI
    Color SANDY_BROWN = sandyBrown;

    Color seaGreen = new Color(0x2E8B57);
	@MireMexLegacyAPI
    Color SEA_GREEN = seaGreen;

    Color seaShell = new Color(0xFFF5EE);
	@MireMexLegacyAPI
    Color SEA_SHELL = seaShell;

    Color sienna = new Color(0xA0522D);
	@MireMexLegacyAPI
    Color SIENNA = sienna;

    Color silver = new Color(0xC0C0C0);
	@MireMexLegacyAPI
    Color SILVER = silver;

    Color skyBlue = new Color(0x87CEEB);
	@MireMexLegacyAPI
    Color SKY_BLUE = skyBlue;

    Color slateBlue = new Color(0x6A5ACD);
	@MireMexLegacyAPI
    Color SLATE_BLUE = slateBlue;

    Color slateGray = new Color(0x708090);
	@MireMexLegacyAPI
    Color SLATE_GRAY = slateGray;

    Color snow = new Color(0xFFFAFA);
	@MireMexLegacyAPI
    Color SNOW = snow;

    Color springGreen = new Color(0x00FF7F);
	@MireMexLegacyAPI
    Color SPRING_GREEN = springGreen;

    Color steelBlue = new Color(0x4682B4);
	@MireMexLegacyAPI
    Color STEEL_BLUE = steelBlue;

    Color tan = new Color(0xD2B48C);
	@MireMexLegacyAPI
    Color TAN = tan;

    Color teal = new Color(0x008080);
	@MireMexLegacyAPI
    Color TEAL = teal;

    Color thistle = new Color(0xD8BFD8);
	@MireMexLegacyAPI
    Color THISTLE = thistle;

    Color tomato = new Color(0xFF6347);
	@MireMexLegacyAPI
    Color TOMATO = tomato;

    Color turquoise = new Color(0x40E0D0);
	@MireMexLegacyAPI
    Color TURQUOISE = turquoise;

    Color violet = new Color(0xEE82EE);
	@MireMexLegacyAPI
    Color VIOLET = violet;

    Color violetRed = new Color(0xD02090);
	@MireMexLegacyAPI
    Color VIOLET_RED = violetRed;

    Color wheat = new Color(0xF5DEB3);
	@MireMexLegacyAPI
    Color WHEAT = wheat;

    Color white = new Color(0xFFFFFF);
	@MireMexLegacyAPI
    Color WHITE = white;

    Color whiteSmoke = new Color(0xF5F5F5);
	@MireMexLegacyAPI
    Color WHITE_SMOKE = whiteSmoke;

    Color yellow = new Color(0xFFFF00);
	@MireMexLegacyAPI
    Color YELLOW = yellow;

    Color yellowGreen = new Color(0x9ACD32);
	@MireMexLegacyAPI
    Color YELLOW_GREEN = yellowGreen;

    /**
     * With hasAlpha true the top byte is the alpha, which is 0 here, so this is fully transparent
     * black; the one-argument constructor given the same literal would produce opaque black.
     */
    Color transparent = new Color(0x000000, true);
	@MireMexLegacyAPI
    Color TRANSPARENT = transparent;

    /**
     * Null, and so is its alias below, so code reading controlDefault or CONTROL_DEFAULT gets no
     * Color object and must check for null before calling methods on it.
     */
    Color controlDefault = null;
	@MireMexLegacyAPI
    Color CONTROL_DEFAULT = controlDefault;

    /**
     * Markup defaults from here on reuse named colors by reference, so they are the very same
     * objects as dodgerBlue, peru and the rest; each initializer must stay below the field it
     * reads, or javac rejects it as an illegal forward reference.
     */
    Color markupDefaultNetwork = dodgerBlue;
    Color markupDefaultWall = peru;
    Color markupDefaultPedestrian = green;
    Color markupDefaultPedestrianReverse = magenta;
    Color markupDefaultTrack = gray;
    /**
     * 0x40808080 with hasAlpha true gives alpha 0x40 = 64 of 255, roughly a quarter opaque, over
     * the same RGB as gray; storage tanks are assigned this exact object.
     */
    Color markupDefaultPipe = new Color(0x40808080, true);
    Color markupDefaultStorageTank = markupDefaultPipe;
    /**
     * Alpha byte 0xFF makes this opaque, so it equals gray by value though it is a separate
     * object.
     */
    Color markupDefaultBulkConveyorBelt = new Color(0xFF808080, true);
    Color markupDefaultSwitch = gray;
    /**
     * The deprecated switch selection field just below is assigned this one, so both names give
     * the same object.
     */
    Color markupDefaultSwitchPath = black;
    /**
     * @deprecated use the {@link #markupDefaultSwitchPath} instead
     */
    @Deprecated
    Color markupDefaultSwitchSelection = markupDefaultSwitchPath;
    /**
     * Tracks, switches, track points and conveyor spur fills are all assigned gray, so all four
     * fields hold one shared object.
     */
    Color markupDefaultPointOnTrack = gray;
    Color defaultGisLineColor = brown;
    /**
     * Alpha 0x7F = 127, about half opaque, over RGB 0xCD853F, the same RGB value as peru.
     */
    Color defaultGisFillColor = new Color(0x7FCD853F, true);
    Color markupDefaultLiftLineColor = black;
    /**
     * Null rather than a Color, so code reading the lift fill default gets no object and must
     * check for null before using it.
     */
    Color markupDefaultLiftFillColor = null;
    Color markupDefaultConveyorSpurFillColor = gray;
    Color markupDefaultConveyorSpurLineColor = black;
    Color markupDefaultMaterialHandling = purple;
    /**
     * Alpha 0x80 = 128, about half opaque, over RGB 0x80808F.
     */
    Color defaultElevatorWallsColor = new Color(0x8080808F, true);
    /**
     * The three-int constructor takes red, green and blue as 0 to 255 each and makes an opaque
     * color; a value outside that range makes it throw IllegalArgumentException.
     */
    Color teaGreen = new Color(201, 253, 201);
    Color aliceBlue = new Color(233, 246, 254);
    Color uranianBlue = new Color(184, 226, 252);
    /**
     * Reuses silver by reference, so it is the same object as silver and SILVER.
     */
    Color defaultElevatorPlatformColor = silver;

    /**
     * Static interface methods are not inherited by implementing classes, so this must be called
     * as ColorConstants.intColorConstantToString; the int argument is autoboxed to an Integer key
     * for the NAMES_BY_RGB lookup, and the result comes straight from that lookup.
     */
    @MireMexInternalAPI
    static String intColorConstantToString(int rgb) {
        return ColorConstantNames.NAMES_BY_RGB.get(rgb);
    }

    /**
     * Reverse of the lookup above, by name in RGB_BY_NAME; it returns a boxed Integer rather than
     * an int, so unboxing is left to the caller.
     */
    @MireMexInternalAPI
    static Integer stringColorConstantToInt(String name) {
        return ColorConstantNames.RGB_BY_NAME.get(name);
    }

}
