/*
 * Checks a proposed name for a model element and returns an Eclipse IStatus: ERROR, WARNING, OK,
 * or null when no rule set one. Every public overload funnels into validateName, which runs these
 * steps in order. Library and database elements get an early OK; then come reserved-name and
 * keyword tests; then Java field, method or type-name rules, chosen by which classes the element
 * class is assignable to; then a duplicate lookup in the workspace's indicator manager; then
 * registered extensions; and last a folder-name check. Extensions live in one static list shared
 * by every call.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.cloud.service.miremex_8_8_1.api.utils.ModelSystemData;
import com.miremex.internal.util.k;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.ui.bd;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.StatusConverter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaConventions;
import org.javatuples.Pair;

public class ElementNameValidation {
	
	/**
	 * A name starting with any of these prefixes is reserved; for example, "_constraint2" is
	 * reserved.
	 */
	private static final String[] reservedPrefixes = new String [] {"_oqvar_", "_requirement", "_constraint"};
	
	static {
		// Checks at class initialisation that each prefix starts with "_". This matters because
		// isReservedName returns false for a name without a leading underscore before it reads
		// this array, so a prefix lacking one could never match. A bad entry makes loading the
		// class fail.
		for (String prefix : reservedPrefixes){
			if (!prefix.startsWith("_")) {
				throw new RuntimeException();
			}
		}
	}

	public static IStatus validateFieldNameForValidJavaIdentifier(String name) {
		return statusOf(StatusConverter.toEclipse(CodeParsingUtils.validateJavaFieldName(name)), name);
	}

	/**
	 * True only when the element needs a unique name and either duplicates are not being checked
	 * or the element is not an OMLevel. So an OMLevel with checkDuplicates true yields false.
	 */
	public static boolean requiresNameDuplicationValidation(OMAbstractModelElement element, boolean checkDuplicates) {
		if (requiresNameDuplicationValidation(element)) {
			if (!checkDuplicates || !(element instanceof OMLevel)) return true;
		}
		return false;
	}
	
	/**Should unique name be provided for this element */
	public static boolean requiresNameDuplicationValidation(OMAbstractModelElement child) {
		// Exempt kinds may share a name with other elements, and validateName skips its duplicate
		// lookup for them.
		return !(child instanceof OMShadow ||
				 child instanceof OMLink ||
				 child instanceof OMParamValue ||
				 child instanceof OMRecurringEventProperties ||
				 child instanceof OMGISShapeFile ||
				 child instanceof OMLocalVariable);
	}
	
	/**
	 * The class-based overloads pass no element, so the duplicate lookup, which needs one, is
	 * skipped. The replacement text, when given, names the type in the invalid-name message.
	 */
	public static IStatus elementNameValidation(Class<? extends AbstractModelElement> elementClass, String name, IContainer parent, String elementTypeNameReplacement) {
		return validateName(elementClass, name, null, parent, elementTypeNameReplacement, true);
	}
	
	public static IStatus elementNameValidation(Class<? extends AbstractModelElement> elementClass, String name, IReadContainer parent) {
		return validateName(elementClass, name, null, parent, null, true);
	}

	
	/**
	 * The element-based overloads validate against the element's runtime class, so rules for its
	 * subclass apply; this overload always asks for the duplicate lookup.
	 */
	public static IStatus elementNameValidation(String name, OMAbstractModelElement el, IReadContainer parent) {
		return validateName((Class) el.getClass(), name, el , parent, null, true);
	}
	
	/**
	 * Passing checkDuplicates false skips only the workspace-wide duplicate lookup; the container
	 * uniqueness checks for type-like elements and libraries still run.
	 */
	public static IStatus elementNameValidation(String name, OMAbstractModelElement el, IContainer parent, boolean checkDuplicates) {
		return validateName((Class) el.getClass(), name, el , parent, null, checkDuplicates);
	}
	
	/**
	 * Being copy-on-write, the list lets a validation iterate over a snapshot while new extensions
	 * are registered; extensions run in registration order.
	 */
	private static final List<Pair<Class<?>, ElementNameValidatorExtension>> validatorExtensions = new CopyOnWriteArrayList<>();
	
	/**Registers new validation extension for elements that inherits the provided class */
	public  static void registerValidatorExtension(Class<?> clazz, ElementNameValidatorExtension extension) {
		// Pairs are not deduplicated, so registering the same pair twice runs that extension
		// twice.
		validatorExtensions.add(new Pair<>(clazz, extension));
	}
	
	/**
	 * May return null when no branch, extension or folder check sets a status, so callers must
	 * accept null.
	 */
	private static IStatus validateName(Class<? extends AbstractModelElement> elementClass, String name, OMAbstractModelElement el , IReadContainer parent, String elementTypeNameReplacement, boolean validateForDuplicates) {
		IStatus status = null;
		// Library and database elements get OK at once and skip every later rule, including
		// extensions and the folder check.
		if ((status = libraryOrDatabaseStatus(el, parent)) != null) {
			return status;
		}
		// A null name and the model itself bypass the reserved-name test. A reserved name yields
		// only a WARNING, which the outer else branch sets.
		if (name == null || el instanceof OMModel || !isReservedName(name, el, parent)) {
			boolean validName;
			// Run configuration inputs and outputs use this rule instead of the keyword test: the
			// name must be non-empty, not a system-reserved name and free of '|'. A null name
			// fails here, although other elements let it through.
			if (el instanceof OMRunConfigurationInput || el instanceof OMRunConfigurationOutput) {
				validName = name != null && !name.isEmpty() && !ModelSystemData.isSystemReservedName(name) && name.indexOf('|') < 0;
			} else {
				validName = name == null || el instanceof OMModel || !isKeyword(name);
			}
			if (validName) {				
				// These element kinds are checked as Java field names; because the test is
				// assignability, subclasses match too.
				if (OMVariable.class.isAssignableFrom(elementClass) ||
						OMOutput.class.isAssignableFrom(elementClass) ||
						OMEvent.class.isAssignableFrom(elementClass)||
						OMAbstractAnimationLayerElement.class.isAssignableFrom(elementClass) ||
						OMControl.class.isAssignableFrom(elementClass) ||
						OMAbstractStateChartElement.class.isAssignableFrom(elementClass) ||
						OMAbstractActionElement.class.isAssignableFrom(elementClass)||
						OMEmbeddedObject.class.isAssignableFrom(elementClass)||
						OMPort.class.isAssignableFrom(elementClass)||
						OMConnector.class.isAssignableFrom(elementClass)||
						OMAbstractDataElement.class.isAssignableFrom(elementClass)||
						OMAbstractChart.class.isAssignableFrom(elementClass)||
						OMDatabase.class.isAssignableFrom(elementClass)||
						OMTextFile.class.isAssignableFrom(elementClass)||
						OMExcelFile.class.isAssignableFrom(elementClass)||
						OMDimensionItem.class.isAssignableFrom(elementClass)||
						OMSchedule.class.isAssignableFrom(elementClass)||
						OMViewArea.class.isAssignableFrom(elementClass)||
						OMCausalLoop.class.isAssignableFrom(elementClass)||
						OMAgentLink.class.isAssignableFrom(elementClass)||
						OMCustomDistribution.class.isAssignableFrom(elementClass)) {
					status = validateFieldNameForValidJavaIdentifier(name);
				}
				else if (OMStatisticsItem.class.isAssignableFrom(elementClass)) {
					// The name must be method-valid and must not clash with IndicatorManager.embeddedObjectMethodNames for
					// the collection type or with the collection's own name. This needs el to be a
					// statistics item whose parent is an embedded object.
					status = statusOf(JavaConventions.validateMethodName(name, "17", "17"), name);
					if (status.isOK()) {
						OMEmbeddedObject collection = (OMEmbeddedObject) ((OMStatisticsItem) el).getParent();
						if (IndicatorManager.embeddedObjectMethodNames.get(collection.getCollectionType()).contains(name) || name.equals(collection.getName())) {
							status = new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.nh, null);
						}
					}
				} else if (OMActiveObjectClass.class.isAssignableFrom(elementClass) ||
						OMSimulationExperiment.class.isAssignableFrom(elementClass) ||
						OMOptimizationExperiment.class.isAssignableFrom(elementClass) ||
						OMParamVariationExperiment.class.isAssignableFrom(elementClass)||
						OMCompareRunsExperiment.class.isAssignableFrom(elementClass)||
						OMRLExperiment.class.isAssignableFrom(elementClass)||
						OMCustomExperiment.class.isAssignableFrom(elementClass)||
						OMTestExperiment.class.isAssignableFrom(elementClass)||
						OMDynamicEvent.class.isAssignableFrom(elementClass)||
						OMOptionsList.class.isAssignableFrom(elementClass)||
						OMJavaClass.class.isAssignableFrom(elementClass)||
						OMDimension.class.isAssignableFrom(elementClass)) {
					// A dotted name is rejected first. The type-name check then runs only if no
					// error is set, so a dotted name keeps this message.
					if (name.contains(".")){
						status = new Status(IStatus.ERROR, "com.miremex.core8", 0, String.format(bd.ma, name), null);
					}
					if (status == null || status.isOK()){
						try {
							// validateJavaTypeName may return a WARNING; that status is kept and
							// does not block the uniqueness check below.
							status = statusOf(JavaConventions.validateJavaTypeName(name, "17", "17"), name);
						} catch (IllegalStateException e) {
							// An IllegalStateException from the JDT check counts as a pass, not an
							// error.
							status = Status.OK_STATUS;
						}
					}
					if (status.getSeverity() != IStatus.ERROR) {
						// With no parent the uniqueness check is skipped; see isUniqueInContainer
						// for its rules on letter case.
						if (parent != null && !isUniqueInContainer(parent, el, name)){
							status = new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.dc, null);
						}
					}
					
				} else if (OMFunction.class.isAssignableFrom(elementClass) || OMTableFunction.class.isAssignableFrom(elementClass)) {
					status = statusOf(JavaConventions.validateMethodName(name, "17", "17"), name);
				} else if (OMLibrary.class.isAssignableFrom(elementClass)) {
					// This branch is reached only from the class-based overloads, because an
					// OMLibrary element returns early. So el is null here, and parent must be
					// non-null, since its children are read.
					if (!isUniqueInContainer(parent, el, name)){
						status = new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.dc, null);
					}
				}
			} else {
				// The message names the element type. It uses the caller's replacement text if
				// given, else the element's object type name, else the type name from the class's
				// annotation metadata.
				status = new Status(IStatus.ERROR, "com.miremex.core8", 0, String.format(bd.l, elementTypeNameReplacement != null ? elementTypeNameReplacement : el != null ? el.getObjectTypeName() : AnnotationAnalyser.getElementEntry(elementClass).getNameInfo().getTypeName(), name), null);
			}
		} else {
			status = new Status(IStatus.WARNING, "com.miremex.core8", 0, bd.hk, null);
		}	
		// The workspace-wide duplicate lookup runs only for an actual element that needs a unique
		// name and is not a function, and only while no ERROR is set.
		if (validateForDuplicates && el != null && requiresNameDuplicationValidation(el) && !(el instanceof OMFunction)) {
			if (status == null || status.getSeverity() != IStatus.ERROR) {
				// The indicator manager maps each name container to an index from names to
				// elements. A missing container or a missing name means there is no clash.
				Map<String, List<OMAbstractModelElement>> names = WorkspaceContext.getFor(el).getIndicatorManager().getUsedElementNames().get(IndicatorManager.getNameContainer(el));
				if (names != null) {
					List<?> list = names.get(name);
					if (list != null) {
						// Exactly two holders of different classes are allowed and reset the
						// status to OK, replacing any earlier WARNING. Otherwise a clash is two or
						// more holders, or one holder other than el. Example: [el] leaves the
						// status unchanged, [other] gives ERROR, [an OMVariable, an OMEvent] gives
						// OK, and three entries give ERROR.
						if (list.size() == 2 && list.get(0).getClass() != list.get(1).getClass()) {
							status = Status.OK_STATUS;
						}
						else if (list != null &&  (list.size() > 1 || list.size() == 1 && !list.contains(el))) {
							status = new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.dc, null);
						}
					}
				}
			}
		}
		// Each extension whose registered class is a supertype of elementClass runs in turn, and
		// its result replaces the status only when the status is null or OK. The loop returns at
		// the first matching extension after which the status is not OK. So an earlier WARNING or
		// ERROR also returns there and skips the folder check.
		for (Pair<Class<?>, ElementNameValidatorExtension> x : validatorExtensions) {
			if (x.getValue0().isAssignableFrom(elementClass)) {
				com.miremex.util.Status s = x.getValue1().elementNameValidation(elementClass, name, el, parent, validateForDuplicates);
				if (status == null || status.isOK())
					status = StatusConverter.toEclipse(s);
				if (!status.isOK()) {
					return status;
				}
			}
		}
		// Folder names get an extra check against the model's folders, and for folders the result
		// is never null.
		if (OMFolder.class.isAssignableFrom(elementClass)) {
			status = validateFolderName(name, el, parent, status);
			if (status == null){
				status = Status.OK_STATUS;
			}
		}
		return status;
	}

	private static IStatus validateFolderName(String name, OMAbstractModelElement el, IReadContainer parent,
			IStatus status) {
		// Only parents that are the model are checked; any other parent returns the incoming
		// status unchanged.
		if (parent instanceof OMModel) {
			OMModel m = (OMModel) parent;
			boolean fromFolder = false;
			OMFolder parentFolder = null;
			// When el is a folder, only folders whose parent folder is the same object count as
			// clashes. With no folder element, every folder of the model counts.
			if (el instanceof OMFolder) {
				OMFolder f = (OMFolder) el;
				fromFolder = true;
				parentFolder = f.getFolder();
			}
			for (OMFolder folder : (Collection<OMFolder>) (Collection) m.getFolders()) {
				if (folder.equals(el)) {
					continue;
				}
				String folderName = folder.getName();
				if (fromFolder && parentFolder != folder.getFolder()) {
					continue;
				}
				// The comparison is case-sensitive. The first match sets ERROR, overriding any
				// incoming status, and ends the scan.
				if (folderName.equals(name)) {
					status = new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.dc, null);
					break;
				}
			}
		}
		return status;
	}

	private static IStatus statusOf(IStatus status, String name) {
		return status;
	}

	private static Status libraryOrDatabaseStatus(OMAbstractModelElement el, IReadContainer parent) {
		return el instanceof OMLibrary || el instanceof OMMireMexDatabase ? new Status(IStatus.OK, "com.miremex.core8", "") : null;
	}
	
	/**
	 * The order matters: membership in k.j and the "_xjal" suffix apply to any name, while the
	 * tests below apply only to names starting with "_". Example: "_oqvar_1" is reserved through
	 * the prefix list, and "_queue" is reserved when some element under parent is named "queue".
	 */
	private static boolean isReservedName(String name, OMAbstractModelElement args, IReadContainer parent) {
		if (name == null) {
			return false;
		}
		if (k.j.contains(name)) {
			return true;
		}
		if (name.endsWith("_xjal")) {
			return true;
		}
		if (!name.startsWith("_")) { 
			return false;
		}
		for (String prefix : reservedPrefixes){
			if (name.startsWith(prefix)) return true;
		}
		return isPrefixedByAncestorName(name, args, parent);
	}

	/**
	 * True only when k.e contains the name; null is never a keyword.
	 */
	private static boolean isKeyword(String name) {
		if (name == null) {
			return false;
		}
		if (k.e.contains(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Searches parent's children and, recursively, the children of every nested container. A name
	 * is taken if it starts with "_" or "_ds_" followed by another element's name. args itself is
	 * excluded by identity, but its own children are still searched when it is a container.
	 * Example: a child "queue" makes "_queue_size" and "_ds_queue" taken.
	 */
	private static boolean isPrefixedByAncestorName(String name, OMAbstractModelElement args, IReadContainer parent) {
		if (parent== null){
			return false;
		}
		
		for (Iterator<?> it = parent.getChildren().iterator(); it.hasNext();) {
			OMAbstractModelElement e = (OMAbstractModelElement) it.next();
			if (args != e) {
				if (name.startsWith("_" + e.getName()) || name.startsWith("_ds_" + e.getName())) {
					return true;
				}
			}
			// nested containers are searched as well
			if (e instanceof IContainer && isPrefixedByAncestorName(name, args, (IContainer) e)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs three checks, each skipping args. First, for an active object class under the model,
	 * other active object classes are compared ignoring case. Next, under the model, every table
	 * of the model database is compared ignoring case. Last, parent's direct non-folder children
	 * are compared with exact case. Example: an agent "Person" clashes with an agent "person", yet
	 * "Person" passes the last check beside a non-agent child "person".
	 */
	private static boolean isUniqueInContainer(IReadContainer parent, OMAbstractModelElement args, String name) {
		if (args instanceof OMActiveObjectClass && parent instanceof OMModel) {
			for (Iterator<?> it = ((OMModel)parent).getActiveObjectClasses().iterator(); it.hasNext();) {
				OMActiveObjectClass child = (OMActiveObjectClass) it.next();
				if (!child.equals(args)) {
					if (child.getName().toLowerCase().equals(name.toLowerCase())) return false;
				}
			}
		}
		if (parent instanceof OMModel){
			OMMireMexDatabase database = ((OMModel) parent).getDatabase();
			if (database != null){
				for (Iterator<?> it = database.getAbstractDatabaseTables().iterator(); it.hasNext();) {
					OMAbstractModelElement child = (OMAbstractModelElement) it.next();
					if (child != args) {
						if (child.getName().equalsIgnoreCase(name)) return false;
					}
				}
			}
		}
		for (Iterator<?> it = parent.getChildren().iterator(); it.hasNext();) {
			OMAbstractModelElement child = (OMAbstractModelElement) it.next();
			if (!child.equals(args)) {
				if (child instanceof OMFolder) {
					continue;
				}
				if (child.getName().equals(name)) return false;
			}
		}
		return true;
	}

}
