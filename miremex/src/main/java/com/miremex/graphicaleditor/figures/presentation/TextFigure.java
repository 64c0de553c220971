/*
 * Shows a text model element as an image rendered offscreen with AWT and painted onto the draw2d
 * graphics. update() compares the font, text, alignment, color and ignored state with cached
 * copies and re-measures and re-renders the image only when one of them changed, but it recomputes
 * the bounds from the per-line widths on every call. paintFigure() shifts the image by the
 * alignment offset along the rotated x-axis and rotates it. containsPoint() walks down the lines
 * in local coordinates. update() must run first, because it fills the line widths that painting,
 * bounds and hit tests read.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * Implementation of a figure for a text shape.
 *
 */
public class TextFigure extends AbstractShapeFigure {
	
	/** The set of relevant properties. */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x", "y", "Rotation", "Width", "Height", "Color", "Font", "Text", "Alignment"
	});

	private Text text;

	/**
	 * The text actually measured and drawn, which may be the bracketed-name fallback.
	 */
	private String content;
	/**
	 * Holds one width per token; StringTokenizer merges consecutive newlines, so blank lines get
	 * no entry.
	 */
	private double[] lineWidths;

	/**
	 * The font last loaded, compared with the model's font in update().
	 */
	private Font modelFont;
	
	/**
	 * The last seen model color; awtColor is derived from it.
	 */
	private Integer colorValue;
	private AlignmentEnum alignment;
	/**
	 * The widest line, and the line count times lineHeight.
	 */
	private double maxLineWidth;
	private double totalHeight;

	private Color awtColor;
	private java.awt.Font awtFont;

	private double ascent;
	/**
	 * Both are taken from the metrics of "A" and used for every line.
	 */
	private double lineHeight;
	
	/**
	 * Owns the offscreen image, which is released in dispose().
	 */
	private final Graphics2DRenderer renderer = new Graphics2DRenderer();

	/**
	 * Starts false and records the last ignored state passed to the render step.
	 */
	private boolean lastIgnored;

	// ============================================================== PUBLIC

	/**
	 * Creates a text figure.
	 * @param text the text model element
	 */
	public TextFigure(Text text) {
		super(text);
		this.text = text;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);

		// Moves the anchor to the image's left edge: CENTER shifts by half the widest line and
		// RIGHT by the whole width.
		double adjustment = 0;

		if (alignment == AlignmentEnum.CENTER) {
			adjustment = maxLineWidth / 2;
		} else if (alignment == AlignmentEnum.RIGHT) {
			adjustment = maxLineWidth;
		}
		
		float a = (float) Math.toRadians(text.getRotation());
		
		// The shift follows the rotated x-axis, e.g. adjustment 40 at 90 degrees moves the origin
		// to (x, y - 40).
		graphics.translate((float) (text.getX() - adjustment * Math.cos(a)), (float) (text.getY() - adjustment * Math.sin(a)));
		graphics.rotate(text.getRotation());
		Integer color = text.getColor();
		// A null color draws nothing; otherwise the color's alpha is scaled by the figure alpha,
		// e.g. 128 * 255 / 255 = 128.
		if (color != null) {
			graphics.setAlpha((int)(1.0 * Utilities.getAlphaOfColor(color) * getAlpha() / 255));
			renderer.paintRenderedImage(graphics);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	// ======================================================== PRIVATE

	private void loadFont(FontRenderContext frc) {
		modelFont = text.getFont();
		awtFont = new java.awt.Font(modelFont.getName(), modelFont.getStyle(), modelFont.getSize());
		if (frc == null) {
			// The default context uses an identity transform with anti-aliasing and no fractional
			// metrics; renderText() uses the same one.
			frc = new FontRenderContext(new AffineTransform(), true, false);
		}
		ascent = awtFont.getLineMetrics("A", frc).getAscent();
		lineHeight = awtFont.getLineMetrics("A", frc).getHeight();
		// A font change also re-measures the text, because line widths depend on the font.
		updateText(frc);
	}

	private void updateText(FontRenderContext frc) {
		content = text.getText();
		measureLines(frc);
		// A zero widest line (null text, empty text or only newlines) makes the figure show the
		// element's name in angle brackets instead.
		if (maxLineWidth == 0) {
			content = "<" + text.getName() + ">";
			measureLines(frc);
		}
	}

	private void measureLines(FontRenderContext frc) {
		totalHeight = 0;
		maxLineWidth = 0;

		if (content == null || content.length() == 0) {
			return;
		}

		StringTokenizer stok = new StringTokenizer(content, "\n");

		if (frc == null) {
			frc = new FontRenderContext(new AffineTransform(), true, false);
		}

		// countTokens() is called before any token is consumed, so the array matches the line
		// count.
		this.lineWidths = new double[stok.countTokens()];

		double maxLineHeight = 0d;
		for (int i = 0; i < this.lineWidths.length; i++) {
			String line = stok.nextToken();
			Rectangle2D bounds = awtFont.getStringBounds(line, frc);

			lineWidths[i] = bounds.getWidth();

			maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
			// Height grows by the fixed lineHeight per line, e.g. 3 lines at 15 give 45.
			totalHeight += lineHeight;
			maxLineHeight = Math.max(maxLineHeight, bounds.getHeight());
		}
	}

	private void renderText() {
		// The image is rounded up with one pixel to spare, e.g. width 40.2 and height 45 give 42 x
		// 46.
		renderer.prepareRendering((int) Math.ceil(maxLineWidth) + 1, (int)Math.ceil(totalHeight + 1));

		Graphics2D g2d = renderer.getGraphics2D();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(awtColor);
		if (awtFont != null) {
			g2d.setFont(awtFont);
		}
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false);
		StringTokenizer stok = new StringTokenizer(content, "\n");
		double alignCoeff = 0;
		if (alignment == AlignmentEnum.CENTER) {
			alignCoeff = 0.5;
		} else if (alignment == AlignmentEnum.RIGHT) {
			alignCoeff = 1;
		}
		// The first baseline sits at the ascent, so the glyphs start at the top of the image.
		double y = ascent;
		
		while (stok.hasMoreTokens()) {
			String token = stok.nextToken();
			Rectangle2D bounds = awtFont.getStringBounds(token, frc);
			double halfWidth = bounds.getWidth();
			g2d.drawString(token, (float) ((maxLineWidth - halfWidth) * alignCoeff), (float) y);
			y += lineHeight;
		}
		// The ignored state is handed to the renderer when the image is produced.
		renderer.renderImage(ModelUtilities.isIgnored(text));
	}

	@Override
	public void update() {
		boolean needsUpdate = false;
		if (lastIgnored != ModelUtilities.isIgnored(text)) {
			lastIgnored = ModelUtilities.isIgnored(text);
			needsUpdate = true;
		}
		// The text is checked only in the else branch, because loadFont() already re-measures it.
		if (modelFont == null || !modelFont.equals(text.getFont())) {
			loadFont(null);
			needsUpdate = true;
		} else {
			if (content == null || !content.equals(text.getText())) {
				updateText(null);
				needsUpdate = true;
			}
		}
		if (alignment != text.getAlignment()) {
			alignment = text.getAlignment();
			needsUpdate = true;
		}
		if (!Utilities.equals(colorValue, text.getColor())) {
			colorValue = text.getColor();
			// AWT's Color(int) keeps only the RGB bits; the alpha is applied at paint time through
			// getAlphaOfColor.
			awtColor = colorValue == null ? null : new Color(colorValue.intValue());
			needsUpdate = true;
		}
		// Re-rendering happens only on a cached change; the bounds below are always recomputed,
		// because x, y, rotation and group are not cached.
		if (needsUpdate) {
			renderText();
		}

		// Calculate bounds.
		double[] points = new double[lineWidths.length * 8];
		// Each line adds four corners, that is, 8 doubles to the points array.
		double alignCoeff = 0;
		if (alignment == AlignmentEnum.CENTER) {
			alignCoeff = 0.5;
		} else if (alignment == AlignmentEnum.RIGHT) {
			alignCoeff = 1;
		}

		double offset = 0;

		for (int i = 0, curLine = 0; curLine < lineWidths.length; curLine++) {
			// Each line box is aligned by its own width, e.g. CENTER, width 60 and x 100 give
			// 70..130.
			double left = text.getX() - alignCoeff * lineWidths[curLine];
			double top = text.getY() + offset;
			double right = left + lineWidths[curLine];
			double bottom = top + lineHeight;

			points[i++] = left;
			points[i++] = top;
			points[i++] = left;
			points[i++] = bottom;
			points[i++] = right;
			points[i++] = top;
			points[i++] = right;
			points[i++] = bottom;
			offset += lineHeight;
		}
		
		// Rotates about x/y, matching the pivot used in paintFigure().
		Utilities.rotatePoints(points, text.getRotation(), text.getX(), text.getY());
		Utilities.convertToAbsolute(points, text.getGroup());
		Utilities.findBoundsOfPoints(bounds, points);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int e) {
		double[] points = new double[] { x, y };
		// Applies the bounds transforms in reverse, so the point is relative to the unrotated
		// anchor.
		Utilities.convertToRelative(points, text.getGroup());
		Utilities.translatePoints(points, -text.getX(), -text.getY());
		Utilities.rotatePoints(points, -text.getRotation(), 0, 0);

		// Points above the first line miss straight away.
		if (points[1] < -e) {
			return false;
		}

		// Line stepping uses the truncated height, e.g. 15.7 becomes 15.
		int lineHeightInt = (int) lineHeight;
		double shiftLeft = 0;
		double shiftRight = 0;

		// The horizontal hit span is [0, w) for LEFT, [-w, 0) for RIGHT and [-w/2, w/2) for other
		// alignments.
		if (alignment == AlignmentEnum.LEFT) {
			shiftRight = 1;
		} else if (alignment == AlignmentEnum.RIGHT) {
			shiftLeft = -1;
		} else {
			shiftLeft = -0.5;
			shiftRight = 0.5;
		}

		// The point is shifted up one line per step; the first line band it falls in decides, and
		// an x miss there returns false without checking further lines.
		for (int curLine = 0; curLine < lineWidths.length; curLine++) {
			if (points[1] >= -e & points[1] < lineHeightInt + e) {
				if (points[0] >= shiftLeft * lineWidths[curLine] - e && points[0] < shiftRight * lineWidths[curLine] + e) {
					return true;
				}
				return false;
			}
			points[1] -= lineHeightInt;
		}
		return false;
	}

	@Override
	public void dispose() {
		// Releases the offscreen image after the base class cleanup.
		super.dispose();
		renderer.dispose();
	}
}
