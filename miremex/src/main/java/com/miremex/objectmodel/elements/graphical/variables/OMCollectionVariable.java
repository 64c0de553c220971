/*
 * Describes a collection variable whose collection class, element class and value element class
 * are held as type-name strings. It also carries initializer code, an access type, and snapshot
 * and static flags. It can be referenced as an item, exposes its children for reading and reports
 * the class-referencable element above it.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

public interface OMCollectionVariable extends IReadContainer, OMVariable, IItemReferencable {
   AccessTypeEnum getAccessType();

   void setAccessType(AccessTypeEnum accessType);

   Collection<? extends OMAbstractModelElement> getChildren();

   IClassReferencable getClassReferencableParent();

   String getCollectionClass();

   void setCollectionClass(String collectionClass);

   String getElementClass();

   void setElementClass(String elementClass);

   ICodeValue getInitializerCode();

   void setInitializerCode(ICodeValue initializerCode);

   boolean isSaveInSnapshot();

   void setSaveInSnapshot(boolean saveInSnapshot);

   boolean isStaticVariable();

   void setStaticVariable(boolean staticVariable);

   /**
    * Kept apart from the element class; both are plain strings, and nothing here checks that they
    * name real classes.
    */
   String getValueElementClass();

   void setValueElementClass(String valueElementClass);
}
