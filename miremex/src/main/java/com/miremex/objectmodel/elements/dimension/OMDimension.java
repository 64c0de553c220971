/*
 * Declares a dimension model element that holds an ordered list of items, a range given as text
 * and a DimensionTypeEnum type. It can also be a sub-dimension, described by a reference to
 * another dimension and a list of item references. It joins the code-generation, container,
 * model-element and class-reference roles, and narrows its package parent to an IModule.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.Collection;
import java.util.List;

public interface OMDimension extends IGeneratable, NotEngineClass, IContainer,
    OMAbstractModelElement, IClassReferencable {

    /**
     * The wildcard return type lets implementations narrow the element type of the children they
     * expose.
     */
    @Override
    public Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * Item count that goes with getItems; the list can be replaced as a whole through setItems.
     */
    public int getItemCount();

    public List<OMDimensionItem> getItems();

    public void setItems(List<OMDimensionItem> items);

    @Override
    public IModule getPackageReferencableParent();

    /**
     * The range is held as plain text next to the item list, and getType gives enumeration or
     * range.
     */
    public String getRange();
    public void setRange(final String range);

    public boolean isResolved();

    public boolean isSubDimension();

    /**
     * Sub-dimension data comes as a settable dimension reference and a settable list of item
     * references, with a count that goes with the list as getItemCount does with getItems.
     */
    public int getSuperDimensionItemReferenceCount();

    public List<OMDimensionItemReference> getSuperDimensionItemReferences();

    public void setSuperDimensionItemReferences(List<OMDimensionItemReference> superDimensionItemReferences);

    public OMDimensionReference getSuperDimensionReference();

    public void setSuperDimensionReference(OMDimensionReference superDimensionReference);

    /**
     * Only two values are possible, enumeration or range, from DimensionTypeEnum.
     */
    public DimensionTypeEnum getType();
    public void setType(final DimensionTypeEnum dimensionTypeEnum);

}
