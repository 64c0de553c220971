package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * This alias interface unite {@link IUnitValue} and {@link ICodeValue} interfaces.
 * It's supposed that implementing classes will store an immutable
 * interpretation of the code value.
 *
 * @param <U>
 *            unit type
 */
public interface ICodeUnitValue<V extends ICodeNotUnitValue, U extends IUnitEnum> extends ICodeValue, IUnitValue<V, U> {
    /**
     * @return {@link ICodeValue} without the unit
     */
    public V toNotUnitValue();
}
