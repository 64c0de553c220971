/*
 * Describes a node in a tree of elements joined by a logical operator, with nested sub-nodes. A
 * node is a data object that can be copied. Iteration, whether by for-each or by iterator(), runs
 * over getFlattened().
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.util.ICopiable;

import java.util.Collection;
import java.util.Iterator;

public interface OMLogicalTreeNode<E> extends OMDataObject, ICopiable, Iterable<E> {
   /** Goes through the elements of the node and of all its sub-nodes, depth first. */
   @Override
   default Iterator<E> iterator() {
      // Whether this iterator supports remove, and whether removals reach the tree, depends on the
      // collection getFlattened returns.
      return getFlattened().iterator();
   }

   Collection<E> getElements();

   void setElements(Collection<E> elements);

   boolean isEmpty();

   Collection<E> getFlattened();

   LogicalOperator getOperator();

   void setOperator(LogicalOperator operator);

   Collection<OMLogicalTreeNode<E>> getSubNodes();

   void setSubNodes(Collection<OMLogicalTreeNode<E>> subNodes);
}
