/*
 * Stand-in for Draw2D's org.eclipse.draw2d.Graphics. The served Draw2D 3.2.100 jar's Graphics lacks
 * setLineWidthFloat, setLineAttributes, setLineMiterLimit ... that this program's figures call; this
 * class is placed before the jar on the class path. It keeps the jar's abstract methods, which the
 * jar's SWTGraphics and ScaledGraphics implement, and every member that the jar calls; the new line
 * settings are passed on to those implementations through the int settings they have.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.TextLayout;

/** A drawing surface: the drawing operations, and the state of colours, font, clip and lines. */
public abstract class Graphics {

	public static final int LINE_SOLID = SWT.LINE_SOLID;
	public static final int LINE_DASH = SWT.LINE_DASH;
	public static final int LINE_DOT = SWT.LINE_DOT;
	public static final int LINE_DASHDOT = SWT.LINE_DASHDOT;
	public static final int LINE_DASHDOTDOT = SWT.LINE_DASHDOTDOT;
	public static final int LINE_CUSTOM = SWT.LINE_CUSTOM;

	/** The miter limit last set; the implementations of the served jar draw with their own. */
	private float lineMiterLimit = 10;

	/** For the operations that an implementation of this class has not got. */
	private void subclassFunctionMissing() {
		throw new RuntimeException("The class " + getClass().getName() + " does not implement this graphics function");
	}

	public abstract void clipRect(Rectangle r);

	public abstract void dispose();

	public abstract void drawArc(int x, int y, int w, int h, int offset, int length);

	public final void drawArc(Rectangle r, int offset, int length) {
		drawArc(r.x, r.y, r.width, r.height, offset, length);
	}

	public abstract void drawFocus(int x, int y, int w, int h);

	public final void drawFocus(Rectangle r) {
		drawFocus(r.x, r.y, r.width, r.height);
	}

	public abstract void drawImage(Image image, int x, int y);

	public abstract void drawImage(Image image, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh);

	public final void drawImage(Image image, Point p) {
		drawImage(image, p.x, p.y);
	}

	public final void drawImage(Image image, Rectangle source, Rectangle target) {
		drawImage(image, source.x, source.y, source.width, source.height, target.x, target.y, target.width, target.height);
	}

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public final void drawLine(Point p1, Point p2) {
		drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	public abstract void drawOval(int x, int y, int w, int h);

	public final void drawOval(Rectangle r) {
		drawOval(r.x, r.y, r.width, r.height);
	}

	public void drawPath(Path path) {
		subclassFunctionMissing();
	}

	/** A point is drawn as a line of no length. */
	public void drawPoint(int x, int y) {
		drawLine(x, y, x, y);
	}

	public void drawPolygon(int[] points) {
		drawPolygon(new PointList(points));
	}

	public abstract void drawPolygon(PointList points);

	public void drawPolyline(int[] points) {
		drawPolyline(new PointList(points));
	}

	public abstract void drawPolyline(PointList points);

	public abstract void drawRectangle(int x, int y, int w, int h);

	public final void drawRectangle(Rectangle r) {
		drawRectangle(r.x, r.y, r.width, r.height);
	}

	public abstract void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight);

	public abstract void drawString(String s, int x, int y);

	public final void drawString(String s, Point p) {
		drawString(s, p.x, p.y);
	}

	public abstract void drawText(String s, int x, int y);

	/** The style flags are not supported here: the text is drawn plainly. */
	public void drawText(String s, int x, int y, int style) {
		drawText(s, x, y);
	}

	public final void drawText(String s, Point p) {
		drawText(s, p.x, p.y);
	}

	public final void drawText(String s, Point p, int style) {
		drawText(s, p.x, p.y, style);
	}

	public final void drawTextLayout(TextLayout layout, int x, int y) {
		drawTextLayout(layout, x, y, -1, -1, null, null);
	}

	public void drawTextLayout(TextLayout layout, int x, int y, int selectionStart, int selectionEnd,
			Color selectionForeground, Color selectionBackground) {
		subclassFunctionMissing();
	}

	public abstract void fillArc(int x, int y, int w, int h, int offset, int length);

	public final void fillArc(Rectangle r, int offset, int length) {
		fillArc(r.x, r.y, r.width, r.height, offset, length);
	}

	public abstract void fillGradient(int x, int y, int w, int h, boolean vertical);

	public final void fillGradient(Rectangle r, boolean vertical) {
		fillGradient(r.x, r.y, r.width, r.height, vertical);
	}

	public abstract void fillOval(int x, int y, int w, int h);

	public final void fillOval(Rectangle r) {
		fillOval(r.x, r.y, r.width, r.height);
	}

	public void fillPath(Path path) {
		subclassFunctionMissing();
	}

	public void fillPolygon(int[] points) {
		fillPolygon(new PointList(points));
	}

	public abstract void fillPolygon(PointList points);

	public abstract void fillRectangle(int x, int y, int w, int h);

	public final void fillRectangle(Rectangle r) {
		fillRectangle(r.x, r.y, r.width, r.height);
	}

	public abstract void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight);

	public abstract void fillString(String s, int x, int y);

	public final void fillString(String s, Point p) {
		fillString(s, p.x, p.y);
	}

	public abstract void fillText(String s, int x, int y);

	public final void fillText(String s, Point p) {
		fillText(s, p.x, p.y);
	}

	/** The scale from this surface to the device; 1 unless an implementation scales. */
	public double getAbsoluteScale() {
		return 1.0;
	}

	/** Fully opaque unless an implementation supports transparency. */
	public int getAlpha() {
		return 255;
	}

	public int getAntialias() {
		return SWT.DEFAULT;
	}

	public abstract Color getBackgroundColor();

	public abstract Rectangle getClip(Rectangle r);

	public int getFillRule() {
		return SWT.FILL_EVEN_ODD;
	}

	public abstract Font getFont();

	public abstract FontMetrics getFontMetrics();

	public abstract Color getForegroundColor();

	public int getInterpolation() {
		return SWT.DEFAULT;
	}

	public int getLineCap() {
		return SWT.CAP_FLAT;
	}

	public int getLineJoin() {
		return SWT.JOIN_MITER;
	}

	public abstract int getLineStyle();

	public abstract int getLineWidth();

	public float getLineWidthFloat() {
		return getLineWidth();
	}

	/** Sets the line width; implementations that draw in whole pixels round it. */
	public void setLineWidthFloat(float width) {
		setLineWidth(Math.round(width));
	}

	public float getLineMiterLimit() {
		return lineMiterLimit;
	}

	public void setLineMiterLimit(float limit) {
		lineMiterLimit = limit;
	}

	/** The current line settings. */
	public LineAttributes getLineAttributes() {
		return new LineAttributes(getLineWidthFloat(), getLineCap(), getLineJoin(), getLineStyle(), null, 0,
				lineMiterLimit);
	}

	/** Applies every line setting of the attributes; a custom style takes the dash pattern rounded. */
	public void setLineAttributes(LineAttributes attributes) {
		setLineWidthFloat(attributes.width);
		setLineCap(attributes.cap);
		setLineJoin(attributes.join);
		setLineMiterLimit(attributes.miterLimit);
		if (attributes.style == LINE_CUSTOM && attributes.dash != null)
			setLineDash(attributes.dash);
		else
			setLineStyle(attributes.style);
	}

	public abstract boolean getXORMode();

	public int getTextAntialias() {
		return SWT.DEFAULT;
	}

	public abstract void popState();

	public abstract void pushState();

	public abstract void restoreState();

	public void rotate(float degrees) {
		subclassFunctionMissing();
	}

	public abstract void scale(double amount);

	public void scale(float horizontal, float vertical) {
		subclassFunctionMissing();
	}

	public void setAlpha(int alpha) {
		subclassFunctionMissing();
	}

	public void setAntialias(int value) {
		subclassFunctionMissing();
	}

	public abstract void setBackgroundColor(Color color);

	public void setBackgroundPattern(Pattern pattern) {
		subclassFunctionMissing();
	}

	public void setClip(Path path) {
		subclassFunctionMissing();
	}

	public abstract void setClip(Rectangle r);

	public void setFillRule(int rule) {
		subclassFunctionMissing();
	}

	public abstract void setFont(Font font);

	public abstract void setForegroundColor(Color color);

	public void setForegroundPattern(Pattern pattern) {
		subclassFunctionMissing();
	}

	public void setInterpolation(int interpolation) {
		subclassFunctionMissing();
	}

	public void setLineCap(int cap) {
		subclassFunctionMissing();
	}

	public void setLineDash(int[] dash) {
		subclassFunctionMissing();
	}

	/** The dash lengths are rounded to whole pixels, none below 1. */
	public void setLineDash(float[] dash) {
		int[] pixels = new int[dash.length];
		for (int i = 0; i < dash.length; i++)
			pixels[i] = Math.max(1, Math.round(dash[i]));
		setLineDash(pixels);
	}

	public void setLineJoin(int join) {
		subclassFunctionMissing();
	}

	public abstract void setLineStyle(int style);

	public abstract void setLineWidth(int width);

	public void setTextAntialias(int value) {
		subclassFunctionMissing();
	}

	public void shear(float horizontal, float vertical) {
		subclassFunctionMissing();
	}

	public abstract void setXORMode(boolean xor);

	public abstract void translate(int dx, int dy);

	/** The offsets are rounded to whole pixels. */
	public void translate(float dx, float dy) {
		translate(Math.round(dx), Math.round(dy));
	}

	public final void translate(Point p) {
		translate(p.x, p.y);
	}
}
