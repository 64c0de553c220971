package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.OMFont;

/**
 * A control that shows text in its font and colour.
 */
public abstract class ControlWithText extends Control implements OMControlWithText {

	private Font font;

	private Integer textColor;

	public ControlWithText() {
		super();
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(OMFont font) {
		OMFont old = this.font;
		// Font is the model's one kind of font; the editor's figures read its fields.
		this.font = (Font) font;
		firePropertyChange("Font", old, font);
	}

	@Override
	public String getFontCode() {
		return getCode("Font Code");
	}

	@Override
	public void setFontCode(String fontCode) {
		setCode("Font Code", fontCode);
	}

	@Override
	public Integer getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(Integer textColor) {
		Integer old = this.textColor;
		this.textColor = textColor;
		firePropertyChange("Text Color", old, textColor);
	}

	@Override
	public String getTextColorCode() {
		return getCode("Text Color Code");
	}

	@Override
	public void setTextColorCode(String textColorCode) {
		setCode("Text Color Code", textColorCode);
	}
}
