/*
 * Holds test and diagnostic helpers that add items to a viewer's context menu. run activates an
 * element selection tool that prints each picked element to standard error.
 * createAllElementsActions builds one sample instance of each usable palette class and library
 * flowchart block when the menu is built, grouped by palette section or library, and adds menu
 * actions that insert a group or all groups into the container. createZoomOutViewDataActions adds
 * an action that walks the container's model and prints to the console roots, containment, shared
 * utility, flowchart and population usage, and inheritance links between active object classes.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.actions.refactor.CreateFlowchartBlockAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.ElementSelectionTool;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.views.palette.GEPaletteView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.javatuples.Pair;

public class TestAction extends AbstractViewerAction
{
  public TestAction(FigureCanvasViewer fcv)
  {
    super(fcv);
    setText("Test");
  }

  @Override
  public void run()
  {
    super.run();
    // The tool gets an empty list, and its callback only prints the chosen element.
    getViewer().getToolManager().setActiveTool(new ElementSelectionTool<>(new ArrayList<>(), element -> System.err.println("ChooseAction.run().new Selectable() {...}.select():" + element)));
  }

  /**
   * Produces creation actions for all (OMAbstractModelElement) classes available in the Palette.
   */
  public static void createAllElementsActions(IMenuManager menu, OMAbstractContainerElement container)
  {
    //  Palette item classes grouped by palette sections.
    Map<String, Class[]> itemsMap = new HashMap<String, Class[]>();
    itemsMap.put("analysisItems", GEPaletteView.analysisItems);
    itemsMap.put("connectivityItems", GEPaletteView.connectivityItems);
    itemsMap.put("controlsItems", GEPaletteView.controlsItems);
    itemsMap.put("decisionItems", GEPaletteView.decisionItems);
    itemsMap.put("markupItems", GEPaletteView.markupItems);
    itemsMap.put("modelItems", GEPaletteView.modelItems);
    itemsMap.put("presentationItems", GEPaletteView.presentationItems);
    itemsMap.put("presentation3DItems", GEPaletteView.presentation3DItems);
    itemsMap.put("sdItems", GEPaletteView.sdItems);
    itemsMap.put("stateChartItems", GEPaletteView.stateChartItems);

    //  Create new named instances for each palette item. Group by palette sections.
    Map<String, List<OMAbstractModelElement>> groups = new LinkedHashMap<>();
    // Records classes already placed in a group, so a class listed in several palette sections
    // appears only in the first section iterated; because itemsMap is a HashMap, which section
    // that is is not fixed.
    HashSet<Class> duplicates = new HashSet<>();
    itemsMap.forEach((groupName, itemArray) -> {
      // Creates an empty list for every section, so a section whose items are all filtered out
      // still gets its own menu item, which adds nothing.
      groups.putIfAbsent(groupName, new ArrayList<>());
      for (Class itemClass : itemArray)
      {
        //  Exclude duplicates and service or special classes.
        String javaClassName = itemClass.getSimpleName();
        // Classes are filtered by name and type before creation; shape subclasses are skipped here
        // and never instantiated.
        if (javaClassName.contains("Fake") || javaClassName.equals("Dimension") || OMAbstractShape.class.isAssignableFrom(itemClass))
        {
          continue;
        }
        // The element is created before the duplicate and type checks, so instances of rejected
        // classes are built and then dropped.
        OMAbstractModelElement element = ElementCreator.createElement(itemClass, container);
        if (!(element instanceof OMAbstractGraphicalElement) || duplicates.contains(itemClass) ||
                element instanceof OMAbstractAnimationLayerElement || element instanceof OMAbstractStateChartElement)
        {
          continue;
        }
        ((OMAbstractGraphicalElement)element).setShowLabel(true);
        // Names each sample after its class with a leading underscore, for example "_Delay" for a
        // class named Delay.
        element.setName("_" + javaClassName);
        groups.get(groupName).add(element);
        duplicates.add(itemClass);
      }
    });

    //  Include all flowchart blocks from all libraries.
    MireMexWorkspace.getGlobalContext().getLibraries().stream()
            .filter(library -> !library.isDeveloperMode())
            .forEach(lib -> {
              String libName = lib.getName();
              // Libraries with the same name share one group, because putIfAbsent keeps the first
              // list.
              groups.putIfAbsent(libName, new ArrayList<>());
              List<OMAOCEntry> aocEntries = lib.getAocEntries();
              for (OMAOCEntry aoce : aocEntries)
              {
                OMActiveObjectClass aoc = aoce.getActiveObjectClass();
                // Classes whose names end in "Descriptor" are left out of the library group.
                if (!aoc.getName().endsWith("Descriptor"))
                {
                  // Library blocks are turned into embedded objects through
                  // CreateFlowchartBlockAction.
                  groups.get(libName).add(CreateFlowchartBlockAction.createEOFromAOC(aoc));
                }
              }
            });

    //  Command to add all created class instances.
    Action createAllAction = new Action() {
      @Override
      public void run()
      {
        // All instances are created once when the menu is built, so each run of this action, or of
        // a section action, adds those same instances again.
        groups.values().forEach(v -> v.forEach(container::addModelElement));
      }
    };

    //  Menu with commands for creating class instances. One command per each palette section.
    MenuManager createMenu = new MenuManager("Create", "create");
    // groups is a LinkedHashMap, so menu items follow insertion order: palette sections first,
    // then libraries.
    for (String groupName : groups.keySet())
    {
      Action createItemsAction = new Action() {
        @Override
        public void run()
        {
          groups.get(groupName).forEach(container::addModelElement);
        }
      };
      createItemsAction.setText(groupName);
      createMenu.add(createItemsAction);
    }
    createAllAction.setText("All");

    //  Append new menu items to the end of passed menu manager.
    menu.add(new Separator());
    // The parent menu gets separator, Create submenu, separator, while the submenu lists one item
    // per group, then a separator and "All" last.
    menu.add(createMenu);
    menu.add(new Separator());
    createMenu.add(new Separator());
    createMenu.add(createAllAction);
  }

  /**
   * Produces data required for zoomed-out view. Will print it to console.
   */
  public static void createZoomOutViewDataActions(IMenuManager menu, OMAbstractContainerElement container)
  {
    Consumer<OMActiveObjectClass> printRoot = o -> System.out.println("\t- " + o.getName());
    // Prints the class name and adds a colon only when it has children to list beneath it.
    BiConsumer<OMActiveObjectClass, Collection<OMActiveObjectClass>> printGroup = (o, c) -> {
      System.out.println("\t- " + o.getName() + (c.isEmpty()? "" : ":"));
      c.forEach(f -> System.out.println("\t\t- " + f.getName()));
    };

    Predicate<OMAbstractModelElement> excludeDisabled = e -> !e.isExcludeFromBuild();
    // Marks a replicated embedded object whose resolved class declares no ports; these count as
    // populations rather than contained parts.
    Predicate<OMEmbeddedObject> replicatedSingleInstance = eo -> eo.isReplicatedFlag() && eo.getAocReference().isResolved() && eo.getAocReference().getElement().getPorts().isEmpty();

    Action createAllAction = new Action() {
      @Override
      public void run()
      {
        OMModel model = container.getModel();

        // The TreeSet orders classes by name for printing; two classes with equal names are
        // treated as one, so only the first is kept.
        Set<OMActiveObjectClass> aocs = model.getActiveObjectClasses().stream()
                .filter(excludeDisabled)
                .collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(OMAbstractModelElement::getName))));
        // Roots are the top-level classes of the experiments that are not excluded from the build;
        // the set has no defined order.
        Set<OMActiveObjectClass> roots = model.getExperiments().stream().filter(excludeDisabled).map(OMExperiment::getActiveObjectClass).collect(Collectors.toSet());

        // Maps each class to the distinct classes it contains as non-replicated or ported embedded
        // objects, keeping only targets that resolve and are in aocs.
        Map<OMActiveObjectClass, List<OMActiveObjectClass>> encapsulationLinks = aocs.stream().collect(Collectors.toMap(k -> k, k -> k.getEmbeddedObjects().stream()
                .filter(excludeDisabled)
                .filter(replicatedSingleInstance.negate())
                .map(eo -> (eo.getAocReference().getElement()))
                .filter(Objects::nonNull)
                .filter(aocs::contains)
                .distinct().collect(Collectors.toList())));

        //  inverted: key is a child, will show list of parents
        Map<OMActiveObjectClass, List<OMActiveObjectClass>> utilityUsageLinks = new HashMap<>();
        // Inverts the containment links into child-to-parents lists.
        encapsulationLinks.entrySet().stream()
                .flatMap(e -> e.getValue().stream().map(v -> new Pair<>(e.getKey(), v)))
                .forEach(p -> utilityUsageLinks.computeIfAbsent(p.getValue1(), x -> new ArrayList<>()).add(p.getValue0()));

        // A child counts as a shared utility only when at least two classes contain it; for
        // example, if A and B both embed C, C keeps [A, B], while a C embedded only by A is
        // dropped here.
        utilityUsageLinks.values().removeIf(l -> l.size() < 2);
        // Shared utilities are removed from their owners' containment lists so they are printed
        // only in the utility section; in the example, C disappears from A and B.
        encapsulationLinks.values().forEach(l -> l.removeIf(utilityUsageLinks::containsKey));

        // Collects, per library class from non-developer libraries, its parameters edited with the
        // agent creator control; Collectors.toMap throws IllegalStateException if one class is
        // reached through two entries.
        Map<OMActiveObjectClass, List<OMParameter>> flowchartParamLinks = MireMexWorkspace.getGlobalContext().getLibraries().stream()
                .filter(library -> !library.isDeveloperMode())
                .flatMap(lib -> lib.getAocEntries().stream())
                .map(OMAOCEntry::getActiveObjectClass).collect(Collectors.toMap(
                        k -> k,
                        k -> k.getParameters().stream()
                                .filter(x -> x.getParamEditor().getEditorControlType() == EditorControlEnum.AGENT_CREATOR)
                                .collect(Collectors.toList())
                ));
        // Library classes without such parameters are dropped, so containsKey later means the
        // class can create agents.
        flowchartParamLinks.values().removeIf(List::isEmpty);
        // Names are unique here because the TreeSet already dropped same-named classes, so this
        // toMap cannot meet a duplicate key.
        Map<String, OMActiveObjectClass> aocsByName = aocs.stream().collect(Collectors.toMap(OMAbstractModelElement::getName, k -> k));
        // Matches a constructor call such as "new Truck(" or the package-qualified form and
        // captures the class name, giving "Truck".
        Pattern patternNew = Pattern.compile("new\\s+(?:" + model.getJavaPackageName() + "\\s*\\.\\s*)?(\\w+)\\s*\\(");
        // For each class, reads the agent creator parameter values set on its embedded library
        // blocks, takes the first constructor call in each non-empty code value, and keeps the
        // named classes that exist in aocs.
        Map<OMActiveObjectClass, List<OMActiveObjectClass>> flowchartUsageLinks = aocs.stream().collect(Collectors.toMap(k -> k, k -> k.getEmbeddedObjects().stream()
                .filter(excludeDisabled)
                .filter(x -> x.getAocReference().isResolved())
                .filter(x -> flowchartParamLinks.containsKey(x.getAocReference().getElement()))
                .flatMap(eo -> flowchartParamLinks.get(eo.getAocReference().getElement()).stream().map(((IParameterized)eo)::getParamValue).filter(pv -> pv != null && !ModelUtilities.isEmpty(pv.getValue())))
                .map(pv -> pv.getValue().getCode())
                .map(patternNew::matcher).filter(Matcher::find).map(m -> m.group(1)).map(aocsByName::get).filter(Objects::nonNull).distinct()
                .collect(Collectors.toList())));
        // Classes with no flowchart-created agents are dropped from the printout.
        flowchartUsageLinks.values().removeIf(List::isEmpty);

        // Maps each class to the distinct portless replicated classes it embeds, the counterpart
        // of the containment filter above.
        Map<OMActiveObjectClass, List<OMActiveObjectClass>> populationUsageLinks = aocs.stream().collect(Collectors.toMap(k -> k, k -> k.getEmbeddedObjects().stream()
                .filter(excludeDisabled)
                .filter(replicatedSingleInstance)
                .map(eo -> (eo.getAocReference().getElement()))
                .filter(aocs::contains)
                .distinct().collect(Collectors.toList())));
        populationUsageLinks.values().removeIf(List::isEmpty);

        //  combined flowchart and population usage links
        Map<OMActiveObjectClass, Set<OMActiveObjectClass>> flowchartAndPopulationUsageLinks = new HashMap<>();
        // Merges both usage kinds per class; the LinkedHashSet lists flowchart targets first, then
        // population targets, and drops a class found by both.
        Stream.concat(flowchartUsageLinks.entrySet().stream(), populationUsageLinks.entrySet().stream()).forEach(
                p -> flowchartAndPopulationUsageLinks.computeIfAbsent(p.getKey(), x -> new LinkedHashSet<>()).addAll(p.getValue())
        );

        // Groups subclasses under their parent class, keeping only pairs where the parent resolves
        // and is in aocs; classes without a parent are left out.
        Map<OMActiveObjectClass, List<OMActiveObjectClass>> inheritanceLinks = aocs.stream()
                .filter(k -> k.getExtendsReference() != null)
                .filter(k -> k.getExtendsReference().getElement() != null)
                .filter(k -> aocs.contains(k.getExtendsReference().getElement()))
                .collect(Collectors.groupingBy(aoc -> (OMActiveObjectClass)aoc.getExtendsReference().getElement()));

        //  Write
        System.out.println("-------------------------------------------");
        System.out.println("roots:");
        roots.forEach(printRoot);
        System.out.println();
        System.out.println("encapsulationLinks:");
        encapsulationLinks.forEach(printGroup);
        System.out.println();
        // Unlike the other sections, each entry here lists a shared child and then the classes
        // that contain it.
        System.out.println("utilityUsageLinks: # inverse, child-to-owner direction");
        utilityUsageLinks.forEach(printGroup);
        System.out.println();
        System.out.println("flowchartAndPopulationUsageLinks:");
        flowchartAndPopulationUsageLinks.forEach(printGroup);
        System.out.println();
        System.out.println("inheritanceLinks:");
        inheritanceLinks.forEach(printGroup);
        System.out.println();
      }
    };
    createAllAction.setText("Write Zoom Out View data to console");

    //  Append new menu items to the end of passed menu manager.
    menu.add(new Separator());
    // The action goes after a separator at the end of the given menu.
    menu.add(createAllAction);
  }

}
