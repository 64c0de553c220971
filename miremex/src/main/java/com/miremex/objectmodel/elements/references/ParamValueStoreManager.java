/*
 * Keeps parameter value stores in sync with the model: the stores of classes that extend another
 * class, of embedded objects and of experiments. propertyChangeImpl turns off event listening,
 * dispatches the event by source type and property name to a store operation, and turns listening
 * back on. This way, store changes made here don't re-enter this manager. Operations over a class
 * hierarchy go through applyToAocStores, which orders classes parents-first. It then visits
 * embedded objects and experiments that refer to those classes. updateAll resolves every store and
 * then asks the reference manager to update all.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParamValueStore;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamsResolver;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMParameterizedExperiment;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ParamValueStoreManager extends AbstractWorkspaceManager
{

  public ParamValueStoreManager(WorkspaceContext context)
  {
    super(context);
  }

  @Override
  public void updateAll()
  {
    // A null class selects every class in every model of the context, so each store is resolved
    // against its own superclass or referenced class.
    applyToAocStores(null, (store, aoc) -> store.resolveParameters(aoc));
    context.getManager(WorkspaceManagerType.REFERENCE).updateAll();
  }

  @Override
  public void propertyChangeImpl(PropertyChangeEvent ev)
  {
    String property = ev.getPropertyName();
    OMAbstractModelElement source = (OMAbstractModelElement)ev.getSource();
    Object oldValue = ev.getOldValue();
    Object newValue = ev.getNewValue();
    setDisableEventListening(true); // disable processing events triggered by below code
    try
    {
      handleProperyChangeEvent(source, property, oldValue, newValue);
    }
    finally
    {
      // Listening is restored in finally so an exception in a handler doesn't leave the manager
      // deaf to later events.
      setDisableEventListening(false);
    }
  }

  protected void handleProperyChangeEvent(OMAbstractModelElement source, String property, Object oldValue,
      Object newValue)
  {
    if (source instanceof OMActiveObjectClass)
    {
      OMActiveObjectClass aoc = (OMActiveObjectClass)source;
      if (property.equals("Child added"))
      {
        if (newValue instanceof OMParameter)
        {
          // A new parameter is inserted into the stores of the class's subclasses and of embedded
          // objects and experiments referring to them, following the inheritance order.
          applyToStores(aoc, paramStore -> paramStore.insertAccordingAOCInheritance(aoc, (OMParameter)newValue));
        }
        else if (newValue instanceof OMEmbeddedObject)
        {
          OMEmbeddedObject eo = (OMEmbeddedObject)newValue;
          OMClassReference reference = eo.getAocReference();
          // With no reference, or no element behind it, null is passed to resolveParameters.
          OMActiveObjectClass embeddedAoc = reference != null ? (OMActiveObjectClass)reference.getElement() : null;
          getParamStore(eo).resolveParameters(embeddedAoc);
        }
      }
      else if (property.equals("Child removed") && oldValue instanceof OMParameter)
      {
        applyToStores(aoc, paramStore -> paramStore.removeParameter((OMParameter)oldValue));
      }
      else if (property.equals("Params Order Changed"))
      {
        // The event's Integer old and new values are passed unchanged to changeOrder.
        applyToStores(aoc, paramStore -> paramStore.changeOrder((Integer)oldValue, (Integer)newValue));
      }
      else if (property.equals("Extends"))
      {
        OMClassReference reference = (OMClassReference)newValue;
        IParamValueStore store = getParamStore(aoc);
        // The store is cleared when the class no longer extends anything, or when the reference is
        // resolved to something that is not an active object class. Otherwise it is resolved
        // against the new superclass.
        if (reference == null || reference.isResolved() && !(reference.getElement() instanceof OMActiveObjectClass))
        {
          store.clearParamNameValues();
        }
        else
        {
          store.resolveParameters((OMActiveObjectClass)reference.getElement());
        }
        // Subclasses and dependent embedded objects and experiments are then resolved again, since
        // their inherited parameters may have changed too.
        applyToAocStores(aoc, (paramStore, a) -> paramStore.resolveParameters(a));
      }
    }
    else if (source instanceof OMParameter && property.equals("Name"))
    {
      OMParameter parameter = (OMParameter)source;
      // The parameter's parent is cast to a class, and the rename is applied to the stores of its
      // subclasses and of objects referring to them.
      applyToStores((OMActiveObjectClass)parameter.getParent(), paramStore -> paramStore.onParameterRenamed((String)oldValue, (String)newValue));
    }
    else if (source instanceof OMEmbeddedObject && property.equals("EO_AOC_REFERENCE"))
    {
      OMClassReference reference = (OMClassReference)newValue;
      OMActiveObjectClass embeddedAoc = reference != null ? (OMActiveObjectClass)reference.getElement() : null;
      getParamStore((OMEmbeddedObject)source).resolveParameters(embeddedAoc);
    }
    else if (source instanceof OMExperiment && property.equals("Active Object Class"))
    {
      // The experiment's stores are resolved against the class carried as the event's new value.
      applyToExperimentStores((OMExperiment)source, paramStore -> paramStore.resolveParameters((OMActiveObjectClass)newValue));
    }
    else if (source instanceof OMParamValue && property.equals("Value") && (newValue == null || newValue instanceof ICodeValue))
    {
      // propagate the new value to the matching param name values of the store
      OMParamValue pv = (OMParamValue)source;
      // Only entries whose name equals the parameter's name are updated. When getParamStoreOf
      // returns null, nothing happens.
      String paramName = pv.getParameter().getName();
      ParamsResolver paramsStore = (ParamsResolver)getParamStoreOf(pv);
      if (paramsStore != null)
      {
        for (OMParamNameValue npv : (List<OMParamNameValue>)(List)paramsStore.getParamNameValues())
        {
          if (paramName.equals(npv.getName()))
          {
            npv.setValue((ICodeValue)newValue);
          }
        }
        return;
      }
    }
    else if (property.equals("Child added"))
    {
      if (newValue instanceof OMModel)
      {
        // A newly added model is handled on its own: only its classes, embedded objects and
        // experiments are resolved, and subclass links count only toward superclasses in that
        // model.
        applyToAocStores(null, (store, aoc) -> store.resolveParameters(aoc), ((OMModel)newValue));
      }
      else if (newValue instanceof OMActiveObjectClass)
      {
        OMActiveObjectClass aoc = (OMActiveObjectClass)newValue;
        // A new class resolves the stores of the embedded objects it contains, each against its
        // own referenced class.
        applyToEmbeddedObjectsIn(omaoc -> true, (store, aoc2) -> store.resolveParameters(aoc2), aoc);
      }
      else if (newValue instanceof OMExperiment)
      {
        OMExperiment experiment = (OMExperiment)newValue;
        // A new experiment resolves its stores against its own class.
        applyToExperiment(omaoc -> true, (store, aoc) -> store.resolveParameters(aoc),
            experiment);
      }
    }
  }

  private static void applyToExperimentStores(OMExperiment experiment, Consumer<IParamValueStore> consumer)
  {
    // Each experiment kind maps to its stores. A parameter variation experiment has a free-form
    // and a range store, and both get the consumer. Other kinds are logged and skipped.
    if (experiment instanceof OMParameterizedExperiment)
    {
      consumer.accept(((ParameterizedExperiment)experiment).getParamsResolver());
    }
    else if (experiment instanceof OMOptimizationExperiment)
    {
      consumer.accept(((OptimizationExperiment)experiment).getParameterValuesStore());
    }
    else if (experiment instanceof OMParamVariationExperiment)
    {
      ParamVariationExperiment paramVariationExperiment = (ParamVariationExperiment)experiment;
      consumer.accept(paramVariationExperiment.getFreeformParamValues());
      consumer.accept(paramVariationExperiment.getRangeVariationParamValues());
    }
    else
    {
      Logger.error("Unsupported experiment type for param store resolving: %s", experiment);
    }
  }

  private void applyToStores(OMActiveObjectClass aoc, Consumer<IParamValueStore> consumer)
  {
    applyToAocStores(aoc, (store, a) -> consumer.accept(store));
  }

  private void applyToAocStores(OMActiveObjectClass aoc, BiConsumer<IParamValueStore, OMActiveObjectClass> consumer)
  {
    applyToAocStores(aoc, consumer, null);
  }

  private void applyToAocStores(OMActiveObjectClass aoc, BiConsumer<IParamValueStore, OMActiveObjectClass> consumer,
      OMModel omModel)
  {
    // Builds a forest from extends references: classes extending a class are filed under that
    // superclass, and the rest become roots. When aoc is given, only classes for which
    // isSubclassOf with aoc holds are considered, and aoc is added as a root. Example: A, B
    // extends A, C extends B, aoc = A gives roots {A} and map {A:[B], B:[C]}, so ordered = A, B,
    // C.
    Set<OMActiveObjectClass> roots = new LinkedHashSet<>();
    Map<OMActiveObjectClass, List<OMActiveObjectClass>> subclasses = new HashMap<>();
    Collection<OMModel> models = omModel != null ? Collections.singletonList(omModel) : context.getModels();
    for (OMModel model : models)
    {
      for (OMActiveObjectClass omAoc : (Collection<OMActiveObjectClass>)(Collection)model.getActiveObjectClasses())
      {
        if (aoc == null || ModelUtilities.isSubclassOf(omAoc, aoc))
        {
          // With a single model, a class is filed under its superclass only if that superclass
          // belongs to the model. A class extending one from another model becomes a root.
          if (ModelUtilities.isAOCExtendsAOC(omAoc) && (omModel == null || ((OMActiveObjectClass)omAoc.getExtendsReference().getElement()).getParent() == omModel))
          {
            subclasses.computeIfAbsent((OMActiveObjectClass)omAoc.getExtendsReference().getElement(), omaoc -> new ArrayList<>()).add(omAoc);
          }
          else
          {
            roots.add(omAoc);
          }
        }
      }
    }
    if (aoc != null)
    {
      roots.add(aoc);
    }
    Set<OMActiveObjectClass> ordered = new LinkedHashSet<>();
    collectSubclasses(ordered, roots, subclasses);
    // Whatever remains in the map has a superclass never reached from any root and is reported.
    // For example, two classes extending each other both land in the map and neither is a root.
    ordered.forEach(subclasses::remove);

    if (!subclasses.isEmpty())
    {
      Logger.error("Internal AOC hierarchy inconsistency found, classes not covered: %s", subclasses.keySet());
    }

    // Stores are visited parents-first, so a subclass's store is processed after its superclass's.
    // The store of aoc itself is never passed to the consumer here.
    for (OMActiveObjectClass node : ordered)
    {
      if (aoc == null || node != aoc)
      {
        if (ModelUtilities.isAOCExtendsAOC(node))
        {
          consumer.accept(getParamStore(node), (OMActiveObjectClass)node.getExtendsReference().getElement());
        }
      }
    }
    // Embedded objects and experiments are then visited: all of them when no class was given,
    // otherwise only those whose class is in ordered.
    applyToModels(aoc == null ? omaoc -> true : ordered::contains, consumer, models);
  }

  private static void collectSubclasses(Collection<OMActiveObjectClass> subclasses,
      Collection<OMActiveObjectClass> roots, Map<OMActiveObjectClass, List<OMActiveObjectClass>> subclassMap)
  {
    for (OMActiveObjectClass node : roots)
    {
      // Depth-first pre-order: each class is added before its subclasses, and a class reached
      // twice is kept once by the set passed in.
      subclasses.add(node);
      List<OMActiveObjectClass> nodeSubclasses = subclassMap.get(node);
      if (nodeSubclasses != null)
      {
        collectSubclasses(subclasses, nodeSubclasses, subclassMap);
      }
    }
  }

  private static void applyToModels(Predicate<? super OMActiveObjectClass> accept,
      BiConsumer<IParamValueStore, OMActiveObjectClass> consumer, Collection<OMModel> models)
  {
    for (OMModel model : models)
    {
      for (OMActiveObjectClass aoc : (Collection<OMActiveObjectClass>)(Collection)model.getActiveObjectClasses())
      {
        applyToEmbeddedObjectsIn(accept, consumer, aoc);
      }
      for (OMExperiment experiment : (Collection<OMExperiment>)(Collection)model.getExperiments())
      {
        applyToExperiment(accept, consumer, experiment);
      }
    }
  }

  private static void applyToExperiment(Predicate<? super OMActiveObjectClass> accept,
      BiConsumer<IParamValueStore, OMActiveObjectClass> consumer, OMExperiment experiment)
  {
    OMActiveObjectClass aoc = experiment.getActiveObjectClass();
    // The experiment's class may be null. The predicates used by this manager either accept
    // everything or test membership in a set, which is false for null.
    if (accept.test(aoc))
    {
      applyToExperimentStores(experiment, store -> consumer.accept(store, aoc));
    }
  }

  private static void applyToEmbeddedObjectsIn(Predicate<? super OMActiveObjectClass> accept,
      BiConsumer<IParamValueStore, OMActiveObjectClass> consumer, OMActiveObjectClass aoc)
  {
    ModelUtilitiesCore.forEachEmbeddedObjectIn(aoc, eo -> applyToEmbeddedObject(accept, consumer, eo), false);
  }

  private static void applyToEmbeddedObject(Predicate<? super OMActiveObjectClass> accept,
      BiConsumer<IParamValueStore, OMActiveObjectClass> consumer, OMEmbeddedObject eo)
  {
    OMClassReference reference = eo.getAocReference();
    OMActiveObjectClass eoAoc = reference != null ? (OMActiveObjectClass)reference.getElement() : null;
    // An embedded object without a reference yields a null class, which the predicate decides on.
    if (accept.test(eoAoc))
    {
      consumer.accept(getParamStore(eo), eoAoc);
    }
  }

  private static IParamValueStore getParamStore(OMEmbeddedObject eo)
  {
    return ((EmbeddedObject) eo).getParamsResolver();
  }

  private static IParamValueStore getParamStore(OMActiveObjectClass aoc)
  {
    return ((ActiveObjectClass) aoc).getParamsResolver();
  }

  private static IParamValueStore getParamStoreOf(OMParamValue pv)
  {
    // The owner of the value decides which store holds it. Any other owner yields null.
    OMAbstractModelElement parent = pv.getParent();
    if (parent instanceof OMEmbeddedObject)
    {
      return ((EmbeddedObject) parent).getParamsResolver();
    }
    else if (parent instanceof OMActiveObjectClass)
    {
      return getParamStore((OMActiveObjectClass)parent);
    }
    else if (parent instanceof OMParameterizedExperiment)
    {
      return ((ParameterizedExperiment)parent).getParamsResolver();
    }
    return null;
  }
}
