/*
 * Supplies a fixed, flat array of strings as the tree's root elements whatever the input, and
 * reports that no element has children.
 */
package com.miremex.actions.edit.chart;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * <code>TreeContentProvider</code> for the tree with chart templates categories tree
 */
public class ChartTemplateTreeProvider implements ITreeContentProvider {
    private String[] elements;

    public ChartTemplateTreeProvider(String[] elements) {
        this.elements = elements;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return elements;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Null is never needed here, because hasChildren always returns false and the tree does
        // not ask for children.
        return null;
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
