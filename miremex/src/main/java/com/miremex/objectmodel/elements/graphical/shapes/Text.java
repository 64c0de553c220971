/*
 * Describes a text shape by four properties: text, alignment, colour and font. Each is kept as a
 * value plus an alternative code text, stored through getCode and setCode under the key named in
 * the field's dualWith. Every value setter records the old value, stores the new one and fires a
 * property change. The change's name equals the field's @Property string, so listeners and the
 * metadata refer to the same property.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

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
 * A text shape at (x, y), aligned there to the left, centre or right, in a font and a colour.
 */
public class Text extends AbstractShape implements OMText {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(value = WidgetType.TEXT_EDITOR, dualWith = "Text Code")
	@Label(LabelsRepo.TEXT)
	@Property("Text")
	private String text = "text";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Text")
	@Widget(value = WidgetType.COMBO, dualWith = "Alignment Code")
	@Label(LabelsRepo.ALIGNMENT)
	@Property("Alignment")
	private AlignmentEnum alignment = AlignmentEnum.LEFT;

	/**
	 * The default is the literal shown. Because the field is an Integer, setColor also stores
	 * null.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Color Code")
	@Label(LabelsRepo.COLOR)
	@Property("Color")
	private Integer color = 0xFF000000;

	/**
	 * The initializer runs for each Text, so every shape gets its own Font object rather than
	 * sharing one.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Color")
	@Widget(value = WidgetType.TEXT_EDITOR, dualWith = "Font Code")
	@Label(LabelsRepo.FONT)
	@Property("Font")
	private Font font = new Font("SansSerif", 10, 0);

	public Text() {
		super();
	}

	public Text(String name) {
		super(name);
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("Text", old, text);
	}

	@Override
	public String getTextCode() {
		return getCode("Text Code");
	}

	@Override
	public void setTextCode(String textCode) {
		setCode("Text Code", textCode);
	}

	@Override
	public AlignmentEnum getAlignment() {
		return alignment;
	}

	@Override
	public void setAlignment(AlignmentEnum alignment) {
		AlignmentEnum old = this.alignment;
		this.alignment = alignment;
		firePropertyChange("Alignment", old, alignment);
	}

	@Override
	public String getAlignmentCode() {
		return getCode("Alignment Code");
	}

	@Override
	public void setAlignmentCode(String alignmentCode) {
		setCode("Alignment Code", alignmentCode);
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	@Override
	public String getColorCode() {
		return getCode("Color Code");
	}

	@Override
	public void setColorCode(String colorCode) {
		setCode("Color Code", colorCode);
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(OMFont font) {
		// An OMFont that is not a Font makes the cast below throw ClassCastException; the field
		// then keeps its old value and no event fires. Null passes the cast.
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
}
