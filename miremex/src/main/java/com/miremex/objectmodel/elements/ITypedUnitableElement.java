package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A typed element whose value may be measured in units of one unit type.
 */
public interface ITypedUnitableElement extends ITypedElement {
	public UnitType getUnitType();

	public IUnitEnum getUnitOfValue();
}
