package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

/**
 * The line colour of fluid markup (pipes, tanks ...). A material, when set, is shown in place of the colour.
 *
 * @param <T> the kind of element
 */
public class AbstractFluidMarkupPropertySource<T extends AbstractFluidMarkup> extends AbstractModelElementPropertySource<T> {

	public AbstractFluidMarkupPropertySource(T element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String key) {
		if ("Line Color".equals(key)) {
			return element.getLineMaterial() != null ? element.getLineMaterial() : element.getLineColor();
		}
		return super.getCustomPropertyValue(key);
	}

	@Override
	protected boolean setCustomPropertyValue(String key, Object value) {
		if ("Line Color".equals(key)) {
			// A material, or a colour that replaces the material.
			if (value instanceof MaterialEnum material) {
				element.setLineMaterial(material);
			} else {
				element.setLineColor((Integer) value);
				element.setLineMaterial(null);
			}
			return true;
		}
		return super.setCustomPropertyValue(key, value);
	}
}
