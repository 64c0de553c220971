/*
 * For models saved before ALP_VERSION_872, assignMissingIds recursively walks the model from its
 * root. It returns whether any element received a new id, and process logs a message only in that
 * case.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;

import java.util.Collection;
import java.util.List;

/**
 * Walks the whole model and gives a new id to every element whose id is zero,
 * except {@link ParameterEditor}, {@link PredefParamValue}, {@link HideCondition} and {@link EntityEmbeddedObject}.
 */
public class FixZeroIdForSourceMarkerStorageConverter implements IOldModelConverter
{

   @Override
   public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
   {
      if (oldVersion.compareTo(ALPVersion.ALP_VERSION_872) >= 0)
         return;

      // The message is logged only when at least one id was replaced; a model with no zero ids is
      // left alone silently.
      if (assignMissingIds(model))
      {
         ErrorHandlingUtils.log("Model contained damaged ids of elements and has been repaired for stability.");
      }
   }

   /**
    * The walk is depth-first and handles the element before its children. The result is true if
    * this element or any element below it got a new id.
    */
   private boolean assignMissingIds(AbstractModelElement element)
   {
      boolean repaired = false;

      // An exempt element keeps its zero id, but if it is a container its children are still
      // walked below.
      if (element.getId() == 0 && !isIdExempt(element))
      {
         element.setId(IdGenerator.getId());
         repaired = true;
      }
      if (element instanceof IContainer)
      {
         Collection<? extends OMAbstractModelElement> children = ((IContainer) element).getChildren();
         for (OMAbstractModelElement child : children)
         {
            // Using |= rather than || means the recursive call runs for every child, even after an
            // earlier child already set repaired to true.
            repaired |= assignMissingIds((AbstractModelElement) child);
         }
      }
      return repaired;
   }

   private boolean isIdExempt(AbstractModelElement element)
   {
      return element instanceof ParameterEditor ||
            element instanceof PredefParamValue ||
            element instanceof HideCondition ||
            element instanceof EntityEmbeddedObject;
   }

}
