/*
 * Tracks edits to an active object class's statechart elements and rebuilds derived statechart
 * data once per command execution. startExecution clears both update flags and records which
 * states are composite. Between that and endExecution, propertyChange is called per model event
 * and either fixes one element's parent state at once or raises relationsUpdateRequired or
 * statechartsUpdateRequired. endExecution then, under the class's write mutex, recomputes
 * relations and/or statecharts and validates them. After that it adjusts fill colors of states
 * whose composite status changed and clears both flags. updateStatecharts groups elements into
 * statecharts starting from top-level entry points.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.support.indication.IndicatorManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class StateChartManager extends AbstractStateChartManager implements ICommandStackListener, PropertyChangeListener
{
  /**
   * Composite status of each state, keyed by element id, captured in startExecution so
   * updateFillColors can tell which states gained or lost that status during the execution.
   */
  private Map<Long, Boolean> stateCompositeFlags = new HashMap<>();

  public StateChartManager(OMActiveObjectClass omaoc)
  {
    super(omaoc);
  }


  @Override
  public synchronized void propertyChange(PropertyChangeEvent ev)
  {
    String property = ev.getPropertyName();
    // Indicator events carry no structural change and are ignored before any flag is touched.
    if (property.equals("Indicator added") || property.equals("Indicator removed") || property.equals("Indicators changed"))
    {
      return;
    }
    boolean isMovePropChange = "x".equals(property) || "y".equals(property) || "Width".equals(property) || "Height".equals(property);
    if (ev.getSource() == aoc)
    {
      if ("Child added".equals(property) && ev.getNewValue() != null)
      {
        if (ev.getNewValue() instanceof OMState)
        {
          // Adding a state can change the nesting of every other element, so a full relations
          // update is scheduled instead of placing elements one at a time.
          relationsUpdateRequired = true;
        }
        else if (ev.getNewValue() instanceof OMAbstractStateChartElement)
        {
          // While a full relations update is pending, placing a single element is skipped because
          // updateRelations covers it.
          if (!relationsUpdateRequired)
          {
            findAndSetParentState((OMAbstractStateChartElement)ev.getNewValue());
          }
        }
      }
      else if ("Child removed".equals(property) && ev.getOldValue() != null)
      {
        if (ev.getOldValue() instanceof OMState)
        {
          relationsUpdateRequired = true;
          removeConnectionsOfState((OMBaseState)ev.getOldValue());
        }
        else if (ev.getOldValue() instanceof OMBaseState)
        {
          relationsUpdateRequired = true;
          removeConnectionsOfState((OMBaseState)ev.getOldValue());
        }
        else if (ev.getOldValue() instanceof OMTransition)
        {
          // A removed transition is unlinked from both endpoints so the states no longer list it
          // among their connections. Either end may be null when the transition was not attached.
          OMTransition transition = (OMTransition)ev.getOldValue();
          if (transition.getSource() != null)
          {
            OMBaseState src = (OMBaseState)transition.getSource();
            src.removeOutgoingConnection(transition);
          }
          if (transition.getTarget() != null)
          {
            OMBaseState target = (OMBaseState)transition.getTarget();
            target.removeIncomingConnection(transition);
          }
          statechartsUpdateRequired = true;
        }
        else if (ev.getOldValue() instanceof OMInitialStatePointer)
        {
          // A removed pointer is also dropped from its parent state's children, besides being
          // unlinked from its target.
          OMInitialStatePointer ptr = (OMInitialStatePointer)ev.getOldValue();
          if (ptr.getTarget() != null)
          {
            OMBaseState target = (OMBaseState)ptr.getTarget();
            target.removeIncomingConnection(ptr);
          }
          if (ptr.getParentState() != null)
          {
            removeChildElement(ptr.getParentState(),ptr);
          }
          statechartsUpdateRequired = true;
        }
        else if (ev.getOldValue() instanceof OMEntryPoint)
        {
          statechartsUpdateRequired = true;
        }
      }
    }
    else if (ev.getSource() instanceof OMState)
    {
      // Moving or resizing a state can change which elements it encloses, hence a full relations
      // update rather than a single reparent.
      if (isMovePropChange)
      {
        relationsUpdateRequired = true;
      }
    }
    else if (ev.getSource() instanceof OMBaseState && isMovePropChange)
    {
      // Other base states cannot enclose elements, so after a move only their own parent is
      // recomputed.
      if (!relationsUpdateRequired)
      {
        findAndSetParentState((OMAbstractStateChartElement)ev.getSource());
      }
    }
    else if ((ev.getSource() instanceof OMTransition) || (ev.getSource() instanceof OMInitialStatePointer))
    {
      // Rewiring a transition or pointer changes which elements are reachable from entry points,
      // so statecharts must be regrouped.
      if ("Connection Source".equals(property) || "Connection Target".equals(property))
      {
        statechartsUpdateRequired = true;
      }
      else if (("x".equals(property) || "y".equals(property) || "pointlist changed".equals(property)) && !relationsUpdateRequired)
      {
        findAndSetParentState((OMAbstractStateChartElement)ev.getSource());
        // A moved initial state pointer may now sit in a different parent state, which also
        // changes the statechart grouping.
        if (ev.getSource() instanceof OMInitialStatePointer)
        {
          statechartsUpdateRequired = true;
        }
      }
    }

    // Exclusion matters because updateStatecharts skips excluded entry points when grouping.
    if ((ev.getSource() instanceof OMAbstractStateChartElement || ev.getSource() instanceof OMActiveObjectClass) && "Exclude From Build".equals(property))
    {
      statechartsUpdateRequired = true;
    }

    if (ev.getSource() instanceof OMTransition && "Default Transition".equals(property))
    {
      statechartsUpdateRequired = true;
    }
  }

  /**
   * Clears every element's statechart, then collects the elements reachable from each non-excluded
   * entry point that has no parent state. A non-empty group reuses the statechart its entry point
   * had before, or gets a new one. Elements not covered come back from validation and are stored
   * as the class's unresolved elements.
   */
  public void updateStatecharts(boolean updateSCRefs)
  {
    List<OMStatechart> newStateCharts = new ArrayList<>(aoc.getStatecharts().size());
    Collection<OMAbstractStateChartElement> scElements = (Collection<OMAbstractStateChartElement>)(Collection)aoc.getStateChartElements();
    // reset statechart of every element
    Map<OMAbstractStateChartElement, OMStatechart> previousStatecharts = new HashMap<>();
    for (OMAbstractStateChartElement scel : scElements)
    {
      // The previous statechart is remembered so an entry point keeps the same statechart object
      // across rebuilds.
      previousStatecharts.put(scel, scel.getStatechart());
      scel.setStatechart(null);
    }

    for (OMAbstractStateChartElement entry : scElements)
    {
      if (entry.isExcludeFromBuild())
      {
        continue;
      }

      if ((entry instanceof OMEntryPoint) && entry.getParentState() == null)
      {
        Collection<OMAbstractStateChartElement> children = new LinkedHashSet<>();
        collectChildElements(children, (OMEntryPoint)entry, entry);
        if (!children.isEmpty())
        {
          OMStatechart scToAdd = null;
          if (previousStatecharts.get(entry) != null)
          {
            scToAdd = previousStatecharts.get(entry);
          }
          else
          {
            scToAdd = new Statechart(aoc);
          }
          scToAdd.setElements(children);
          newStateCharts.add(scToAdd);
        }
      }
    }

    // Validation runs against the rebuilt list before it is stored on the class, so the unresolved
    // elements match the new grouping.
    List<OMAbstractStateChartElement> unresolved = IndicatorManager.validateForUnresolvedStatechartElements(aoc, newStateCharts);

    if (updateSCRefs)
    {
      updateStatechartRefs(newStateCharts);
    }

    aoc.setStatecharts(newStateCharts);
    aoc.setUnresolvedStateChartElements(unresolved);
  }

  @Override
  public void stackChanged()
  {
  }

  @Override
  public void startExecution()
  {
    relationsUpdateRequired = false;
    statechartsUpdateRequired = false;
    stateCompositeFlags.clear();
    for (OMAbstractStateChartElement el : (Collection<OMAbstractStateChartElement>)(Collection)aoc.getStateChartElements())
    {
      if (el instanceof OMState)
      {
        OMState state = (OMState)el;
        stateCompositeFlags.put(el.getId(), StateChartUtilities.isComposite(state));
      }
    }
  }

  @Override
  public void endExecution()
  {
    try
    {
      // A relations update always implies a statechart rebuild, but statechart references are
      // updated in that case only if statechartsUpdateRequired was raised too.
      synchronized (((AbstractContainerElement)aoc).getWriteMutex())
      {
        if (relationsUpdateRequired)
        {
          updateRelations();
          updateStatecharts(statechartsUpdateRequired);
          IndicatorManager.validateStatechartElements(aoc);
        }
        else if (statechartsUpdateRequired)
        {
          updateStatecharts(true);
          IndicatorManager.validateStatechartElements(aoc);
        }
      }
      // Fill colors are adjusted after relations are settled, so composite status reflects the
      // final nesting.
      updateFillColors();

    }
    finally
    {
      // The flags are cleared even when an update throws, so pending work doesn't carry over.
      relationsUpdateRequired = false;
      statechartsUpdateRequired = false;
    }
  }

  private void updateFillColors()
  {
    for (OMAbstractStateChartElement el : (Collection<OMAbstractStateChartElement>)(Collection)aoc.getStateChartElements())
    {
      if (el instanceof OMState)
      {
        final OMState state = (OMState)el;
        // A state created during this execution has no recorded flag and counts as previously
        // non-composite.
        Boolean wasComposite = stateCompositeFlags.get(state.getId());
        if (wasComposite == null)
        {
          wasComposite = false;
        }
        // A state that stopped being composite gets the default state color if it had none or was
        // transparent. One that became composite turns transparent only if it still had exactly
        // the default color, so custom colors are left alone.
        if (!StateChartUtilities.isComposite(state) && wasComposite)
        {
          if (state.getFillColor() == null || ModelDefaultValues.TRANSPARENT.equals(state.getFillColor()))
          {
            state.setFillColor(ModelDefaultValues.DEFAULT_STATE_COLOR);
          }
        }
        else if (StateChartUtilities.isComposite(state) && !wasComposite)
        {
          if (ModelDefaultValues.DEFAULT_STATE_COLOR.equals(state.getFillColor()))
          {
            state.setFillColor(ModelDefaultValues.TRANSPARENT);
          }
        }
      }
    }
  }
}
