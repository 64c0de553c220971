package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

/**
 * The fill and line colours of a lift. A material, when set, is shown in place of the colour.
 */
public class LiftMarkupPropertySource extends AbstractModelElementPropertySource<Lift> {

	public LiftMarkupPropertySource(Lift element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String key) {
		if ("Fill Color".equals(key)) {
			return element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
		}
		if ("Line Color".equals(key)) {
			return element.getLineMaterial() != null ? element.getLineMaterial() : element.getLineColor();
		}
		return super.getCustomPropertyValue(key);
	}

	@Override
	protected boolean setCustomPropertyValue(String key, Object value) {
		if ("Fill Color".equals(key)) {
			// A material, or a colour that replaces the material.
			if (value instanceof MaterialEnum material) {
				element.setFillMaterial(material);
			} else {
				element.setFillColor((Integer) value);
				element.setFillMaterial(null);
			}
			return true;
		}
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
