/*
 * Static helpers for copying model elements: checking whether a selection may be cloned, gathering
 * action-chart elements reachable from a seed, and placing clones in a target container. deposit
 * takes a map from each original to its clone. It skips shadow clones and originals lying under a
 * markup container that is also a key, then gives each remaining clone a name unique in the
 * container, adds it, and recursively renames the children of container clones.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.IServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class CloneHelper {

  public static void deposit(IContainer container, Map<OMAbstractModelElement, OMAbstractModelElement> results) {
    for (OMAbstractModelElement original : results.keySet()) {
      // Skips an original whose markup-container ancestor is also being copied, so only the
      // outermost such element is added directly.
      if (!acceptForAdding(original, results.keySet())) continue;
      OMAbstractModelElement clone = results.get(original);
      if ((clone instanceof OMShadow)) continue;
      // The name is made unique against the target container before the clone is added to it.
      clone.setName(ElementCreator.getUniqueNameInContainer(clone, (OMAbstractModelElement)container));
      ObjModelUtils.addToContainer(container, clone);
      if (ModelUtilities.isContainer(clone)) {
        renameChildren((IContainer) clone);
      }
    }
  }

  /**
   * Removes each child, gives it a new name and adds it back, recursing into nested containers.
   */
  private static void renameChildren(IContainer container) {
    // Iterates over a copy because removing and re-adding children would otherwise change the list
    // being walked.
    ArrayList<OMAbstractModelElement> str = new ArrayList<>(container.getChildren());    
    for (OMAbstractModelElement el : str) {
      // If removal fails, the child keeps its name and its subtree is not visited.
      if (container.removeModelElement(el)) {
        el.setName(ElementCreator.getUniqueName(el));
        container.addModelElement(el);
        if (ModelUtilities.isContainer(el)) {
          renameChildren((IContainer)el);
        }
      }
    }
  }

  /**
   * Adds every action reachable from the seed's first, body or branch actions, but not the seed
   * itself; seeds other than charts, loops and decisions add nothing.
   */
  public static void addRelatedElements(OMAbstractModelElement seed, Collection<OMAbstractModelElement> element){
    if (seed instanceof OMActionChart) {
      OMActionChart chart = (OMActionChart) seed;
      collectRelatedActions(chart.getNext(), element);
    } else if (seed instanceof AbstractLoop) {
      collectRelatedActions(((AbstractLoop)seed).getBodyAction(), element);
    } else if (seed instanceof Decision) {
      collectRelatedActions(((Decision)seed).getTrueAction(), element);
      collectRelatedActions(((Decision)seed).getFalseAction(), element);
    }
  }

  /**
   * Depth-first: adds the action, then its branches or loop body, then follows the next chain
   * until it reaches null.
   */
  private static void collectRelatedActions(OMAbstractActionElement action, Collection<OMAbstractModelElement> collection) {
    if (action != null) {
      collection.add(action);
      if (action instanceof Decision) {
        collectRelatedActions(((Decision)action).getTrueAction(), collection);
        collectRelatedActions(((Decision)action).getFalseAction(), collection);
      } else if (action instanceof AbstractLoop) {
        collectRelatedActions(((AbstractLoop)action).getBodyAction(), collection);
      }
      collectRelatedActions(action.getNext(), collection);
    }
  }

  /**
   * Returns false for frames, embedded presentations, shadows and container links, and true for
   * every other element.
   */
  public static boolean canBeClonedAlone(OMAbstractModelElement element) {		
    if (element instanceof Frame ||
        element instanceof EmbeddedObjectPresentation ||
        element instanceof OMShadow ||
        element instanceof OMContainerLink) {
      return false;		
    }
    return true;
  }

  /**
   * The answer can depend on iteration order, because the first Frame, OMShadow or OMContainerLink
   * reached decides it at once. An embedded presentation fails only when its owner is absent, and
   * an empty collection yields true.
   */
  public static boolean canBeCloned(Collection<OMAbstractModelElement> seeds) {
    for (OMAbstractModelElement element : seeds) {
      if (element instanceof Frame) {
        return true;				
      } else if (element instanceof EmbeddedObjectPresentation) {
        EmbeddedObjectPresentation ep = (EmbeddedObjectPresentation) element;	
        if (!seeds.contains(ep.getOwner())) {
          return false;
        }
      } else if (element instanceof OMShadow) {
        OMShadow esh = (OMShadow) element;
        if (esh.getParent() != null && seeds.contains(esh.getParent())) {
          return true;
        } else {
          return false;
        }
      } else if (element instanceof OMContainerLink) {
        return false;
      }
    }
    return true;
  }

  /**
   * True only for the listed markup and service element families.
   */
  public static boolean copyToParentContainer(OMAbstractModelElement seed) {
    if  (seed instanceof IServicesElement
        || seed instanceof OMAttractor
        || seed instanceof AbstractGISMarkup
        || seed instanceof AbstractRoadMarkup
        || seed instanceof ConveyorSpur
        || seed instanceof AbstractMaterialMarkup
        || seed instanceof OMGISNetwork
        || seed instanceof OMEscalator
        || seed instanceof OMOverheadCraneBridge
        || seed instanceof OMRailStopline
        ) {
      return true;
    }
    return false;
  }
    
  /**
   * Returns false if a markup container among the element's ancestors, below the
   * nearest OMAbstractContainerElement, is also in the given collection.
   */
  public static boolean acceptForAdding (OMAbstractModelElement element, Collection<OMAbstractModelElement> all) {
    // Only ancestors are tested, never the element itself, and the walk stops at the first
    // OMAbstractContainerElement or at the root.
    OMAbstractModelElement p = element.getParent();
    while (p != null && !(p instanceof OMAbstractContainerElement)) {
      if (ModelUtilities.isMarkupContainer(p) && all.contains(p)) {
        return false;
      }
      p = p.getParent();
    }
    return true;		
  }
	
}
