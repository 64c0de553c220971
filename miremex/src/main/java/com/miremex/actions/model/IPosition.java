package com.miremex.actions.model;

import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.text.source.Annotation;

/**
 * A breakpoint location: the owning element, one of its code properties and a line local to that
 * property. getAbsoluteLine maps such a local line to a line in the whole code document.
 */
public interface IPosition
{
    /**
     * Get element owner of this code block.
     */
    public AbstractModelElement getElement();

    /**
     * Get element edit property name for this code block.
     */
    public String getPropertyName();

    /**
     * Returns local line for probe block
     */
    public int getLine();

    /**
     * Returns absolute line for given position block
     */
    public int getAbsoluteLine(int line);

    /**
     * Set ruler annotation to be used for line updates
     */
    public void setAnnotation(Annotation annotation);

    /**
     * Get annotation for this position
     */
    public Annotation getAnnotation();
}
