package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.util.ICopiable;

import java.util.Collection;

/**
 * A node holds elements, an operator and sub-nodes that carry the same element type E.
 */
public interface OMLogicalTreeNode<E> extends OMDataObject, ICopiable {
   Collection<E> getElements();

   void setElements(Collection<E> elements);

   boolean isEmpty();

   Collection<E> getFlattened();

   LogicalOperator getOperator();

   void setOperator(LogicalOperator operator);

   Collection<OMLogicalTreeNode<E>> getSubNodes();

   void setSubNodes(Collection<OMLogicalTreeNode<E>> subNodes);
}
