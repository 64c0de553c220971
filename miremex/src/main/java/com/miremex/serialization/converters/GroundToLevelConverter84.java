/*
 * Migrates models saved before version 849 from grounds to levels. The XML pass renames Ground
 * shape tags inside each class's Shapes element to Level. Then process works on each active object
 * class: it resolves superclass references within the model's own package, and merges grounds into
 * levels with each superclass handled before its subclasses. After that it rewrites code text,
 * argument types, hide conditions, connector ends and pedestrian-library embedded objects. The
 * steps share only the model and the log list.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ReferenceSupport;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.RegexReplacer;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LogSeverity;
import com.miremex.ui.Messages;
import com.miremex.ui.AppVersion;
import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jdom.Element;

public class GroundToLevelConverter84 implements IOldModelConverter, IOldXMLModelConverter {
    private static final String levelName = "Level";
    private static final String groundName = "Ground";
    private static final String pedSourceName = "PedSource";
    private static final String pedEnderName = "PedEnder";
    /**
     * Class name of the pedestrian block that is replaced by PedChangeLevel, both in embedded
     * object class references and in connector item references.
     */
    private static final String pedChangeGroundName = "PedChangeGround";

    /**
     * Code rewrites as pattern and replacement pairs. The $1 puts back the captured empty
     * parentheses, so getGrounds ( ) becomes getLevels ( ) with its spacing kept. The word
     * boundaries leave names such as myGround untouched.
     */
    private static List<Pair<Pattern, String>> codeReplacements = Collections.unmodifiableList(Arrays.asList(
            new Pair<>(Pattern.compile("\\bGround\\b"), "Level")
            ,new Pair<>(Pattern.compile("\\bGround(\\s*\\(\\s*\\))"), "Level$1")
            ,new Pair<>(Pattern.compile("\\bgetGround(\\s*\\(\\s*\\))"), "getLevel$1")
            ,new Pair<>(Pattern.compile("\\bgetGrounds(\\s*\\(\\s*\\))"), "getLevels$1")
            ,new Pair<>(Pattern.compile("\\bgetUpperGround(\\s*\\(\\s*\\))"), "getUpperLevel$1")
            ,new Pair<>(Pattern.compile("\\bgetLowerGround(\\s*\\(\\s*\\))"), "getLowerLevel$1")
            ,new Pair<>(Pattern.compile("\\bgetOptimization_xjal(\\s*\\(\\s*\\))"), "getOptimization$1")
    ));

    /**
     * Matches the lowercase word ground only as a bare name, not after a dot (up to ten spaces may
     * sit between) and not before an opening parenthesis. So ground.getName() becomes
     * level.getName(), while agent.ground and ground() stay as they are.
     */
    private static final Pattern groundWordPattern = Pattern.compile("(?<!\\.\\s{0,10})\\bground\\b(?!\\s*\\()");


    @Override
    public boolean appliesTo(ALPVersion version, AppVersion ui) {
        // Only the model's version decides; the application version is not consulted, and anything
        // older than 849 needs the migration.
        if(version.compareTo(ALPVersion.ALP_VERSION_849) < 0) {
            return true;
        }
        return false;
    }

    @Override
    public void preprocessElement(AbstractModelElement me, Element element) {
        // Runs on the raw XML before the element is built. For active object classes, every Ground
        // child of each Shapes element gets the Level tag, and process later treats every Level of
        // a class as one of its grounds.
        if(me instanceof ActiveObjectClass) {
            element.getChildren("Shapes").stream()
                    .flatMap(el -> ((Element) el).getChildren(groundName).stream())
                    .forEach(el -> ((Element) el).setName(levelName));
        }
    }

    @Override
    public void process(Model model, ALPVersion version, AppVersion ui, List<ImportLogEntry> logEntries) {
        // Repeats the version check so process leaves models of version 849 or later untouched.
        if(!appliesTo(version, ui))
            return;

        // Whether the pedestrian library is a model dependency. It is passed as hideLevels, which
        // turns on the warnings for levels not shown at runtime.
        boolean pedLibraryExist = model.getDependencies().stream()
                .map(d -> d.getReadableName())
                .anyMatch(p -> p.equals("com.miremex.libraries.pedestrian"));

        // Superclass references must be resolved first, because buildHierarchyPath follows only
        // resolved references. Sorting by that path merges a superclass before its subclasses:
        // Base has path Base and Child extending Base has Base/Child, which sorts after it.
        model.getActiveObjectClasses().forEach(this::resolveExtendsReference);
        model.getActiveObjectClasses().stream()
                .sorted(Comparator.comparing(this::buildHierarchyPath))
                .forEach(aoc -> mergeGroundsIntoLevels(aoc, pedLibraryExist, logEntries));

        RegexReplacer.applyToModel(model, codeReplacements);

        // Arguments of dynamic events, functions and variables that carry method arguments are
        // retyped only when their type text equals Ground exactly.
        model.getActiveObjectClasses().stream()
                .flatMap(aoc -> ((Collection<?>) new JointCollection(aoc.getDynamicEvents(),
                        aoc.getFunctions(),
                        aoc.getVariables())).stream())
                .filter(IMethodArgument.class::isInstance)
                .map(IMethodArgument.class::cast)
                .flatMap(ma -> ma.getArguments().stream())
                .filter(a -> a.getType().equals(GroundToLevelConverter84.groundName))
                .forEach(a -> a.setType(levelName));

        // Hide conditions in each parameter editor get the same rewrites. A new CodeValue is set
        // only when the text changed, so unchanged conditions keep their value objects.
        model.getActiveObjectClasses().stream()
                .map(AbstractContainerElement.class::cast)
                .flatMap(ar -> ar.getVariables().stream())
                .filter(Parameter.class::isInstance)
                .map(Parameter.class::cast)
                .map(p -> p.getParamEditor().getHideConditionsTree())
                .forEach(hct -> ModelUtilities.forEachHideCondition(hct, hc -> {
                    String condition = hc.getValue().getCode();
                    String convertedCondition = RegexReplacer.apply(condition, codeReplacements);
                    if(!convertedCondition.equals(condition)) {
                        hc.setValue(new CodeValue(convertedCondition));
                    }
                }));

        // Connector ends that point into a PedChangeGround block are repointed to PedChangeLevel,
        // matching the class reference change made in the next step.
        model.getActiveObjectClasses().stream()
                .flatMap(c -> c.getConnectors().stream())
                .forEach(connector -> updateConnectorItemRefs((Connector) connector));

        model.getActiveObjectClasses().stream()
                .flatMap(aoc -> aoc.getEmbeddedObjects().stream())
                .filter(eo -> eo.getAocReference().getPackageName().equals("com.miremex.libraries.pedestrian"))
                .forEach(eo -> {
                    ClassReference ref = eo.getAocReference();
                    // PedSource and PedEnder only need their ground parameter renamed.
                    // PedChangeGround also gets its event parameters converted and its class
                    // reference replaced by PedChangeLevel in the same package. Other pedestrian
                    // classes are left alone.
                    switch(ref.getElementName()) {
                        case pedSourceName:
                        case pedEnderName:
                            renamePedGroundParam(eo);
                            break;
                        case pedChangeGroundName:
                            renameGroundEventParams(eo);
                            eo.setAocReference(new ClassReference(ref.getPackageName(), "PedChangeLevel"));
                            break;
                    }
                });
    }

    /**
     * Builds a slash-separated path from the topmost resolved superclass down to this class by
     * recursing through extends references. A missing or unresolved reference ends the chain, so C
     * extends B extends A gives A/B/C.
     */
    private String buildHierarchyPath(ActiveObjectClass aoc) {
        ClassReference extendsReference = (ClassReference) aoc.getExtendsReference();
        return (extendsReference != null && extendsReference.isResolved() ? buildHierarchyPath((ActiveObjectClass) extendsReference.getElement()) + "/" : "")
                + aoc.getName();

    }

    @Override
    public void reset() {}

    private void mergeGroundsIntoLevels(ActiveObjectClass aoc, boolean hideLevels, List<ImportLogEntry> logEntries) {
        // Collects the code text of the ground parameter of every TransporterFleet whose
        // navigationType code is exactly self.FREE_SPACE_NAVIGATION; fleets lacking either value
        // are skipped. Because this is a set, two fleets naming the same ground count once.
        Set<String> freeSpaceNavGrounds = aoc.getEmbeddedObjects().stream()
                .filter(e -> e.getAocReference().getElementName().equals("TransporterFleet"))
                .filter(e -> {
                    ParamNameValue navType = ModelUtilities.findParamNameValueByName(e, "navigationType");
                    if (navType == null || navType.getValue() == null) {
                        return false;
                    }
                    if(navType.getValue().getCode().equals("self.FREE_SPACE_NAVIGATION")) {
                        return true;
                    }
                    return false;})
                .map(ground -> ModelUtilities.findParamNameValueByName(ground, "ground"))
                .filter(v -> v != null && v.getValue() != null)
                .map(v -> v.getValue().getCode())
                .collect(Collectors.toSet());



        // With two or more distinct free-space grounds the class is left unchanged and only a
        // warning is logged.
        if(freeSpaceNavGrounds.size() > 1) {
            logEntries.add(new ImportLogEntry(aoc.getModel(), LogSeverity.WARNING,
                    aoc, Messages.MULTIPLE_FREE_SPACE_GROUNDS
            ));
            return;
        }

        // The class's existing Level elements, the former grounds, in their current order. They
        // are kept in a mutable ArrayList because a new Level may be inserted at index 0.
        List<Level> grounds = aoc.getAnimationLayerElements().stream()
                .filter(Level.class::isInstance)
                .map(Level.class::cast)
                .collect(Collectors.toCollection(ArrayList::new));

        // These warnings read each level's runtime flag before the levels are re-added and their
        // visibility is reset further down.
        if(hideLevels) {
            grounds.stream().filter(l -> !l.isShowAtRuntime())
                    .forEach(l -> logEntries.add(new ImportLogEntry(aoc.getModel(), LogSeverity.WARNING,
                            l, String.format(Messages.HIDDEN_LEVEL_FORMAT, l.getName())
                    )));
        }

        Level level;
        // With one fleet ground, the Level named exactly like that code is used; if there is none, a
        // new Level is created and put first.
        if(freeSpaceNavGrounds.size() == 1) {
            String sourceGround = freeSpaceNavGrounds.iterator().next();
            level = grounds.stream()
                    .filter(ground -> ground.getName().equals(sourceGround))
                    .findAny()
                    .orElseGet(() -> {
                        Level created = (Level) ElementCreator.createElement(Level.class, aoc);
                        grounds.add(0, created);
                        return created;
                    });

        } else {
            // With no free-space fleet ground, a fresh Level is created and placed first to
            // receive the loose elements.
            level = (Level) ElementCreator.createElement(Level.class, aoc);
            grounds.add(0, level);
        }
        // Non-level elements are split: those ModelUtilities accepts as level elements move into
        // the chosen level, and the rest are collected to be re-added to the class directly.
        List<AbstractAnimationLayerElement> notLevelElements = new ArrayList<>();
        aoc.getAnimationLayerElements().stream()
                .filter(el -> !(el instanceof Level))
                .forEach(el -> {
                    if(ModelUtilities.isLevelElement(el))
                        level.addModelElement(el);
                    else
                        notLevelElements.add((AbstractAnimationLayerElement) el);
                });
        // Removal runs over a copy so the class's list is not changed while being traversed.
        // Afterwards the levels are added back in list order, with any newly created level first.
        new ArrayList<>(aoc.getAnimationLayerElements()).forEach(aoc::removeModelElement);
        grounds.forEach(aoc::addModelElement);

        // The chosen level becomes current, and the remaining non-level elements are appended
        // after the levels.
        aoc.setCurrentLevel(level);
        notLevelElements.forEach(aoc::addModelElement);

        // Every level of the class ends up set to always show, whatever its earlier visibility.
        aoc.getLevels().forEach(l -> l.setVisibility(LevelVisibilityEnum.ALWAYS_SHOW));
    }

    private void resolveExtendsReference(ActiveObjectClass aoc) {
        ClassReference ref = (ClassReference) aoc.getExtendsReference();
        if(ref == null || ref.isResolved()) {
            return;
        }

        Model model = aoc.getModel();
        // Only unresolved references to classes in the model's own Java package are resolved;
        // others are left as they are.
        if(!ref.getPackageName().equals(model.getJavaPackageName()))
            return;

        model.getActiveObjectClasses().stream()
                .filter(m -> ref.referencesTo(m))
                .findFirst()
                .ifPresent(m -> {
                    // The parent is resolved first so a whole chain inside the model becomes
                    // resolved. Then this class gets a copy of its reference bound to the found
                    // class.
                    resolveExtendsReference(m);
                    aoc.setExtendsReference((ClassReference) ReferenceSupport.copyWithElement(ref, m));
                });
    }

    private void renamePedGroundParam(EmbeddedObject eo) {
        // The lowercased constants give the parameter names ground and level; a class without that
        // parameter is left alone.
        ParamNameValue ground = ModelUtilities.findParamNameValueByName(eo, groundName.toLowerCase());
        if(ground == null) {
            return;
        }
        ground.setName(levelName.toLowerCase());
    }

    private void renameGroundEventParams(EmbeddedObject eo) {
        // Each event parameter is renamed and its code rewritten with groundWordPattern. For
        // example, onEnterGround holding ground.getName() becomes onEnterLevel holding
        // level.getName(); a parameter without a value is only renamed.
        ParamNameValue onEnter = ModelUtilities.findParamNameValueByName(eo, "onEnterGround");
        if(onEnter != null) {
            onEnter.setName("onEnterLevel");
            if(onEnter.getValue() != null) {
                onEnter.setValue(new CodeValue(groundWordPattern.matcher(onEnter.getValue().getCode()).replaceAll("level")));
            }
        }

        ParamNameValue onExit = ModelUtilities.findParamNameValueByName(eo, "onExitGround");
        if(onExit != null) {
            onExit.setName("onExitLevel");
            if(onExit.getValue() != null) {
                onExit.setValue(new CodeValue(groundWordPattern.matcher(onExit.getValue().getCode()).replaceAll("level")));
            }
        }
    }

    private void updateConnectorItemRefs(Connector connector) {
        // Source and target are handled the same way: an end referencing an item in a
        // PedChangeGround block gets a new reference with class PedChangeLevel, keeping the
        // package and item name.
        IConnectable source = connector.getSource();
        if(source != null && source instanceof EmbeddedConnectableReference) {
            ItemReference ref = (ItemReference) ((EmbeddedConnectableReference) source).getItemReference();
            if(ref.getClassName().equals(pedChangeGroundName)) {
                ((EmbeddedConnectableReference) source).setItemReference(new ItemReference(ref.getPackageName(), "PedChangeLevel", ref.getElementName()));
            }
        }

        IConnectable target = connector.getTarget();
        if(target != null && target instanceof EmbeddedConnectableReference) {
            ItemReference ref = (ItemReference) ((EmbeddedConnectableReference) target).getItemReference();
            if(ref.getClassName().equals(pedChangeGroundName)) {
                ((EmbeddedConnectableReference) target).setItemReference(new ItemReference(ref.getPackageName(), "PedChangeLevel", ref.getElementName()));
            }
        }
    }
}
