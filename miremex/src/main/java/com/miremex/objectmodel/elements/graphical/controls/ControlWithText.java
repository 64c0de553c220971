/*
 * Adds a font and a text colour to a control, each a field with a change event. Their code
 * alternatives are kept in the inherited code store under 'Font Code' and 'Text Color Code'. A new
 * control starts with a SansSerif font built from 10 and 0, and a null text colour.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A control that shows text in its font and colour.
 */
public abstract class ControlWithText extends Control implements OMControlWithText {

	/**
	 * getFont returns this same object, so changing it in place fires no 'Font' event; only
	 * setFont does.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Text Color")
	@Widget(value = WidgetType.TEXT_EDITOR, dualWith = "Font Code")
	@Label(LabelsRepo.FONT)
	@Property("Font")
	private Font font = new Font("SansSerif", 10, 0);

	/**
	 * Null until set; its code alternative is the 'Text Color Code' entry of the code store.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Text Color Code")
	@Label(LabelsRepo.TEXT_COLOR)
	@Property("Text Color")
	private Integer textColor;

	public ControlWithText() {
		super();
	}

	@Override
	public Font getFont() {
		return font;
	}

	/**
	 * Any OMFont that is not a Font makes the cast throw ClassCastException before the field
	 * changes. Null is stored as null.
	 */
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
