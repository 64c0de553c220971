package com.miremex.objectmodel.elements;

import com.miremex.util.ICopiable;

/**
 * This interface provides an abstraction over the editable "raw" code value
 * (for example -- the textbox under the server/database).
 * It's supposed that implementing classes will store an immutable
 * interpretation of the code value.
 */
public interface ICodeValue extends ICopiable {
    /**
     * @return {@code true} iff underlying string value is empty
     */
    public boolean isEmpty();

    /**
     * This method is only for compatibility with legacy methods of
     * working with unit/not_unit values. Use {@code ICodeValue} as if it's String instead.
     *
     * @return underlying string value
     */
    @Deprecated
    public String getCode();
}
