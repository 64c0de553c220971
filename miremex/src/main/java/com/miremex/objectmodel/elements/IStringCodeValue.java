package com.miremex.objectmodel.elements;

/**
 * Codevalue which is just a string
 *
 * @see ICodeValue
 */
public interface IStringCodeValue extends ICodeValue {
    @Override
    public String getCode();

    /**
     * Produces a copy holding newValue; the existing value is meant to stay immutable.
     */
    public IStringCodeValue copy(String newValue);

    /**
     * @return {@code true} if both code values are equal after trimming
     */
    public boolean equalsTrimmed(IStringCodeValue otherCodeValue);
}
