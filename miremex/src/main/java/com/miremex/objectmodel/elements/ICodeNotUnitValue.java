package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * Version of ICodeValue which doesn't have a unit.
 *
 * @see ICodeUnitValue
 */
public interface ICodeNotUnitValue extends ICodeValue {
    /**
     * Pairs this value with the given unit; the inverse of ICodeUnitValue.toNotUnitValue.
     */
    @SuppressWarnings("unchecked")
    public <U extends IUnitEnum> ICodeUnitValue<?, U> toUnitValue(U unit);
}
