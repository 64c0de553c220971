package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMUsdProperties;
import com.miremex.objectmodel.elements.UsdProperties;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;

/**
 * An element that lies on a level of its agent type's presentation: shapes and space markup.
 */
public abstract class AbstractLevelElement extends AbstractAnimationLayerElement implements OMAbstractLevelElement {

	private OMLevel level;

	private OMUsdProperties usdProperties = new UsdProperties();

	public AbstractLevelElement() {
		super();
	}

	public AbstractLevelElement(String name) {
		super(name);
	}

	/**
	 * @return the level set on this element, else the level it lies in, else, directly in an agent
	 *         type (as one being drawn is), the current level that it goes to, or {@code null}
	 */
	@Override
	public OMLevel getLevel() {
		if (level != null) {
			return level;
		}
		for (OMAbstractModelElement e = getParent(); e != null; e = e.getParent()) {
			if (e instanceof OMLevel l) {
				return l;
			}
			if (e instanceof OMActiveObjectClass agentType) {
				return agentType.getCurrentLevel();
			}
		}
		return null;
	}

	@Override
	public void setLevel(OMLevel level) {
		OMLevel old = this.level;
		this.level = level;
		firePropertyChange("Level", old, level);
	}

	@Override
	public OMUsdProperties getUsdProperties() {
		return usdProperties;
	}

	public void setUsdProperties(OMUsdProperties usdProperties) {
		this.usdProperties = usdProperties;
	}
}
