/*
 * Debug action that inspects the property-sheet annotations of every model element class known to
 * a tabbed property registry and prints its findings to standard output. run lists the classes
 * named by the registry's section descriptors and reports which of them extend or implement one
 * another. It then checks the left and top adjacency declared on each annotated section's property
 * entries. Finally it opens a dialog hosting a property sheet and times how long the sheet takes
 * to show single, doubled, shared-property and paired selections. The registry is built in the
 * constructor and disposed when run ends. A second group of methods walks classes reflectively to
 * record which section each @Section member resolves to, kept in sectionsByClass, and can print a
 * report with generated @CustomSection annotation text.
 */
package com.miremex.actions.debug;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.engine.UtilitiesArray;
import com.miremex.internal.views.properties.tabbed.view.TabbedPropertyRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.CustomSection;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.views.dialogs.ValidationDialog;
import com.miremex.views.properties.tabbed.ISection;
import com.miremex.views.properties.tabbed.ISectionDescriptor;
import com.miremex.views.properties.tabbed.ISelectionDescriptor;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class TestAnnotationsAction extends AbstractSimpleAction {
    /**
     * Owner class → member name → resolved section name → set of element classes whose resolution
     * produced that section; filled by recordSection and read by writeSectionReport.
     */
    private final Map<Class, Map<String, Map<String, Set<Class>>>> sectionsByClass = new HashMap<>();
    /**
     * Key → set of strings that writeResults prints before its FIRST PHASE COMPLETED line.
     */
    private final Map<String, Set<String>> firstPhase = new HashMap<>();
    /**
     * Printed by writeResults after the first phase; its key count is reported there as ameCount.
     */
    private final Map<String, Set<String>> secondPhase = new HashMap<>();
    private final int oldSectionCount = 0;
    private final int newSectionCount = 0;
    /**
     * Built in the constructor and disposed at the end of run; getAMEClasses, getSectionsFor and
     * resolveSection all query it.
     */
    private TabbedPropertyRegistry registry;

    /**
     * Slowest and fastest selection times in milliseconds for checkPairs; kept as fields rather
     * than locals because the recursive checkCombinations updates them across calls. checkPairs
     * resets them before each pass.
     */
    private Long maxTime;
    private Long minTime;

    /**
     * Number of selections checkCombinations has shown in the current checkPairs pass; checkPairs
     * divides the total time by it.
     */
    private Integer combinationCount;

    /**
     * Class lists (simple names joined with ", ") of the selections that set maxTime and minTime.
     */
    private String maxClasses;
    private String minClasses;

    /**
     * The registry must exist before run, since getAMEClasses reads it; it is created once here,
     * while run disposes it in its finally block.
     */
    public TestAnnotationsAction() {
        super();
        setId("com.miremex.actions.ParseAction_1");
        setText("Test annotations");

        initRegistry();
    }

    private void initRegistry() {
        // Section descriptors come from the contributions registered under this contributor id.
        this.registry = new TabbedPropertyRegistry("com.miremex.properties.PropertyContributor");
    }

    @Override
    public void run() {
        // Steps run in this order, and the first exception stops the rest; it is printed rather
        // than passed on, though a thrown Error is not caught here.
        try {
            // Only the count is used here; each check fetches the class set again from the
            // registry.
            Set<Class<? extends AbstractModelElement>> classes = getAMEClasses();
            System.out.println("AME classes count: " + classes.size());
            System.out.println();
            checkInheritance();
            checkAdjacency();

            checkMultiselection();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even when a step throws, so the registry is released after every run.
            registry.dispose();
        }
    }

    /**
     * Builds the sheet and class set before the dialog opens so the anonymous dialog can use them.
     * The checks run inside createDialogArea, once the sheet's controls exist in a parent
     * composite.
     */
    private void checkMultiselection() {
        System.out.println("START MULTISELECTION CHECK");
        final PropertySheetPage sheet = new PropertySheetPage();
        final Set<Class<? extends AbstractModelElement>> ames = getAMEClasses();

        // Called before any MockFactory.get made by the checks below.
        MockFactory.refresh();

        new ValidationDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Test") {
            @Override
            protected Control createDialogArea(Composite parent) {

                Composite composite = new Composite(parent, SWT.NONE);
                FormLayout compositeLayout = new FormLayout();
                composite.setLayout(compositeLayout);
                // Fills the dialog area and asks for a 600 by 800 pixel size so the sheet has room
                // for its sections.
                GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
                compositeGridData.widthHint = 600;
                compositeGridData.heightHint = 800;
                composite.setLayoutData(compositeGridData);

                sheet.createControl(composite);

                // A failure in any check is printed here so the composite is still returned and
                // the dialog can open.
                try {
                    checkAllSelections(sheet, ames);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return composite;
            }
        }.open();

        // Reached once open returns; the sheet is then disposed.
        sheet.dispose();
        System.out.println("FINISH MULTISELECTION CHECK");
    }

    /**
     * Four passes over the same sheet, each feeding new selections through selectionChanged: one
     * element per class, two elements per class, all classes sharing a property name, then every
     * pair of distinct classes.
     */
    private void checkAllSelections(final PropertySheetPage sheet, final Set<Class<? extends AbstractModelElement>> ames) {
        checkEachClass(sheet, ames);
        checkEachClassAsArray(sheet, ames);
        checkSharedProperties(sheet, ames);
        checkPairs(sheet, ames);
    }

    /**
     * Times selectionChanged for a one-element selection of each class and prints per-class times,
     * the total, the average and the slowest and fastest classes. Starting max at Long.MIN_VALUE
     * and min at Long.MAX_VALUE makes the first class set both; later ties keep the earlier class.
     */
    private static void checkEachClass(final PropertySheetPage sheet, final Set<Class<? extends AbstractModelElement>> ames) {
        long maxTime = Long.MIN_VALUE;
        long minTime = Long.MAX_VALUE;

        Class maxAme = null;
        Class minAme = null;

        long startSystem = System.currentTimeMillis();

        for (Class ame :ames) {
            long localStart = System.currentTimeMillis();

            try {
                System.out.println("PROCESSING CLASS: " + ame.getSimpleName());
                // A null part is passed. A failure for one class is printed and the loop goes on,
                // and that class's time still counts toward max and min; building the element is
                // inside the timed region.
                sheet.selectionChanged(null, new StructuredSelection(MockFactory.get(ame)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            long localStop = System.currentTimeMillis();
            long time = localStop - localStart;

            System.out.println("TIME: " + time);

            if (time > maxTime) {
                maxTime = time;
                maxAme = ame;
            }

            if (time < minTime) {
                minTime = time;
                minAme = ame;
            }
        }

        System.out.println();

        long stopSystem = System.currentTimeMillis();

        long systemTime = stopSystem - startSystem;

        System.out.println("TIME TO SHOW ALL AMES: " + (systemTime));
        // Integer division over the whole pass, printing included; 250 ms over 40 classes prints
        // 6, and an empty class set makes this throw ArithmeticException.
        System.out.println("AVERAGE: " + (systemTime / ames.size()));
        if (maxAme != null) {
            System.out.println("MAX: " + maxTime + "; AME: " + maxAme.getSimpleName());
        }
        if (minAme != null) {
            System.out.println("MIN: " + minTime + "; AME: " + minAme.getSimpleName());
        }
        System.out.println();
    }

    /**
     * Same timing pass as checkEachClass, but each selection holds two elements from two
     * MockFactory.get calls for the same class, so the sheet handles a multi-selection of one
     * type.
     */
    private static void checkEachClassAsArray(final PropertySheetPage sheet, final Set<Class<? extends AbstractModelElement>> ames) {
        long maxTime = Long.MIN_VALUE;
        long minTime = Long.MAX_VALUE;

        Class maxAme = null;
        Class minAme = null;

        long startSystem = System.currentTimeMillis();

        for (Class ame :ames) {
            long localStart = System.currentTimeMillis();

            try {
                System.out.println("PROCESSING CLASS: " + ame.getSimpleName());
                sheet.selectionChanged(null, new StructuredSelection(UtilitiesArray.toArray(MockFactory.get(ame), MockFactory.get(ame))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            long localStop = System.currentTimeMillis();
            long time = localStop - localStart;

            System.out.println("TIME: " + time);

            if (time > maxTime) {
                maxTime = time;
                maxAme = ame;
            }

            if (time < minTime) {
                minTime = time;
                minAme = ame;
            }
        }

        long stopSystem = System.currentTimeMillis();

        long systemTime = stopSystem - startSystem;

        System.out.println("TIME TO SHOW ALL AMES: " + (systemTime));
        System.out.println("AVERAGE: " + (systemTime / ames.size()));
        if (maxAme != null) {
            System.out.println("MAX: " + maxTime + "; AME: " + maxAme.getSimpleName());
        }
        if (minAme != null) {
            System.out.println("MIN: " + minTime + "; AME: " + minAme.getSimpleName());
        }
        System.out.println();
    }

    /**
     * Times every two-class selection through checkCombinations and prints total, average, slowest
     * and fastest. The shared fields are reset first so values from an earlier pass don't carry
     * into the results.
     */
    private void checkPairs(final PropertySheetPage sheet, final Set<Class<? extends AbstractModelElement>> ames) {
        long startSystem = System.currentTimeMillis();

        this.maxTime = Long.MIN_VALUE;
        this.minTime = Long.MAX_VALUE;

        this.combinationCount = 0;

        this.maxClasses = null;
        this.minClasses = null;

        List<Class<? extends AbstractModelElement>> allClasses = new ArrayList<>(ames);

        // The bounds fix the subset size at 2, so checkCombinations is started once and builds
        // pairs.
        for (int i = 2; i <= 2; i++) {
            // A fresh empty set starts the recursion; checkCombinations adds classes to it and
            // removes them again as it descends.
            checkCombinations(sheet, allClasses, new HashSet<Class<? extends AbstractModelElement>>(), i);
        }

        long stopSystem = System.currentTimeMillis();

        long systemTime = stopSystem - startSystem;

        System.out.println("TIME TO SHOW ALL AMES: " + (systemTime));
        // combinationCount is unboxed; with fewer than two classes no pair is shown, it stays 0
        // and this division throws ArithmeticException.
        System.out.println("AVERAGE: " + (systemTime / combinationCount));
        if (maxClasses != null) {
            System.out.println("MAX: " + maxTime + "; AME: " + maxClasses);
        }
        if (minClasses != null) {
            System.out.println("MIN: " + minTime + "; AME: " + minClasses);
        }
        System.out.println();
    }

    /**
     * Depth-first enumeration: while result holds fewer than count classes, each class not yet in
     * it is added, recursed on and removed again, so result is restored when the call returns.
     * Insertion order differs but the set is the same, so each unordered pair is reached twice:
     * with classes A, B, C and count 2 there are 6 leaves (AB, AC, BA, BC, CA, CB) and
     * combinationCount grows by 6.
     */
    private void checkCombinations(final PropertySheetPage sheet, final List<Class<? extends AbstractModelElement>> allClasses, final Set<Class<? extends AbstractModelElement>> result, final int count) {
        if (result.size() == count) {
            try {
                combinationCount++;

                // Elements are built before localStart, so object creation is not part of the
                // measured time, unlike in checkEachClass.
                AbstractModelElement[] array = new AbstractModelElement[result.size()];
                int index = 0;
                String resultClasses = "";
                for (Class ame : result) {
                    array[index] = MockFactory.get(ame);
                    // Yields e.g. "A, B, " with a trailing separator; this string is what MAX and
                    // MIN report.
                    resultClasses += ame.getSimpleName() + ", ";
                    index++;
                }

                long localStart = System.currentTimeMillis();

                System.out.println("PROCESSING CLASSES: " + resultClasses);

                sheet.selectionChanged(null, new StructuredSelection(array));
                long localStop = System.currentTimeMillis();

                long time = localStop - localStart;

                System.out.println("TIME: " + time);

                if (time > maxTime) {
                    maxTime = time;
                    maxClasses = resultClasses;
                }

                if (time < minTime) {
                    minTime = time;
                    minClasses = resultClasses;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Iterates the list copy, not the set being changed, so adding to and removing from
            // result inside the loop is allowed.
            for (Class<? extends AbstractModelElement> clazz : allClasses) {
                if (result.contains(clazz)) {
                    continue;
                }

                result.add(clazz);
                checkCombinations(sheet, allClasses, result, count);
                result.remove(clazz);
            }
        }
    }

    /**
     * Groups classes by the property names PropertiesAnnotationAnalyser reports for an element of
     * each, then for every name found in more than one class shows one element of each such class
     * together, with no timing. Example: if "name" belongs to A, B and C and "width" only to A, a
     * three-element selection is shown for "name" and nothing for "width".
     */
    private static void checkSharedProperties(final PropertySheetPage sheet, final Set<Class<? extends AbstractModelElement>> ames) {
        Set<String> allProperties = new HashSet<>();
        Map<Class, Set<String>> entriesByClass = new HashMap<>();

        for (Class clazz : ames) {
            // Repeated names within one class collapse in the sets below.
            List<PropertyEntry> entries = PropertiesAnnotationAnalyser.getPropertyEntries(MockFactory.get(clazz));
            Set<String> classProps = new HashSet<>();

            for (PropertyEntry entry : entries) {
                allProperties.add(entry.getPropertyName());
                classProps.add(entry.getPropertyName());
            }

            entriesByClass.put(clazz, classProps);
        }

        Map<String, Set<Class>> classesByProperty = new HashMap<>();

        // For every name each class's set is checked, so the cost is properties times classes.
        for (String propName : allProperties) {
            Set<Class> classesWithProp = new HashSet<>();
            for (Class clazz : entriesByClass.keySet()) {
                if (entriesByClass.get(clazz).contains(propName)) {
                    classesWithProp.add(clazz);
                }
            }
            classesByProperty.put(propName, classesWithProp);
        }

        for (String propName : classesByProperty.keySet()) {
            Set<Class> classesWithThisProp = classesByProperty.get(propName);
            // Properties held by one class alone are skipped; checkEachClass already shows that
            // class on its own.
            if (classesWithThisProp.size() > 1) {
                try {
                    AbstractModelElement[] array = new AbstractModelElement[classesWithThisProp.size()];
                    int index = 0;
                    String resultClasses = "";
                    for (Class clazz : classesWithThisProp) {
                        array[index] = MockFactory.get(clazz);
                        resultClasses += clazz.getSimpleName() + ", ";
                        index++;
                    }

                    System.out.println("PROCESSING PROPERTY: " + propName);
                    System.out.println("PROCESSING CLASSES: " + resultClasses);

                    sheet.selectionChanged(null, new StructuredSelection(array));

                    System.out.println();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints each ordered pair of distinct classes where the first is a superclass or
     * superinterface of the second, using isAssignableFrom over all n² pairs. A chain C extends B
     * extends A prints A–B, A–C and B–C.
     */
    private void checkInheritance() {
        Set<Class<? extends AbstractModelElement>> classes = getAMEClasses();
        for (Class parent : classes) {
            for (Class child : classes) {
                if (parent.equals(child)) {
                    continue;
                }

                if (parent.isAssignableFrom(child)) {
                    System.out.println("Parent: " + parent.getSimpleName() + ", Child: " + child.getSimpleName());
                }
            }
        }
        System.out.println();
    }

    /**
     * For each class and each annotated section mapped to it, checks the adjacency declared on the
     * section's property entries and prints any mismatch. Entries come from a fresh instance made
     * by newInstance, so each class needs an accessible no-argument constructor. Any throwable,
     * checked ones included, aborts the whole check through rethrow.
     */
    private void checkAdjacency() {
        try {
            Set<Class<? extends AbstractModelElement>> classes = getAMEClasses();

            for (Class ameClass : classes) {
                List<ISection> sections = getSectionsFor(ameClass);
                for (ISection section : sections) {
                    if (!section.isAnnotated()) {
                        continue;
                    }

                    List<PropertyEntry> sectionEntries = PropertiesAnnotationAnalyser.getSectionPropertyEntries((AbstractModelElement) ameClass.newInstance(), section);

                    // Each inner list is one level of entries in left-to-right order; the cast
                    // through raw List lets the result be used as a list of entry lists.
                    List<List<PropertyEntry>> levels = (List<List<PropertyEntry>>) (List) PropertiesAnnotationAnalyser.transformToLevels(sectionEntries);

                    // Rule per level: the first entry must name no left neighbour, and every later
                    // entry must name exactly the entry before it. Example: level [a, b, c] passes
                    // only if a names none, b names a and c names b; if c named a it is reported
                    // as a collision.
                    for (List<PropertyEntry> level : levels) {
                        for (int i = 0; i < level.size(); i++) {
                            PropertyEntry entry = level.get(i);
                            if (i == 0) {
                                if (entry.getLeftAdjacent() != null) {
                                    System.out.println("REDUNDANT LEFT ADJACENT FOUND");
                                    System.out.println(ameClass.getSimpleName());
                                    System.out.println(entry.getPropertyName());
                                    System.out.println();
                                }
                            } else {
                                if (entry.getLeftAdjacent() == null) {
                                    System.out.println("MISSED LEFT ADJACENT FOUND");
                                    System.out.println(ameClass.getSimpleName());
                                    System.out.println(entry.getPropertyName());
                                    System.out.println();
                                } else {
                                    if (!entry.getLeftAdjacent().equals(level.get(i - 1).getPropertyName())) {
                                        System.out.println("COLLISION LEFT ADJACENT FOUND");
                                        System.out.println(ameClass.getSimpleName());
                                        System.out.println(entry.getPropertyName());
                                        System.out.println();
                                    }
                                }
                            }
                        }
                    }

                    // Second pass over all entries of the section: a named left neighbour must
                    // exist among them. If several entries share that name, the last match wins.
                    for (PropertyEntry entry : sectionEntries) {
                        if (entry.getLeftAdjacent() == null) {
                            continue;
                        }
                        PropertyEntry leftEntry = null;
                        for (PropertyEntry entry1 : sectionEntries) {
                            if (entry.getLeftAdjacent().equals(entry1.getPropertyName())) {
                                leftEntry = entry1;
                            }
                        }

                        if (leftEntry == null) {
                            System.out.println("LEFT ADJACENT NOT FOUND");
                            System.out.println(ameClass.getSimpleName());
                            System.out.println(entry.getPropertyName());
                            System.out.println();
                        } else {
                            // An entry with both a found left neighbour and a top neighbour is
                            // printed with class and property but no heading line.
                            if (entry.getTopAdjacent() != null) {
                                System.out.println(ameClass.getSimpleName());
                                System.out.println(entry.getPropertyName());
                                System.out.println();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Collects the section of every registered descriptor whose input types contain the class's
     * exact fully qualified name. Superclass names are not matched, and a name listed twice in one
     * descriptor adds its section twice.
     */
    private List<ISection> getSectionsFor(Class<? extends AbstractModelElement> clazz) {
        List<ISection> sections = new ArrayList<>();

        List<ISectionDescriptor> descriptors = (List<ISectionDescriptor>) (List) registry.getSectionDescriptors();

        for (ISectionDescriptor descriptor : descriptors) {
            ISection section = descriptor.getSectionClass();

            for (Object type : descriptor.getInputTypes()) {
                if (type.equals(clazz.getName())) {
                    sections.add(section);
                }
            }
        }

        return sections;
    }

    /**
     * Prints firstPhase, a separator, then secondPhase. The PrintWriter wraps System.out and is
     * only flushed, not closed, so standard output stays open.
     */
    private void writeResults() {
        PrintWriter pw = new PrintWriter(System.out);

        for (String key : firstPhase.keySet()) {
            pw.println(key + ": " + firstPhase.get(key));
        }

        pw.println("FIRST PHASE COMPLETED!");
        pw.println();
        pw.println();

        for (String key : secondPhase.keySet()) {
            pw.println(key + ": " + secondPhase.get(key));
        }

        pw.println("PARSING COMPLITED");
        pw.println("oldSectionCount = " + oldSectionCount + "; newSectionCount = " + newSectionCount + "; ameCount = " + secondPhase.keySet().size());

        pw.flush();
    }

    private void writeSectionReport() {
        PrintWriter pw = new PrintWriter(System.out);

        for (Class owner : sectionsByClass.keySet()) {
            pw.println("Current Class: " + owner.getSimpleName());
            for (String memberName : sectionsByClass.get(owner).keySet()) {
                pw.println("\tField: " + memberName);
                StringBuilder advice = new StringBuilder();
                advice.append("\t\t@Section(customSection = {\n");
                boolean firstSection = true;
                for (String sectionName : sectionsByClass.get(owner).get(memberName).keySet()) {
                    pw.println("\t\tSection: " + sectionName);
                    pw.print("\t\tClasses: ");
                    if (firstSection) {
                        firstSection = false;
                    } else {
                        advice.append(", \n");
                    }
                    // Example: a section named S with classes A and B yields "@CustomSection(value
                    // = SectionName.S, classes = {A.class, B.class})"; the firstSection and
                    // firstClass flags put separators only between items.
                    advice.append("\t\t\t@CustomSection(value = SectionName." + sectionName + ", classes = {");
                    boolean firstClass = true;
                    for (Class clazz : sectionsByClass.get(owner).get(memberName).get(sectionName)) {
                        pw.print(clazz.getSimpleName() + ", ");
                        if (firstClass) {
                            firstClass = false;
                        } else {
                            advice.append(", ");
                        }
                        advice.append(clazz.getSimpleName() + ".class");
                    }
                    advice.append("})");
                    pw.println();
                }
                advice.append("\n\t\t})");
                pw.println(advice.toString());
                pw.println();
            }
        }

        pw.println("PARSING COMPLITED");
        pw.flush();

        Map<WidgetType, Set<Class>> widgetTypes = new HashMap<>();

        // Needs sectionsByClass to hold OMAbstractGraphicalElement with a member named y;
        // otherwise a get returns null and this line throws NullPointerException.
        for (String section : sectionsByClass.get(OMAbstractGraphicalElement.class).get("y").keySet()) {
            // NONE is where recordSection files members whose section did not resolve, so those
            // classes are left out.
            if (section.equals(SectionName.NONE.toString())) {
                continue;
            }

            for (Class clazz : sectionsByClass.get(OMAbstractGraphicalElement.class).get("y").get(section)) {
                try {
                    // A fresh instance per class feeds the analyser; if instantiation fails the
                    // trace is printed and that class is skipped.
                    List<PropertyEntry> entries = (List<PropertyEntry>) (List) PropertiesAnnotationAnalyser.getPropertyEntries((AbstractModelElement)clazz.newInstance());

                    for (PropertyEntry entry : entries) {
                        if (entry.getPropertyName().equals("y")) {
                            // Creates the set the first time a widget type appears, so each type
                            // ends up listing every class whose y entry uses it.
                            if (widgetTypes.get(entry.getWidgetType()) == null) {
                                widgetTypes.put(entry.getWidgetType(), new HashSet<Class>());
                            }

                            widgetTypes.get(entry.getWidgetType()).add(clazz);
                        }
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        for (WidgetType type : widgetTypes.keySet()) {
            pw.println(type);
            for (Class clazz : widgetTypes.get(type)) {
                pw.print(clazz.getSimpleName() + ".class, ");
            }
            pw.println();
        }

        pw.flush();
    }

    private void scanClass(Class clazz, Class currentClass) {
        if (clazz == Object.class) {
            return;
        }

        scanFields(clazz, currentClass);
        scanMethods(clazz, currentClass);

        scanClass(clazz.getSuperclass(), currentClass);
    }

    private void scanFields(Class clazz, Class currentClass) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(ComplexProperty.class)) {
                // A nested model element becomes the class its members are attributed to; any
                // other nested type keeps attributing to the enclosing currentClass. The
                // @ComplexProperty field itself is not recorded.
                if (AbstractModelElement.class.isAssignableFrom(f.getType())) {
                    scanClass(f.getType(), f.getType());
                } else {
                    scanClass(f.getType(), currentClass);
                }
            } else {
                recordSection(clazz, currentClass, f);
            }
        }
    }

    private void scanMethods(Class clazz, Class currentClass) {
        Method[] methods = clazz.getDeclaredMethods();

        for (Method m : methods) {
            recordSection(clazz, currentClass, m);
        }
    }

    /**
     * Adds currentClass to sectionsByClass[owner][member][section], creating each map and set on
     * first use. The owner is the declaring class at the current level, so an inherited member is
     * recorded under its superclass. Repeated additions of the same class are absorbed by the set.
     */
    private void recordSection(Class owner, Class currentClass, AccessibleObject obj) {
        Section section = obj.getAnnotation(Section.class);
        if (section == null) {
            return;
        }

        String memberName = null;
        if (obj instanceof Field) {
            memberName = ((Field) obj).getName();
        }

        if (obj instanceof Method) {
            memberName = ((Method) obj).getName();
        }

        // Null means no listed section applies to currentClass; such members are stored under
        // NONE.
        String sectionName = resolveSection(section, currentClass);

        if (sectionName == null) {
            sectionName = SectionName.NONE.toString();
        }

        if (sectionsByClass.get(owner) == null) {
            sectionsByClass.put(owner, new HashMap<String, Map<String, Set<Class>>>());
        }

        if (sectionsByClass.get(owner).get(memberName) == null) {
            sectionsByClass.get(owner).put(memberName, new HashMap<String, Set<Class>>());
        }

        if (sectionsByClass.get(owner).get(memberName).get(sectionName) == null) {
            sectionsByClass.get(owner).get(memberName).put(sectionName, new HashSet<Class>());
        }

        sectionsByClass.get(owner).get(memberName).get(sectionName).add(currentClass);
    }

    /**
     * Gathers every class named as an input type by any registered section descriptor, loaded with
     * Class.forName through this class's loader. A failure such as ClassNotFoundException is
     * rethrown unwrapped. AbstractModelElement itself is removed from the result.
     */
    public Set<Class<? extends AbstractModelElement>> getAMEClasses() {
        Set<Class<? extends AbstractModelElement>> result = new HashSet<>();

        try {
            List<ISectionDescriptor> descriptors = (List<ISectionDescriptor>) (List) registry.getSectionDescriptors();
            for (ISectionDescriptor descriptor : descriptors) {
                for (String className : (List<String>) (List) descriptor.getInputTypes()) {
                    Class clazz = Class.forName(className);
                    if (result.contains(clazz)) {
                        continue;
                    }
                    result.add(clazz);
                }
            }

            result.remove(AbstractModelElement.class);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

        return result;
    }

    private String resolveSection(Section section, Class currentClass) {
        try {
            Object currentObj = null;
            try {
                // If instantiation fails, the class name and trace are printed and currentObj
                // stays null; an IllegalAccessException instead reaches the outer catch and is
                // rethrown.
                currentObj = currentClass.newInstance();
            } catch (InstantiationException ex) {
                System.out.println(currentClass.getSimpleName());
                ex.printStackTrace();
            }
            ISelectionDescriptor selectionDescriptor = registry.getSelectionDescriptor(null, new StructuredSelection(currentObj));

            List<String> allSections = new ArrayList<>();

            for (ISectionDescriptor descriptor : (List<ISectionDescriptor>) (List) selectionDescriptor.getSectionDescriptors()) {
                // Uses the runtime class name of the section object, so the name follows the
                // implementing class, not the descriptor.
                StringBuilder sb = new StringBuilder(descriptor.getSectionClass().getClass().getSimpleName());

                // Convert the CamelCase class name to an UPPER_SNAKE section name
                for (int i = 1; i < sb.length(); i++) {
                    if (Character.isUpperCase(sb.charAt(i))) {
                        sb.insert(i, '_');
                        i++;
                    }
                }

                // Example: GeneralSection becomes General_Section and then GENERAL_SECTION, which
                // is compared below with the toString of the annotation's section values.
                allSections.add(sb.toString().toUpperCase());
            }

            for (CustomSection customSection : section.customSection()) {
                Class[] classes = customSection.classes();
                for (Class clazz : classes) {
                    if (clazz.equals(currentClass)) {
                        String sName = customSection.value().toString();

                        // Returns inside the loop, so later customSection entries are never
                        // consulted once one lists currentClass.
                        return allSections.contains(sName) ? sName : null;
                    }
                }
            }

            String sName = section.value().toString();
            if (allSections.contains(sName)) {
                for (Class clazz : section.hideFor()) {
                    if (currentClass.equals(clazz)) {
                        return null;
                    }
                }

                return sName;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so it neither checks nor wraps; callers infer T as
        // RuntimeException, letting checked exceptions escape without a throws clause. The
        // declared return type only lets callers write throw rethrow(ex) so the compiler treats
        // that path as ending.
        throw (T) thrown;
    }
}
