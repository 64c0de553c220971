/*
 * Gathers the rules a run configuration editor uses to turn dropped or selected model-tree nodes
 * into inputs and outputs, to remove them again, and to build their labels. Dropped objects are
 * first flattened to leaf nodes by collectLeafRCNodes. getInputsToAdd and getOutputsToAdd then
 * keep the leaves the configuration does not reference yet, and addElements or removeElements wrap
 * the result in commands run on the workspace command stack. Resources pass one extra check,
 * resourcesAllowedToInputFilter, which the tree decorating provider also uses to gray out
 * resources. All members are static, and the class keeps no state besides that filter and the two
 * name arrays.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.Labels;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RunConfigurationEditorUtils {

  /**
   * Filter resources which are applicable for input in run configuration
   */
  public static Predicate<OMResource> resourcesAllowedToInputFilter =
      resource -> resource.isExists() && !resource.isUnused()
          && !resource.isAbsolute() && !resource.getFileName().startsWith("..");

  public static final String[] INPUT_NAMES = {
      "Parameter",
      "ResourceOK"
  };

  public static final String[] OUTPUT_NAMES = {
      "Output",
      "AnalysisPalette",
      "ResourceOK"
  };

  /**
   * <p>Method that should be used to add parameters and outputs to {@link OMRunConfiguration}.</p>
   *
   * <p>Inputs that are not allowed (e.g. unsuitable resources) are filtered out before adding.</p>
   *
   * @param configuration configuration for adding parameters
   * @param elements list of elements to add
   *
   * @return -1 if nothing was added,
   *  index of first added
   */
  public static int addElements(OMRunConfiguration configuration, List<?> elements) {
    // Only leaf nodes that implement IInput and are not referenced yet come back here, so an
    // element that is already in the configuration is not added again.
    IInput[] inputsToAdd = getInputsToAdd(configuration, elements);
    if (inputsToAdd.length > 0) {
      // keep only allowed inputs
      List<?> list = getElementsForInput(Arrays.asList(inputsToAdd));
      // When inputs were found but every one is a disallowed resource, the method stops with an
      // error dialog and adds no outputs either, even if the drop also held outputs.
      if (list.isEmpty()) {
        ErrorHandlingUtils.showErrorDialog(DialogMessages.noElementsAllowedForInput);
        return -1;
      } else {
        // Otherwise the filtered list replaces the array, so a drop of two parameters and one
        // absolute resource goes on with just the two parameters.
        inputsToAdd = new IInput[list.size()];
        list.toArray(inputsToAdd);
      }
    }

    // Inputs and outputs go into one compound command, so the whole drop is executed, and can be
    // undone, as a single step.
    CompoundCommand cc = new CompoundCommand();
    if (inputsToAdd.length > 0) {
      cc.addCommand(RunConfigurationUtils.createAddInputsCommand(configuration, inputsToAdd));
    }

    IOutput[] outputsToAdd = getOutputsToAdd(configuration, elements);
    // Outputs are appended at the end: the index is the output count before the command runs, so
    // with two existing outputs the new ones start at position 2.
    int index = configuration.getOutputsList().size();
    if (outputsToAdd.length > 0) {
      cc.addCommand(RunConfigurationUtils.createAddOutputsCommand(configuration, index, outputsToAdd));
    }

    // An empty compound means neither a new input nor a new output was found, so nothing is
    // executed.
    if (cc.isEmpty()) {
      return -1;
    }
    MireMexWorkspace.getCommandStack().execute(cc);

    // The input position is read from the list after the command has run rather than computed
    // here; with no inputs added, the result counts the output after all inputs, e.g. three inputs
    // and two earlier outputs give 3 + 2 = 5.
    if (inputsToAdd.length > 0) {
      return getIndexOfFirstAddedInput(configuration, inputsToAdd);
    } else {
      // index of the first added output, counted after all inputs
      return configuration.getInputsList().size() + index;
    }
  }

  /**
   * Checks if there are elements that can be dropped to run configuration
   *
   * @param configuration configuration
   * @param dropObject    dropped elements
   *
   * @return is valid for drop
   */
  public static boolean isValidInput(OMRunConfiguration configuration, Object dropObject) {
    // A list is valid when at least one of its leaf nodes is an input that the configuration does
    // not reference yet.
    if (dropObject instanceof List) {
      IInput[] list = getInputsToAdd(configuration, (List<?>) dropObject);
      if (list.length > 0) {
        return true;
      } else {
        return false;
      }
    }
    // A single input is valid unless a resolved input reference already points to an equal
    // element; unresolved references never block it.
    if (dropObject instanceof IInput) {
      IInput toAdd = (IInput) dropObject;
      return !configuration.getInputsList().stream().filter(p -> {
        if (p.getInputReference().isResolved() && p.getInputReference().getElement().equals(toAdd)) {
          return true;
        }
        return false;
      }).findAny().isPresent();
    }
    return false;
  }

  /**
   * Checks if there are elements that can be dropped to run configuration outputs
   *
   * @param configuration configuration
   * @param dropObject    dropped objects
   */
  public static boolean isValidOutput(OMRunConfiguration configuration, Object dropObject) {
    // Mirrors isValidInput for outputs, checking leaf nodes against the output references.
    if (dropObject instanceof List) {
      IOutput[] list = getOutputsToAdd(configuration, (List<?>) dropObject);
      if (list.length > 0) {
        return true;
      } else {
        return false;
      }
    }
    if (dropObject instanceof IOutput) {
      IOutput toAdd = (IOutput) dropObject;
      return !configuration.getOutputsList().stream().filter(p -> {
        if (p.getOutputReference().isResolved() && p.getOutputReference().getElement().equals(toAdd)) {
          return true;
        }
        return false;
      }).findAny().isPresent();
    }

    return false;
  }

  /**
   * Objects that are not IRCNode are ignored, and the LinkedHashSet keeps first-seen order while
   * dropping duplicates, so dropping a group together with one of its children yields that child
   * once.
   */
  private static Set<IRCNode> collectLeafRCNodes(List<?> dropObjects) {
    LinkedHashSet<IRCNode> leafRCNodes = new LinkedHashSet<>();
    for (Object object : dropObjects) {
      if (object instanceof IRCNode) {
        IRCNode rcNode = (IRCNode) object;
        addLeafRCNodes(rcNode, leafRCNodes);
      }
    }
    return leafRCNodes;
  }

  /**
   * Recurses through getRCNodes until a node has no children; only such leaves are collected,
   * never the grouping nodes above them.
   */
  private static void addLeafRCNodes(IRCNode rcNode, Set<IRCNode> leaves) {
    if (rcNode.getRCNodes().length == 0) {
      leaves.add(rcNode);
    } else {
      for (IRCNode IRCNode : rcNode.getRCNodes()) {
        addLeafRCNodes(IRCNode, leaves);
      }
    }
  }

  /**
   * Keeps leaves that are both IInput and IReferencable and that no existing input reference
   * points to, as decided by referencesTo; an empty array means there is nothing new to add.
   */
  public static IInput[] getInputsToAdd(OMRunConfiguration configuration, List<?> objects) {
    return collectLeafRCNodes(objects)
        .stream()
        .filter(p -> {
          if (p instanceof IInput && p instanceof IReferencable) {
            if (!configuration.getInputsList().stream().anyMatch(input -> input.getInputReference().referencesTo((IReferencable) p))) {
              return true;
            }
          }
          return false;
        })
        .toArray(IInput[]::new);
  }

  /**
   * Same selection as getInputsToAdd, applied to IOutput leaves and the output references.
   */
  public static IOutput[] getOutputsToAdd(OMRunConfiguration configuration, List<?> objects) {
    return collectLeafRCNodes(objects)
        .stream()
        .filter(p -> {
          if (p instanceof IOutput && p instanceof IReferencable) {
            if (!configuration.getOutputsList().stream().anyMatch(output -> output.getOutputReference().referencesTo((IReferencable) p))) {
              return true;
            }
          }
          return false;
        }
      )
      .toArray(IOutput[]::new);
  }

  /**
   * Collects leaf inputs that are model elements, then returns the configuration entries whose
   * referenced element is among them, in the configuration's own order rather than the drop order.
   */
  public static List<OMRunConfigurationInput> getInputsToRemove(OMRunConfiguration configuration, List<?> objs) {
    List<IInput> elementsToRemove = collectLeafRCNodes(objs).stream()
        .filter(p -> p instanceof IInput && p instanceof OMAbstractModelElement)
        .map(p -> (IInput) p)
        .collect(Collectors.toList());
    
    return configuration.getInputsList().stream()
        .filter(p -> elementsToRemove.contains(p.getInputReference().getElement()))
        .collect(Collectors.toList());
  }

  /**
   * Output counterpart of getInputsToRemove, matching against the output references.
   */
  public static List<OMRunConfigurationOutput> getOutputsToRemove(OMRunConfiguration configuration, List<?> objs) {
    List<IOutput> elementsToRemove = collectLeafRCNodes(objs).stream()
        .filter(p -> p instanceof IOutput && p instanceof OMAbstractModelElement)
        .map(p -> (IOutput) p)
        .collect(Collectors.toList());

    return configuration.getOutputsList().stream()
        .filter(p -> elementsToRemove.contains(p.getOutputReference().getElement()))
        .collect(Collectors.toList());
  }

  /**
   * Starts from the stored element name, so an unresolved reference shows its name alone.
   */
  public static String getLabelForInput(OMRunConfigurationInput input) {
    StringBuilder sb = new StringBuilder();
    sb.append(input.getInputReference().getElementName());

    if (input.getInputReference().isResolved()) {
      IInput referencedElement = input.getInputReference().getElement();
      // A parameter adds its units and value, e.g. name: unit type, unit (value suffix), while one
      // with UnitType.NONE gives just name (value suffix).
      if (referencedElement instanceof OMParameter) {
        OMParameter param = (OMParameter) referencedElement;
        if (param.getUnitType() != UnitType.NONE) {
          sb.append(": ");
          sb.append(HumanReadableEnums.getText(param.getUnitType()));
          sb.append(", ");
          sb.append(HumanReadableEnums.getText((Enum<?>) param.getUnitOfValue()));
        }
        sb.append(" (");
        sb.append(RunConfigurationUtils.getParameterHumanReadableValue(param));
        sb.append(" ");
        sb.append(Labels.valueSuffix);
        sb.append(")");
      }
    }
    return sb.toString();
  }

  public static String getLabelForOutput(OMRunConfiguration runConfiguration, OMRunConfigurationOutput output) {
    StringBuilder sb = new StringBuilder();

    // An unresolved reference falls back to the stored element name, and a resolved one that is
    // neither OMOutput nor OMAbstractModelElement yields an empty label.
    if (output.getOutputReference().isResolved()) {
      IOutput ref = output.getOutputReference().getElement();
      if (ref instanceof OMOutput) {
        OMOutput out = (OMOutput) ref;
        // The embedded object's name is the prefix when there is one; otherwise the owner's name
        // is used unless the owner is the configuration's active object class, so outputs of that
        // class appear unqualified.
        if (out.getEmbeddedObjectReference() != null) {
          sb.append(out.getEmbeddedObjectReference().getElementName());
          sb.append(".");
        } else if (out.getParent() != null && out.getParent() != runConfiguration.getActiveObjectClass()) {
          sb.append(out.getParent().getName());
          sb.append(".");
        }
        sb.append(out.getName());
        if (out.getUnitType() != UnitType.NONE) {
          sb.append(": ");
          sb.append(HumanReadableEnums.getText(out.getUnitType()));
          sb.append(", ");
          sb.append(HumanReadableEnums.getText((Enum<?>) out.getUnitOfValue()));
        }
      } else if (ref instanceof OMAbstractModelElement) {
        OMAbstractModelElement el = (OMAbstractModelElement) ref;
        if (!(ref instanceof OMResource)) {
          // for resources display only the name
          OMAbstractModelElement parent = el.getParent();
          if (parent != null && parent != runConfiguration.getActiveObjectClass()) {
            sb.append(parent.getName());
            sb.append(".");
          }
        }
        sb.append(el.getName());
      }
    } else {
      sb.append(output.getOutputReference().getElementName());
    }
    return sb.toString();
  }

  /**
   * Copies the current inputs and outputs, drops the given entries, and replaces both lists
   * through one compound command, so removal is one undoable step. A list with nothing to remove
   * is still replaced by an equal copy. The property names used here are the ones
   * RunConfigurationListenersAggregator checks for.
   */
  public static void removeElements(OMRunConfiguration configuration,
                                    List<OMRunConfigurationInput> inputs,
                                    List<OMRunConfigurationOutput> outputs) {

    List<OMRunConfigurationInput> newInputs = new ArrayList<>(configuration.getInputsList());
    newInputs.removeAll(inputs);
    ICommand removeInputsCommand = new ALObservableListCommandFactory(configuration, "INPUTS_REFERENCES")
        .createReplaceAllCommand(() -> newInputs);

    List<OMRunConfigurationOutput> newOutputs = new ArrayList<>(configuration.getOutputsList());
    newOutputs.removeAll(outputs);
    ICommand removeOutputsCommand = new ALObservableListCommandFactory(configuration, "OUTPUT_REFERENCES")
        .createReplaceAllCommand(() -> newOutputs);

    MireMexWorkspace.getCommandStack().execute(new CompoundCommand(new ICommand[]{removeInputsCommand, removeOutputsCommand}));
  }

  /**
   * Returns the position of the first configuration input whose element is the very same object as
   * addedObjects[0]; it expects a non-empty array whose first element is already in the list.
   */
  public static int getIndexOfFirstAddedInput(OMRunConfiguration configuration, IInput[] addedObjects) {
    return
        configuration.getInputsList().indexOf(
            configuration.getInputsList().stream()
                .filter(el -> el.getInputReference().getElement() == addedObjects[0])
                .findFirst().get()
        );
  }

  /**
   * Because getElementsForInput only ever drops entries, equal sizes mean nothing was filtered
   * out; an empty list counts as all allowed.
   */
  public static boolean isAllElementsAllowed(List<?> elements) {
    if (getElementsForInput(elements).size() == elements.size()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Filter elements which are applicable for input in run configuration
   *
   * @param elements input elements
   *
   * @return elements to be used as inputs
   */
  public static List<?> getElementsForInput(List<?> elements) {
    if (elements.stream().allMatch(e -> !(e instanceof OMResource))) {
      // don't filter if no res element in list
      return elements;
    }
    // Otherwise a new list is built in the original order, keeping every non-resource and each
    // resource that exists, is not unused, is not absolute and whose file name does not start with
    // "..".
    return elements.stream().filter(e -> {
      if (!(e instanceof OMResource)) {
        // anything but resources is allowed
        return true;
      }
      return resourcesAllowedToInputFilter.test(((OMResource) e));
    }).collect(Collectors.toList());
  }
}
