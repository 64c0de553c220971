package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.util.ICopiable;

/**
 * This interface provides an abstraction over the editable value with the unit
 * (for example -- the arrival rate specification).
 * It's supposed that implementing classes will store an immutable
 * interpretation of the code value.
 *
 * @see ICodeValue
 */
public interface IUnitValue<V, U extends IUnitEnum> extends ICopiable {
    /**
     * @return unit of the current value
     */
    public U getUnit();

    /**
     * @return returns internal (most likely immutable) value of the current object
     */
    public V getValue();

    /**
     * Create a copy of current object, but with a different unit value.
     * If current object implements {@link ICodeUnitValue} it should create another {@link ICodeUnitValue} object.
     *
     * @param newValue the new unit
     * @return the copy
     */
    public IUnitValue<V, U> copy(U newValue);

    /**
     * Create a copy of current object, but with a different internal value.
     * If current object implements {@link ICodeUnitValue} it should create another {@link ICodeUnitValue} object.
     *
     * @param newValue the new internal value
     * @return the copy
     */
    public IUnitValue<V, U> copy(V newValue);
}
