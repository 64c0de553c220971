/*
 * Extends level markup with a paint, which may be a Color or a Texture, and with a data source
 * that can be assigned only once. Changing the paint sets COLOR_FLAG, so the next
 * collectAttributes call adds a color attribute to the SVG update.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * Common superclass for level markup that has a paint and a data source.
 */
public abstract class AbstractFluidMarkup<DS> extends AbstractLevelMarkup {

	private static final long serialVersionUID = 7472380977631995562L;

	protected Paint color = UtilitiesColor.markupDefaultTrack;
	protected DS dataSource;

	public AbstractFluidMarkup() {
	}
	
	public AbstractFluidMarkup(Agent owner, ShapeDrawMode drawMode, boolean isVisible, Paint color) {
		super(owner, drawMode, isVisible);
		this.color = color;
	}

	public void setColor(Color c) {
		setColor((Paint) c);
	}

	public void setColor(Paint c) {
		// Objects.equals also treats two nulls as equal; an unchanged paint leaves the flag alone,
		// so no redundant attribute is sent.
		if (Objects.equals(c, color)) {
			return;
		}
		this.color = c;
		setFlag(PresentationUtils.COLOR_FLAG);
	}
	
	/**
	 * @return null if the actual paint is not a {@link Color}, otherwise the {@link Color}
	 */
	public Color getColor() {
		return color instanceof Color ? (Color)color : null;
	}

	public Texture getTexture() {
		// Returns null for a Color or for any other paint that is not a Texture.
		return color instanceof Texture ? (Texture)color : null;
	}

	/**
	 * Sets the data source, which can be assigned only once.
	 */
	@MireMexInternalAPI
	public void setDataSource(DS value) {
		if (value == null) {
			formatError(ErrorMessages.NULL_ARGUMENT, "dataSource");
		}
		// Assigning the same instance again is a no-op; identity is compared, not equals.
		if (value == this.dataSource) {
			return;
		} else if (this.dataSource != null) {
			formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, value);
		}
		this.dataSource = value;
	}

	public DS getDataSource() {
		return this.dataSource;
	}
	
	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);
		// The color is reported only when it has been flagged since the last update, after the
		// attributes the superclass collects.
		if (hasFlag(PresentationUtils.COLOR_FLAG)) {
			PresentationUtils.addPaintAttribute(names, values, "color", color);
		}
	}
}
