package com.miremex.actions.model;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Manages breakpoints placed in code properties of model elements. Lines given per property are 1
 * based, and each breakpoint is reported as an IPosition that can map its local line to an
 * absolute one.
 */
public interface IBreakPointManager
{
    /**
     * Adds new breakpoint with given absolute coordinates or deleted if breakpoint currently exists on the position.
     * If breakpoint exists in other editor, copy it to new editor.
     * 
     * @param element Editable element
     * @param parent parent element owner for property editing
     * @param property property name
     * @param line the line number (1 based)
     */
    public void toggleBreakpoint(AbstractModelElement element, AbstractModelElement parent, String property, int line);

    /**
     * Get all breakpoint positions.
     */
    public IPosition[] getBreakPoints();

    /**
     * Move breakpoint from oldLine to newLine.
     * 
     * @param position
     *            old line
     * @param newLine
     *            new line
     */
    public void moveBreakPoint(IPosition position, int newLine);

    /**
     * Called when manager is created.
     */
    public void init();

    /**
     * Recreate breakpoints in supplied document with new line positions.
     * 
     * @param document
     *            Java code document
     */
    public void recreateBreakpoints(IFile document);

    /**
     * Returns list of breakpoints for the given editor property and element
     * 
     * @param element
     *            workspace element with property
     * @param propertyName
     *            editor property name
     * @return list of breakpoints
     */
    public List<Integer> getBreakpointsLine(AbstractModelElement element, String propertyName);
}
