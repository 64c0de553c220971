/*
 * Static helpers for the SVG and hit-test code of the animation's shapes. The attribute writers
 * append to two parallel lists, names and values. Every call adds the same number of entries to
 * each list, so index i of one list always pairs with index i of the other. Most public methods
 * are aliases that forward to a few core methods: addAttribute, addCreateAttributes, addTransform,
 * addScale, toLocalX/toLocalY, transformPoint and isInsideRectangle. The coordinate helpers
 * convert between a shape's local frame and its container's frame. The hit tests work in the local
 * frame. Text metrics all come from one shared FontRenderContext, so results do not depend on any
 * screen.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.TextAlignment;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers of the shapes, markup and charts of the animation: the flags that mark what changed
 * since the last frame (so that only the changed SVG attributes are sent), the writing of SVG
 * attributes, hit tests in the local coordinates of a shape, text metrics and default styles.
 * <p>
 * The flags of one class and its superclasses are distinct bits.
 */
public final class PresentationUtils {

	/**
	 * The constructor is private and every member is static, so the class is never instantiated.
	 */
	private PresentationUtils() {
	}

	// -------------------------------------------------------------------------
	// Change flags

	public static final int ACTIVE_BAR_COLOR = 1 << 1;
	/**
	 * Many flag names share one bit. ARROW_SETTINGS_FLAG, BATCHES, BRIDGE_COLOR and others are all
	 * 1 << 4 (16). A flag therefore means something only inside the class hierarchy that tests it,
	 * usually as (flags & FLAG) != 0.
	 */
	public static final int ARROW_SETTINGS_FLAG = 1 << 4;
	public static final int BATCHES = 1 << 4;
	public static final int BOUNDS_CHANGED = 1 << 6;
	public static final int BRIDGE_COLOR = 1 << 4;
	public static final int CHANGED_DATA = 1 << 9;
	/**
	 * 1 << 10 is 1024, the highest bit any flag here uses. Bits 0 to 10 all lie inside
	 * FULL_REFRESH, so a FULL_REFRESH mask passes every flag test.
	 */
	public static final int CHANGED_FLAG = 1 << 10;
	public static final int CHANGED_ITEMS = 1 << 10;
	public static final int CHANGE_DATA = 1 << 9;
	public static final int CHANGE_ITEMS = 1 << 8;
	public static final int COLOR = 1 << 6;
	public static final int COLOR_FLAG = 1 << 2;
	public static final int COLOR_MAP = 1 << 5;
	public static final int COORDINATES_FLAG = 1 << 5;
	public static final int CUSTOM_COLORS_CHANGED = 1 << 8;
	public static final int DATA_CHANGED = 1 << 10;
	public static final int DETAILED_GEOMETRY = 1 << 0;
	public static final int DIRTY_CONTENT = 1 << 6;
	public static final int DIRTY_DATA = 1 << 7;
	public static final int DIRTY_DOORS = 1 << 8;
	public static final int DIRTY_GEOMETRY = 1 << 6;
	public static final int DIRTY_OFFSETS = 1 << 0;
	public static final int DIRTY_PLATFORM = 1 << 9;
	public static final int DIRTY_POSITION = 1 << 3;
	public static final int DIRTY_PROPERTIES = 1 << 7;
	public static final int DIRTY_SELECTION = 1 << 5;
	public static final int DIRTY_SIZE = 1 << 4;
	/** All flags: set when the element is (re)created and everything is sent */
	public static final int FULL_REFRESH = 0xFFFFFFFF;
	public static final int DIRTY_STROKE = 1 << 7;
	public static final int DIRTY_STROKE_WIDTH = 1 << 6;
	public static final int DIRTY_VISIBILITY = 1 << 5;
	public static final int DIRTY_Z = 1 << 2;
	public static final int ELEVATION_CHANGED = 1 << 2;
	public static final int EXTENDED_SVG_ATTRIBUTES = 1 << 0;
	public static final int FILL = 1 << 2;
	public static final int FILL_COLOR = 1 << 0;
	public static final int FILL_COLOR_CHANGED = 1 << 0;
	public static final int FILL_FLAG = 1 << 2;
	public static final int FLAG_3D = 1 << 2;
	public static final int FLAG_ALIGNMENT = 1 << 8;
	public static final int FLAG_ANGLE_X = 1 << 2;
	public static final int FLAG_APPEARANCE = 1 << 5;
	public static final int FLAG_ATTENUATION = 1 << 1;
	public static final int FLAG_BRIDGE_POSITIONS = 1 << 4;
	public static final int FLAG_COLOR = 1 << 4;
	public static final int FLAG_COLORS = 1 << 2;
	public static final int FLAG_COLOR_MAP = 1 << 2;
	public static final int FLAG_CONNECTOR_COLORS = 1 << 0;
	public static final int FLAG_CONTENT = 1 << 3;
	public static final int FLAG_CRANE_COLOR = 1 << 7;
	public static final int FLAG_DIRECTION = 1 << 5;
	public static final int FLAG_DIRTY = 1 << 2;
	public static final int FLAG_DYNAMIC = 1 << 5;
	public static final int FLAG_EDITABLE = 1 << 7;
	public static final int FLAG_ENABLED = 1 << 3;
	public static final int FLAG_END_EFFECTOR = 1 << 2;
	public static final int FLAG_FILL = 1 << 5;
	public static final int FLAG_FILL_COLOR = 1 << 8;
	public static final int FLAG_FONT = 1 << 7;
	public static final int FLAG_GEOMETRY = 1 << 6;
	public static final int FLAG_IMAGES = 1 << 7;
	public static final int FLAG_INDEX = 1 << 6;
	public static final int FLAG_LAYOUT = 1 << 7;
	public static final int FLAG_LINE_COLOR = 1 << 5;
	public static final int FLAG_LINE_STYLE = 1 << 8;
	public static final int FLAG_MULTIPLE = 1 << 7;
	public static final int FLAG_OFFSET = 1 << 0;
	public static final int FLAG_POSITION = 1 << 0;
	public static final int FLAG_PROGRESS = 1 << 7;
	public static final int FLAG_PROPERTIES = 1 << 6;
	public static final int FLAG_RANGE = 1 << 6;
	public static final int FLAG_ROTATION_3D = 1 << 7;
	public static final int FLAG_SCALE = 1 << 2;
	public static final int FLAG_SCALE_Z = 1 << 5;
	public static final int FLAG_SHAPE = 1 << 4;
	public static final int FLAG_SHAPE_SPECIFIC = 1 << 1;
	public static final int FLAG_SIZE = 1 << 4;
	public static final int FLAG_SLOPE = 1 << 7;
	public static final int FLAG_STROKE = 1 << 3;
	public static final int FLAG_STROKE_COLOR = 1 << 9;
	public static final int FLAG_STROKE_WIDTH = 1 << 7;
	public static final int FLAG_SVG = 1 << 3;
	public static final int FLAG_TEXT = 1 << 6;
	public static final int FLAG_TEXT_ITEMS = 1 << 6;
	public static final int FLAG_TRANSFORM = 1 << 6;
	public static final int FLAG_TROLLEY_COLOR = 1 << 5;
	public static final int FLAG_VALUE = 1 << 5;
	public static final int FLAG_VISIBILITY = 1 << 4;
	public static final int FLAG_WIDTH = 1 << 0;
	public static final int FLAG_Z = 1 << 3;
	public static final int FLAG_Z_HEIGHT = 1 << 2;
	public static final int GEOMETRY = 1 << 0;
	public static final int GEOMETRY_FLAG = 1 << 4;
	public static final int GEO_LOCATION_CHANGED = 1 << 8;
	public static final int GIS_SCALE_CHANGED = 1 << 9;
	public static final int ICON_BUTTON_COLOR = 1 << 0;
	public static final int ICON_OFFSETS = 1 << 6;
	public static final int INFO_BUTTON_COLOR = 1 << 0;
	public static final int ITEMS_CHANGED = 1 << 8;
	public static final int ITEMS_FLAG = 1 << 9;
	public static final int LAYERS_CHANGED = 1 << 4;
	public static final int LINE_COLOR = 1 << 3;
	public static final int LINE_COLOR_CHANGED = 1 << 2;
	public static final int LINE_WIDTH = 1 << 2;
	public static final int PHASE = 1 << 3;
	public static final int POSITION = 1 << 3;
	public static final int POSITION_CHANGED = 1 << 4;
	public static final int POSITION_Z = 1 << 4;
	public static final int RACK_DATA = 1 << 6;
	public static final int RADIUS_FLAG = 1 << 6;
	public static final int SCALE_CHANGED = 1 << 9;
	public static final int SCALE_FLAG = 1 << 10;
	public static final int SCALE_Z_CHANGED = 1 << 7;
	public static final int SECTIONS_COLOR = 1 << 6;
	public static final int SERVICES_CHANGED = 1 << 1;
	public static final int SERVICE_COLOR_CHANGED = 1 << 0;
	public static final int SHAPEFILES_CHANGED = 1 << 8;
	public static final int SHAPE_CHANGE_FLAGS = 1 << 4;
	public static final int SIZE_CHANGED = 1 << 6;
	public static final int SLOT_SHIFTS = 1 << 7;
	public static final int STATE_CHANGED = 1 << 0;
	public static final int STROKE = 1 << 4;
	public static final int STROKE_COLOR_FLAG = 1 << 0;
	public static final int STROKE_FLAG = 1 << 3;
	public static final int STYLE_CHANGED = 1 << 3;
	public static final int SVG_EXPORT_FLAG = 1 << 4;
	public static final int TEXT_FLAG = 1 << 5;
	public static final int TITLE_FLAG = 1 << 4;
	public static final int VERTICAL_ROTATION_CHANGED = 1 << 7;
	public static final int VIEW_CHANGED = 1 << 7;
	public static final int VISIBILITY_FLAG = 1 << 1;
	public static final int WIDTH = 1 << 5;
	public static final int Z_CHANGED = 1 << 6;
	public static final int Z_COORDINATE = 1 << 4;
	public static final int Z_LEVEL = 1 << 0;

	// -------------------------------------------------------------------------
	// Shared temporary objects (one per thread)

	public static final ThreadLocal<Rectangle2D.Double> TEMP_RECT = ThreadLocal.withInitial(Rectangle2D.Double::new);
	/**
	 * TEMP_PATH and pathHolder are separate holders, so each thread has two distinct GeneralPath
	 * objects. Callers reuse the same object, so anything an earlier use left in it stays until
	 * the caller resets it.
	 */
	public static final ThreadLocal<GeneralPath> TEMP_PATH = ThreadLocal.withInitial(GeneralPath::new);
	public static final ThreadLocal<GeneralPath> pathHolder = ThreadLocal.withInitial(GeneralPath::new);

	// -------------------------------------------------------------------------
	// SVG attributes: names and values are added to two parallel lists

	/**
	 * A command or marker: an attribute without value
	 */
	public static void addAttribute(List<String> names, List<String> values, String name) {
		// A marker still adds an empty value so that both lists grow by one and stay aligned.
		names.add(name);
		values.add("");
	}

	public static void addAttribute(List<String> names, List<String> values, String name, String value) {
		names.add(name);
		// A null value is stored as "", so the values list never receives null from this method.
		values.add(value == null ? "" : value);
	}

	public static void addAttribute(List<String> names, List<String> values, String name, double value) {
		// Numbers go through SVGUtils.svgNumberFormat, so every numeric attribute uses one text
		// form.
		addAttribute(names, values, name, SVGUtils.svgNumberFormat(value));
	}

	public static void addAttribute(List<String> names, List<String> values, String name, Color value) {
		// A null color is written as "none".
		addAttribute(names, values, name, value == null ? "none" : SVGUtils.svgColor(value));
	}

	public static void addAttribute(List<String> names, List<String> values, String name, Object value) {
		// The checks run in order: Color first, then Double or Float as numbers. Any other object,
		// including Integer, uses toString. For example, Integer 5 becomes "5", 2.5f goes through
		// svgNumberFormat, and null reaches the String overload and is stored as "".
		if (value instanceof Color)
			addAttribute(names, values, name, (Color) value);
		else if (value instanceof Double || value instanceof Float)
			addAttribute(names, values, name, ((Number) value).doubleValue());
		else
			addAttribute(names, values, name, value == null ? null : value.toString());
	}

	/**
	 * Position attributes "x" and "y"
	 */
	public static void addAttribute(List<String> names, List<String> values, double x, double y) {
		// Appends two entries, "x" then "y", each formatted as a number.
		addAttribute(names, values, "x", x);
		addAttribute(names, values, "y", y);
	}

	/**
	 * Position and rotation attributes "x", "y" and "rotation"
	 */
	public static void addAttribute(List<String> names, List<String> values, double x, double y, double rotation) {
		// Appends three entries. The rotation is written as given, with no conversion to degrees,
		// unlike addTransform.
		addAttribute(names, values, x, y);
		addAttribute(names, values, "rotation", rotation);
	}

	/**
	 * Forwards to the one-name addAttribute. The aliases from here through addNumericAttribute
	 * only forward to the addAttribute overload that matches their parameter types.
	 */
	public static void addSvgAttribute(List<String> names, List<String> values, String name) {
		addAttribute(names, values, name);
	}

	public static void addSvgAttribute(List<String> names, List<String> values, String name, Object value) {
		addAttribute(names, values, name, value);
	}

	public static void appendAttribute(List<String> names, List<String> values, String name) {
		addAttribute(names, values, name);
	}

	public static void appendAttribute(List<String> names, List<String> values, String name, Object value) {
		addAttribute(names, values, name, value);
	}

	public static void appendSvgElement(List<String> names, List<String> values, String name) {
		addAttribute(names, values, name);
	}

	/**
	 * With a String parameter, the String overload is chosen at compile time, so null still
	 * becomes "".
	 */
	public static void appendSvgElement(List<String> names, List<String> values, String name, String value) {
		addAttribute(names, values, name, value);
	}

	public static void addProperty(List<String> names, List<String> values, String name) {
		addAttribute(names, values, name);
	}

	public static void addProperty(List<String> names, List<String> values, String name, Object value) {
		addAttribute(names, values, name, value);
	}

	public static void addProperty(List<String> names, List<String> values, double x, double y) {
		addAttribute(names, values, x, y);
	}

	public static void addProperty(List<String> names, List<String> values, double x, double y, double rotation) {
		addAttribute(names, values, x, y, rotation);
	}

	public static void addCommand(List<String> names, List<String> values, String command) {
		addAttribute(names, values, command);
	}

	public static void addSvgCommand(List<String> names, List<String> values, String command) {
		addAttribute(names, values, command);
	}

	public static void addMarker(List<String> names, List<String> values, String marker) {
		addAttribute(names, values, marker);
	}

	public static void addFlag(List<String> names, List<String> values, String flag) {
		addAttribute(names, values, flag);
	}

	public static void addStringAttribute(List<String> names, List<String> values, String name, String value) {
		addAttribute(names, values, name, value);
	}

	public static void addNumberAttribute(List<String> names, List<String> values, String name, double value) {
		addAttribute(names, values, name, value);
	}

	public static void addNumericAttribute(List<String> names, List<String> values, String name, double value) {
		addAttribute(names, values, name, value);
	}

	/**
	 * The parameter is a Paint, so a gradient or texture passed here is written as "none".
	 */
	public static void addColorAttribute(List<String> names, List<String> values, String name, Paint color) {
		addPaintAttribute(names, values, name, color);
	}

	/**
	 * A paint that is a color is sent as the color; other paints (textures, gradients) as none
	 */
	public static void addPaintAttribute(List<String> names, List<String> values, String name, Paint paint) {
		// Any paint that is not a Color becomes null and then "none". For example, a GradientPaint
		// is sent as "none".
		addAttribute(names, values, name, paint instanceof Color ? (Color) paint : null);
	}

	/**
	 * The attributes that create an element in the frame: its tag and draw mode, the frame ids of
	 * the parent it is placed in and of the sibling it follows, and whether it is public
	 */
	public static void addCreateAttributes(List<String> names, List<String> values, String tag, SVGElement previousSibling,
			SVGElement parent, ShapeDrawMode drawMode, boolean isPublic) {
		// Entries are written in this order: tag, draw-mode, then optional parent, after and
		// public. A call adds between 2 and 5 entries. drawMode must not be null, because toString
		// is called on it.
		addAttribute(names, values, "tag", tag);
		addAttribute(names, values, "draw-mode", drawMode.toString());
		if (parent != null) {
			// The parent is written as the decimal string of its getSVGId().
			addAttribute(names, values, "parent", Long.toString(parent.getSVGId()));
		}
		if (previousSibling != null) {
			// Without a previous sibling no "after" entry is added.
			addAttribute(names, values, "after", Long.toString(previousSibling.getSVGId()));
		}
		if (isPublic) {
			// A value-less marker, stored with an empty value.
			addAttribute(names, values, "public");
		}
	}

	public static void addCreationAttributes(List<String> names, List<String> values, String tag, SVGElement previousSibling,
			SVGElement parent, ShapeDrawMode drawMode, boolean isPublic) {
		// Same output as addCreateAttributes. addElementProperties and fillProperties below
		// forward the same way.
		addCreateAttributes(names, values, tag, previousSibling, parent, drawMode, isPublic);
	}

	public static void addElementProperties(List<String> names, List<String> values, String tag, SVGElement previousSibling,
			SVGElement parent, ShapeDrawMode drawMode, boolean isPublic) {
		addCreateAttributes(names, values, tag, previousSibling, parent, drawMode, isPublic);
	}

	public static void fillProperties(List<String> names, List<String> values, String tag, SVGElement previousSibling,
			SVGElement parent, ShapeDrawMode drawMode, boolean isPublic) {
		addCreateAttributes(names, values, tag, previousSibling, parent, drawMode, isPublic);
	}

	/** Whether the shape is created as public */
	public static boolean getCreationInfo(Shape shape) {
		// Answers from the shape's isPublic_xjal().
		return shape.isPublic_xjal();
	}

	/** Whether the markup element is created as public */
	public static boolean describe(AbstractMarkup markup) {
		return markup.isPublic();
	}

	/**
	 * Moves a point given in the coordinates of the GIS map into those of the map's container: by
	 * the map's scale, then its position
	 */
	public static void adjustToGISMap(Shape map, Point p) {
		// Scales, then translates. The map's rotation is not applied. Example: a map at (100, 50)
		// with scale 2 moves p = (3, 4) to (106, 58).
		p.x = map.getX() + p.x * map.getScaleX();
		p.y = map.getY() + p.y * map.getScaleY();
	}

	public static void addPosition(List<String> names, List<String> values, double x, double y) {
		addAttribute(names, values, x, y);
	}

	public static void addPosition(List<String> names, List<String> values, double x, double y, double rotation) {
		addAttribute(names, values, x, y, rotation);
	}

	public static void addPositionAttributes(List<String> names, List<String> values, double x, double y) {
		addAttribute(names, values, x, y);
	}

	public static void addPositionAttributes(List<String> names, List<String> values, double x, double y, double rotation) {
		addAttribute(names, values, x, y, rotation);
	}

	public static void addPositionAndRotation(List<String> names, List<String> values, double x, double y, double rotation) {
		addAttribute(names, values, x, y, rotation);
	}

	/**
	 * SVG transform attribute: translation by (x, y), then rotation (radians)
	 */
	public static void addTransform(List<String> names, List<String> values, double x, double y, double rotation) {
		// One "transform" entry. The rotation is converted from radians to degrees. For example, x
		// = 10, y = 20 and rotation π/2 give a translate of 10 and 20 and a rotate of 90.
		addAttribute(names, values, "transform", "translate(" + SVGUtils.svgNumberFormat(x) + "," + SVGUtils.svgNumberFormat(y)
				+ ") rotate(" + SVGUtils.svgNumberFormat(Math.toDegrees(rotation)) + ")");
	}

	public static void addTransformAttribute(List<String> names, List<String> values, double x, double y, double rotation) {
		addTransform(names, values, x, y, rotation);
	}

	public static void addTranslateAttribute(List<String> names, List<String> values, double x, double y) {
		// Translation only, with no rotate part, under the same "transform" name.
		addAttribute(names, values, "transform", "translate(" + SVGUtils.svgNumberFormat(x) + "," + SVGUtils.svgNumberFormat(y) + ")");
	}

	public static void addScale(List<String> names, List<String> values, double scaleX, double scaleY) {
		// Two entries, "scale-x" then "scale-y", as numbers.
		addAttribute(names, values, "scale-x", scaleX);
		addAttribute(names, values, "scale-y", scaleY);
	}

	public static void addScaleAttribute(List<String> names, List<String> values, double scaleX, double scaleY) {
		addScale(names, values, scaleX, scaleY);
	}

	public static void addScaleAttributes(List<String> names, List<String> values, double scaleX, double scaleY) {
		addScale(names, values, scaleX, scaleY);
	}

	// -------------------------------------------------------------------------
	// Coordinates: local coordinates of a shape at (posX, posY), rotated by rotation (radians)
	// and scaled

	public static double toLocalX(double x, double y, double posX, double posY, double rotation, double scaleX) {
		// Subtracts the position, rotates by -rotation, then divides by the scale. Example: shape
		// at (10, 10), rotation π/2, scale 1, point (10, 15): dx = 0, dy = 5, so the result is 5.
		// A zero scale gives an infinite or NaN result, whereas HitTestUtils.toLocal maps a zero
		// scale to 0.
		double dx = x - posX, dy = y - posY;
		return (dx * Math.cos(rotation) + dy * Math.sin(rotation)) / scaleX;
	}

	public static double toLocalY(double x, double y, double posX, double posY, double rotation, double scaleY) {
		double dx = x - posX, dy = y - posY;
		// Same example: 5 × cos(π/2) − 0 × sin(π/2) = 0, so the local point is (5, 0).
		return (dy * Math.cos(rotation) - dx * Math.sin(rotation)) / scaleY;
	}

	public static double computeLocalX(double x, double y, double posX, double posY, double rotation, double scaleX) {
		// Forward unchanged. inverseTransformX/Y below do the same.
		return toLocalX(x, y, posX, posY, rotation, scaleX);
	}

	public static double computeLocalY(double x, double y, double posX, double posY, double rotation, double scaleY) {
		return toLocalY(x, y, posX, posY, rotation, scaleY);
	}

	public static double inverseTransformX(double x, double y, double posX, double posY, double rotation, double scaleX) {
		return toLocalX(x, y, posX, posY, rotation, scaleX);
	}

	public static double inverseTransformY(double x, double y, double posX, double posY, double rotation, double scaleY) {
		return toLocalY(x, y, posX, posY, rotation, scaleY);
	}

	/**
	 * Moves the local point p to global coordinates, in place
	 */
	public static void transformPoint(Point p, double posX, double posY, double rotation, double scaleX, double scaleY) {
		// Computes cos and sin once, then passes them on.
		transformPointRotated(p, posX, posY, Math.cos(rotation), Math.sin(rotation), scaleX, scaleY);
	}

	public static void transformPointRotated(Point p, double posX, double posY, double cos, double sin, double scaleX, double scaleY) {
		// Scales first, then rotates, then translates: the inverse of toLocalX/toLocalY for
		// nonzero scales. Example: local (5, 0) at (10, 10), rotation π/2, scale 1 gives p.x = 10
		// + 0 = 10 and p.y = 10 + 5 = 15.
		double x = p.x * scaleX, y = p.y * scaleY;
		p.x = posX + x * cos - y * sin;
		p.y = posY + x * sin + y * cos;
	}

	public static void transformPoint(Point p, double posX, double posY, double posZ, double rotation, double scaleX, double scaleY, double scaleZ) {
		transformPoint(p, posX, posY, rotation, scaleX, scaleY);
		// Rotation acts in the XY plane only, so z is just scaled and offset.
		p.z = posZ + p.z * scaleZ;
	}

	public static void transformPoint3D(Point p, double posX, double posY, double posZ, double rotation, double scaleX, double scaleY, double scaleZ) {
		transformPoint(p, posX, posY, posZ, rotation, scaleX, scaleY, scaleZ);
	}

	public static void localToGlobal(Point p, double posX, double posY, double rotation, double scaleX, double scaleY) {
		transformPoint(p, posX, posY, rotation, scaleX, scaleY);
	}

	public static void toGlobal(Point p, double posX, double posY, double rotation, double scaleX, double scaleY) {
		transformPoint(p, posX, posY, rotation, scaleX, scaleY);
	}

	/**
	 * A random point of the shape's rectangle [0, width] x [0, height], in global coordinates
	 */
	public static Point randomPointInRectangle(Shape shape, Random rng, double width, double height) {
		// nextDouble lies in [0, 1), so the local point lies in [0, width) × [0, height) before it
		// is placed by the shape's position, rotation and scale. A new Point is returned each
		// call.
		Point p = new Point(rng.nextDouble() * width, rng.nextDouble() * height);
		transformPoint(p, shape.getX(), shape.getY(), shape.getRotation(), shape.getScaleX(), shape.getScaleY());
		return p;
	}

	public static Point randomPointInRect(Shape shape, Random rng, double width, double height) {
		return randomPointInRectangle(shape, rng, width, height);
	}

	// -------------------------------------------------------------------------
	// Hit tests in local coordinates

	/**
	 * The rectangle from (0, 0) to (width, height); negative sizes extend to the other side
	 */
	public static boolean isInsideRectangle(double x, double y, double width, double height) {
		// For a negative size the range runs from the size up to 0. Example: with width -4, x = -2
		// is inside and x = 2 is outside. Both ends are inclusive.
		return (width >= 0 ? x >= 0 && x <= width : x <= 0 && x >= width)
				&& (height >= 0 ? y >= 0 && y <= height : y <= 0 && y >= height);
	}

	public static boolean isInside(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	public static boolean isInsideRect(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	public static boolean insideRectangle(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	public static boolean rectContains(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	public static boolean rectangleContains(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	public static boolean isInsideBox(double x, double y, double width, double height) {
		return isInsideRectangle(x, y, width, height);
	}

	/**
	 * The rectangle of width x depth centred at the origin (a rotated element, moved to its
	 * own axes by the caller)
	 */
	public static boolean containsRotated(double x, double y, double width, double depth) {
		// Compares against half sizes. Example: with width 4 and depth 2, (1.9, 0.9) is inside and
		// (2.1, 0) is outside. A negative size makes the test false for every point.
		return Math.abs(x) <= width / 2 && Math.abs(y) <= depth / 2;
	}

	public static boolean isInsideRoundedRect(double x, double y, double width, double height, double radius) {
		// min and abs turn negative sizes into a normal rectangle on the other side. The arc
		// diameters are twice the corner radius.
		return new RoundRectangle2D.Double(Math.min(0, width), Math.min(0, height), Math.abs(width), Math.abs(height), 2 * radius, 2 * radius)
				.contains(x, y);
	}

	/**
	 * The ellipse centred at the origin
	 */
	public static boolean isInsideEllipse(double x, double y, double radiusX, double radiusY) {
		// Example: radiusX 2, radiusY 1 and the point (1, 0.5) give 0.25 + 0.25 = 0.5 ≤ 1, so the
		// point is inside.
		double a = x / radiusX, b = y / radiusY;
		return a * a + b * b <= 1;
	}

	/**
	 * The pie of the ellipse centred at the origin from angleStart by angle (radians, clockwise
	 * on the screen)
	 */
	public static boolean arcContains(double x, double y, double radiusX, double radiusY, double angleStart, double angle) {
		// Arc2D takes degrees, counterclockwise as seen on screen, so both angles are converted
		// and negated to follow the callers' clockwise radians. PIE also covers the area between
		// the arc and the centre.
		return new Arc2D.Double(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY, -Math.toDegrees(angleStart), -Math.toDegrees(angle), Arc2D.PIE)
				.contains(x, y);
	}

	/**
	 * The line from the origin to (dx, dy), as wide as its line but at least 3 pixels
	 */
	public static boolean lineContainsPoint(double x, double y, double dx, double dy, double lineWidth) {
		// Half the line width is the allowed distance, but never less than 1.5, so the band is at
		// least 3 wide. With lineWidth 1 the limit is 1.5; with lineWidth 10 it is 5.
		return Line2D.ptSegDist(0, 0, dx, dy, x, y) <= Math.max(lineWidth / 2, 1.5);
	}

	/**
	 * The curve through the points: a closed curve contains its area, an open one the points
	 * near its line. Without manual control points the curve is smoothed through the points.
	 */
	public static boolean curveContains(double x, double y, int pointCount, double[] xs, double[] ys, boolean manualControlPoints, boolean closed) {
		// Fewer than two points make no path, so nothing is hit.
		if (pointCount < 2)
			return false;
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xs[0], ys[0]);
		// Only full triples are used. Example: with pointCount 5, i = 1 uses points 1, 2 and 3; at
		// i = 4, 4 + 2 < 5 fails, so point 4 is ignored.
		if (manualControlPoints) {
			// each segment: two control points, then the end point
			for (int i = 1; i + 2 < pointCount; i += 3)
				path.curveTo(xs[i], ys[i], xs[i + 1], ys[i + 1], xs[i + 2], ys[i + 2]);
		} else {
			for (int i = 1; i < pointCount; i++) {
				// Converts a Catmull-Rom style spline to cubic Beziers, with tangents divided by
				// 6. Indices are clamped at the ends, so for i = 1, p0 = 0 and c1 = P0 + (P1 − P0)
				// / 6.
				int p0 = Math.max(0, i - 2), p3 = Math.min(pointCount - 1, i + 1);
				double c1x = xs[i - 1] + (xs[i] - xs[p0]) / 6, c1y = ys[i - 1] + (ys[i] - ys[p0]) / 6;
				double c2x = xs[i] - (xs[p3] - xs[i - 1]) / 6, c2y = ys[i] - (ys[p3] - ys[i - 1]) / 6;
				path.curveTo(c1x, c1y, c2x, c2y, xs[i], ys[i]);
			}
		}
		if (closed) {
			// closePath joins the last point to the first, and contains then tests the enclosed
			// area.
			path.closePath();
			return path.contains(x, y);
		}
		// An open curve is widened to a 3-unit stroke, so points within 1.5 of the line count.
		return new BasicStroke(3).createStrokedShape(path).contains(x, y);
	}

	/**
	 * The bounds of the text lines, aligned at the origin as the alignment says
	 */
	public static boolean textContains(double x, double y, String text, Font font, TextAlignment alignment) {
		double width = 0;
		// The -1 limit keeps trailing empty lines, so "a\n" has 2 lines. Null text has 0 lines,
		// giving a 0 × 0 box where only the origin is inside.
		String[] lines = text == null ? new String[0] : text.split("\n", -1);
		for (String line : lines)
			width = Math.max(width, getTextWidth(line, font));
		double height = lines.length * lineHeight(font);
		// The left edge depends on the alignment. Example: width 40 centred gives a range of −20
		// to 20; right-aligned gives −40 to 0.
		double left = alignment == TextAlignment.ALIGNMENT_CENTER ? -width / 2 : alignment == TextAlignment.ALIGNMENT_RIGHT ? -width : 0;
		// The box runs from y = 0 downward to the total height of all lines.
		return x >= left && x <= left + width && y >= 0 && y <= height;
	}

	// -------------------------------------------------------------------------
	// Text metrics and default styles

	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Stroke DEFAULT_STROKE = new BasicStroke(1f);

	public static Font defaultFont() {
		return DEFAULT_FONT;
	}

	public static Font getDefaultFont() {
		return DEFAULT_FONT;
	}

	public static Stroke defaultStroke() {
		return DEFAULT_STROKE;
	}

	public static Stroke getDefaultStroke() {
		return DEFAULT_STROKE;
	}

	public static Stroke getLineStroke() {
		return DEFAULT_STROKE;
	}

	/**
	 * A stroke of the given width and style; rounded joins and caps when asked
	 */
	public static Stroke createStroke(float width, LineStyle style, boolean round) {
		// round selects round caps and joins. Otherwise the caps are butt and the joins are miter,
		// with the miter limit of 10 used below.
		int cap = round ? BasicStroke.CAP_ROUND : BasicStroke.CAP_BUTT;
		int join = round ? BasicStroke.JOIN_ROUND : BasicStroke.JOIN_MITER;
		switch (style) {
		case LINE_STYLE_DOTTED:
			// Dotted: a dash as long as the width, then a gap twice as long. Width 2 gives 2 on
			// and 4 off.
			return new BasicStroke(width, cap, join, 10f, new float[] { width, 2 * width }, 0f);
		case LINE_STYLE_DASHED:
			// Dashed: equal dash and gap of four widths. Width 2 gives 8 on and 8 off.
			return new BasicStroke(width, cap, join, 10f, new float[] { 4 * width, 4 * width }, 0f);
		default:
			// Any other style is solid. A null style fails in the switch.
			return new BasicStroke(width, cap, join);
		}
	}

	/**
	 * Numbers of the charts' axes: at most 3 fraction digits
	 */
	public static NumberFormat defaultFormatter() {
		// Returns a new formatter on each call, so changing one affects no other caller. US
		// symbols fix '.' as the separator. Example: 1.23456 gives "1.235" and 2.0 gives "2".
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
	}

	public static Rectangle2D getTextBounds(String text, Font font) {
		// FRC has an identity transform, antialiasing and fractional metrics, so bounds are
		// fractional and do not depend on any device.
		return font.getStringBounds(text, FRC);
	}

	public static double getTextWidth(String text, Font font) {
		return getTextBounds(text, font).getWidth();
	}

	public static double textWidth(String text, Font font) {
		return getTextWidth(text, font);
	}

	/**
	 * Height of the text: its lines, each as high as the font's line
	 */
	public static double getTextHeight(Font font, String text) {
		// Null text counts as one line here, while textContains counts it as none.
		return (text == null ? 1 : text.split("\n", -1).length) * lineHeight(font);
	}

	public static float lineHeight(Font font) {
		// "Ag" serves as sample text, with letters above and below the baseline. A line's height
		// is ascent plus descent plus leading.
		LineMetrics m = font.getLineMetrics("Ag", FRC);
		return m.getAscent() + m.getDescent() + m.getLeading();
	}

	/**
	 * Distance from the top of the text to the baseline of its first line
	 */
	public static float firstLineOffset(Font font) {
		// Only the ascent: the space above the baseline.
		return font.getLineMetrics("Ag", FRC).getAscent();
	}

	/**
	 * Clears the rectangle to transparent
	 */
	public static void clearArea(Graphics2D g, int x, int y, int width, int height) {
		// Saves the composite, erases with Clear, then restores it, so later drawing on g blends
		// as before.
		Composite c = g.getComposite();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(x, y, width, height);
		g.setComposite(c);
	}
}
