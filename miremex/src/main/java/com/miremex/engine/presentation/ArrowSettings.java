package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.io.Serializable;

/**
 * The arrows at the two ends of a line: style, offset from the end, length and width of each. A
 * line without arrows of its own shares {@link #DEFAULT} and makes its own settings before the
 * first change; a change marks the line's arrow settings for sending.
 */
final class ArrowSettings implements Serializable {

	private static final long serialVersionUID = -3164523339012385270L;

	/** No arrows */
	static final ArrowSettings DEFAULT = new ArrowSettings(null);

	/** The line the settings belong to; null for {@link #DEFAULT} */
	private final ShapeArrowLine line;

	LineArrowStyle beginArrowStyle = LineArrowStyle.ARROW_NONE;
	float beginArrowOffset;
	float beginArrowLength;
	float beginArrowWidth;
	LineArrowStyle endArrowStyle = LineArrowStyle.ARROW_NONE;
	float endArrowOffset;
	float endArrowLength;
	float endArrowWidth;

	ArrowSettings(ShapeArrowLine line) {
		this.line = line;
	}

	ArrowSettings(ShapeArrowLine line, LineArrowStyle beginArrowStyle, float beginArrowOffset, float beginArrowLength,
			float beginArrowWidth, LineArrowStyle endArrowStyle, float endArrowOffset, float endArrowLength, float endArrowWidth) {
		this.line = line;
		this.beginArrowStyle = beginArrowStyle;
		this.beginArrowOffset = beginArrowOffset;
		this.beginArrowLength = beginArrowLength;
		this.beginArrowWidth = beginArrowWidth;
		this.endArrowStyle = endArrowStyle;
		this.endArrowOffset = endArrowOffset;
		this.endArrowLength = endArrowLength;
		this.endArrowWidth = endArrowWidth;
	}

	private void changed() {
		line.markDirty(PresentationUtils.ARROW_SETTINGS_FLAG);
	}

	void setBeginArrowStyle(LineArrowStyle style) {
		beginArrowStyle = style;
		changed();
	}

	void setBeginArrowOffset(double offset) {
		beginArrowOffset = (float) offset;
		changed();
	}

	void setBeginArrowLength(double length) {
		beginArrowLength = (float) length;
		changed();
	}

	void setBeginArrowWidth(double width) {
		beginArrowWidth = (float) width;
		changed();
	}

	void setEndArrowStyle(LineArrowStyle style) {
		endArrowStyle = style;
		changed();
	}

	void setEndArrowOffset(double offset) {
		endArrowOffset = (float) offset;
		changed();
	}

	void setEndArrowLength(double length) {
		endArrowLength = (float) length;
		changed();
	}

	void setEndArrowWidth(double width) {
		endArrowWidth = (float) width;
		changed();
	}
}
