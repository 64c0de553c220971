package com.miremex.engine.internal;

import static com.miremex.engine.UtilitiesError.dropLastFromStack;
import static com.miremex.engine.UtilitiesError.formatSafe;

import com.miremex.engine.Agent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.ModelException;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.gui.IExperimentHost;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates, wraps and reports the engine's exceptions, and holds small helpers that the engine
 * shares (line separators, date conversion, worker counts, library package names).
 * <p>
 * The methods that make an exception throw it themselves, with their own frame removed from the
 * stack trace; their return type lets callers write <code>throw ExceptionFactory.error(...)</code>.
 */
public final class ExceptionFactory {

	public static final String NEW_LINE = "\n";
	public static final String NEWLINE = NEW_LINE;
	public static final String LINE_SEPARATOR = System.lineSeparator();
	public static final String newLine = LINE_SEPARATOR;
	public static final String messageSeparator = NEW_LINE;
	/** Separates the parts of a one-line description */
	public static final String SEPARATOR = ", ";

	public static final String BLOCKS_PACKAGE = "com.miremex.libraries.processmodeling";
	public static final String PML_PACKAGE_NAME = BLOCKS_PACKAGE;
	public static final String MATERIAL_LIBRARY_PACKAGE = "com.miremex.libraries.material_handling";
	public static final String PEDESTRIAN_LIBRARY_PACKAGE = "com.miremex.libraries.pedestrian";
	public static final String railPackage = "com.miremex.libraries.rail";
	public static final String rackSystemPackage = "com.miremex.libraries.modules.rack_system_module";
	public static final String DESCRIPTOR_MODULE_PACKAGE = "com.miremex.libraries.modules.markup_descriptors";

	private ExceptionFactory() {
	}

	// -------------------------------------------------------------------------
	// Errors

	/**
	 * The exception, with the frame of this class's method that made it removed from its stack
	 * trace
	 */
	private static RuntimeException fail(RuntimeException e) {
		return dropLastFromStack(e);
	}

	public static RuntimeException error(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException create(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException createException(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException formatError(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException formattedError(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException newError(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	/**
	 * The message is used as it is, without formatting
	 */
	public static RuntimeException createPlain(String message) {
		throw fail(new RuntimeException(message));
	}

	public static RuntimeException createError(Throwable cause, String message) {
		throw fail(new RuntimeException(message, cause));
	}

	public static RuntimeException newErrorWithCause(Throwable cause, String message) {
		throw fail(new RuntimeException(message, cause));
	}

	/**
	 * Errors in the model (as opposed to errors of the engine) are {@link ModelException}s
	 */
	public static RuntimeException newModelError(String message) {
		throw fail(new ModelException(message));
	}

	public static RuntimeException newModelErrorWithCause(Throwable cause, String message) {
		throw fail(new ModelException(message, cause));
	}

	public static RuntimeException createModelError(Throwable cause, String message) {
		throw fail(new ModelException(message, cause));
	}

	public static RuntimeException raise(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException createFormatted(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException newException(String messageFormat, Object... args) {
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException internalError(String message) {
		throw fail(new RuntimeException("INTERNAL ERROR: " + message));
	}

	public static RuntimeException unsupported(String message) {
		throw fail(new UnsupportedOperationException(message));
	}

	/**
	 * An error of the owner: an agent or an experiment reports it with its name
	 */
	public static RuntimeException error(Presentable owner, String messageFormat, Object... args) {
		if (owner instanceof Utilities)
			throw ((Utilities) owner).error(formatSafe(messageFormat, args));
		throw fail(new RuntimeException(formatSafe(messageFormat, args)));
	}

	public static RuntimeException create(Presentable owner, String messageFormat, Object... args) {
		return error(owner, messageFormat, args);
	}

	public static RuntimeException createException(Presentable owner, String messageFormat, Object... args) {
		return error(owner, messageFormat, args);
	}

	public static RuntimeException createError(Presentable owner, String messageFormat, Object... args) {
		return error(owner, messageFormat, args);
	}

	public static RuntimeException newError(Presentable owner, String messageFormat, Object... args) {
		return error(owner, messageFormat, args);
	}

	public static RuntimeException wrapFormatted(Throwable t, String messageFormat, Object... args) {
		return new RuntimeException(formatSafe(messageFormat, args), t);
	}

	public static RuntimeException toRuntimeException(Throwable t) {
		return wrap(t);
	}

	public static RuntimeException toUncheckedException(Throwable t) {
		return wrap(t);
	}

	/**
	 * Prints the exception; a thread stop passes through
	 */
	public static void handleException(Throwable t) {
		handleThrowable(t);
		t.printStackTrace();
	}

	/**
	 * The message of the throwable, or its class name when it has none
	 */
	public static String toMessage(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	/**
	 * Returns the throwable as an unchecked exception: a RuntimeException as it is, an Error is
	 * rethrown, anything else becomes the cause of a new RuntimeException.
	 */
	public static RuntimeException wrap(Throwable t) {
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		return new RuntimeException(t);
	}

	public static RuntimeException wrap(Throwable t, String message) {
		return new RuntimeException(message, t);
	}

	public static RuntimeException wrapError(Throwable t) {
		return wrap(t);
	}

	public static RuntimeException wrapException(Throwable t) {
		return wrap(t);
	}

	public static RuntimeException wrapException(Throwable t, String messageFormat, Object... args) {
		return new RuntimeException(formatSafe(messageFormat, args), t);
	}

	/**
	 * Removes the frames of this class from the stack trace of the given exception
	 */
	public static RuntimeException prepareError(RuntimeException e) {
		return sanitize(e);
	}

	/**
	 * Removes the frames of the engine's internal classes from the top of the stack trace
	 */
	public static RuntimeException sanitize(RuntimeException e) {
		StackTraceElement[] st = e.getStackTrace();
		int n = 0;
		while (n < st.length && st[n].getClassName().startsWith(ExceptionFactory.class.getPackage().getName() + "."))
			n++;
		return UtilitiesError.dropLastFromStack(e, n);
	}

	/**
	 * Lets a thread stop pass through catch-all handlers
	 */
	public static void handleThrowable(Throwable t) {
		UtilitiesError.processThreadDeath(t);
	}

	// -------------------------------------------------------------------------
	// Reporting

	/**
	 * Prints the error with what was being done
	 */
	public static void reportError(Throwable t, String message) {
		handleThrowable(t);
		System.err.println(message + ": " + describeThrowable(t));
	}

	public static void registerError(Throwable t) {
		handleException(t);
	}

	public static RuntimeException createInternalError(Presentable owner, String messageFormat, Object... args) {
		return error(owner, "INTERNAL ERROR: " + messageFormat, args);
	}

	public static void logError(Throwable t) {
		t.printStackTrace();
	}

	public static void logException(Throwable t) {
		t.printStackTrace();
	}

	public static void report(Throwable t) {
		handleThrowable(t);
		t.printStackTrace();
	}

	public static void logFormatted(String messageFormat, Object... args) {
		System.err.println(formatSafe(messageFormat, args));
	}

	public static void warning(String messageFormat, Object... args) {
		printWarning(formatSafe(messageFormat, args));
	}

	public static void warning(Presentable owner, String messageFormat, Object... args) {
		printWarning((owner instanceof Utilities ? owner + ": " : "") + formatSafe(messageFormat, args));
	}

	public static void printWarning(String message) {
		System.err.println("Warning: " + message);
	}

	/**
	 * Errors are shown by the caller; a standalone run keeps no other record of them.
	 */
	public static void recordError(Object experiment, Throwable t) {
		handleThrowable(t);
	}

	/**
	 * One-line description of the throwable and its causes: "Class: message", each cause on a
	 * new line after "Caused by: "
	 */
	public static String describeThrowable(Throwable t) {
		StringBuilder sb = new StringBuilder();
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			if (c != t)
				sb.append(NEW_LINE).append("Caused by: ");
			sb.append(c.getClass().getSimpleName());
			if (c.getMessage() != null)
				sb.append(": ").append(c.getMessage());
		}
		return sb.toString();
	}

	public static String stackTraceOf(Throwable t) {
		return UtilitiesError.toStringStackTrace(t);
	}

	// -------------------------------------------------------------------------
	// Texts

	/**
	 * Text for traceln(): arrays are shown with their elements, anything else with toString()
	 */
	public static String toTraceString(Object value) {
		if (value != null && value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object[] items = new Object[n];
			for (int i = 0; i < n; i++)
				items[i] = Array.get(value, i);
			return Arrays.deepToString(items);
		}
		return String.valueOf(value);
	}

	public static String toDisplayString(Object value) {
		return toTraceString(value);
	}

	public static boolean isMultiline(String text) {
		return text != null && (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0);
	}

	public static String toText(Object value) {
		return String.valueOf(value);
	}

	public static String asText(Object value) {
		return toText(value);
	}

	public static String classNameOf(Object obj) {
		return obj == null ? "null" : obj.getClass().getName();
	}

	/**
	 * Short description of an element for error messages: its class
	 */
	public static String describe(Object obj) {
		return obj == null ? "null" : obj.getClass().getSimpleName();
	}

	/**
	 * The first public class of the class and its superclasses (generated models make private
	 * and anonymous subclasses)
	 */
	public static Class<?> getPublicClass(Class<?> c) {
		while (c.getSuperclass() != null && (!Modifier.isPublic(c.getModifiers()) || c.isAnonymousClass()))
			c = c.getSuperclass();
		return c;
	}

	/**
	 * The text with the characters that file names cannot have replaced by '_'
	 */
	public static String toFileName(String text) {
		return text.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	@SafeVarargs
	public static <T> List<T> toList(T... elements) {
		return InternalUtils.toList(elements);
	}

	@SafeVarargs
	public static <T> List<T> asList(T... elements) {
		return InternalUtils.toList(elements);
	}

	@SafeVarargs
	public static <T> Set<T> toSet(T... elements) {
		Set<T> set = new LinkedHashSet<>();
		if (elements != null)
			for (T e : elements)
				set.add(e);
		return set;
	}

	public static <T> Set<T> toSet(Collection<T> elements) {
		return elements == null ? new LinkedHashSet<>() : new LinkedHashSet<>(elements);
	}

	/**
	 * The wrapper class of a primitive type; any other type as it is
	 */
	public static Class<?> boxedType(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == double.class)
			return Double.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == long.class)
			return Long.class;
		if (type == char.class)
			return Character.class;
		if (type == float.class)
			return Float.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		return Void.class;
	}

	public static Class<?> classOf(Object obj) {
		return obj == null ? null : obj.getClass();
	}

	// -------------------------------------------------------------------------
	// Time

	public static Date timeToDate(double time, Date timeOrigin, long unitMillis) {
		return new Date(timeOrigin.getTime() + Math.round(time * unitMillis));
	}

	public static double dateToTime(Date date, Date timeOrigin, long unitMillis) {
		return (double) (date.getTime() - timeOrigin.getTime()) / unitMillis;
	}

	// -------------------------------------------------------------------------
	// Fields and methods of the model (inspection windows, controls)

	public static Object getFieldValue(Presentable owner, String name) {
		return ReflectionUtils.getFieldValue(owner, name);
	}

	public static Class<?> getFieldType(Presentable owner, String name) {
		return ReflectionUtils.getField(owner, name).getType();
	}

	public static void setFieldValue(Presentable owner, String name, Object value) {
		ReflectionUtils.setFieldValue(owner, name, value);
	}

	public static Object getPropertyValue(Object owner, String name) {
		return ReflectionUtils.getFieldValue(owner, name);
	}

	public static Class<?> getPropertyType(Object owner, String name) {
		return ReflectionUtils.getField(owner, name).getType();
	}

	/**
	 * A method of the model with the given name; the engine's own classes are not searched
	 */
	public static Method findMethod(Presentable owner, String name) throws NoSuchMethodException {
		for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("com.miremex.engine."); c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					return m;
				}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The package as a resource path: the separator instead of the dots, after a leading
	 * separator when asked
	 */
	public static String toResourcePath(String packageName, String separator, boolean leading) {
		return (leading ? separator : "") + packageName.replace(".", separator);
	}

	public static BufferedImage createImage(int width, int height, boolean transparency) {
		return new BufferedImage(Math.max(1, width), Math.max(1, height), transparency ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}

	// -------------------------------------------------------------------------
	// Geometry

	public static void rotatePoints(double x0, double y0, Point[] points, double angle) {
		GeometryUtils.rotatePoints(x0, y0, points, angle);
	}

	public static void rotatePoint(double x0, double y0, Point point, double sin, double cos) {
		GeometryUtils.rotate(x0, y0, point, sin, cos);
	}

	public static void rotateWithSinCos(double x0, double y0, Point point, double sin, double cos) {
		GeometryUtils.rotate(x0, y0, point, sin, cos);
	}

	/**
	 * Rotates the position around (x0, y0), turning its rotation by the same angle
	 */
	public static void rotatePosition(double x0, double y0, Position position, double angle) {
		GeometryUtils.rotatePoint(x0, y0, position, angle);
		position.rotation += angle;
	}

	/**
	 * @return the angle in [0, 2 pi)
	 */
	public static double normalizeAngle(double angle) {
		return AngleUtils.normalizeAnglePositive(angle);
	}

	/**
	 * @return the value in [0, period)
	 */
	public static double normalizeAngle(double value, double period) {
		double v = value % period;
		return v < 0 ? v + period : v;
	}

	/**
	 * Grows the rectangle by the margin on all sides and clips it to the given bounds, in place
	 */
	public static void growAndClip(Rectangle r, int margin, int x, int y, int width, int height) {
		r.grow(margin, margin);
		Rectangle.intersect(r, new Rectangle(x, y, width, height), r);
	}

	// -------------------------------------------------------------------------
	// Agents and space

	/**
	 * The location of an agent that is not in any space: zero coordinates, in dst (when not
	 * null) or in a new point
	 */
	public static Point emptyPoint(Point dst) {
		return dst != null ? dst.setLocation(0, 0, 0) : new Point();
	}

	public static Position emptyPosition(Position dst) {
		return dst != null ? dst.setPosition(0, 0, 0, 0, 0) : new Position();
	}

	/**
	 * The position and animation of an agent exist once the agent belongs to an engine
	 */
	public static void checkAgent(Agent agent) {
		if (agent.getEngine() == null)
			error("%s: the agent does not belong to an engine yet", agent.getClass().getSimpleName());
	}

	/**
	 * Only settings that are their own common settings may be shared by links
	 */
	public static boolean isGlobal(LinkToAgentAnimationSettings settings) {
		return settings != null && settings.getLinkToAgentCommonAnimationSettings() == settings;
	}

	// -------------------------------------------------------------------------
	// Environment

	/**
	 * Experiments started from the program's main thread run in startup mode
	 */
	public static boolean isStartupMode() {
		return "main".equals(Thread.currentThread().getName());
	}

	/**
	 * The program runs under a debugger
	 */
	public static boolean isDebug() {
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.contains("jdwp") || arg.startsWith("-Xdebug"))
				return true;
		return false;
	}

	public static boolean isCloudEnvironment() {
		return SystemPropertyReader.getProperty("cloud", null) != null;
	}

	/**
	 * Runs before the first experiment of the model starts: the engine's texts use the dot as
	 * the decimal separator whatever the default locale.
	 */
	public static void prepareExperiment() {
		java.util.Locale.setDefault(java.util.Locale.Category.FORMAT, java.util.Locale.ROOT);
	}

	public static int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * The number of parallel workers: the property <code>parallelWorkers</code> when set, else
	 * the number of processors
	 */
	public static int getWorkerCount() {
		String s = SystemPropertyReader.getProperty("parallelWorkers", null);
		try {
			if (s != null)
				return Math.max(1, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			printWarning("parallelWorkers: " + s);
		}
		return getAvailableProcessors();
	}

	public static int getParallelWorkersCount() {
		return getWorkerCount();
	}

	/**
	 * Parallelism of the worker pool, besides the thread that drives the experiment
	 */
	public static int getParallelism() {
		return getWorkerCount() - 1;
	}

	public static String getVersion() {
		String v = ExceptionFactory.class.getPackage().getImplementationVersion();
		return v != null ? v : "1.0.0";
	}

	public static String getAnimationVersion() {
		return getVersion();
	}

	/**
	 * Finds a model resource that is no local file: a class path resource next to the owner's
	 * class, or at the class path root. A resource in a directory is given as its File, one in a
	 * jar as its URL; none gives null.
	 */
	public static Object resolveResource(Object owner, String ownerName, String source) {
		Class<?> c = owner != null ? owner.getClass() : ExceptionFactory.class;
		java.net.URL url = c.getResource(source);
		if (url == null) {
			url = c.getResource(source.startsWith("/") ? source : "/" + source);
		}
		if (url == null) {
			return null;
		}
		if ("file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (java.net.URISyntaxException e) {
				return url;
			}
		}
		return url;
	}

	/**
	 * Opens a resource of the model: a file (relative to the working directory) or, failing
	 * that, a class path resource of the experiment's class
	 */
	public static InputStream openResource(IExperimentHost host, String path) throws IOException {
		File f = new File(path);
		if (f.isFile())
			return new FileInputStream(f);
		Class<?> c = host != null && host.getExperiment() != null ? host.getExperiment().getClass() : ExceptionFactory.class;
		InputStream in = c.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null)
			throw new FileNotFoundException(path);
		return in;
	}

	// -------------------------------------------------------------------------
	// Names, owners, levels and resources of shapes and markup

	public static RuntimeException createError(String messageFormat, Object... args) {
		return error(messageFormat, args);
	}

	/**
	 * The name of the field of the owner that holds the element, or null when none does.
	 */
	static String fieldNameOf(Object owner, Object element) {
		for (Class<?> c = owner != null ? owner.getClass() : null; c != null && c != Object.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					if (f.get(owner) == element) {
						return f.getName();
					}
				} catch (RuntimeException | IllegalAccessException e) {
					// a field that cannot be read holds no element of this owner
				}
			}
		}
		return null;
	}

	/**
	 * A shape is named by the field of its presentable that holds it.
	 */
	public static String getShapeName(com.miremex.engine.presentation.Shape shape) {
		return fieldNameOf(shape.getPresentable(), shape);
	}

	public static String getShapeName(Object shape, Presentable presentable) {
		return fieldNameOf(presentable, shape);
	}

	/**
	 * A markup element is named by the field of its space that holds it.
	 */
	public static String nameOf(com.miremex.engine.markup.AbstractMarkup markup) {
		return fieldNameOf(markup.getSpace(), markup);
	}

	/**
	 * A shape added to a group must belong to the group's presentable.
	 */
	public static void checkOwner(com.miremex.engine.presentation.Shape shape, Object group, Presentable presentable) {
		Presentable owner = shape.getPresentable();
		if (owner != null && presentable != null && owner != presentable) {
			throw error(ErrorMessages.SHAPE_OF_OTHER_OWNER, getShapeName(shape), group);
		}
	}

	/**
	 * The scale of an embedded agent's presentation in its owner's space: the owner's pixels per
	 * meter over the embedded agent's.
	 */
	public static double getPresentationScale(Agent embedded, Agent owner) {
		return owner.getScale().pixelsPerUnit(com.miremex.engine.LengthUnits.METER)
				/ embedded.getScale().pixelsPerUnit(com.miremex.engine.LengthUnits.METER);
	}

	/**
	 * A level is its own level; an element on a level gives that level; anything else none.
	 */
	public static com.miremex.engine.markup.Level getLevelOf(Object element) {
		if (element instanceof com.miremex.engine.markup.Level level) {
			return level;
		}
		return element instanceof com.miremex.engine.markup.HasLevel h ? h.getLevel() : null;
	}

	/**
	 * Whether the element is a level itself, drawn as a whole above what precedes it.
	 */
	public static boolean isTopOfLevel(Object element) {
		return element instanceof com.miremex.engine.markup.Level;
	}

	/**
	 * The point at the given distance along the polyline from its first point (its closing
	 * segment too, when it is closed), turned along its segment.
	 */
	public static Position getPositionOnShape(com.miremex.engine.presentation.ShapePolyLine line, double distance, Position dst) {
		Position p = dst != null ? dst : new Position();
		int n = line.getNPoints();
		double x = line.getX(), y = line.getY(), z = line.getZ();
		if (n == 0) {
			p.setLocation(x, y, z);
			return p;
		}
		int segments = line.isClosed() ? n : n - 1;
		for (int i = 0; i < segments; i++) {
			int j = (i + 1) % n;
			double dx = line.getPointDx(j) - line.getPointDx(i), dy = line.getPointDy(j) - line.getPointDy(i), dz = line.getPointDz(j) - line.getPointDz(i);
			double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (distance <= len || i == segments - 1) {
				double f = len == 0 ? 0 : Math.max(0, Math.min(1, distance / len));
				p.setLocation(x + line.getPointDx(i) + dx * f, y + line.getPointDy(i) + dy * f, z + line.getPointDz(i) + dz * f);
				p.rotation = Math.atan2(dy, dx);
				return p;
			}
			distance -= len;
		}
		p.setLocation(x + line.getPointDx(0), y + line.getPointDy(0), z + line.getPointDz(0));
		return p;
	}

	/**
	 * The resource path of the owner's package, with a leading and a trailing separator.
	 */
	public static String resourcePrefix(Object owner) {
		return toResourcePath(owner.getClass().getPackage().getName(), "/", true) + "/";
	}

	/**
	 * A model file: an existing local file, else a class path resource beside the owner's class
	 * or under the resource root; null when there is none.
	 */
	public static java.net.URL getResourceURL(Object owner, String resourceRoot, String path) {
		try {
			File f = new File(path);
			if (!f.isFile() && resourceRoot != null) {
				f = new File(resourceRoot, path);
			}
			if (f.isFile()) {
				return f.toURI().toURL();
			}
		} catch (java.net.MalformedURLException e) {
			return null;
		}
		Object resource = resolveResource(owner, null, resourceRoot != null ? resourceRoot + "/" + path : path);
		if (resource == null && resourceRoot != null) {
			resource = resolveResource(owner, null, path);
		}
		try {
			return resource instanceof File file ? file.toURI().toURL() : (java.net.URL) resource;
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The path of a model file in a folder: the local file when it exists, else the address of
	 * the class path resource, else the path as given.
	 */
	public static String getFilePath(Object owner, String folderPath, String fileName) {
		String path = folderPath == null || folderPath.isEmpty() || new File(fileName).isAbsolute() ? fileName : folderPath + "/" + fileName;
		if (new File(path).exists()) {
			return path;
		}
		java.net.URL url = getResourceURL(owner, null, path);
		return url != null ? url.toString() : path;
	}
}
