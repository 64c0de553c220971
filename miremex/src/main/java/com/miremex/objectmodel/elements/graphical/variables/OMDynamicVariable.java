/*
 * Declares the shape that stock and formula variables share: a container that can be an array and
 * has units, a colour, custom expressions and shadows. Through its parents it can be connected,
 * referenced as an item and placed on the diagram. Array shape is held two ways, as dimension
 * references and as dimensions.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.Collection;
import java.util.List;

public interface OMDynamicVariable extends IContainer, IUnitable, IArrayVariable, IShadowable, OMVariable, IItemReferencable {
   boolean isArray();

   void setArray(boolean array);

   Collection<? extends OMAbstractModelElement> getChildren();

   IClassReferencable getClassReferencableParent();

   /**
    * Boxed Integer, so null is a possible colour value.
    */
   Integer getColor();

   void setColor(Integer color);

   List<OMCustomExpression> getCustomExpressions();

   List<OMDimensionReference> getDimensionReferences();

   void setDimensionReferences(List<OMDimensionReference> dimensionReferences);

   /**
    * Marked as a calculated peer reference, unlike the explicit one on OMParameter.getDimensions;
    * the setter accepts any Collection while the getter returns a List.
    */
   @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
   List<OMDimension> getDimensions();

   void setDimensions(Collection<OMDimension> dimensions);

   Collection<OMShadow> getShadows();

   String getUnit();

   void setUnit(String unit);

   boolean isUseUnits();

   void setUseUnits(boolean useUnits);
}
