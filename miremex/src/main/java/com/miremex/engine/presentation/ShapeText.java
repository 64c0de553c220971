/*
 * Holds a text shape with color, font, text and alignment; each setter ignores an equal value and
 * otherwise sets its own dirty flag. collectSvgAttributes emits only the attribute groups whose
 * flags are set and maps alignment to an SVG text-anchor. A lazily created TextSvgComponent caches
 * line metrics and uses them to test whether the shape's bounding circle meets the visible area.
 * resetSVGComponent discards that component, so the next getSVGComponent call rebuilds it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.CanvasBounds;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * The ShapeText - visual element that displays its text property.
 */
public class ShapeText extends Shape3D {

	private static final long serialVersionUID = 7806862782437521330L;
	/** fallback presentable used when the shape itself has none */
	private transient Presentable contextPresentable;
	protected Color color = ColorConstants.BLACK;
	protected String text = ErrorMessages.DEFAULT_TEXT;
	protected Font font = PresentationUtils.defaultFont();
	protected TextAlignment alignment = Presentable.ALIGNMENT_LEFT;

	/* Caches : */
	private transient TextSvgComponent svgComponent;

    /**
     * Leaves every field at its declared default.
     */
    public ShapeText() {

    }

    @MireMexLegacyAPI
    public ShapeText(boolean visible, double x, double y, double rotation, Color c, String text, Font f, TextAlignment a) {
        // 2D form: uses the default 2D draw mode and a z of 0.
        this(defaultDrawMode2D, visible, x, y, 0, rotation, c, text, f, a);
    }

	public ShapeText(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation, Color c, String text, Font f, TextAlignment a) {
	    super();

		this.setDrawMode(drawMode);
		this.interactive = visible;
		this.posX = x;
		this.posY = y;
        this.posZ = z;
		this.rotation = rotation;
        this.color = c;
		this.text = text;
		this.font = f;
		this.alignment = a;
	}

	public void setColor(Color color) {
		if (Objects.equals(color, this.color)) return;
		this.color = color;
		markDirty(PresentationUtils.FLAG_COLOR);
	}

	public Color getColor() {
		return color;
	}

	public void setText(Object obj) {
		// The comparison is made on the converted string, not on the argument.
		String str = ExceptionFactory.toText(obj);
		if (Objects.equals(str, this.text)) return;
		this.text = str;
		markDirty(PresentationUtils.FLAG_TEXT);
	}

	public String getText() {
		return text;
	}

	public void setFont(Font font) {
		if (Objects.equals(font, this.font)) return;
		this.font = font;
		markDirty(PresentationUtils.FLAG_FONT);
	}

	public Font getFont() { return font; }

	public void setAlignment(TextAlignment align) {
		if (align == this.alignment) return;
		this.alignment = align;
		this.markDirty(PresentationUtils.FLAG_ALIGNMENT);
	}

	public TextAlignment getAlignment() {
		return alignment;
	}

	@Override
	public boolean contains(double _x, double _y) {
		// Converts the point into local coordinates using position, rotation and scale, then tests
		// it against the text box derived from the text, font and alignment.
		return PresentationUtils.textContains(PresentationUtils.toLocalX(_x, _y, this.posX, this.posY, this.rotation, this.scaleX), PresentationUtils.toLocalY(_x, _y, this.posX, this.posY, this.rotation, this.scaleY), this.text, this.font, this.alignment);
	}

	@Override
	public ShapeText clone() {
		return (ShapeText) super.clone();
	}

	@Override
	protected String getSvgTagName() {
		return "ShapeText";
	}

	@Override protected void collectSvgAttributes(List<String> names, List<String> values, boolean hasReferences) {
		super.collectSvgAttributes(names, values, hasReferences);
		if (this.hasFlags(PresentationUtils.FLAG_ALIGNMENT)) {
			final String anchor;
			// CENTER maps to middle, RIGHT to end, and any other alignment to start.
			switch (alignment) {
				case ALIGNMENT_CENTER :
					anchor = "middle";
					break;
				case ALIGNMENT_RIGHT :
					anchor = "end";
					break;
				default:
					anchor = "start";
			}
			PresentationUtils.addAttribute(names, values, "text-anchor", anchor);
		}
		if (this.hasFlags(PresentationUtils.FLAG_COLOR)) {
			PresentationUtils.addAttribute(names, values, "fill", this.color);
		}
		if (this.hasFlags(PresentationUtils.FLAG_FONT)) {
			PresentationUtils.addAttribute(names, values, "font", SharedUtils.svgFontStyle(this.font));
			// Line spacing is exported with the font because both are derived from it and change
			// only when the font does.
			float firstLineOffset = PresentationUtils.firstLineOffset(this.font);
			float lineHeight = PresentationUtils.lineHeight(this.font);
			PresentationUtils.addAttribute(names, values, "first-line-offset", firstLineOffset);
			PresentationUtils.addAttribute(names, values, "line-height", lineHeight);
		}
		if (this.hasFlags(PresentationUtils.FLAG_TEXT)) {
			PresentationUtils.addAttribute(names, values, "text-content", this.text);
		}
	}

	@Override public Presentable getPresentable() {
        Presentable p = super.getPresentable();
        return p != null ? p : contextPresentable;
    }

	@MireMexInternalAPI @Deprecated
	public void setContextReference_xjal(Presentable p) {
		this.contextPresentable = p;
	}

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent() {
		// Built once and reused until resetSVGComponent clears the cache.
		if(svgComponent == null) {
			svgComponent = new TextSvgComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent() {
		this.svgComponent = null;
	}

	/**
	 * Keeps the widest line width, the total height and the line height, so the visibility test
	 * does not re-measure the text on every call.
	 */
	private static class TextSvgComponent extends ShapeSVGComponent<ShapeText> {
		double maxLineWidth;
		double totalHeight;

		float lineHeight;

		public TextSvgComponent(ShapeText text) {
			super(text);
			refreshMetrics();
		}

		@Override
		protected boolean isInsideFrame(CanvasBounds area) {
			// A font change invalidates the line height as well as the widths, so everything is
			// refreshed; a text change only needs the lines measured again.
			if (shape.hasFlags(PresentationUtils.FLAG_FONT)) {
				refreshMetrics();
			} else if(shape.hasFlags(PresentationUtils.FLAG_TEXT)) {
				measureLines();
			}
			double maxW = maxLineWidth;
			// Centered text extends half its width on each side of the anchor, so half the width
			// is enough. For example, width 40 centered gives 20; with height 15 the radius is
			// sqrt(400+225)=25, and the larger scale 2 makes it 50.
			if (shape.alignment == TextAlignment.ALIGNMENT_CENTER) maxW /= 2;
			double maxR = Math.sqrt(Math.pow(maxW, 2) + Math.pow(totalHeight, 2)) * Math.max(shape.getScaleX(), shape.getScaleY());
			return area.intersectsCircle(shape.posX, shape.posY, maxR);
		}

		protected void measureLines() {
			// StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb" yields
			// two lines and a height of two line heights.
			StringTokenizer strs = new StringTokenizer(shape.getText(), "\n");
			maxLineWidth = 0.0;
			int ccount = strs.countTokens();
			for(int i = 0; i < ccount; i++) {
				String line = strs.nextToken();
				maxLineWidth = Math.max(maxLineWidth, PresentationUtils.textWidth(line, shape.getFont()));
			}

			totalHeight = lineHeight * ccount;
		}

		protected void refreshMetrics() {
			// The line height must be set before measureLines, which multiplies it by the line
			// count.
			lineHeight = PresentationUtils.lineHeight(shape.getFont());
			measureLines();
		}
	}
}
