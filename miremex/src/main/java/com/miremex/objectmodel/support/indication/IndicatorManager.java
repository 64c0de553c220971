/*
 * Adds and removes error and warning indicators on model elements. The indicators come from
 * structural checks (duplicate names, statecharts, charts, dimensions, custom distributions,
 * conveyors, connectors, variables, 3D grouping) and from Eclipse compile markers on generated
 * Java sources. propertyChangeImpl queues property change events only between startExecution and
 * endExecutionImpl. They are then replayed through validateEvent, which first updates the
 * per-container name cache and then calls the matching static checks. validateWholeModelOnOpen and
 * updateJavaIndicators check a whole model at once, while name and connector checks are deferred
 * to UI jobs delayed by 1500 ms. Shared state is the name cache, the event queue, the set of
 * queued containers, and the static activeIndicator and checkerManager.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUsdModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMUsdAttribute;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.Abstract3DShape;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;
import com.miremex.objectmodel.elements.graphical.shapes.IPure3DElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReferenceUtil;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.FilteredCollection;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.elements.util.VariableLinkUtils;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.checking.AMEChecker;
import com.miremex.objectmodel.support.indication.checking.CheckerManager;
import com.miremex.objectmodel.support.indication.checking.PropertyProblem;
import com.miremex.ui.bd;
import com.miremex.ui.dfn;
import com.miremex.ui.MarkupSegment;
import com.miremex.util.CustomDistributionUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;
import com.miremex.util.generic.GenericParamUtils;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.TypeParameter;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Each instance holds its own name cache and event queue for one WorkspaceContext. Most checks are
 * static and take the element they inspect, so the public ones can be called without an instance.
 */
public class IndicatorManager extends AbstractWorkspaceManager {

	/**
	 * Property key under which GIS incompatibility errors are attached. validateGisMarkups both
	 * adds and removes indicators by this key, so the two uses must stay identical.
	 */
	private static final String CONTINUOUS_GIS_MARKUPS_NAME = "Continuous markups in GIS space";

	/**
	 * Regular expression to check whether the list or range of numbers is valid.
	 */
	private static final String NUMBER_RANGE_PATTERN = "\\s*[0-9]+\\s*([-,]?\\s*[0-9]+\\s*)*+";

	/**
	 * Matched as a substring of each super-interface simple name in isSerializableAt. Any
	 * interface whose simple name contains this text is accepted, not only java.io.Serializable.
	 */
	private static final String SERIALIZABLE_NAME = "Serializable";
	/**
	 * Searched for in a type parameter's source text to detect a bound; the bound's type is then
	 * checked for Serializable.
	 */
	private static final String EXTENDS_KEYWORD = "extends";
	
	/**
	 * Side lengths of the history and final state boxes. stateRectangle centers these boxes on the
	 * state's x and y for the overlap test.
	 */
	private static final int HISTORY_STATE_SIZE = 16;
	private static final int FINAL_STATE_SIZE = 16;
	/**
	 * Width 22 and height 18 of a branch box, which is also centered on the branch position.
	 */
	private static final Point BRANCH_SIZE = new Point(22, 18);

	/**
	 * Name cache: for each name container (see getNameContainer), a map from element name to the
	 * elements that carry it. A list of one element is an immutable singletonList and becomes an
	 * ArrayList when a second element arrives, so lists must be changed only through addToNameMap
	 * and removeNameEntry. updateElementNameMaps fills the cache and getUsedElementNames hands it
	 * out live.
	 */
	private final Map<IReadContainer, Map<String, List<OMAbstractModelElement>>> elementNamesByContainer = new HashMap<IReadContainer, Map<String, List<OMAbstractModelElement>>>();	
	/**
	 * Reasons whose indicators validateStatechartElements deletes from each direct statechart
	 * child before rechecking. A new statechart reason must be listed here, or its indicators are
	 * not cleared between runs.
	 */
	private static final IndicatorReasonEnum[] STATECHART_REASONS = {IndicatorReasonEnum.HANGING_STATECHART_ELEMENT, IndicatorReasonEnum.STATECHART_ELEMENTS_INTRESECTION,
		IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, IndicatorReasonEnum.REQUIRED_PROPERTY_VALUE_MISSING};
	/**
	 * Static, so every IndicatorManager in every context shares one active indicator; it is read
	 * and written through the static accessors.
	 */
	private static Indicator activeIndicator = null;
	
	/**
	 * True between startExecution and endExecutionImpl. propertyChangeImpl drops events while it
	 * is false, so changes made outside that window are not validated by this manager.
	 */
	private boolean executing = false;
	/**
	 * Events queued during an execution window. LinkedHashSet keeps arrival order for the replay.
	 * PropertyChangeEvent does not override equals, so only the very same event object is
	 * collapsed.
	 */
	private Set<PropertyChangeEvent> pendingEvents = new LinkedHashSet<PropertyChangeEvent>();
	/**
	 * Containers that already have a queued name-validation job. The set is synchronized because
	 * the scheduling code adds to it and the UI job removes from it.
	 */
	private final Set<OMAbstractContainerElement> containersBeingValidated = Collections.synchronizedSet(new HashSet<OMAbstractContainerElement>());
	
	/**
	 * One checker registry for all instances. It maps an element class to the AMEChecker used by
	 * validateContainerElement, validateActiveObjectClass and runPropertyCheckers.
	 */
	private static final CheckerManager checkerManager = new CheckerManager();
	
	// method names of the engine classes of each embedded object collection type
	final static Map<EmbeddedObjectCollectionType, Set<String>> embeddedObjectMethodNames = new HashMap<EmbeddedObjectCollectionType, Set<String>>();

	static {
	    // Runs once at class load. For each embedded collection type it loads the engine class
	    // named by EngineConstantEnums and records the names of its public methods, inherited ones
	    // included because getMethods returns them. Overloaded methods collapse to one name in the
	    // set.
	    for (EmbeddedObjectCollectionType type: EmbeddedObjectCollectionType.values()) {
	    	Set<String> methodNames = new HashSet<String>();

		    Class<?> engineClass = ExceptionUtil.uncheck(() -> Class.forName(EngineConstantEnums.getEngineClass(type)));
		    for (Method method: engineClass.getMethods()) {
		    	methodNames.add(method.getName());
		    }
		    
		    embeddedObjectMethodNames.put(type, methodNames);
	    }
	}

	/**
	 * The base class keeps this context as the context field. validateModel,
	 * validateContainersOnChange, updateElementNameMaps and the generic-parameter branch of
	 * validateEvent read it.
	 */
	public IndicatorManager(WorkspaceContext context) {
		super(context);
	}

	/**
	 * Checks that the Java type named by a property is Serializable. It returns false only when a
	 * source position was found and the type there fails isSerializableAt. Primitive types,
	 * elements without a development-mode Java resource and properties with no source position all
	 * count as valid. A failure adds one WARNING indicator keyed by the property.
	 */
	private static boolean validateJavaPropertyType(final OMAbstractModelElement ame, final String property, final String propertyDescription) {
		boolean isValid = true;
			
		// Removed before the check, so a type that now passes loses its old warning. No caller
		// removes this indicator itself.
		IndicatorsUtils.removeIndicators(ame, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, property);
		
		int arrayDepth = 0;
		// The property value is cast to String and used directly, so the property must hold a
		// non-null type name.
		String typeName = (String)ModelUtilities.getPropertyValue(ame, property);
		
		// Splits off an array suffix. For "String[]" the first bracket is at index 6 and the
		// length is 8, so arrayDepth becomes 2 and typeName becomes "String". arrayDepth is the
		// number of suffix characters and is passed on to locate the element in the source.
		if (typeName.contains("[")) {
			int arrayStartIndex = typeName.indexOf("[");
			arrayDepth = typeName.length() - arrayStartIndex;
			typeName = typeName.substring(0, arrayStartIndex); 
		}
		
		// Primitive names skip the source lookup and stay valid. The test runs on the name without
		// its array suffix, so "int[]" is treated like "int".
		if (!TypeUtilities.isPrimitiveJavaType(typeName)) {
			JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(ame, GenerationMode.MODE_DEVELOPMENT);		
			// This lookup uses GenerationMode.MODE_DEVELOPMENT, unlike the marker checks, which
			// use MODE_BUILD. Without a resource the type stays valid.
			if (javaResource == null) return isValid;
			ICompilationUnit compilationUnit = javaResource.getCompilationUnit();
			Position position = javaResource.getPosition(ame, property);
			
			// With no position the check cannot run, and the type stays valid.
			if (position != null && !isSerializableAt(compilationUnit, position, arrayDepth)) {
				isValid = false;
				// typeName is reassigned above, so it is copied into a final local that the
				// anonymous Runnable can capture.
				final String type = typeName;
				// The indicator is added on the SWT display thread. syncExec blocks the caller
				// until it has run, so the indicator exists when false is returned.
				Display.getDefault().syncExec(new Runnable() {
				
					@Override
					public void run() {
						Indicator indicator = new Indicator(ame, property, 
								IndicatorTypeEnum.WARNING, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, 
								String.format(bd.cg, propertyDescription, type));								

						ModelUtilities.addIndicator(ame, indicator);
					}
				});
			}
		}
		
		return isValid;
	}

	/**
	 * Removes JAVA_COMPILE_INDICATOR indicators from the element, from every child of a readable
	 * container (recursively) and from every USD attribute or variant. validateModel calls it
	 * first so each compile pass starts from a clean tree.
	 */
	private static void clearJavaCompileIndicators(final OMAbstractModelElement ame) {
		IndicatorsUtils.removeIndicators(ame, IndicatorReasonEnum.JAVA_COMPILE_INDICATOR);
		if (ame instanceof IReadContainer){
			for (OMAbstractModelElement child : ((IReadContainer) ame).getChildren()){
				clearJavaCompileIndicators(child);
			}
		}
		if (ame instanceof IUsdModelElement){
			for (OMUsdAttribute usdAttribute : ((IUsdModelElement) ame).getUsdProperties().getUsdAttributesAndVariants() ){
				clearJavaCompileIndicators(usdAttribute);
			} 
		}
	}
	
	/**
	 * Both overloads build the same MISSING_AOC error keyed by "Active Object Class".
	 * validateEvent watches that same property name to rerun the check.
	 */
	private static Indicator missingAocIndicator(OMExperiment experiment) {
		return new Indicator(experiment, "Active Object Class", IndicatorTypeEnum.ERROR, 
				IndicatorReasonEnum.MISSING_AOC, bd.in);
	}

	private static Indicator missingAocIndicator(OMRunConfiguration rc) {
		return new Indicator(rc, "Active Object Class", IndicatorTypeEnum.ERROR,
				IndicatorReasonEnum.MISSING_AOC, bd.in);
	}
	
	/**
	 * Keyed by "Lookup Values changed", the event name that validateEvent reacts to for table
	 * functions.
	 */
	private static Indicator lookupValuesIndicator(final OMTableFunction tableFunction) {
		return new Indicator(tableFunction, "Lookup Values changed", IndicatorTypeEnum.WARNING,
				IndicatorReasonEnum.INVALID_NUMBER_OF_VALUES_IN_TF, bd.g);
	}
	
	/**
	 * The message depends on which field of the parameter value is empty. index must be 0 to 3, or
	 * errorMessageByFieldIndex throws.
	 */
	private static Indicator parameterValueIndicator(final OMOptimizationExperiment experiment, String property, int index) {
		return new Indicator(experiment, property, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, errorMessageByFieldIndex(index));
	}
	
	private static Indicator parameterValueIndicator(final OMParamVariationExperiment experiment, String property, int index) {
		return new Indicator(experiment, property, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, errorMessageByFieldIndex(index));
	}

	/**
	 * Ignores elements which have same name and argument list as edited function
	 * @param f the function that the name and arguments list is compared with
	 * @param elements list of element which could be DUPLICATED_NAME
	 */
	private static void removeOverlappingFunctions(Function f, List<OMAbstractModelElement> elements) {
		// Same-name functions whose argument types match f position by position stay in the list.
		// Those with another argument count or any differing type are removed, so overloads do not
		// count as duplicates. Elements that are not Functions are never removed. Example: a list
		// holding variable f, f(int), f(int,int) and f(double), checked against f(int), ends as
		// variable f and f(int).
		Iterator<OMAbstractModelElement> it = elements.iterator();
		while (it.hasNext()) {
			OMAbstractModelElement ame = it.next();
			if (ame instanceof Function) {
				Function overlappingFunction = (Function) ame;
				if (overlappingFunction.getName().equals(f.getName())) {
					List<OMMethodArgument> firstMethodArguments = overlappingFunction.getArguments();
					List<OMMethodArgument> secondMethodArguments = f.getArguments();
					
					// A different argument count means an overload, so the element is dropped
					// without comparing types.
					if (firstMethodArguments.size() != secondMethodArguments.size()) {
						it.remove();
						continue;
					}
					
					for (int i = 0; i < firstMethodArguments.size(); i++) {
						OMMethodArgument firstMethodArgument = firstMethodArguments.get(i);
						OMMethodArgument secondMethodArgument = secondMethodArguments.get(i);
						
						// The first position with a differing type removes the function. The break
						// prevents a second remove on the same iterator, which would throw
						// IllegalStateException.
						if (!firstMethodArgument.getType().equals(secondMethodArgument.getType())) {
							it.remove();
							break;
						}
					}
				}
			}
		}
	}
	
	//Helper method to give specific name container (not all containers that can hold unqiue naming are name containers)
	public static IReadContainer getNameContainer(OMAbstractModelElement ame) {
		// Statistics items are named within their embedded object. This matches
		// collectElementNames and the "Statistics Added" branch, which both key the cache by the
		// embedded object.
		if (ame instanceof OMStatisticsItem){
			return (IReadContainer) ((OMStatisticsItem) ame).getParent();			
		}
		// Inputs and outputs of a run configuration are cached under the RunConfiguration, which
		// matches the INPUTS_REFERENCES and OUTPUT_REFERENCES rebuild in updateElementNameMaps.
		if (ame instanceof OMRunConfigurationInput || ame instanceof OMRunConfigurationOutput ) {
			// return run configuration container directly
			return (RunConfiguration) ame.getParent();
		}
		// in standard case return first container element parent
		OMAbstractModelElement parent = ame.getParent();
		// Climbs to the first OMAbstractContainerElement ancestor. An element with no such
		// ancestor yields null.
		while (parent != null && !(parent instanceof OMAbstractContainerElement)){
			parent = parent.getParent();
		}
		return parent instanceof OMAbstractContainerElement? (OMAbstractContainerElement) parent: null;
	}
		
	/**
	 * Returns the first indicator whose message equals the given text, or null. message must be
	 * non-null because equals is called on it.
	 */
	private static Indicator findIndicatorByMessage(Collection<Indicator> col, String message){
		for (Indicator indicator: col){
			if (message.equals(indicator.getMessage())){
				return indicator;
			}
		}
		return null;
	}
		
	public static Indicator getActiveIndicator() {
		return activeIndicator;
	}
	
	/**
	 * Builds the box used for the overlap test. An OMState is placed by its top-left corner and
	 * its size, while history, branch and final states are centered on x and y. Example: a history
	 * state at (100, 50) gives the box (92, 42, 16, 16), and a branch at the same point gives (89,
	 * 41, 22, 18). Any other OMBaseState subtype throws IllegalArgumentException, which aborts
	 * validateStatechartElements.
	 */
	private static GRectangle stateRectangle(OMBaseState state) {
		if (state instanceof OMState) {
			OMState s = (OMState)state;
			return new GPrecisionRectangle(s.getX(), s.getY(),
					s.getWidth(), s.getHeight());
		} else if (state instanceof OMHistoryState) {
			// HISTORY_STATE_SIZE / 2 is integer division and gives 8; the branch and final cases
			// divide by 2.0.
			return new GPrecisionRectangle(state.getX() - HISTORY_STATE_SIZE / 2, state.getY() - HISTORY_STATE_SIZE / 2,
					HISTORY_STATE_SIZE, HISTORY_STATE_SIZE);
		} else if (state instanceof OMBranch) {
			return new GPrecisionRectangle(state.getX() - BRANCH_SIZE.x / 2.0, state.getY() - BRANCH_SIZE.y / 2.0,
					BRANCH_SIZE.x, BRANCH_SIZE.y);
		} else if (state instanceof OMFinalState) {
			return new GPrecisionRectangle(state.getX() - FINAL_STATE_SIZE / 2.0, state.getY() - FINAL_STATE_SIZE / 2.0,
					FINAL_STATE_SIZE, FINAL_STATE_SIZE);
		} else {
			throw new IllegalArgumentException(String.format("Unsupported BaseState element: %s", state));
		}
	}
	
	/**
	 * Maps field index 0, 1, 2 or 3 to one of four arguments for the same format. Any other index
	 * throws IndexOutOfBoundsException.
	 */
	private static String errorMessageByFieldIndex(int index) {
		String format = bd.b;
		switch (index) {
			case 0: {
				return String.format(format, bd.nd);
			}
			case 1: {
				return String.format(format, bd.cd);
			}
			case 2: {
				return String.format(format, bd.md);
			}
			case 3: {
				return String.format(format, bd.ih);
			}
		}
		throw new IndexOutOfBoundsException("IndicatorManager.getErrorMessageByFieldIndex(): index = " + index);
		
	}
	
	/**
	 * Equivalent to getActiveIndicator() != null.
	 */
	public static boolean hasActiveIndicator() {
		if (activeIndicator != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when b strictly encloses a on all four sides; shared edges do not count. Example: a =
	 * (10, 10, 5, 5) inside b = (0, 0, 20, 20) is enclosed. With b = (10, 0, 20, 20) the left
	 * edges are equal and the result is false.
	 */
	private static boolean isEnclosedBy(GRectangle a, GRectangle b) {
		if (b.x < a.x && b.y < a.y && b.right() > a.right() && b.bottom() > a.bottom()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Decides whether child is one of parent's own sub-items. The parent itself never is and a USD
	 * attribute always is. Otherwise only an item found by equals in the list matching the
	 * parent's type qualifies. Parents outside the six handled types reject every other child.
	 */
	public static boolean acceptAsChild(OMAbstractModelElement parent, OMAbstractModelElement child) {
		if (parent == child) {
			return false;
		}
		if (child instanceof OMUsdAttribute){
			return true;
		}
		
		if (!(parent instanceof OMAbstractChart) && !(parent instanceof OMDynamicVariable)
				&& !(parent instanceof OMEmbeddedObject) && !(parent instanceof Dimension) && !(parent instanceof GISMap)
				&& !(parent instanceof OMActiveObjectClass)) {
			return false;
		}
		
		if (parent instanceof Dimension) {
			// The labeled block lets a sub-dimension or a non-enumeration dimension skip the item
			// scan and reach the shared return false.
			from: {
				if (((Dimension)parent).isSubDimension()) {
					break from;
				} else if (((Dimension)parent).getType() != DimensionTypeEnum.enumeration) {
					break from;
				}
				for (OMDimensionItem di : ((Dimension)parent).getItems()) {
					if (di.equals(child)) {
						return true;
					}
				}
			}
			
			return false;
		}
		
		if (parent instanceof OMEmbeddedObject) {
			// An embedded object accepts its statistics, parameter values and generic parameter
			// substitutes, scanned in that order.
			for (OMStatisticsItem statistics : ((OMEmbeddedObject)parent).getStatistics()) {
				if (statistics.equals(child)) {
					return true;
				}
			}
			for (OMParamValue paramValue : ((OMEmbeddedObject)parent).getParamValues()) {
				if (paramValue.equals(child)) {
					return true;
				}
			}
			for (OMGenericParameterSubstitute genericParameterSubstitute : ((OMEmbeddedObject)parent).getGenericParameterSubstitutes()) {
				if (genericParameterSubstitute.equals(child)) {
					return true;
				}
			}
			
			return false;
		}
		
		if (parent instanceof OMDynamicVariable) {
			for (OMCustomExpression customExpression : ((OMDynamicVariable)parent).getCustomExpressions()) {
				if (customExpression.equals(child)) {
					return true;
				}
			}
			
			return false;
		}
		
		if (parent instanceof GISMap) {
			for (OMGISShapeFile shapeFile : ((GISMap)parent).getShapeFiles()) {
				if (shapeFile.equals(child)) {
					return true;
				}
			}
			
			return false;
		}

		if (parent instanceof OMActiveObjectClass) {
			for (OMGenericParameter genericParameter : ((OMActiveObjectClass)parent).getGenericParameters()) {
				if (genericParameter.equals(child)) {
					return true;
				}
			}
			
			return false;
		}

		// Only these chart families own item lists. An OMAbstractChart of any other kind passes
		// the first filter but ends at the final return false.
		if (parent instanceof AbstractOrdinaryChart || parent instanceof AbstractPlot || 
				parent instanceof AbstractTimeChart || parent instanceof Histogram ||
				parent instanceof Histogram2D) {
			if (parent instanceof AbstractOrdinaryChart) {
				for (OMDataItem dataItem : ((AbstractOrdinaryChart)parent).getDataItems()) {
					if (dataItem.equals(child)) {
						return true;
					}
				}
				
				return false;
			}
			
			if (parent instanceof AbstractPlot) {
				for (OMPlotExpression datasetExpression : ((AbstractPlot)parent).getDatasetExpressions()) {
					if (datasetExpression.equals(child)) {
						return true;
					}
				}
				
				return false;
			}
			
			if (parent instanceof AbstractTimeChart) {
				for (OMColoredExpression datasetExpression : ((AbstractTimeChart)parent).getDatasetExpressions()) {
					if (datasetExpression.equals(child)) {
						return true;
					}
				}
				
				// A TimeColorChart also owns its color condition mappings, which are checked after
				// the dataset expressions.
				if (parent instanceof TimeColorChart) {
					for (OMColorMapping colorConditionExpression : ((TimeColorChart)parent).getColorConditionExpressions()) {
						if (colorConditionExpression.equals(child)) {
							return true;
						}
					}
				}
				
				return false;
			}
			
			if (parent instanceof Histogram) {
				for (OMHistogramExpression histogramDataExpression : ((Histogram)parent).getHistogramDataExpressions()) {
					if (histogramDataExpression.equals(child)) {
						return true;
					}
				}
				
				return false;
			}
			
			if (parent instanceof Histogram2D) {
				for (OMColoredExpression histogramDataExpression : ((Histogram2D)parent).getHistogramDataExpressions()) {
					if (histogramDataExpression.equals(child)) {
						return true;
					}
				}
				
				return false;
			}
		}
		
		return false;
	}

	/**
	 * The property value is cast to Boolean and unboxed, so the element must carry a non-null
	 * "Save In Snapshot" value.
	 */
	public static boolean isSaveInSnapshot(OMAbstractModelElement ame) {
		return (Boolean)ModelUtilities.getPropertyValue(ame, "Save In Snapshot");
	}
	
	/**
	 * Resolves the Java element at the property position. For a type, the result is true when any
	 * super-interface name contains Serializable. For a type parameter with an extends bound, the
	 * parameter source is located in the whole unit, and the element just past its trimmed text is
	 * resolved and checked the same way. Example: source "T extends Foo" found at offset 400
	 * resolves the element at 413. Everything else, and any JavaModelException, gives false.
	 */
	private static boolean isSerializableAt(ICompilationUnit compilationUnit, Position position, int arrayDepth) {
		IJavaElement javaElement = TypeUtilities.getJavaElement(compilationUnit, position, arrayDepth);
		if (javaElement != null) {
			if (javaElement instanceof IType) {
				for (IType superInterface : TypeUtilities.getAllSuperInterfaces((IType)javaElement)) {
					if (superInterface.getElementName().contains(SERIALIZABLE_NAME)) {
						return true;
					}
				}
			} else if (javaElement instanceof TypeParameter) {
				try {
					String source = ((TypeParameter)javaElement).getSource();
					if (source != null && source.contains(EXTENDS_KEYWORD)) {
						String unitSource = compilationUnit.getSource();
						if (unitSource != null) {
							int index = unitSource.indexOf(source);
							if (index != -1) {
								// The element found there is cast to IType, so the text right
								// after the parameter must resolve to a type.
								javaElement = TypeUtilities.getJavaElement(compilationUnit, index + source.trim().length());
								for (IType superInterface : TypeUtilities.getAllSuperInterfaces((IType)javaElement)) {
									if (superInterface.getElementName().contains(SERIALIZABLE_NAME)) {
										return true;
									}
								}
							}
						}
					}
				} catch (JavaModelException e) {
					Logger.log(e);
				}
			}
		}
		
		return false;
	}
		
	/**
	 * Compares only a pair of range dimensions: the super range's member set from getParsedRange
	 * must contain every member of the sub range. Any other pairing of dimension types passes.
	 */
	private static boolean rangeContainsRange(OMDimension superDimension, OMDimension subDimension) {
		if (superDimension.getType() == DimensionTypeEnum.range && subDimension.getType() == DimensionTypeEnum.range ) {
			Set<Integer> superMembers = CommonCodegenUtils.getParsedRange(superDimension);
			Set<Integer> subMembers = CommonCodegenUtils.getParsedRange(subDimension);
			
			return superMembers.containsAll(subMembers);
		}
		
		return true;
	}
	
	/**
	 * Static setter; the value is shared by all managers.
	 */
	public static void setActiveIndicator(Indicator indicator){
		activeIndicator = indicator;
	}

	/**
	 * validate markers for java-code
	 * @param ame - object to which indicators will be bound
	 * @param resource - the resource to collect markers from
	 * @param depth - the depth of the marker search
	 * @return true if resource has no errors
	 */
	private synchronized static boolean validateResourceMarkers(final OMAbstractModelElement ame, IResource resource, int depth) {
		// Starts true and becomes false only when an ERROR marker is turned into an indicator;
		// warnings never change the result.
		boolean okToRun = true;
		// Without a build-mode Java resource there is no marker registry to map offsets to
		// elements. The resource is then not inspected and true is returned.
		JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(ame, GenerationMode.MODE_BUILD);
		if (javaResource == null) return true; 
		try {
			// A null type with includeSubtypes true asks Eclipse for markers of every type. The
			// depth comes from the caller: zero for the project itself, infinite for a source
			// file.
			IMarker markers[] = resource.findMarkers(null, true, depth);
			for (IMarker marker: markers){
				// Info markers and markers without a severity are skipped.
				Integer markerSeverity = (Integer)marker.getAttribute(IMarker.SEVERITY);
				if (markerSeverity != null && 
						(markerSeverity.equals(IMarker.SEVERITY_ERROR) || markerSeverity.equals(IMarker.SEVERITY_WARNING))) {
					Integer markerCharStart = (Integer)marker.getAttribute(IMarker.CHAR_START);
					Integer markerCharEnd = (Integer)marker.getAttribute(IMarker.CHAR_END);
					String markerMessage = (String)marker.getAttribute(IMarker.MESSAGE);
					IndicatorTypeEnum indicatorSeverity = markerSeverity.equals(IMarker.SEVERITY_ERROR) ? IndicatorTypeEnum.ERROR : IndicatorTypeEnum.WARNING;
					ICodePlace markerCodePlace = null;
					OMAbstractModelElement indicatorElement = null;
					int length;
					// With a known character range, the marker registry of the Java resource is
					// asked for the code place covering it. The indicator then belongs to that
					// place's element rather than to ame.
					if (markerCharStart != null && markerCharEnd != null ) {
						length = markerCharEnd - markerCharStart;
						markerCodePlace = javaResource.getMarkers().find(markerCharStart, length, true);
						if (markerCodePlace != null) {
							indicatorElement = markerCodePlace.getElement();
						}
					} else {
						// Markers without a character range get -100 as start and length. They
						// never get a code place and fall to the else branch below.
						markerCharStart = -100;
						length = -100;
					}
					if (markerCodePlace != null && indicatorElement != null) {
						// Clips the marker range to the code place: the start is at least the
						// place offset plus one, and the end is at most the place end. Example: a
						// marker from 120 to 130 against a place at offset 100 with length 25
						// gives start 120, end 125 and length 5.
						int indicatorStart = Math.max(markerCharStart, markerCodePlace.getOffset() + 1);
						int indicatorEnd = Math.min(markerCharStart + length, markerCodePlace.getOffset() + markerCodePlace.getLength());
						Indicator indicator = new Indicator(indicatorElement, markerCodePlace.getPropertyName(), 
								indicatorStart, indicatorEnd - indicatorStart, 
								markerCodePlace.getOffset(), markerCodePlace.getLength(),
								indicatorSeverity, markerMessage);
						if (markerSeverity.equals(IMarker.SEVERITY_ERROR)) {
							okToRun = false;
						}
						ModelUtilities.addIndicator(indicatorElement, indicator);
					} else { // error outside of markers registry
						if (indicatorSeverity == IndicatorTypeEnum.ERROR) {
							Indicator indicator = new Indicator(ame, null, 
									markerCharStart, length, 
									-100, -100,
									indicatorSeverity, markerMessage);
							okToRun = false;
							ModelUtilities.addIndicator(ame, indicator);
						}
					}
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		} catch (AssertionFailedException e) {
			Logger.log(e);
		}
		return okToRun;	
	}

	/**
	 * Validates Java markers for a whole model inside a workspace transaction, using the manager
	 * of the global context rather than this instance. endTransaction runs in finally, so an
	 * exception still closes the transaction. Being static synchronized, it shares the class lock
	 * with validateResourceMarkers, which it re-enters through validateModel; Java monitors are
	 * reentrant, so this does not block.
	 */
	public synchronized static boolean updateJavaIndicators(OMModel model) {
		MireMexWorkspace aw = MireMexWorkspace.getWorkspace();
		aw.beginTransaction();
		try {
			WorkspaceContext workspaceContext = MireMexWorkspace.getGlobalContext();
			IndicatorManager im = workspaceContext.getIndicatorManager();
			return im.validateModel(model);
		} finally {
			aw.endTransaction();
		}
	}
	
	/**
	 * Returns true only when no error marker was found on the build project or on the generated
	 * source of any element included in build. Old compile indicators are cleared first.
	 * Project-level markers then go straight onto the model, and per-element markers go through
	 * validateResourceMarkers.
	 */
	private boolean validateModel(OMModel model) {
		// Holds whether project-level markers were free of errors; it is combined with the other
		// results below.
		boolean manager = true;
		clearJavaCompileIndicators(model);
		ModelWorkSupport modelWorkSupport = context.getModelWorkSupport(model);
		try {
			//validate java errors that could be outside of working set
			IMarker markers[] = modelWorkSupport.getBuildEclipseProject().findMarkers(null, true, IResource.DEPTH_ZERO);
			for (IMarker marker: markers){
				Integer markerSeverity = (Integer)marker.getAttribute(IMarker.SEVERITY);
				if (markerSeverity != null && 
						(markerSeverity.equals(IMarker.SEVERITY_ERROR) || markerSeverity.equals(IMarker.SEVERITY_WARNING))) {
					String markerMessage = (String)marker.getAttribute(IMarker.MESSAGE);
					IndicatorTypeEnum indicatorSeverity = markerSeverity.equals(IMarker.SEVERITY_ERROR) ? IndicatorTypeEnum.ERROR : IndicatorTypeEnum.WARNING;
					// Project-level indicators have no property and use offset 0 and length 0,
					// with -100 for the code place.
					Indicator indicator = new Indicator(model, null, 0, 0, -100, -100, indicatorSeverity, markerMessage);
					if (indicatorSeverity == IndicatorTypeEnum.ERROR) {
						manager = false;
					}
					ModelUtilities.addIndicator(model, indicator);
				}
			}
		} catch (Throwable e) {
			Logger.log(e);
		}
		
		// validateResourceMarkers sits on the left of &&, so it always runs. It reads the same
		// depth-zero project markers again, this time through the build-mode marker registry.
		boolean okToRun = validateResourceMarkers(model, modelWorkSupport.getBuildEclipseProject(), IResource.DEPTH_ZERO) && manager;

		// One iteration covers every top-level element kind whose generated source can hold
		// markers. The database and the run configuration are single elements wrapped as lists.
		Collection<OMAbstractModelElement> modelElements = new JointCollection(new Collection<?>[]{
				model.getActiveObjectClasses(), model.getSimulationExperiments(), model.getCompareRunsExperiments(), 
				model.getOptimizationExperiments(), model.getParamVariationExperiments(), model.getDimensions(),
				model.getJavaClasses(), model.getRLExperiments(), model.getCustomExperiments(), model.getTestExperiments(),
				Collections.singletonList(model.getDatabase()), 
				Collections.singletonList(model.getRunConfiguration()) });
		for (OMAbstractModelElement ame: modelElements){
			if (!ame.isExcludeFromBuild()) {
				IFile file;
				// All dimensions share one generated class, so every dimension checks the same
				// HyperArrays source. The database maps to DBDescriptor, and every other element
				// to a source named like the element.
				if (ame instanceof OMDimension) {
					file = ModelWorkSupport.findSourceFileByClassName(modelWorkSupport.getBuildSourceManager(), "HyperArrays");
				}
				else if (ame instanceof OMMireMexDatabase) {
					file = ModelWorkSupport.findSourceFileByClassName(modelWorkSupport.getBuildSourceManager(), "DBDescriptor");
				}
				else {
					file = ModelWorkSupport.findSourceFileByClassName(modelWorkSupport.getBuildSourceManager(), ame.getName());
				}
				// There is no short-circuit: every element is checked even after a failure, so all
				// indicators are created in one pass.
				if (!validateResourceMarkers(ame, file, IResource.DEPTH_INFINITE)) {
					okToRun = false;
				}
			}
		}
		// Only when every check passed is the project searched for errors that no indicator could
		// show.
		if (okToRun) {
			logCompilationProblems(modelWorkSupport);
		}
		return okToRun;
	}

	/**
	 * Runs when the project's highest problem severity is an error although no indicator reported
	 * one. It logs each error marker with its path cut after "src.generated", so
	 * "/p/src.generated/a/B.java" is logged as "/a/B.java". Logging stops after the eleventh
	 * error, and any exception is logged rather than thrown.
	 */
	private static void logCompilationProblems(ModelWorkSupport ms) {
		try {
			int severity = ms.getBuildEclipseProject().findMaxProblemSeverity(null, true, 3);
			if (severity == IMarker.SEVERITY_ERROR) {
				// something went wrong, let's try to find potentially hidden problems
				IMarker markers[] = ms.getBuildEclipseProject().findMarkers(null, true, 3);
				int errorCount = 0;
				for (IMarker marker: markers){
					Integer markerSeverity = (Integer)marker.getAttribute(IMarker.SEVERITY);
					if (markerSeverity != null && markerSeverity == IMarker.SEVERITY_ERROR) {
						String resourcePath = marker.getResource().getFullPath().toString();
						final int gensrcIndex = resourcePath.indexOf("src.generated");
						if (gensrcIndex >= 0) {
							resourcePath = resourcePath.substring(gensrcIndex + "src.generated".length());
						}
						Logger.error("Found compilation problem, which can't be displayed on a Problems View: %s: %s", new Object[]{resourcePath, marker.getAttribute(IMarker.MESSAGE)});
						if (++errorCount > 10) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Full check of one top-level container, in this order: name duplication, per-child checks,
	 * analysis data elements, then 3D compatibility of animation layer elements. Child checks get
	 * okToRun false when the container itself is excluded from build.
	 */
	private static void validateContainerElement(OMAbstractContainerElement container) {
		IndicatorManager.validateNameDuplication(container);
		AMEChecker amec = null;
		for (OMAbstractModelElement child: container.getChildren()) {
			// active object make own checks
			if (!(container instanceof OMActiveObjectClass)) {
				// The checker is chosen by the runtime class of each child. Problems are reported
				// on the element each problem names, which can differ from the child.
				amec = checkerManager.getChecker(child.getClass());
				if (!child.isExcludeFromBuild()) {
					PropertyProblem[] problems = amec.validate(child);
					if (problems != null) {
						for (PropertyProblem problem: problems) {
							Indicator indicator = new Indicator(problem.getAME(), problem.getProperty(), 
									problem.getType(), IndicatorReasonEnum.CHECKER_FAILED, problem.getMessage());
							ModelUtilities.addIndicator(problem.getAME(), indicator);
						}
					}
				}
			}
			if (child instanceof OMTableFunction) {
				validateTableFunction((OMTableFunction) child, !container.isExcludeFromBuild());
			}
			if (child instanceof OMCustomDistribution) {
				validateCustomDistribution((OMCustomDistribution) child, !container.isExcludeFromBuild());
			}
			if (child instanceof OMAbstractChart) {
				validateChart((OMAbstractChart) child, !container.isExcludeFromBuild());
			}
		}
		// Among the analysis data elements, only Histogram2DData has a check here.
		for (OMAbstractDataElement dataElement: container.getAnalysisDataElements()) {
			if (dataElement instanceof Histogram2DData) {
				validateHistogramData((Histogram2DData) dataElement, !container.isExcludeFromBuild());
			}
		}
		validateAnimationLayerElements(container.getAnimationLayerElements());
	}

	/**
	 * Walks animation layer elements recursively. Readable containers are descended, pure 3D
	 * elements are checked against their group's 3D display, and other groupables against their
	 * group's draw mode. The pure 3D test comes first, so an element that is both gets only that
	 * check.
	 */
	private static void validateAnimationLayerElements(Collection<? extends OMAbstractModelElement> elements) {
		for (OMAbstractModelElement element: elements) {
			if (element instanceof IReadContainer) {
                validateAnimationLayerElements(((IReadContainer) element).getChildren());
            } else if (element instanceof IPure3DElement) {
                validatePure3DElement((IPure3DElement) element);
            } else if (element instanceof IGroupable) {
                validateGroupable((IGroupable) element);
            }
		}
	}

	/**
	 * Checks only variable links of animation layer elements; validateElement descends through
	 * groups and levels.
	 */
	private static void validateAnimationLayers(OMAbstractContainerElement container) {
		for (OMAbstractModelElement animationChild: container.getAnimationLayerElements()) {
			validateElement(animationChild, !container.isExcludeFromBuild());
		}
	}
	
	/**
	 * Only OMGroup and OMLevel are descended; children of other containers get no link check here.
	 */
	private static void validateElement(OMAbstractModelElement element, boolean okToRun) {
		if (element instanceof IVariableLinkable) {
            validateVariableLink((IVariableLinkable) element, okToRun);
        }
		
		if (element instanceof OMGroup || element instanceof OMLevel) {
			for (OMAbstractModelElement child: ((IContainer) element).getChildren()) {
                validateElement(child, okToRun);
            }
		}
	}
	
	/**
	 * The order is: variable links, the SDIndication and StockFlowArrayIndication passes,
	 * per-child checkers and type-specific checks, then statecharts and conveyor networks.
	 * Type-specific checks get okToRun false when the class is excluded from build, but the
	 * checker still runs for each child that is not itself excluded.
	 */
	private static void validateActiveObjectClass(OMActiveObjectClass aoc) {
		validateAnimationLayers(aoc);
		AMEChecker amec = null;
		SDIndication.checkAllElements(aoc);
		StockFlowArrayIndication.checkAllElements(aoc);
		for (OMAbstractModelElement child: aoc.getChildren()) {
			amec = checkerManager.getChecker(child.getClass());
			if (!child.isExcludeFromBuild()) {
				PropertyProblem[] problems = amec.validate(child);
				if (problems != null) {
					for (PropertyProblem problem: problems) {
						Indicator indicator = new Indicator(problem.getAME(), problem.getProperty(), 
								problem.getType(), IndicatorReasonEnum.CHECKER_FAILED, problem.getMessage());
						ModelUtilities.addIndicator(problem.getAME(), indicator);
					}
				}
			}
			if (child instanceof OMEmbeddedObject) {
				validateEmbeddedObject((OMEmbeddedObject) child, !aoc.isExcludeFromBuild());
			}
			if (child instanceof Break) {
				validateBreak((Break) child, !aoc.isExcludeFromBuild());
			}
			if (child instanceof OMConnector) {
				// validateConnectors runs this check through Display.syncExec at once, whereas
				// event handling schedules the same check with a delay.
				validateConnectors(!aoc.isExcludeFromBuild(), new OMConnector[]{(OMConnector) child});
			}
			if (child instanceof AbstractFormulaVariable) {
				validateFormulaVariable((AbstractFormulaVariable) child, !aoc.isExcludeFromBuild());
			}
			if (child instanceof IGroupable) {
				// Groups and levels are descended. Polylines and arcs are given the property name
				// "Fill Color" because their fill checks act only for a short list of property
				// names.
				if (child instanceof Group || child instanceof OMLevel) {
					validateContainerChildren((IReadContainer) child);
				} else if (child instanceof IPure3DElement) {
					validatePure3DElement((IPure3DElement) child);
				} else if (child instanceof Polyline) {
					validatePolylineFill("Fill Color", (Polyline) child, !aoc.isExcludeFromBuild());
				} else if (child instanceof Arc){
					validateArcFill("Fill Color", (Arc) child, !aoc.isExcludeFromBuild());
				} else {
					validateGroupable((IGroupable) child);
				}
			}
		}
		validateStatechartElements(aoc);
		
		validateConveyorNetwork(aoc);
	}
	
	/**
	 * If the class has a GIS map included in build, each included continuous markup, network, road
	 * network and railyard gets an incompatibility error. Otherwise, and for excluded elements,
	 * the error keyed by CONTINUOUS_GIS_MARKUPS_NAME is removed.
	 */
	private static void validateGisMarkups(OMActiveObjectClass aoc) {
		GISMap gisMap = ModelUtilities.getGISMap(aoc);
		boolean hasGis = gisMap != null && !gisMap.isExcludeFromBuild();
		Collection<OMAbstractAnimationLayerElement> markupElements = new JointCollection(new Collection<?>[] {
				aoc.getMarkups(), aoc.getNetworks(), aoc.getRoadNetworks(), aoc.getRailyards()
		});
		for (OMAbstractAnimationLayerElement animationLayerElement: markupElements) {
			if (hasGis && !animationLayerElement.isExcludeFromBuild()) {
				ModelUtilities.addIndicator(animationLayerElement, new Indicator(animationLayerElement, CONTINUOUS_GIS_MARKUPS_NAME, 
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.NOT_COMPATIBLE_ELEMENT, bd.ld));
			} else {
				IndicatorsUtils.removeIndicators(animationLayerElement, CONTINUOUS_GIS_MARKUPS_NAME);
			}
		}
	}

	/**
	 * Reruns the GIS check for the owning class when a non-GIS markup that sits directly under an
	 * active object class changes.
	 */
	private static void validateMarkupOwner(OMAbstractModelElement owner) {
		if (owner instanceof OMAbstractMarkup && !(owner instanceof AbstractGISMarkup)) {
			OMAbstractMarkup continuousMarkup = (OMAbstractMarkup) owner;
			if (continuousMarkup.getParent() instanceof OMActiveObjectClass) {
				validateGisMarkups((OMActiveObjectClass) continuousMarkup.getParent());
			}
		}
	}

	/**
	 * Removed first, so setting the class or excluding the experiment clears the error; an
	 * excluded experiment never gets one.
	 */
	private static void validateExperimentAoc(OMExperiment exp) {
		IndicatorsUtils.removeIndicators(exp, IndicatorReasonEnum.MISSING_AOC);
		if (exp.getActiveObjectClass() == null && !exp.isExcludeFromBuild()) {
			ModelUtilities.addIndicator(exp, missingAocIndicator(exp));
		}
	}

	/**
	 * Unlike an experiment, the run configuration gets the error whenever no class is set, whether
	 * or not it is excluded from build.
	 */
	private static void validateRunConfigurationAoc(OMRunConfiguration rc) {
		IndicatorsUtils.removeIndicators(rc, IndicatorReasonEnum.MISSING_AOC);
		if (rc.getActiveObjectClass() == null) {
			ModelUtilities.addIndicator(rc, missingAocIndicator(rc));
		}
	}
	
	/**
	 * Walks back from the break through previous actions. The walk stops at a loop whose body
	 * action is the element just left, meaning the break sits inside that loop. Reaching null or
	 * the action chart means there is no enclosing loop, which gives an error when okToRun is
	 * true. Every INVALID_PROPERTY_VALUE indicator on the break is removed, not only this one.
	 */
	private static void validateBreak(Break breakAction, boolean okToRun) {
		OMAbstractActionElement prev = breakAction.getPrevious();
		OMAbstractActionElement current = (OMAbstractActionElement) breakAction;
		
		while (prev != null && !(prev instanceof OMActionChart)){
			if (prev instanceof AbstractLoop && ((AbstractLoop) prev).getBodyAction() != null && 
					((AbstractLoop) prev).getBodyAction().equals(current)){
				break;
			}
			current = prev;
			prev = current.getPrevious();
		}
		
		String message = bd.jm;
		IndicatorsUtils.removeIndicators(breakAction,IndicatorReasonEnum.INVALID_PROPERTY_VALUE);
		if ((prev == null || prev instanceof OMActionChart) && okToRun){
			ModelUtilities.addIndicator(breakAction, new Indicator(breakAction, null, 
					IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, message));
		}
	}

	/**
	 * Clears the two expression keys on every call. Then, only for an included chart in an
	 * included container, it adds one error per blank item, so three blank items give three
	 * indicators under the same key. Plots and time charts test the value expression when an item
	 * uses it, and the plain expression otherwise.
	 */
	private static void validateChart(OMAbstractChart chart, boolean okToRun) {
		IndicatorsUtils.removeIndicators(chart,IndicatorReasonEnum.INVALID_PROPERTY_VALUE, "Item Expression");
		IndicatorsUtils.removeIndicators(chart,IndicatorReasonEnum.INVALID_PROPERTY_VALUE, "Item Value Expression");
		
		if (!okToRun || chart.isExcludeFromBuild()) return;
		
		if (chart instanceof AbstractOrdinaryChart) {
			AbstractOrdinaryChart ordinaryChart = (AbstractOrdinaryChart) chart;
			for (OMDataItem dataItem: ordinaryChart.getDataItems()) {
				if (dataItem.getExpression() == null || "".equals(dataItem.getExpression().trim())) {
					ModelUtilities.addIndicator(ordinaryChart, new Indicator(ordinaryChart, "Item Expression", 
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.le));
				}
			}
		} else if (chart instanceof AbstractPlot) {
			AbstractPlot plot = (AbstractPlot) chart;
			for (OMPlotExpression expression: plot.getDatasetExpressions()) {
				if (expression.isUseValueExpression()) {
					if (expression.getValueExpression() == null || "".equals(expression.getValueExpression().trim())) {
						ModelUtilities.addIndicator(plot, new Indicator(plot, "Item Value Expression", 
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.ce));
					}
				} else if (expression.getExpression() == null || "".equals(expression.getExpression().trim())) {
					ModelUtilities.addIndicator(plot, new Indicator(plot, "Item Expression", 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.mh));
				}
			}
		} else if (chart instanceof AbstractTimeChart) {
			AbstractTimeChart timeChart = (AbstractTimeChart) chart;
			List<OMDataSequenceExpression> expressions = timeChart.getDatasetExpressions();
			if (timeChart instanceof TimeColorChart) {
				TimeColorChart timeColorChart = (TimeColorChart) timeChart;
				for (OMColorMapping expression: timeColorChart.getColorConditionExpressions()) {
					// A color mapping holds an expression object, so emptiness is judged on its
					// code; a null expression is flagged as well.
					if (expression.getExpression() == null || "".equals(expression.getExpression().getCode().trim())) {
						ModelUtilities.addIndicator(timeColorChart, new Indicator(timeColorChart, "Item Expression", 
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.da));
					}
				}
			}
			for (OMDataSequenceExpression expression: expressions) {
				if (expression.isUseValueExpression()) {
					if (expression.getValueExpression() == null || "".equals(expression.getValueExpression().trim())) {
						ModelUtilities.addIndicator(timeChart, new Indicator(timeChart, "Item Value Expression", 
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.ce));
					}
				} else if (expression.getExpression() == null || "".equals(expression.getExpression().trim())) {
					ModelUtilities.addIndicator(timeChart, new Indicator(timeChart, "Item Expression", 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.mh));
				}
			}
		} else if (chart instanceof Histogram) {
			Histogram histogram = (Histogram) chart;
			for (OMHistogramExpression expression: histogram.getHistogramDataExpressions()) {
				if (expression.getExpression() == null || "".equals(expression.getExpression().trim())) {
					ModelUtilities.addIndicator(histogram, new Indicator(histogram, "Item Expression",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.hc));
				}
			}
		} else if (chart instanceof Histogram2D) {
			Histogram2D histogram2d = (Histogram2D) chart;
			for (OMColoredExpression expression: histogram2d.getHistogramDataExpressions()) {
				if (expression.getExpression() == null || "".equals(expression.getExpression().trim())) {
					ModelUtilities.addIndicator(histogram2d, new Indicator(histogram2d, "Item Expression",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.hc));
				}
			}
		}
	}

	/**
	 * Only range dimensions are checked; for other types the removal above just clears any old
	 * error.
	 */
	private static void validateDimensionRangeIndicator(final OMDimension dimension) {
		IndicatorsUtils.removeIndicators(dimension, IndicatorReasonEnum.INVALID_DIMENSION_RANGE, "Dimension range");
		if (dimension.getType() == DimensionTypeEnum.range) {
			if (!validateDimensionRange(dimension.getRange())){
				if (!dimension.isExcludeFromBuild()) {
					ModelUtilities.addIndicator(dimension, new Indicator(dimension, "Dimension range", 
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_DIMENSION_RANGE, bd.ne));
				}
			}
		}
	}
	
	/**
	 * Blank text is accepted. Otherwise the whole string must be numbers, each optionally preceded
	 * by a dash or comma, with spaces allowed anywhere. "1-5, 7" and "3 4" match; "1-" and "a" do
	 * not. The possessive *+ gives back no repetitions once matched. range must be non-null.
	 */
	public static boolean validateDimensionRange(String range){
		String trimmed = range.trim();
		if (trimmed.equals("")) {
            return true;
        }
		return trimmed.matches(NUMBER_RANGE_PATTERN);
	}
	
	/**
	 * Finds the old indicator by its exact message rather than by reason and removes it. A new one
	 * is added only for an included object whose class reference resolves to a generic class and
	 * whose substitutes fail validateGenericSubstitution against that class's generic parameter
	 * string.
	 */
	private static void validateEmbeddedObject(OMEmbeddedObject embObj, boolean okToRun){
		String message = bd.kf;
		Indicator indicator = findIndicatorByMessage(ModelUtilities.getIndicators(embObj, false), message);
		if (indicator != null) ModelUtilities.removeIndicator(embObj, indicator);
		
		if (!embObj.isExcludeFromBuild() && okToRun) {
			//checking whether the aoc is generic and the generic parameters substitution is not valid
			boolean aocGenericAndSubstitutionUnvalid = embObj.getAocReference().isResolved() &&
					embObj.getAocReference().getElement().isGeneric() &&
					!GenericParamUtils.validateGenericSubstitution(
							embObj.getAocReference().getElement().getGenericParametersString(),
							GenericParamUtils.getGenericParameterSubstitutesString(embObj));
			
			if (aocGenericAndSubstitutionUnvalid) {
				ModelUtilities.addIndicator(embObj, new Indicator(embObj, "Generic Parameters Substitutes", 
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, message));
			}
		}	
	}

	/**
	 * An enumeration needs at least one item; for a sub-dimension these are counted through
	 * super-dimension references. A range needs non-blank text. Other dimension types get no
	 * check, and excluded dimensions only lose the old error.
	 */
	private static void validateDimensionItems(Dimension dimension) {
		IndicatorsUtils.removeIndicators(dimension, IndicatorReasonEnum.EMPTY_DIMENSION, "Dimension Items");
		switch (dimension.getType()) {
		case enumeration:
			int numberOfItems = dimension.isSubDimension() ? 
					dimension.getSuperDimensionItemReferenceCount() : dimension.getItemCount();
			if (numberOfItems == 0) {
				if (!dimension.isExcludeFromBuild()) {
					ModelUtilities.addIndicator(dimension, new Indicator(dimension, "Dimension Items", 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.EMPTY_DIMENSION, bd.eg));
				}
			}
			break;
		case range:
			String trimmed = dimension.getRange().trim();
			if (trimmed.equals("")) {
				if (!dimension.isExcludeFromBuild()) {
					ModelUtilities.addIndicator(dimension, new Indicator(dimension, "Dimension Items", 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.EMPTY_DIMENSION, bd.eg));
				}
			}
		}
	}

	/**
	 * Rechecks the class reference of every experiment in the model.
	 */
	private static void validateExperiments(OMModel model) {
		for (OMExperiment exp: model.getExperiments()) {
			validateExperimentAoc(exp);
		}
	}
	
	/**
	 * Clears every INVALID_PROPERTY_VALUE indicator on the variable. Then an included,
	 * non-external, non-array variable needs a non-blank Value when it is constant and a non-blank
	 * Formula otherwise.
	 */
	private static void validateFormulaVariable(OMAbstractFormulaVariable formulaVariable, boolean okToRun) {
		IndicatorsUtils.removeIndicators(formulaVariable, IndicatorReasonEnum.INVALID_PROPERTY_VALUE);
		if (okToRun && !formulaVariable.isExcludeFromBuild()) {
			if (!formulaVariable.isExternal() && !formulaVariable.isArray()) {
				if (formulaVariable.isConstant()) {
					if (formulaVariable.getValue() == null || formulaVariable.getValue().trim().length() == 0) {
						ModelUtilities.addIndicator(formulaVariable, new Indicator(formulaVariable, "Value",
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.cm));
					}
				} else if (formulaVariable.getFormula() == null || formulaVariable.getFormula().trim().length() == 0) {
					ModelUtilities.addIndicator(formulaVariable, new Indicator(formulaVariable, "Formula",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.ae));
				}
			}
		}
	}
	
	/**
	 * Returns the class's statechart elements whose statechart is null; the statecharts list only
	 * sets the initial capacity of the result. Such an element gets one error, added only if none
	 * exists, while both it and the class are included. The error is removed once the element is
	 * excluded or resolved.
	 */
	public static List<OMAbstractStateChartElement> validateForUnresolvedStatechartElements(OMActiveObjectClass aoc, List<OMStatechart> statecharts) {
		List<OMAbstractStateChartElement> unresolvedElements = new ArrayList<OMAbstractStateChartElement>(statecharts.size());
		for (OMAbstractStateChartElement stateChartElem : aoc.getStateChartElements()) {
			if (stateChartElem.getStatechart() == null) {
				unresolvedElements.add(stateChartElem);
				if (!aoc.isExcludeFromBuild() && !stateChartElem.isExcludeFromBuild()) {
					if (IndicatorsUtils.findIndicators(stateChartElem, 
							IndicatorReasonEnum.UNRESOLVED_STATECHART_ELEMENT, false).size() == 0) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null,
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.UNRESOLVED_STATECHART_ELEMENT, bd.hh));
					}
				} else {
					IndicatorsUtils.removeIndicators(stateChartElem, IndicatorReasonEnum.UNRESOLVED_STATECHART_ELEMENT);
				}
			} else {
				IndicatorsUtils.removeIndicators(stateChartElem, IndicatorReasonEnum.UNRESOLVED_STATECHART_ELEMENT);
			}
		}
		return unresolvedElements;
	}

	/**
	 * Runs the animation layer walk on the container's children.
	 */
	private static void validateContainerChildren(IReadContainer container) {
		validateAnimationLayerElements(container.getChildren());
	}
	
	/**
	 * The element is cast to Abstract3DShape, so every IPure3DElement passed here must be one. The
	 * error is attached to the shape but refers to the group's "Shape Draw Mode" property, whose
	 * 3D display is off.
	 */
	private static void validatePure3DElement(IPure3DElement element) {
		Abstract3DShape any3DElement = (Abstract3DShape)element;
		IndicatorsUtils.removeIndicators(any3DElement, IndicatorReasonEnum.NOT_COMPATIBLE_ELEMENT);
		// Ignored shapes lose the error and get no new one.
		if (ModelUtilities.isIgnored(any3DElement)) {
            return;
        }
		Group g = any3DElement.getGroup();
		if (g != null && !ModelUtilities.isShowIn3D(g)) {
			ModelUtilities.addIndicator(any3DElement, new Indicator(g, "Shape Draw Mode", 
					IndicatorTypeEnum.ERROR, IndicatorReasonEnum.NOT_COMPATIBLE_ELEMENT, bd.be));
		}
	}
	
	/**
	 * Requires a non-empty envelope array for included data in an included container.
	 */
	private static void validateHistogramData(Histogram2DData histogramData, boolean okToRun) {
		IndicatorsUtils.removeIndicators(histogramData, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, 
				"Envelopes");
		
		if (!okToRun || histogramData.isExcludeFromBuild()) return;
		
		double[] envelopes = histogramData.getEnvelopes();
		if (envelopes == null || envelopes.length == 0) {
			ModelUtilities.addIndicator(histogramData, new Indicator(histogramData, "Envelopes",
					IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.ff));
		}
	}
	
	/**
	 * Validates that all model variables which are saved in snapshot are implementing Serializable.
	 * @param aoc active object class to check
	 * @return number of variables which are not implementing Serializable
	 */
	public static int validateImplementsSerializable(OMActiveObjectClass aoc) {
		// Returns 0 without checking anything unless dfn.j() equals dfn.PRO.
		int invalidVarsCount = 0;
		
		if (dfn.j() != dfn.PRO) {
			return 0;
		}

		// Parameters count only when they are saved in snapshot, are not methods and have
		// UnitType.NONE; plain variables need only the snapshot flag.
		for (OMParameter parameter: aoc.getParameters()) {
			if (isSaveInSnapshot(parameter) && !ModelUtilities.isMethod(parameter) && parameter.getUnitType() == UnitType.NONE) {
				boolean result = validateJavaPropertyType(parameter, "Type", "Type"); 
				if (!result) {
					invalidVarsCount++;
				}
			}
		}
		for (OMPlainVariable variable: aoc.getPlainVariables()) {
			if (isSaveInSnapshot(variable)) {
				boolean result = validateJavaPropertyType(variable, "Type", "Type");
				if (!result) {
					invalidVarsCount++;
				}
			}
		}
		// One collection can count up to three times: for its collection class, its element class
		// and, for map classes listed in COLLECTION_VARIABLE_MAP_CLASSES, its value class.
		for (OMCollectionVariable collection: aoc.getCollectionVariables()) {
			if (isSaveInSnapshot(collection)) {
				boolean result = validateJavaPropertyType(collection, "Collection Class", bd.hn);
				if (!result) {
					invalidVarsCount++;
				}
				result = validateJavaPropertyType(collection, "Element Class", bd.dm);
				if (!result) {
					invalidVarsCount++;
				}
				if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(collection.getCollectionClass())) {
					result = validateJavaPropertyType(collection, "Value Element Class", bd.bf);
					if (!result) {
						invalidVarsCount++;
					}
				}
			}
		}
		
		return invalidVarsCount;
	}
	
	/**
	 * The linkable is cast to Control, and its link is resolved against the nearest enclosing
	 * container element. An unresolved variable adds nothing; a variable whose type
	 * VariableLinkUtils rejects adds an error on "Link". The parent loop has no null stop, so the
	 * control must have a container element among its ancestors.
	 */
	private static void validateVariableLink(IVariableLinkable linkable, boolean okToRun) {
		Control control = (Control)linkable;
		IndicatorsUtils.removeIndicators(control, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, "Link");
		if (!okToRun || control.isExcludeFromBuild()) {
			return;
		}
		
		if (linkable.isLinkTo()) {
			OMVariableReference link = linkable.getLink();
			if (link != null) {
				OMAbstractModelElement parent = control.getParent();
				while (!(parent instanceof OMAbstractContainerElement)) {
					parent = parent.getParent();
				}
				VariableReferenceUtil.resolve(link, (OMAbstractContainerElement)parent);
				if (link.getVariable() == null) {
					return;
				}
				if (!VariableLinkUtils.isValidVariableType(control, link.getVariable())) {
					ModelUtilities.addIndicator(control, new Indicator(control, "Link",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, bd.bl));
				}
			}
		}
	}

	/**
	 * Removes collisions that have the same class as element and are either element itself or
	 * under a different parent. Other classes and same-class siblings stay. Example: for function
	 * f with a sibling function f and a function f in another container, only the sibling remains.
	 */
	private static void removeConflictingElements(OMAbstractModelElement element, List<OMAbstractModelElement> collisions) {
		OMAbstractModelElement parent = element.getParent();
		Iterator<OMAbstractModelElement> iterator = collisions.iterator();
		
		while (iterator.hasNext()) {
			OMAbstractModelElement collision = iterator.next();
			if (collision.getClass().equals(element.getClass()) &&
					(element.equals(collision) || !parent.equals(collision.getParent()))) {
				iterator.remove();
			}
		}
	}
			
	/**
	 * Holds the container's write mutex and its children collection while scanning. For an
	 * excluded container, every child loses its duplicate-name error. Otherwise each child that
	 * needs name validation is compared with all same-name elements found in the container. More
	 * than one remaining match adds a single error; one or none removes the existing ones. An
	 * excluded child finds no matches and so loses its error.
	 */
	public static void validateNameDuplication(OMAbstractContainerElement container) {
		synchronized (((AbstractContainerElement) container).getWriteMutex()) {
			Collection<OMAbstractModelElement> children = container.getChildren();
			List<OMAbstractModelElement> collisions = new ArrayList<OMAbstractModelElement>();
			
			if (container.isExcludeFromBuild()) {
				synchronized (children) {
					for (OMAbstractModelElement child: children) {
						IndicatorsUtils.removeIndicators(child, IndicatorReasonEnum.DUPLICATED_NAME);
					}
				}
			} else {
				synchronized (children) {
					for (OMAbstractModelElement child: children) {
						if (!ElementNameValidation.requiresNameDuplicationValidation(child)) continue;
						
						Collection<Indicator> indicators = IndicatorsUtils.findIndicators(child, IndicatorReasonEnum.DUPLICATED_NAME, false);
						// collisions is reused across children and cleared for each one.
						collisions.clear();
						
						if (!child.isExcludeFromBuild()) {
							// findElements is given the same filter, so only elements that take
							// part in name validation are collected.
							ModelUtilities.findElements(container, child.getName(), true, collisions, ElementNameValidation::requiresNameDuplicationValidation);
							if (child instanceof Function) {
								// drop same-class elements that are the element itself or belong to another parent
								removeConflictingElements(child, collisions);
								removeOverlappingFunctions((Function) child, collisions);
							}
							
							// Action charts and levels drop the same-class entries that are
							// themselves or sit under another parent; same-class siblings still
							// collide.
							if (child instanceof OMActionChart || child instanceof OMLevel) {
								removeConflictingElements(child, collisions);
							}
							
							// The agent link and container links of an active object class get the
							// same treatment, but only when the child is one of that class's own
							// links.
							if (child instanceof OMAgentLink || child instanceof OMContainerLink) {
								if (container instanceof OMActiveObjectClass) {
									OMActiveObjectClass aoc = (OMActiveObjectClass)container;
									if (child == aoc.getAgentLink() || aoc.getContainerLinks().contains(child)) {
										removeConflictingElements(child, collisions);
									}
								}
							}
							
							// Nested containers are checked through the IContainer overload,
							// selected by the cast, which searches from the enclosing container
							// element.
							if (ModelUtilities.isContainer(child)) {
								validateNameDuplication((IContainer)child);
							}
						}

						if (collisions.size() > 1) {
							// The error is added only if absent, so repeated validation does not
							// stack errors.
							if (indicators.isEmpty()) {
								ModelUtilities.addIndicator(child, new Indicator(child, "Name",
										IndicatorTypeEnum.ERROR, IndicatorReasonEnum.DUPLICATED_NAME, bd.dn));
							}
						} else if (!indicators.isEmpty()) {
							ModelUtilities.removeAllIndicators(child, indicators);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same scheme for a nested container. It locks the container itself and searches each child's
	 * matches in the enclosing container element found by getParentContainer. With no such
	 * container the list stays empty, and existing errors are removed.
	 */
	public static void validateNameDuplication(IContainer container) {
		synchronized (container) {
			Collection<? extends OMAbstractModelElement> children = container.getChildren();
			List<OMAbstractModelElement> collisions = new ArrayList<OMAbstractModelElement>();
			OMAbstractContainerElement rootContainer = ObjModelUtils.getParentContainer((OMAbstractModelElement) container);
			
			if (((OMAbstractModelElement) container).isExcludeFromBuild()) {
				synchronized (children) {
					for (OMAbstractModelElement child: children) {
						IndicatorsUtils.removeIndicators(child, IndicatorReasonEnum.DUPLICATED_NAME);
					}
				}
			} else {
				synchronized (children) {
					for (OMAbstractModelElement child: children) {
						if (!ElementNameValidation.requiresNameDuplicationValidation(child)) continue;
						
						Collection<Indicator> indicators = IndicatorsUtils.findIndicators(child, IndicatorReasonEnum.DUPLICATED_NAME, false);
						collisions.clear();
						
						if (!child.isExcludeFromBuild() && rootContainer != null) {
							ModelUtilities.findElements(rootContainer, child.getName(), true, collisions, ElementNameValidation::requiresNameDuplicationValidation);
						}

						if (collisions.size() > 1) {
							if (indicators.isEmpty()) {
								ModelUtilities.addIndicator(child, new Indicator(child, "Name",
										IndicatorTypeEnum.ERROR, IndicatorReasonEnum.DUPLICATED_NAME, bd.dn));
							}
						} else if (!indicators.isEmpty()) {
							ModelUtilities.removeAllIndicators(child, indicators);
						}
					}
				}
			}
		}
	}

	/**
	 * Flags each empty field of the named parameter value when the parameter type is not FIXED.
	 * Fields 0 to count-2 are tested. A field whose value is null is not flagged because
	 * "".equals(null) is false. Existing indicators are not removed here, and excluded experiments
	 * and parameters are skipped.
	 */
	private static void validateOptimizationParamValue(String property, OMOptimizationExperiment experiment) {
		if (experiment.isExcludeFromBuild()) {
			return;
		}
		// The property must name an OptimizationExperimentParamValue, or the cast fails.
		OptimizationExperimentParamValue pv = (OptimizationExperimentParamValue)ModelUtilities.getPropertyValue(experiment, property);
		if (pv.getParameter().isExcludeFromBuild()) {
			return;
		}
		int count = pv.getFieldCount();
		String value;
		for (int i = 0; i < count - 1; i++) {
			value = pv.getFieldValue(i) != null ? pv.getFieldValue(i).getCode() : null;
			if ("".equals(value) && pv.getType() != OptimizationParamTypeEnum.FIXED) {
				ModelUtilities.addIndicator(experiment, parameterValueIndicator(experiment, property, i));
			}
		}
	}
	
	/**
	 * Tests every field, but flags only range variation values whose type is not FIXED; freeform
	 * values never get an indicator from this method.
	 */
	private static void validateParamVariationValue(String property, OMParamVariationExperiment experiment) {
		if (experiment.isExcludeFromBuild()) {
			return;
		}
		FreeformParamValue pv = (FreeformParamValue)ModelUtilities.getPropertyValue(experiment, property);
		if (pv.getParameter().isExcludeFromBuild()) {
			return;
		}
		int count = pv.getFieldCount();
		String value;
		for (int i = 0; i < count; i++) {
			value = pv.getFieldValue(i) != null ? pv.getFieldValue(i).getCode() : null;
			if ("".equals(value) && pv instanceof OMRangeVariationParamValue) {
				RangeVariationParamTypeEnum type = ((OMRangeVariationParamValue)pv).getType();
				if (type != RangeVariationParamTypeEnum.FIXED) {
					ModelUtilities.addIndicator(experiment, parameterValueIndicator(experiment, property, i));
				}	
			}
		}
	}

	/**
	 * Acts only for the four listed property names, so callers pass "Fill Color" to force a check;
	 * any other name leaves indicators untouched. An included polyline that has a fill color or
	 * material but is rejected by checkPolylineMayBeFilled gets one error, added once. Otherwise
	 * the error is removed.
	 */
	private static void validatePolylineFill(String prop, Polyline polyline, boolean okToRun) {
		if (prop.equals("pointlist changed") || prop.equals("Fill Color") 
				|| prop.equals("Shape Draw Mode") || prop.equals("Child added")){
			if (!polyline.isExcludeFromBuild() && okToRun && (polyline.getFillColor() != null || polyline.getFillMaterial() != null) && 
					!ModelUtilities.checkPolylineMayBeFilled(polyline)) { 
				if (IndicatorsUtils.findIndicators(polyline, IndicatorReasonEnum.POLYLINE_MAY_NOT_BE_FILLED, 
						false).size() == 0) {
					ModelUtilities.addIndicator(polyline, new Indicator(polyline, "Fill Color",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.POLYLINE_MAY_NOT_BE_FILLED,
							bd.kj));
				}
			} else {
				IndicatorsUtils.removeIndicators(polyline, IndicatorReasonEnum.POLYLINE_MAY_NOT_BE_FILLED);
			}
		}
	}

	/**
	 * Same pattern for walls: the error applies to a closed wall whose filling type is not NO_FILL
	 * and which reports that it cannot be filled.
	 */
	private static void validateWallFill(String prop, Wall wall, boolean okToRun) {
		if (prop.equals("pointlist changed") || prop.equals("Wall Filling Type") 
				|| prop.equals("Polyline closed") || prop.equals("Shape Draw Mode") 
				|| prop.equals("Child added")){
			if (!wall.isExcludeFromBuild() && okToRun && wall.getFillingType() != WallFillingTypeEnum.NO_FILL 
					&& wall.isClosed() && !wall.mayBeFilled()) { 
				if (IndicatorsUtils.findIndicators(wall, IndicatorReasonEnum.WALL_MAY_NOT_BE_FILLED, 
						false).size() == 0) {
					ModelUtilities.addIndicator(wall, new Indicator(wall, "Wall Filling Type",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.WALL_MAY_NOT_BE_FILLED,
							bd.ac));
				}
			} else {
				IndicatorsUtils.removeIndicators(wall, IndicatorReasonEnum.WALL_MAY_NOT_BE_FILLED);
			}
		}
	}

	/**
	 * True for an animation layer element shown in 3D, or for any Window3D; && binds tighter than
	 * ||.
	 */
	private static boolean isShown3DElement(Object model){
		return model instanceof OMAbstractAnimationLayerElement && ModelUtilities.isShowIn3D((OMAbstractAnimationLayerElement)model) ||
				model instanceof Window3D;
	}
	
	/**
	 * A rename schedules a delayed duplicate check of the element itself when it is a container
	 * element, otherwise of its parent. Other renames do nothing here.
	 */
	private void validateRenamedElement(final String prop, final OMAbstractModelElement elem,
			final OMAbstractModelElement parent) {
		if (parent instanceof OMAbstractContainerElement || elem instanceof OMAbstractContainerElement) {
			scheduleNameValidation((OMAbstractContainerElement)(elem instanceof OMAbstractContainerElement? elem: parent));
		}
	}
	
	/**
	 * Reruns the checks for one element's own type, as after a change of its Exclude From Build
	 * flag. In the else-if chain an element gets only the first matching branch, so a Polyline,
	 * Wall or Arc never reaches the generic IGroupable branch. The markup GIS check runs for every
	 * element.
	 */
	private static void validateChangedElement(final String prop, final OMAbstractModelElement elem) {
		if (elem instanceof OMAbstractContainerElement) {
			OMAbstractContainerElement container = (OMAbstractContainerElement)elem;
			validateContainerElement(container);
			if (elem instanceof OMActiveObjectClass) { // always container
				validateActiveObjectClass((OMActiveObjectClass)elem);
			} else if (elem instanceof OMExperiment) {
				validateExperimentAoc((OMExperiment) elem);
				if (elem instanceof OMOptimizationExperiment) {
					OMOptimizationExperiment oe = (OMOptimizationExperiment)elem;
					// Each "Parameter Value i" key is cleared right before its field is checked,
					// so stale errors for every index disappear.
					int count = oe.getParameterValuesStore().getParametersAndValues().size();
					for (int i = 0; i < count; i++) {
						IndicatorsUtils.removeIndicators(elem, "Parameter Value " + i);
						validateOptimizationParamValue("Parameter Value " + i, oe);
					}
				} else if (elem instanceof OMParamVariationExperiment) {
					OMParamVariationExperiment pve = (OMParamVariationExperiment)elem;
					// Freeform and range variation values use different keys; the key prefix and
					// the count follow the experiment's current mode.
					boolean freeform = pve.isUseFreeformParameters();
					int count = freeform ? 
							pve.getFreeformParamValues().getParametersAndValues().size() :
							pve.getRangeVariationParamValues().getParametersAndValues().size();
					String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
					for (int i = 0; i < count; i++) {
						IndicatorsUtils.removeIndicators(elem, paramValName + i);
						validateParamVariationValue(paramValName + i, pve);
					}
				}
			}
		} else if (elem instanceof OMConnector) {
			boolean okToRun = !((OMConnector) elem).getParent().isExcludeFromBuild();
			validateConnectors(okToRun, new OMConnector[]{(OMConnector)elem});
		} else if (elem instanceof IVariableLinkable) {
			Control control = (Control)elem;
			boolean okToRun = !control.getParent().isExcludeFromBuild();
			validateVariableLink((IVariableLinkable)elem, okToRun);
		} else if (elem instanceof AbstractFormulaVariable) {
			boolean okToRun = !((AbstractFormulaVariable) elem).getParent().isExcludeFromBuild();
			validateFormulaVariable((AbstractFormulaVariable)elem, okToRun);
		} else if (elem instanceof Polyline) {
			boolean okToRun = !((Polyline) elem).getParent().isExcludeFromBuild();
			validatePolylineFill("Fill Color", (Polyline)elem, okToRun);
		} else if (elem instanceof Wall) {
			// Walls use isIgnored rather than the parent's exclude flag.
			boolean okToRun = !ModelUtilities.isIgnored(elem);
			validateWallFill("Wall Filling Type", (Wall)elem, okToRun);
		} else if (elem instanceof Arc) {
			boolean okToRun = !((Arc) elem).getParent().isExcludeFromBuild();
			validateArcFill("Fill Color", (Arc)elem, okToRun);
		} else if (elem instanceof IGroupable) {
			if (elem instanceof Group) {
				validateContainerChildren((IReadContainer)elem);
			} else if (elem instanceof IPure3DElement) {
				validatePure3DElement((IPure3DElement)elem);
			} else {
				validateGroupable((IGroupable)elem);
			}
		} else if (elem instanceof Dimension) {
			validateDimensionRangeIndicator((OMDimension)elem);
			validateDimensionSubrange((Dimension)elem, true);
			validateDimensionItems((Dimension)elem);
		} else if (elem instanceof OMEmbeddedObject) {
			// Skipped when the parent is excluded, or when the referenced class resolves and is
			// excluded; an unresolved reference is still checked.
			boolean okToRun = !((OMEmbeddedObject) elem).getParent().isExcludeFromBuild();
			if (okToRun) {
				OMEmbeddedObject embObj = (OMEmbeddedObject) elem;
				okToRun = (!embObj.getAocReference().isResolved() 
						|| !embObj.getAocReference().getElement().isExcludeFromBuild());
			}
			validateEmbeddedObject((OMEmbeddedObject) elem, okToRun);
		} else if (elem instanceof OMAbstractChart) {
			boolean okToRun = !((OMAbstractChart) elem).getParent().isExcludeFromBuild();
			validateChart((OMAbstractChart) elem, okToRun);
		} else if (elem instanceof OMTableFunction) {
			boolean okToRun = !((OMTableFunction) elem).getParent().isExcludeFromBuild();
			validateTableFunction((OMTableFunction)elem, okToRun);
		} else if (elem instanceof OMCustomDistribution) {
			boolean okToRun = !((OMCustomDistribution) elem).getParent().isExcludeFromBuild();
			validateCustomDistribution((OMCustomDistribution)elem, okToRun);
		} else if (elem instanceof Histogram2DData) {
			boolean okToRun = !((Histogram2DData) elem).getParent().isExcludeFromBuild();
			validateHistogramData((Histogram2DData)elem, okToRun);
		} else if (elem instanceof OMParameter) {
			OMParameter parameter = (OMParameter) elem;
			Collection<OMOptimizationExperiment> experiments = parameter.getModel().getOptimizationExperiments();
			for (OMOptimizationExperiment experiment : experiments) {
				int count = experiment.getParameterValuesStore().getParametersAndValues().size();
				// Also clears the key one past the last index. For example, "Parameter Value 3" is
				// cleared after the count drops from 4 to 3, so the error of a removed parameter
				// goes away.
				IndicatorsUtils.removeIndicators(experiment, "Parameter Value " + count);
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(experiment, "Parameter Value " + i);
					validateOptimizationParamValue("Parameter Value " + i, experiment);
				}
			}
			Collection<OMParamVariationExperiment> pves = parameter.getModel().getParamVariationExperiments();
			for (OMParamVariationExperiment pve : pves) {
				boolean freeform = pve.isUseFreeformParameters();
				int count = freeform ? pve.getFreeformParamValues().getParametersAndValues().size() : pve.getRangeVariationParamValues().getParametersAndValues().size();
				String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
				IndicatorsUtils.removeIndicators(pve, paramValName + count);
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(pve, paramValName + i);
					validateParamVariationValue(paramValName + i, pve);
				}
			}
		}
		validateMarkupOwner(elem);
	}

	/**
	 * On a child add or remove, or an x/y move, finds the active object class whose connectors may
	 * be affected. It looks through a removed port, a port that is the event source, a port in an
	 * added list, or an embedded object whose class has ports. With a class found, all its
	 * connectors are rechecked; without one, only connectors found in the added list. The check is
	 * scheduled, not run at once.
	 */
	private static void validateConnectorsChanged(String prop, Object newValue, Object oldValue, Object elem) {
		if (prop.equals("Child added") || prop.equals("Child removed") || prop.equals("x") || prop.equals("y")) {
			@SuppressWarnings("unchecked")
			List<OMConnector> connectors= new ArrayList<OMConnector>();
			
			OMActiveObjectClass parent = null;
			if (oldValue instanceof OMPort) {
				parent = (OMActiveObjectClass)((OMPort) oldValue).getParent();
			} else if (elem instanceof OMPort) {
				parent = (OMActiveObjectClass)((OMPort) elem).getParent();
			} else if (newValue instanceof List<?>){
				// Connectors are collected until the first port is met; that port's class then
				// replaces the collected list with all of its connectors.
				for (Object o: (List<?>) newValue) {
					if (o instanceof OMConnector) {
						connectors.add((OMConnector)o);
					} else if (o instanceof OMPort) {
						parent = (OMActiveObjectClass)((OMPort) o).getParent();
						break;
					}
				}
			} else if (elem instanceof OMEmbeddedObject && ((OMEmbeddedObject)elem).getAocReference().isResolved() 
					&& !((OMEmbeddedObject) elem).getAocReference().getElement().getPorts().isEmpty()) {
				parent = (OMActiveObjectClass)((OMEmbeddedObject) elem).getParent();
			}
			
			if (parent != null) {
				connectors = parent.getConnectors();
			}
			if (!connectors.isEmpty()) {
				OMConnector cxs[] = connectors.toArray(new OMConnector[connectors.size()]);
				// okToRun comes from the class or, when there is none, from the first connector's
				// parent.
				boolean okToRun = parent != null ? !parent.isExcludeFromBuild() : !cxs[0].getParent().isExcludeFromBuild();
				scheduleConnectorValidation(okToRun, cxs);
			}
		}

		// Editing a connector's points rechecks only that connector.
		if (elem instanceof OMConnector) {
			if (prop.equals("pointlist changed")) {
				boolean okToRun = !((OMConnector)elem).isExcludeFromBuild();
				scheduleConnectorValidation(okToRun, (OMConnector)elem);
			}
		}
	}
	
	/**
	 * A connector that is included, with okToRun true, and lacks a source or target gets one
	 * HANGING_CONNECTOR error, added once; otherwise the error is removed. The loop runs on the
	 * display thread through syncExec.
	 */
	private static void validateConnectors(boolean okToRun, final OMConnector... connectors) {
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				for (OMConnector connector: connectors) {
					if (okToRun && !connector.isExcludeFromBuild() && (connector.getSource() == null 
							|| connector.getTarget() == null)) {
						if (IndicatorsUtils.findIndicators(connector, IndicatorReasonEnum.HANGING_CONNECTOR, 
								false).size() == 0) {
							ModelUtilities.addIndicator(connector, new Indicator(connector, null,
									IndicatorTypeEnum.ERROR, IndicatorReasonEnum.HANGING_CONNECTOR, bd.bb));
						}
					} else {
						IndicatorsUtils.removeIndicators(connector, IndicatorReasonEnum.HANGING_CONNECTOR);
					}
				}
			}
		});
	}
	
	/**
	 * Runs validateConnectors in a UI job scheduled with a 1500 ms delay; an empty array schedules
	 * nothing. Each call schedules its own job, and repeated requests are not merged.
	 */
	private static void scheduleConnectorValidation(boolean okToRun, final OMConnector... connectors) {
		if (connectors.length == 0) {
            return;
        }
		Job job = new UIJob(bd.el) {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				validateConnectors(okToRun, connectors);
				return Status.OK_STATUS;
			}
			
		};
		job.schedule(1500);
	}

	/**
	 * Checks the variable links of animation layer elements in every active object class and every
	 * experiment of the model.
	 */
	public static void validateVariableReferences(OMModel model) {
		for (OMActiveObjectClass aoc: model.getActiveObjectClasses()) {
	 		validateAnimationLayers(aoc);
		}
		
		for (OMExperiment exp: model.getExperiments()) {
			validateAnimationLayers(exp);
		}
	}
	
	/**
	 * Acts only for the four listed property names. An included arc that has a fill color or
	 * material, a non-zero dZ and is shown in 3D gets one ARC_MAY_NOT_BE_FILLED error; otherwise
	 * the error is removed.
	 */
	private static void validateArcFill(String prop, Arc arc, boolean okToRun) {
		if (prop.equals("dZ") || prop.equals("Fill Color") 
				|| prop.equals("Shape Draw Mode") || prop.equals("Child added")){
			if (!arc.isExcludeFromBuild() && okToRun && (arc.getFillColor() != null || arc.getFillMaterial() != null) 
					&& arc.getDZ() != 0 && ModelUtilities.isShowIn3D(arc)) { 
				if (IndicatorsUtils.findIndicators(arc, IndicatorReasonEnum.ARC_MAY_NOT_BE_FILLED, 
						false).size() == 0) {
					ModelUtilities.addIndicator(arc, new Indicator(arc, "Fill Color",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.ARC_MAY_NOT_BE_FILLED,
							bd.aa));
				}
			} else {
				IndicatorsUtils.removeIndicators(arc, IndicatorReasonEnum.ARC_MAY_NOT_BE_FILLED);
			}
		}
	}
	
	/**
	 * Adds an error when the element's group draws in 3D and the element is not an IElement3D, or
	 * is a Curve or RoundRectangle, which count as incompatible even though they are 3D elements.
	 * Ignored elements only lose the old error.
	 */
	private static void validateGroupable(IGroupable element) {
		OMAbstractModelElement any3DElement = (OMAbstractModelElement)element;
		IndicatorsUtils.removeIndicators(any3DElement, IndicatorReasonEnum.NOT_COMPATIBLE_ELEMENT);
		if (ModelUtilities.isIgnored(any3DElement)) {
            return;
        }
		OMGroup g = element.getGroup();
		
		if (g != null && ModelUtilities.getDrawMode(g) == ShapeDrawModeEnum.SHAPE_DRAW_3D && 
				!(any3DElement instanceof IElement3D && !(any3DElement instanceof Curve) && 
				!(any3DElement instanceof RoundRectangle))) {
			ModelUtilities.addIndicator(any3DElement, new Indicator(any3DElement, "Shape Draw Mode", 
					IndicatorTypeEnum.ERROR, IndicatorReasonEnum.NOT_COMPATIBLE_ELEMENT, bd.ga));
		}
	}
	
	/**
	 * Validates statechart elements of the given active object class: connection problems,
	 * hanging elements and intersecting states.
	 * <p>
	 * Validates only elements which are present as aoc child.
	 * @param aoc active object class to check.
	 */
	public static void validateStatechartElements(final OMActiveObjectClass aoc) {
		// Runs under the class's write mutex. It first removes STATECHART_REASONS indicators from
		// statechart elements that are direct children of the class, and stops there if the class
		// is excluded. Otherwise it rechecks those children and finally tests every pair of states
		// for overlap.
		synchronized (((AbstractContainerElement) aoc).getWriteMutex()) {
			
			//cleanup existing indication
			for (OMAbstractStateChartElement stateChartElem : aoc.getStateChartElements()) {
				if (!aoc.getChildren().contains(stateChartElem)) {
					continue;
				}
				Collection<Indicator> indications = IndicatorsUtils.findIndicators(stateChartElem, STATECHART_REASONS, false);
				if (!indications.isEmpty()) {
					ModelUtilities.removeAllIndicators(stateChartElem, indications);
				}
			}
			if (aoc.isExcludeFromBuild()) return;
			
			// validate all elements
			for (OMAbstractStateChartElement stateChartElem : aoc.getStateChartElements()) {
				if (!aoc.getChildren().contains(stateChartElem)) {
					continue;
				}
				
				//Validate composite states
				if (stateChartElem instanceof OMState && !stateChartElem.isExcludeFromBuild()) {
					OMState state = (OMState) stateChartElem;
					if (StateChartUtilities.isComposite(state)) {
						OMInitialStatePointer external = StateChartUtilities.getInternalISP(state);
						if (external == null && (!state.getIncomingConnections().isEmpty() || 
								StateChartUtilities.getShallowHistoryState(state) != null || 
								StateChartUtilities.getDeepHistoryState(state) != null)) {
							ModelUtilities.addIndicator(state, new Indicator(state, null,
									IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.de));
						}
						int numberOfISPs = 0;
						for (OMAbstractStateChartElement element : state.getChildElements()) {
							if (element.isExcludeFromBuild()) continue; // ignores elements with ignore build set to true
							if (ModelUtilities.isInitialStatePointer(element)) {
								++numberOfISPs;
								OMInitialStatePointer ispElement = (OMInitialStatePointer)element;
								if (ispElement.getParentState() != null) {
									IndicatorTypeEnum indicatorType = 
											StateChartUtilities.validateISP(ispElement, ispElement.getParentState());
									if (indicatorType != null) {
										ModelUtilities.addIndicator(ispElement, new Indicator(ispElement,
												null, indicatorType, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM,
												indicatorType == IndicatorTypeEnum.ERROR ? bd.am : bd.cl));
									}
								}								
							}
						}
						if (numberOfISPs > 1) {
							ModelUtilities.addIndicator(state, new Indicator(state, null,
									IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.fg));
						}
					}
					
				} else if (stateChartElem instanceof OMEntryPoint && !stateChartElem.isExcludeFromBuild()) {
					OMEntryPoint ep = (OMEntryPoint)stateChartElem;
					if (ep.getParentState() != null) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null,
								IndicatorTypeEnum.WARNING, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.eb));
					}
				}
				// A new if chain starts here, independent of the state and entry point checks
				// above.
				if (stateChartElem instanceof OMHistoryState && !stateChartElem.isExcludeFromBuild()) {
					OMHistoryState hs = (OMHistoryState)stateChartElem;
					// check that history state resides inside composite state 
					if (hs.getParentState() == null || 
							!StateChartUtilities.isComposite(hs.getParentState())) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null,
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.HANGING_STATECHART_ELEMENT, bd.a));
					}
					// check that history state has no outgoing connections
					if (!hs.getOutgoingConnections().isEmpty()) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null, 
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.lj));
					}
				} else if (stateChartElem instanceof OMFinalState && !stateChartElem.isExcludeFromBuild()) {
					OMFinalState fs = (OMFinalState)stateChartElem;
					if (!fs.getOutgoingConnections().isEmpty()) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null, 
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.ig));
					}
				} else if (stateChartElem instanceof OMBranch && !stateChartElem.isExcludeFromBuild()) {
					// A branch needs at least one outgoing connection and at most one included
					// default transition. Each included non-default transition with a blank
					// condition gets a warning on its Condition property.
					OMBranch branch = (OMBranch)stateChartElem;
					if (branch.getOutgoingConnections().isEmpty()) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null,
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.lf));
					} else {
						//check count of default transitions
						int counter = 0;
						for (IConnection connection : branch.getOutgoingConnections()) {
							if (connection instanceof OMTransition && !((OMTransition) connection).isExcludeFromBuild()) {
								OMTransition transition = (OMTransition)connection;
								if (transition.isDefaultTransition()) {
									++counter;
								} else if (transition.getCondition() == null || transition.getCondition().trim().length() == 0) {
									ModelUtilities.addIndicator(transition, new Indicator(transition, "Condition",
											IndicatorTypeEnum.WARNING, IndicatorReasonEnum.REQUIRED_PROPERTY_VALUE_MISSING, bd.ch));
								}
							}
						}
						if (counter > 1) {
							ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null, 
									IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATE_CONNECTION_PROBLEM, bd.ad));
						}
					}
				} else if (stateChartElem instanceof IConnection && !stateChartElem.isExcludeFromBuild()) {
					// A connection without a target is hanging; a missing source counts only for
					// transitions. The message names the kind of connection.
					IConnection connection = (IConnection)stateChartElem;
					if (connection.getTarget() == null || (connection.getSource() == null && connection instanceof OMTransition)) {
						ModelUtilities.addIndicator(stateChartElem, new Indicator(stateChartElem, null,
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.HANGING_STATECHART_ELEMENT,
								String.format(bd.n, connection instanceof OMTransition ? bd.bk : 
									connection instanceof OMEntryPoint ? bd.ag : bd.cn)));
					}
				}
			}
			
			// Pairwise overlap test over all base states of the class. The inner loop skips up to
			// and including state1, so each unordered pair is compared once: for states A, B and C
			// the pairs are A-B, A-C and B-C. Two states are marked when their boxes intersect and
			// neither strictly encloses the other, so a state drawn fully inside another is not
			// reported.
			Set<OMBaseState> intersected = new HashSet<>();
			// Unlike the checks above, this collection is not limited to direct children of the
			// class.
			Collection<OMBaseState> filtred = new FilteredCollection<OMAbstractStateChartElement, OMBaseState>(
			        aoc.getStateChartElements(), OMBaseState.class);
			Iterator<OMBaseState> it = filtred.iterator();
			while (it.hasNext()) {
				OMBaseState state1 = it.next();
				GRectangle stateRect1 = stateRectangle(state1);
				boolean checkIntersect = true;
				Iterator<OMBaseState> it2 = filtred.iterator();
				while (it2.hasNext()) {
					OMBaseState state2 = it2.next();
					if (checkIntersect) {
						if (state1 == state2) {
							checkIntersect = false;
						}
						continue;
					}
					GRectangle stateRect2 = stateRectangle(state2);
					if (stateRect1.intersects(stateRect2) && 
							!isEnclosedBy(stateRect2, stateRect1) && !isEnclosedBy(stateRect1, stateRect2)) {
						intersected.add(state1);
						intersected.add(state2);
					}
				}
			}

			// Excluded states get no error, but they can still cause their partner in an overlap
			// to be marked.
			for (OMAbstractStateChartElement intersectedElement : intersected) {
				if (!intersectedElement.isExcludeFromBuild()) {
					ModelUtilities.addIndicator(intersectedElement, new Indicator(intersectedElement, null, 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATECHART_ELEMENTS_INTRESECTION, bd.me));
				}
			}
		}
	}
	
	/**
	 * Checks that an included sub-dimension's range lies inside its super-dimension's range, then
	 * recurses into tree children. Below an excluded dimension, okToRun is passed as false. An
	 * unresolved dimension is skipped together with its subtree.
	 */
	private static void validateDimensionSubrange(final Dimension dimension, boolean okToRun) {
		IndicatorsUtils.removeIndicators(dimension, IndicatorReasonEnum.INVALID_DIMENSION_SUBRANGE, "Dimension range");
		OMDimension parent = null;
		if (dimension.isResolved()) {
			if (dimension.isSubDimension() && !dimension.isExcludeFromBuild() && okToRun) {
				parent = dimension.getSuperDimensionReference().getElement();
				if (!rangeContainsRange(parent, dimension)) {
					ModelUtilities.addIndicator(dimension, new Indicator(dimension, "Dimension range", 
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_DIMENSION_SUBRANGE, bd.he));
				}
			}
			for (Dimension subDimension: dimension.getTreeChildren()) {
				validateDimensionSubrange(subDimension, !dimension.isExcludeFromBuild());
			}
		}
	}

	/**
	 * Clears both table function reasons. Unless values come from a database, it then flags an
	 * approximation order that is not below the value count, for example order 3 with three
	 * values. That check ignores okToRun and the exclude flag, while the empty-values error
	 * respects both.
	 */
	private static void validateTableFunction(OMTableFunction tableFunction, boolean okToRun) {
		IndicatorsUtils.removeIndicators(tableFunction, IndicatorReasonEnum.INVALID_NUMBER_OF_VALUES_IN_TF);
		IndicatorsUtils.removeIndicators(tableFunction, IndicatorReasonEnum.INVALID_APPROXIMATION_ORDER_IN_TF);
		
		if (tableFunction.getInterpolationMethod() == InterpolationMethodEnum.APPROXIMATION && 
				!tableFunction.isLoadFromDatabase()) {
			int numberOfValues = tableFunction.getValues().size();
			if (tableFunction.getApproximationOrder() >= numberOfValues) {
				ModelUtilities.addIndicator(tableFunction, new Indicator(tableFunction, "Approximation Order",
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_APPROXIMATION_ORDER_IN_TF, String.format(bd.nj, numberOfValues)));
			}
		}
		
		if (tableFunction.getValues().size() == 0) {
			if (okToRun && !tableFunction.isExcludeFromBuild()) {
				ModelUtilities.addIndicator(tableFunction, lookupValuesIndicator(tableFunction));
			}
		}
	}
	
	/**
	 * Clears both reasons. For an included distribution that is not loaded from a database, it
	 * then reports emptiness alone, or else each data problem of its type and definition; several
	 * indicators can result under the same property.
	 */
	private static void validateCustomDistribution(OMCustomDistribution customDistribution, boolean okToRun) {
		IndicatorsUtils.removeIndicators(customDistribution, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_EMPTY);
		IndicatorsUtils.removeIndicators(customDistribution, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA);
		
		if (!okToRun || customDistribution.isIgnored() || customDistribution.isLoadFromDatabase()) {
			return;
		}
		if (CustomDistributionUtils.isEmpty(customDistribution)) {
			ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values", 
					IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_EMPTY, bd.ed));
			return;
		}
		
		switch(customDistribution.getType()) {
		case DISCRETE:
			switch (customDistribution.getDefinitionType()) {
			case FREQUENCY_TABLE:
				// Discrete weights must sum to more than zero.
				if (customDistribution.getValues().stream().mapToDouble(v -> v.getValue()).sum() <= 0) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.fk));
				}
				break;
			case OPTIONS:
				if (customDistribution.getOptionValues().stream().mapToDouble(v -> v.getValue()).sum() <= 0) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.fk));
				}
				break;
			}
			break;
		case CONTINUOUS:
			switch (customDistribution.getDefinitionType()) {
			case FREQUENCY_TABLE:
				// A continuous frequency table needs at least two values and a positive total
				// weight; for integer values, containsInt must also accept them.
				if (customDistribution.getValues().size() < 2) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.dh));
				}
				if (customDistribution.getValues().stream().mapToDouble(v -> v.getValue()).sum() <= 0) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.fk));
				}
				if (customDistribution.isIntegerValues() && !CustomDistributionUtils.containsInt(customDistribution.getValues())) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
						IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.bm));
				}
				break;
			case OBSERVED_SAMPLES:
				if (customDistribution.getSample().size() < 2) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.dh));					
				}
				
				// For integer values, the samples must span an integer: n = floor(max) -
				// ceil(min). Samples 2.2 and 2.7 give 2 - 3 = -1 and an error; samples 2.2 and 3.1
				// give 0 and pass.
				if (customDistribution.isIntegerValues()) {
					double minValue = customDistribution.getSample().stream().mapToDouble(Double::doubleValue).min().getAsDouble();

					double n = Math.floor(customDistribution.getSample().stream().mapToDouble(Double::doubleValue).max().getAsDouble()) - Math.ceil(minValue);
					
					if (n < 0) {
						ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, String.format(bd.bm)));
					}					
				}
				break;
			case RANGES:
				// Reports the first intersecting pair, the first range whose start is after its
				// end, a total weight of zero or less, and, for integer values, the first range
				// that containsInt rejects.
				OMRangeValue[] intersecting = CustomDistributionUtils.findIntersectingRanges(customDistribution);
				if (intersecting != null) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, String.format(bd.kn, 
							intersecting[0].getStart(), intersecting[0].getEnd(), intersecting[1].getStart(), intersecting[1].getEnd())));
				}
				OMRangeValue misplaced = customDistribution.getRanges().stream().filter(r -> r.getStart() > r.getEnd()).findFirst().orElse(null);
				if (misplaced != null) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, String.format(bd.fa, misplaced.getStart(), misplaced.getEnd())));
				}
				if (customDistribution.getRanges().stream().mapToDouble(v -> v.getValue()).sum() <= 0) {
					ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
							IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, bd.fk));
				}
				if (customDistribution.isIntegerValues()) {
					OMRangeValue notIntegerRange = customDistribution.getRanges().stream().filter(r -> !CustomDistributionUtils.containsInt(r)).findFirst().orElse(null);
					if (notIntegerRange != null) {
						ModelUtilities.addIndicator(customDistribution, new Indicator(customDistribution, "Custom Distribution Values",
								IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CUSTOM_DISTRIBUTION_INVALID_DATA, String.format(bd.bm, notIntegerRange.getStart(), notIntegerRange.getEnd())));
					}
				}
				break;
			}
			break;
		}
	}
		
	/**
	 * Whole-model pass after opening. In order it checks parameter values of every experiment, the
	 * class references of experiments and the run configuration, variable links, dimension ranges,
	 * every top-level container, the active object classes and OMOmniverseConnector elements, and
	 * finally builds the name cache. Unlike the event handlers, it does not clear parameter value
	 * keys first.
	 */
	public void validateWholeModelOnOpen(OMModel model) {
		for (OMOptimizationExperiment p: model.getOptimizationExperiments()) {
			int count = p.getParameterValuesStore().getParametersAndValues().size();
			for (int i = 0; i < count; i++) {
				validateOptimizationParamValue("Parameter Value " + i, p);
			}
		}
		
		for (OMParamVariationExperiment p: model.getParamVariationExperiments()) {
			boolean freeform = p.isUseFreeformParameters();
			int count = freeform ? p.getFreeformParamValues().getParametersAndValues().size() : p.getRangeVariationParamValues().getParametersAndValues().size();
			String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
			for (int i = 0; i < count; i++) {
				validateParamVariationValue(paramValName + i, p);
			}
		}
		
		validateExperiments(model);
		validateVariableReferences(model);
		validateRunConfigurationAoc(model.getRunConfiguration());

		for (OMDimension dimension: model.getDimensions()) {
			validateDimensionRangeIndicator(dimension);
		}
		
		for (OMAbstractModelElement ame: model.getChildren()) {
			if (ame instanceof OMAbstractContainerElement) {
				validateContainerElement((OMAbstractContainerElement) ame);
			}
			if (ame instanceof OMActiveObjectClass) {
				validateActiveObjectClass((OMActiveObjectClass)ame);
			}
		}
		validateOmniverseConnectors(model);
		
		// Passing the model as the added child builds a fresh name map for each top-level
		// container, the run configuration and each embedded object. The context is passed as the
		// event source, which that branch does not read.
		updateElementNameMaps("Child added", this.context, null, model);
	}

	/**
	 * Allows at most one OMOmniverseConnector that is not ignored across all containers of the
	 * model; limit(2) stops counting at two. With two or more, each enabled connector gets an
	 * error keyed by its own name and ignored ones lose theirs. Otherwise every connector loses
	 * the error.
	 */
	private void validateOmniverseConnectors(OMModel model) {
		List<OMOmniverseConnector> allConnectors = model.getContainers().stream()
				.flatMap(c -> c.getOmniverseConnectors().stream()).toList();

		long enabledCount = allConnectors.stream().filter(x -> !x.isIgnored()).limit(2).count();
		if (enabledCount > 1) {
			for (OMOmniverseConnector c : allConnectors) {
				if (c.isIgnored()) {
					IndicatorsUtils.removeIndicators(c, IndicatorReasonEnum.INVALID_OMNIVERSE_CONNECTORS_COUNT);
				}
				else {
					ModelUtilities.addIndicator(c, new Indicator(c, c.getName(), IndicatorTypeEnum.ERROR,
							IndicatorReasonEnum.INVALID_OMNIVERSE_CONNECTORS_COUNT, bd.gi));
				}
			}
		}
		else {
			allConnectors.forEach(c -> IndicatorsUtils.removeIndicators(c, IndicatorReasonEnum.INVALID_OMNIVERSE_CONNECTORS_COUNT));
		}
	}

	/**
	 * Convenience form for names that do not come from an extended class.
	 */
	private static void addToNameMap(final Map<String, List<OMAbstractModelElement>> nameMap, 
			final OMAbstractModelElement ame, String name) {
		addToNameMap(nameMap, ame, name, false);
	}

	/**
	 * Skips elements that need no name validation, as well as functions and action charts, which
	 * validateNameDuplication handles separately. A new name maps to an immutable singleton list.
	 * A second distinct element copies it into an ArrayList, later ones are appended, and an
	 * element already listed is not added again. Example: adding a, then b, then a under "x" gives
	 * [a, b].
	 */
	private static void addToNameMap(final Map<String, List<OMAbstractModelElement>> nameMap, 
			final OMAbstractModelElement ame, String name, boolean isFromExtendsClass) {
		if (ElementNameValidation.requiresNameDuplicationValidation(ame, isFromExtendsClass)) {
			if (ame instanceof Function || ame instanceof OMActionChart) {
				//ignore methods and action charts
			} else {
				List<OMAbstractModelElement> elements = nameMap.get(name);			
				if (elements == null) {
					nameMap.put(name, Collections.singletonList(ame));
				} else {
					if (!elements.contains(ame)) {
						if (elements.size() == 1) {
							elements = new ArrayList<OMAbstractModelElement>(2);
							elements.add(nameMap.get(name).get(0));
							nameMap.put(name, elements);
						}
						elements.add(ame);
					}
				}
			}
		}
	}
	
	/**
	 * Convenience form that starts outside any extended class.
	 */
	private Map<String, List<OMAbstractModelElement>> collectElementNames(final Map<String, List<OMAbstractModelElement>> nameMap, IReadContainer container) {
		return collectElementNames(nameMap, container, false);
	}
	
	/**
	 * Collects the names of a container tree into nameMap. An embedded object contributes only its
	 * statistics. An active object class that extends another first adds the parent class tree
	 * with isFromExtendsClass true, which recurses through further ancestors. Then children are
	 * added, nested containers recursively, and finally the container's own name.
	 */
	private Map<String, List<OMAbstractModelElement>> collectElementNames(final Map<String, List<OMAbstractModelElement>> nameMap, IReadContainer container, boolean isFromExtendsClass) {
		//Special case of embedded object: only statistics names are collected
		if (container instanceof OMEmbeddedObject) {
			OMEmbeddedObject embeddedObject = (OMEmbeddedObject)container;
			for (OMStatisticsItem statistics: embeddedObject.getStatistics()) {
				addToNameMap(nameMap, statistics, statistics.getName(), isFromExtendsClass);
			}
		} else {
			if (container instanceof OMActiveObjectClass) {
				// gather elements for extended object as well
				OMActiveObjectClass aoc = (OMActiveObjectClass) container;
				if (ModelUtilities.isAOCExtendsAOC(aoc)) {
					collectElementNames(nameMap, (IContainer) aoc.getExtendsReference().getElement(), true);
				}
			}

			for (OMAbstractModelElement ame: container.getChildren()) {
				if (ModelUtilities.isContainer(ame)) {
					collectElementNames(nameMap, (IContainer)ame, isFromExtendsClass);
				} else {
					addToNameMap(nameMap, ame, ame.getName(), isFromExtendsClass);
				}
			}	
			addToNameMap(nameMap, (OMAbstractModelElement)container, ((OMAbstractModelElement)container).getName(), isFromExtendsClass);
		}
		return nameMap;
	}
	
	/**
	 * Ignores events without a property name, from sources that are not model elements, or from
	 * library element controllers. Indicator add, remove and change events are ignored too, so
	 * indicators added during validation queue no new events.
	 */
	private static boolean isIgnoredEvent(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName == null || !(evt.getSource() instanceof OMAbstractModelElement)
				|| evt.getSource() instanceof OMLibraryElementController) {
			return true;
		} else if ("Indicator added".equals(propertyName) || 
				"Indicator removed".equals(propertyName) || 
				"Indicators changed".equals(propertyName)) {
			return true;
		}

		return false;
	}

	/**
	 * Replays the queued events in order. The finally block clears the queue and closes the window
	 * even when a validation throws, but events after the failing one are then not replayed.
	 */
	@Override
	public void endExecutionImpl() {
		try {
			for (PropertyChangeEvent event: pendingEvents) {
				validateEvent(event);
			}
		} finally {
			pendingEvents.clear();
			executing = false;
		}
	}
	
	/**
	 * Builds a new map on each call; the result is not the cached map.
	 */
	public Map<String, List<OMAbstractModelElement>> getElementNames(IReadContainer container) {
		return collectElementNames(new HashMap<String, List<OMAbstractModelElement>>(), container);
	}

	// schedules name validation of the container and validates an added groupable child
	private void validateChildElementsSafe(String prop, Object childElement, Object container) {
		// For a container element source, schedules its duplicate-name check and, for an active
		// object class, reruns the GIS markup check.
		if (container instanceof OMAbstractContainerElement) {
			scheduleNameValidation((OMAbstractContainerElement)container);
			if (container instanceof OMActiveObjectClass) {
				validateGisMarkups((OMActiveObjectClass) container);
			}
		}
		
		// Only an added groupable child gets its 3D compatibility check; groups are descended.
		if (childElement instanceof IGroupable && "Child added".equals(prop)) {
			if (childElement instanceof Group) {
				validateContainerChildren((IReadContainer) childElement);
			} else if (childElement instanceof IPure3DElement) {
				validatePure3DElement((IPure3DElement) childElement);
			} else {
				validateGroupable((IGroupable) childElement);
			}
		}
	}

	/**
	 * Handles one queued event. The name cache is updated first, then a fixed sequence of checks
	 * runs, each guarded by the property name and by the types of the source, old and new values;
	 * several can fire for one event. The casts of the source rely on isIgnoredEvent having
	 * accepted only model element sources.
	 */
	private void validateEvent(final PropertyChangeEvent evt) {
		final String prop = evt.getPropertyName();
		final Object newValue = evt.getNewValue();
		final Object oldValue = evt.getOldValue();
		final Object elem = evt.getSource();
		final OMAbstractModelElement parent = ((OMAbstractModelElement)elem).getParent();
		final OMAbstractModelElement changedElement = (OMAbstractModelElement)elem;
		
		// update elements tracked for name conflicts
		updateElementNameMaps(prop, changedElement, oldValue, newValue);
		
		if ("STORAGE_PLACE_SINGLE_UNITS".equals(prop)) {
			Object obj = elem;
			if (obj instanceof OMRackStorage) {
				OMRackStorage rackStorage = (OMRackStorage) obj;
				boolean isSingleUnitSingleCycle = (Boolean) newValue;
				// An odd unit count is an error unless single-unit single-cycle is on. 5 units
				// with newValue false gives the error; 4 units, or newValue true, removes it.
				// newValue is unboxed, so it must be a non-null Boolean.
				boolean isOddNumOfUnits = rackStorage.getNumberOfUnits() % 2 == 1;
				if (isOddNumOfUnits && !isSingleUnitSingleCycle) {
					IndicatorsUtils.removeIndicators(rackStorage, IndicatorReasonEnum.RACK_STORAGE_ODD);
					ModelUtilities.addIndicator(rackStorage,
							new Indicator(rackStorage, "STORAGE_PLACE_SINGLE_UNITS", IndicatorTypeEnum.ERROR,
									IndicatorReasonEnum.RACK_STORAGE_ODD, bd.mf));
				} else {
					IndicatorsUtils.removeIndicators(rackStorage, IndicatorReasonEnum.RACK_STORAGE_ODD);
				}
			}
		}
		
		if ("Exclude From Build".equals(prop)) {
			// Excluding removes every indicator before the element is rechecked; including only
			// rechecks.
			if (newValue instanceof Boolean && ((Boolean)newValue).booleanValue()) {
				ModelUtilities.removeAllIndicators((OMAbstractModelElement)elem);
			}
			validateChangedElement(prop, changedElement);
		} else if ("Name".equals(prop)) {
			validateRenamedElement(prop, changedElement, parent);
		} else if ("Child added".equals(prop)) {
			validateChildElementsSafe(prop, newValue, elem);
			// A newly added active object class gets its full class checks at once.
			if (newValue instanceof OMActiveObjectClass) {
				validateActiveObjectClass((OMActiveObjectClass) newValue);
			}
		} else if ("Child removed".equals(prop)) {
			validateChildElementsSafe(prop, newValue, elem);
		}
		
		validateContainersOnChange(prop, newValue, oldValue, elem);
		validateConnectorsChanged(prop, newValue, oldValue, elem);
	
		// A new default value can fill or empty a field, so every optimization and parameter
		// variation experiment of the model is rechecked.
		if (elem instanceof OMParameter && "Default Value".equals(prop)) {
			OMParameter p = (OMParameter) elem;
			for (OMOptimizationExperiment oe : p.getModel().getOptimizationExperiments()) {
				int count = oe.getParameterValuesStore().getParametersAndValues().size();
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(oe, "Parameter Value " + i);
					validateOptimizationParamValue("Parameter Value " + i, oe);
				}
			}
				
			for (OMParamVariationExperiment pve : p.getModel().getParamVariationExperiments()) {
				boolean freeform = pve.isUseFreeformParameters();
				int count = freeform ? pve.getFreeformParamValues().getParametersAndValues().size() : pve.getRangeVariationParamValues().getParametersAndValues().size();
				String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(pve, paramValName + i);
					validateParamVariationValue(paramValName + i, pve);
				}
			}	
		} else if (elem instanceof OMVariable) {
			// Type changes on any variable, and Constant or External changes on formula variables,
			// can affect links, so the animation layers of all classes and experiments in the
			// model are rechecked.
			if ("Type".equals(prop) ||
					elem instanceof AbstractFormulaVariable &&
					("Constant".equals(prop) || "External".equals(prop))) {
				validateVariableContainers(elem);		
			}
		}
		
		if (elem instanceof Group && "Shape Draw Mode".equals(prop)) {
			validateContainerChildren((IReadContainer)elem);
		}
		
		// A reordered parameter list shifts indices, so experiments that use this class are
		// rechecked from index 0.
		if (elem instanceof OMActiveObjectClass && "Params Order Changed".equals(prop)) {
			OMModel model = changedElement.getModel();
			
			for (OMParamVariationExperiment pve: model.getParamVariationExperiments()) {
				OMActiveObjectClass objectClass = pve.getActiveObjectClass();
				if (objectClass == null || !objectClass.equals(changedElement)) {
					continue;
				}
				boolean freeform = pve.isUseFreeformParameters();
				int count = freeform ? 
						pve.getFreeformParamValues().getParametersAndValues().size() :
							pve.getRangeVariationParamValues().getParametersAndValues().size();
				String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(pve, paramValName + i);
					validateParamVariationValue(paramValName + i, pve);
				}
			}
			
			for (OMOptimizationExperiment oe: model.getOptimizationExperiments()) {
				OMActiveObjectClass objectClass = oe.getActiveObjectClass();
				if (objectClass == null || !objectClass.equals(changedElement)) {
					continue;
				}
				int count = oe.getParameterValuesStore().getParametersAndValues().size();
				for (int i = 0; i < count; i++) {
					IndicatorsUtils.removeIndicators(oe, "Parameter Value " + i);
					validateOptimizationParamValue("Parameter Value " + i, oe);
				}
			}
		}

		if (elem instanceof AbstractFormulaVariable && ("Value".equals(prop) || 
				"Formula".equals(prop) || "Array".equals(prop) ||
				"Constant".equals(prop) || 
				"External".equals(prop))) {
			AbstractFormulaVariable formulaVar = (AbstractFormulaVariable) elem;
			boolean okToRun = !formulaVar.getParent().isExcludeFromBuild();
			validateFormulaVariable(formulaVar, okToRun);
		}
		if (newValue instanceof AbstractFormulaVariable && "Child added".equals(prop)){
			AbstractFormulaVariable formulaVar = (AbstractFormulaVariable)newValue;
			boolean okToRun = !formulaVar.getParent().isExcludeFromBuild();
			validateFormulaVariable(formulaVar, okToRun);
		}
		// The source of a Link or Link To event must be an IVariableLinkable Control; both casts
		// rely on that.
		if ("Link".equals(prop) || "Link To".equals(prop)) { // parent link change
			IVariableLinkable linkable = (IVariableLinkable)elem;
			boolean okToRun = !((Control)linkable).getParent().isExcludeFromBuild();
			validateVariableLink(linkable, okToRun);
		}
		if (newValue instanceof IVariableLinkable && "Child added".equals(prop)) { // var link added
			IVariableLinkable linkable = (IVariableLinkable)newValue;
			boolean okToRun = !((Control)linkable).getParent().isExcludeFromBuild();
			validateVariableLink(linkable, okToRun);
		}
		
		if (elem instanceof Dimension && ("Child added".equals(prop) || "Child removed".equals(prop) || 
				"Dimension Items".equals(prop) || "Dimension Type".equals(prop) || "Dimension range".equals(prop) || "Super Dimension".equals(prop) || "Super Dimension Item Reference".equals(prop))) {
			validateDimensionItems((Dimension) elem);
			// Range, type and super-dimension changes also recheck the range syntax and the
			// sub-range tree.
			if ("Dimension range".equals(prop) || "Dimension Type".equals(prop) || "Super Dimension".equals(prop)) {
				validateDimensionRangeIndicator((OMDimension)(Dimension)elem);
				validateDimensionSubrange((Dimension)elem, true);
			}
		}
		
		if (newValue instanceof Dimension && "Child added".equals(prop)) {
			validateDimensionItems((Dimension)newValue);
		} else if (oldValue instanceof Dimension && "Child removed".equals(prop)) {
			((Dimension)oldValue).removeAllIndicators();
		}
		
		// Any event on a break rechecks whether it sits inside a loop.
		if (elem instanceof Break) {
			boolean okToRun = !((Break)elem).getParent().isExcludeFromBuild();
			validateBreak((Break) elem, okToRun);
		}
		if (elem instanceof OMExperiment && "Active Object Class".equals(prop)) {
			OMExperiment exp = (OMExperiment)elem;
			validateExperimentAoc(exp);
		}
		if (elem instanceof OMRunConfiguration && "Active Object Class".equals(prop)) {
			OMRunConfiguration rc = (OMRunConfiguration)elem;
			validateRunConfigurationAoc(rc);
		}
		
		// An edited item expression rechecks its owning chart.
		if (elem instanceof Expression && ("Item Expression".equals(prop) || 
				"Item Value Expression".equals(prop) || 
				"Item Is Value Expression".equals(prop))) {
			if (changedElement.getParent() instanceof OMAbstractChart) {
				OMAbstractChart chart = (OMAbstractChart) changedElement.getParent();
				boolean okToRun = !chart.getParent().isExcludeFromBuild();
				validateChart(chart, okToRun);
			}
		}
		
		// List edits on a chart are recognized by the suffix of the property name.
		if (elem instanceof OMAbstractChart && (prop.endsWith("Added") || prop.endsWith("Removed") || 
				prop.endsWith("Inserted"))) {
			boolean okToRun = !((OMAbstractChart)elem).getParent().isExcludeFromBuild();
			validateChart((OMAbstractChart) elem, okToRun);
		}
		
		if (elem instanceof Histogram2DData && "Envelopes".equals(prop)) {
			boolean okToRun = !((Histogram2DData) elem).getParent().isExcludeFromBuild();
			validateHistogramData((Histogram2DData)elem, okToRun);
		}
		
		if (elem instanceof OMTableFunction && ("Lookup Values changed".equals(prop) || 
				"Approximation Order".equals(prop) || "Load From Database".equals(prop))) {
			boolean okToRun = !((OMTableFunction) elem).getParent().isExcludeFromBuild();
			validateTableFunction((OMTableFunction) elem, okToRun);
		}
		
		// Any change to a custom distribution reruns its check.
		if (elem instanceof OMCustomDistribution) {
			boolean okToRun = !((OMCustomDistribution) elem).getParent().isExcludeFromBuild();
			validateCustomDistribution((OMCustomDistribution) elem, okToRun);
		}
		
		// A change to a class's generic parameters rechecks every embedded object, in all models
		// of the context, that references the class.
		if (elem instanceof OMActiveObjectClass && ("Generic".equals(prop) 
				|| "Generic Parameters".equals(prop))) {
			OMActiveObjectClass aoc = (OMActiveObjectClass)elem;
			for (OMModel model: context.getModels()) {
				for (OMActiveObjectClass contextAoc: model.getActiveObjectClasses()) {
					for (OMEmbeddedObject embObject: contextAoc.getEmbeddedObjects()) {
						if (embObject.getAocReference().referencesTo(aoc)) {
							validateEmbeddedObject(embObject, !aoc.isExcludeFromBuild());
						}
					}	
				}
			}
		}
		
		if (elem instanceof OMEmbeddedObject && "Generic Parameters Substitutes".equals(prop)) {
			OMEmbeddedObject embObj = (OMEmbeddedObject) elem;
			if (embObj.getAocReference().isResolved() 
					&& embObj.getAocReference().getElement().isGeneric()) {
				validateEmbeddedObject(embObj, !embObj.getAocReference().getElement().isExcludeFromBuild());
			}
		}
		
		if (elem instanceof OMOptimizationExperiment) {
			if (prop.startsWith("Parameter Value ")) {
				IndicatorsUtils.removeIndicators(changedElement, prop);
				validateOptimizationParamValue(prop, (OMOptimizationExperiment)elem);
			} else if ("Active Object Class".equals(prop)) {
				// A new class clears every INVALID_PROPERTY_VALUE indicator on the experiment,
				// then checks each field again.
				IndicatorsUtils.removeIndicators(changedElement, IndicatorReasonEnum.INVALID_PROPERTY_VALUE);
				OMOptimizationExperiment oe = (OMOptimizationExperiment)elem; 
				int count = oe.getParameterValuesStore().getParametersAndValues().size();
				for (int i = 0; i < count; i++) {
					validateOptimizationParamValue("Parameter Value " + i, oe);
				}
			}
		}
		
		if (elem instanceof OMParamVariationExperiment) {
			// The indicators under this exact key are removed before the field is rechecked.
			if (prop.startsWith("Range Variation Parameter Value ") || prop.startsWith("Freeform Parameter Value ")) {
				for (Indicator indicator : IndicatorsUtils.findIndicators(changedElement, prop)) {
					ModelUtilities.removeIndicator(changedElement, indicator);
				}
				validateParamVariationValue(prop, (OMParamVariationExperiment)elem);
			} else if ("Param Variation Use Freeform Parameters".equals(prop)) {
				for (OMParamVariationExperiment pve: ((OMParamVariationExperiment)elem).getModel().getParamVariationExperiments()) {
					boolean freeform = pve.isUseFreeformParameters();
					int count = freeform ? pve.getFreeformParamValues().getParametersAndValues().size() : pve.getRangeVariationParamValues().getParametersAndValues().size();
					String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
					IndicatorsUtils.removeIndicators(pve, paramValName + count);
					for (int i = 0; i < count; i++) {
						IndicatorsUtils.removeIndicators(pve, "Freeform Parameter Value " + i);
						IndicatorsUtils.removeIndicators(pve, "Range Variation Parameter Value " + i);
						validateParamVariationValue(paramValName + i, pve);
					}
				}
			}
		}
		
		// For a Child added event the added shape is checked, and "Child added" is one of the
		// property names the fill checks accept.
		if (elem instanceof Polyline || (newValue instanceof Polyline && prop.equals("Child added"))){
			Polyline polyline = (Polyline) (prop.equals("Child added") ? newValue : elem);
			boolean okToRun = !polyline.getParent().isExcludeFromBuild();
			validatePolylineFill(prop, polyline, okToRun);
		}	
		if (elem instanceof Wall || (newValue instanceof Wall && prop.equals("Child added"))){
			Wall wall = (Wall) (prop.equals("Child added") ? newValue : elem);
			boolean okToRun = !ModelUtilities.isIgnored(wall);
			validateWallFill(prop, wall, okToRun);
		}
		if (elem instanceof Arc || (newValue instanceof Arc && prop.equals("Child added"))){
			Arc arc = (Arc) (prop.equals("Child added") ? newValue : elem);
			boolean okToRun = !arc.getParent().isExcludeFromBuild();
			validateArcFill(prop, arc, okToRun);
		}

		// Property checkers skip shadow elements and their add or remove events. An added child is
		// checked whole, with a null property, which recurses into its children; other events
		// check only the changed property of the source.
		if (!(("Child added".equals(prop) && newValue instanceof OMShadow) || 
				("Child removed".equals(prop) && oldValue instanceof OMShadow) || elem instanceof OMShadow)) {
			if ("Child added".equals(prop) && !(newValue instanceof OMModel)) {
				runPropertyCheckers((OMAbstractModelElement)newValue, null);
			} else {
				runPropertyCheckers(changedElement, prop);
			}
		}
		// Adding, removing or toggling an OMOmniverseConnector recounts the enabled connectors
		// across the model.
		if (("Child added".equals(prop) && newValue instanceof OMOmniverseConnector)
				|| ("Exclude From Build".equals(prop) && elem instanceof OMOmniverseConnector)
				|| ("Child removed".equals(prop) && oldValue instanceof OMOmniverseConnector)) {
			validateOmniverseConnectors(changedElement.getModel());
		}
		// Both indication helpers receive every event that reaches this point.
		SDIndication.propertyChanged(evt);
		StockFlowArrayIndication.propertyChanged(evt);
	}
	
	/**
	 * Checks every OMConveyor among the class's markup elements.
	 */
	public static void validateConveyorNetwork(OMActiveObjectClass aoc) {
		Collection<OMAbstractMarkup> markupElements = ModelUtilities.getMarkupElements(aoc,true);
		for (OMAbstractMarkup markup: markupElements) {
			if (markup instanceof OMConveyor) {
				validateConveyor((OMConveyor) markup);
			}
		}
	}

	/**
	 * Stations are the direct OMConveyorSimpleStation children. Each of the four checks adds and
	 * removes only its own reason.
	 */
	private static void validateConveyor(OMConveyor conveyor) {
		List<OMConveyorSimpleStation> stations = conveyor.getChildren()
			.stream()
			.filter(OMConveyorSimpleStation.class::isInstance)
			.map(OMConveyorSimpleStation.class::cast)
			.collect(Collectors.toList());
		
		validateReversibleConveyor(conveyor, stations);
		
		validateStationLengths(conveyor, stations);
		
		validateStationOverlap(conveyor, stations);
		
		validateSpurPositions(conveyor, stations);
	}

	private static void validateSpurPositions(OMConveyor conveyor, List<OMConveyorSimpleStation> stations) {
		List<OMConveyorSpur> spurs = conveyor.getChildren()
			.stream()
			.filter(OMConveyorSpur.class::isInstance)
			.map(OMConveyorSpur.class::cast)
			.collect(Collectors.toList());
		
		for (OMConveyorSimpleStation s : stations) {
			IndicatorsUtils.removeIndicators(s, IndicatorReasonEnum.SPUR_INSIDE_STATION);
			
			for (OMConveyorSpur spur: spurs) {
				// A spur strictly between a station's start offset and its offset lies inside that
				// station. Example: a station with start offset 6 and offset 10 flags a spur at 8
				// but not at 6 or 10. Each offending spur adds its own indicator.
				if ((spur.getOffset() < s.getOffset() && spur.getOffset() > MaterialUtilities.getStationStartOffset(s))) {
					ModelUtilities.addIndicator(s, new Indicator(s, null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.SPUR_INSIDE_STATION, 
						String.format(bd.kc, s.getName(), spur.getName())));
				}
			}
		}
	}

	private static void validateStationOverlap(OMConveyor conveyor, List<OMConveyorSimpleStation> stations) {
		for (OMConveyorSimpleStation s : stations) {
			IndicatorsUtils.removeIndicators(s, IndicatorReasonEnum.STATION_INSIDE_STATION);
			
			for (OMConveyorSimpleStation s2: stations) {
				// Flags s when its offset falls strictly inside s2's span. Comparing a station
				// with itself fails the second test, so a station never flags itself.
				if (s.getOffset() > MaterialUtilities.getStationStartOffset(s2) && s.getOffset() < s2.getOffset()) {
					ModelUtilities.addIndicator(s, new Indicator(s, null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATION_INSIDE_STATION, 
						String.format(bd.je, s.getName(), s2.getName())));
				}
			}
		}
	}

	private static void validateStationLengths(OMConveyor conveyor, List<OMConveyorSimpleStation> stations) {
		double cLength;
		if (conveyor instanceof Conveyor) {
			// The conveyor length is the sum of its segment lengths, so segments of 30 and 20 give
			// 50. A conveyor that is not a Conveyor throws RuntimeException.
			cLength = ((Conveyor) conveyor).getSegments().stream().collect(Collectors.summingDouble(MarkupSegment::length));
		} else {
			throw new RuntimeException("unsupported conveyor type");
		}
		
		for (OMConveyorSimpleStation s : stations) {
			// A station's offset may not exceed the conveyor length and may not be less than the
			// station's own length; offset 3 with length 5 is an error.
			if (s.getOffset() > cLength) {
				ModelUtilities.addIndicator(s, new Indicator(s, null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATION_OFFSET_BIGGER_THAN_CONVEYOR_LENGTH, 
						String.format(bd.im, s.getName(), conveyor.getName())));
			} else IndicatorsUtils.removeIndicators(s, IndicatorReasonEnum.STATION_OFFSET_BIGGER_THAN_CONVEYOR_LENGTH);
			
			if (s.getOffset() < MaterialUtilities.getStationLength((ConveyorSimpleStation) s)) {
				ModelUtilities.addIndicator(s, new Indicator(s, null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.STATION_OFFSET_LESSER_THAN_LENGTH, 
						String.format(bd.jb, s.getName(), conveyor.getName())));
			} else IndicatorsUtils.removeIndicators(s, IndicatorReasonEnum.STATION_OFFSET_LESSER_THAN_LENGTH);
		}
	}

	private static void validateReversibleConveyor(OMConveyor conveyor, List<OMConveyorSimpleStation> stations) {
		// A reversible conveyor may not have stations.
		if (ModelUtilities.isConveyorReversible(conveyor) && stations.size() > 0) {
			ModelUtilities.addIndicator(conveyor, new Indicator(conveyor, null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.BIDIRECTIONAL_CONVEYOR_DOESNT_SUPPORT_STATION, String.format(bd.mj, conveyor.getName())));
		} else {
			IndicatorsUtils.removeIndicators(conveyor, IndicatorReasonEnum.BIDIRECTIONAL_CONVEYOR_DOESNT_SUPPORT_STATION);
		}
	}
	
	public static void validateNetworkPorts(final OMActiveObjectClass newValue) {
		Collection<OMAbstractMarkup> markups = ModelUtilities.getMarkupElements(newValue, true);
		for (OMAbstractMarkup abstractMarkup : markups){
			if (abstractMarkup instanceof NetworkPort){
				validateNetworkPort((NetworkPort) abstractMarkup);
			}
		}
	}
	
	/**
	 * A port with no connections gets an error; a connected port loses it.
	 */
	public static void validateNetworkPort(final NetworkPort port){
		if (port.getConnections().isEmpty()){
			ModelUtilities.addIndicator(port, new Indicator(port, null, IndicatorTypeEnum.ERROR, 
					IndicatorReasonEnum.NETWORK_PORT_NOT_CONNECTED, String.format(bd.fe, port.getName())));
		} else {
			IndicatorsUtils.removeIndicators(port, IndicatorReasonEnum.NETWORK_PORT_NOT_CONNECTED);
		}
	}

	/**
	 * Removes the names of a container tree from the map, skipping excluded children, then removes
	 * the container's own name.
	 */
	private static void removeContainerNames(final Map<String, List<OMAbstractModelElement>> map, IContainer container) {
		for (OMAbstractModelElement ame: container.getChildren()) {
			if (ame.isExcludeFromBuild()) continue;
			if (ModelUtilities.isContainer(ame)) {
				removeContainerNames(map, (IContainer)ame);
			} else {
				removeNameEntry(map, ame, ame.getName());
			}
		}
		removeNameEntry(map, (OMAbstractModelElement)container, ((OMAbstractModelElement)container).getName());
	}

	/**
	 * Decides whether to recheck variable links across all models. That happens when a parameter,
	 * a plain variable, an embedded object in a class or a top-level container is added or
	 * removed, or when such an element is renamed. Parameter changes also recheck the parameter
	 * values of every experiment.
	 */
	private void validateContainersOnChange(String prop, Object newValue, Object oldValue, Object parent) {
		boolean doValidation = false;
		
		if ("Child added".equals(prop)) {
			if (newValue instanceof OMParameter || newValue instanceof OMPlainVariable || 
					(parent instanceof OMActiveObjectClass && newValue instanceof OMEmbeddedObject)
					|| (parent instanceof OMModel && newValue instanceof OMAbstractContainerElement)) {
				doValidation = true;
				if (newValue instanceof OMParameter) {
					OMParameter parameter = (OMParameter) newValue;
					for (OMOptimizationExperiment p : parameter.getModel().getOptimizationExperiments()) {
						int count = p.getParameterValuesStore().getParametersAndValues().size();
						for (int i = 0; i < count; i++) {
							IndicatorsUtils.removeIndicators(p, "Parameter Value " + i);
							validateOptimizationParamValue("Parameter Value " + i, p);
						}
					}
					
					for (OMParamVariationExperiment p : parameter.getModel().getParamVariationExperiments()) {
						boolean freeform = p.isUseFreeformParameters();
						int count = freeform ? p.getFreeformParamValues().getParametersAndValues().size() : p.getRangeVariationParamValues().getParametersAndValues().size();
						String paramValName = freeform ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
						for (int i = 0; i < count; i++) {
							IndicatorsUtils.removeIndicators(p, paramValName + i);
							validateParamVariationValue(paramValName + i, p);
						}
					}
				} else if (newValue instanceof OMOptimizationExperiment) {
					// These branches are reached only when a top-level container is added to the
					// model, so a new experiment's fields are checked right away. A new parameter
					// variation experiment is checked with range variation keys only.
					OMOptimizationExperiment exp = (OMOptimizationExperiment) newValue;
					int count = exp.getParameterValuesStore().getParametersAndValues().size();
					for (int i = 0; i < count; i++) {
						IndicatorsUtils.removeIndicators(exp, "Parameter Value " + i);
						validateOptimizationParamValue("Parameter Value " + i, exp);
					}
				} else if (newValue instanceof OMParamVariationExperiment) {
					OMParamVariationExperiment exp = (OMParamVariationExperiment) newValue;
					int count = exp.getRangeVariationParamValues().getParametersAndValues().size();
					for (int i = 0; i < count; i++) {
						IndicatorsUtils.removeIndicators(exp, "Range Variation Parameter Value " + i);
						validateParamVariationValue("Range Variation Parameter Value " + i, exp);
					}
				}
			}
		} else if ("Child removed".equals(prop)) {
			if (oldValue instanceof OMParameter || oldValue instanceof OMPlainVariable || 
					(parent instanceof OMActiveObjectClass && oldValue instanceof OMEmbeddedObject)
					|| (parent instanceof OMModel && oldValue instanceof OMAbstractContainerElement)) {
				doValidation = true;
				if (oldValue instanceof OMParameter) {
					OMParameter parameter = (OMParameter)oldValue;
					for (OMOptimizationExperiment p: parameter.getModel().getOptimizationExperiments()) {
						int count = p.getParameterValuesStore().getParametersAndValues().size();
						// Clears the key one past the last index, which the removed parameter left
						// behind.
						IndicatorsUtils.removeIndicators(p, "Parameter Value " + count);
						for (int i = 0; i < count; i++) {
							IndicatorsUtils.removeIndicators(p, "Parameter Value " + i);
							validateOptimizationParamValue("Parameter Value " + i, p);
						}
					}
					
					for (OMParamVariationExperiment p : parameter.getModel().getParamVariationExperiments()) {
						int count = p.getRangeVariationParamValues().getParametersAndValues().size();
						IndicatorsUtils.removeIndicators(p, "Range Variation Parameter Value " + count);
						for (int i = 0; i < count; i++) {
							IndicatorsUtils.removeIndicators(p, "Range Variation Parameter Value " + i);
							validateParamVariationValue("Range Variation Parameter Value " + i, p);
						}
					}
				}
			}
		} else if ("Name".equals(prop)) {
			if (parent instanceof OMEmbeddedObject || parent instanceof OMAbstractContainerElement 
					|| parent instanceof OMParameter || parent instanceof OMPlainVariable) {
				doValidation = true;
			}
		}
		if (doValidation) {
			for (OMModel model: context.getModels()) {
				for (OMActiveObjectClass aoc: model.getActiveObjectClasses()) {
					validateAnimationLayers(aoc);
				}
				for (OMExperiment exp: model.getExperiments()) {
					validateAnimationLayers(exp);
				}
			}
		}
	}

	/**
	 * Stack changes need no validation.
	 */
	@Override
	public void stackChanged() {
	}

	/**
	 * Opens the event window: old pending events are discarded, and later changes are queued until
	 * endExecutionImpl.
	 */
	@Override
	public void startExecution() {
		pendingEvents.clear();
		executing = true;
	}
	
	/**
	 * Queues an event only inside the window and only when isIgnoredEvent does not reject it.
	 */
	@Override
	public void propertyChangeImpl(final PropertyChangeEvent evt) {
		if (!executing) {
			return;
		}
		if (isIgnoredEvent(evt)) {
			return;
		}
		pendingEvents.add(evt);
	}
	
	/**
	 * Removes element from the list under name and returns that list, or null when the name is
	 * absent. A single-element list is dropped only if it holds element. A longer list loses
	 * element and collapses back to a singleton when one element remains. Example: [a, b] minus a
	 * leaves the name mapped to [b].
	 */
	private static List<OMAbstractModelElement> removeNameEntry(final Map<String, List<OMAbstractModelElement>> map, 
			OMAbstractModelElement element, String name) {
		List<OMAbstractModelElement> elements = map.get(name);
		if (elements == null) {
            return null;
        }
		if (elements.size() == 1 && elements.contains(element)) {
			map.remove(name);
		} else if (elements.size() > 1) {
			if (elements.remove(element) && elements.size() == 1) {
				map.put(name, Collections.singletonList(elements.get(0)));
			}
		}
		return elements;
	}

	/**
	 * Runs the AMEChecker for an element. With no property, or for an exclude change, it first
	 * recurses: an enumeration dimension that is not a sub-dimension into its items, any other
	 * readable container into its children; libraries and class entries are not descended. It then
	 * clears the element's CHECKER_FAILED indicators and validates the whole element, or just the
	 * given property, skipping excluded elements.
	 */
	private static void runPropertyCheckers(final OMAbstractModelElement elem, String property) {
		if ((property == null || "Exclude From Build".equals(property)) 
				&& !(elem instanceof OMLibrary) && !(elem instanceof OMAOCEntry)) {
			if (elem instanceof Dimension) {
				Dimension dimension = (Dimension) elem;
				if (!dimension.isSubDimension() && dimension.getType() == DimensionTypeEnum.enumeration) {
					for (OMAbstractModelElement item: dimension.getItems()) {
						runPropertyCheckers(item, null);
					}
				}
			} else if (elem instanceof IReadContainer) {
				Collection<? extends OMAbstractModelElement> children = ((IReadContainer) elem).getChildren();
				if (children != null) {
					for (OMAbstractModelElement child: children) {
						runPropertyCheckers(child, null);
					}
				}
			}
		}
		
		PropertyProblem[] problems = null;
		AMEChecker amec = null;
		IndicatorsUtils.removeIndicators(elem, IndicatorReasonEnum.CHECKER_FAILED);
		amec = checkerManager.getChecker(elem.getClass());
		if (property == null) {
			if (!elem.isExcludeFromBuild()) {
				problems = amec.validate(elem);
			}
		} else {
			if (!elem.isExcludeFromBuild()) {
				problems = amec.validate(elem, property);
			}
		}
		if (problems != null) {
			for (PropertyProblem problem: problems) {
				OMAbstractModelElement ame = problem.getAME();
				String propertyToAddIndicator = problem.getProperty();
				// Dimension item problems carry the item's index, and a Name problem is shown
				// under "Dimension Items"; the item's parent must be a Dimension.
				if (ame instanceof OMDimensionItem){
					int index = ((Dimension)ame.getParent()).indexOfItem((OMDimensionItem) ame);
					ModelUtilities.addIndicator(ame, new Indicator(ame, "Name".equals(propertyToAddIndicator) ?
							"Dimension Items" : propertyToAddIndicator, problem.getType(), IndicatorReasonEnum.CHECKER_FAILED,
							problem.getMessage(), index));
				} else {
					ModelUtilities.addIndicator(ame, new Indicator(ame, propertyToAddIndicator, 
							problem.getType(), IndicatorReasonEnum.CHECKER_FAILED, problem.getMessage()));
				}
			}
		}
	}

	/**
	 * Rechecks the variable links of every class and experiment in the model. The variable's
	 * container element must sit directly under the model, because its parent is cast to OMModel.
	 */
	private static void validateVariableContainers(final Object elem) {
		OMVariable var = (OMVariable)elem;
		if (var.getParent() instanceof OMAbstractContainerElement) {
			OMAbstractContainerElement accont = (OMAbstractContainerElement)var.getParent();
			OMModel model = (OMModel)accont.getParent();
			Collection<OMAbstractContainerElement> allContainers = new JointCollection(new Collection<?>[]{
					model.getActiveObjectClasses(), model.getExperiments()});
			for (OMAbstractContainerElement container: allContainers) {
				validateAnimationLayers(container);
			}
		}
	}
	
	/**
	 * Keeps elementNamesByContainer in step with each event. Whole maps are built for top-level
	 * containers and removed with them, and nested containers and plain children are merged into
	 * or removed from their name container's map. Renames move one entry, while statistics and run
	 * configuration inputs and outputs are handled separately. Changes inside an active object
	 * class schedule duplicate checks for its subclasses.
	 */
	private void updateElementNameMaps(final String prop, final Object elem, final Object oldValue, final Object newValue) {
		// A new or dropped resolved superclass changes the inherited names, so the class map is
		// rebuilt and a duplicate check is scheduled.
		if (prop.equals("Extends")) {
			OMActiveObjectClass containerAOC = (OMActiveObjectClass)elem;
			boolean okToRecalculate = false;
			if (newValue != null && newValue instanceof OMClassReference
					&& ((OMClassReference)newValue).isResolved()
					&& ((OMClassReference)newValue).getElement() instanceof OMActiveObjectClass) {
				okToRecalculate = true;
			}
			if (newValue == null && oldValue != null && oldValue instanceof OMClassReference
					&& ((OMClassReference)oldValue).isResolved()
					&& ((OMClassReference)oldValue).getElement() instanceof OMActiveObjectClass) {
				okToRecalculate = true;
			}
			if (okToRecalculate) {
				elementNamesByContainer.put(containerAOC, getElementNames(containerAOC));
				scheduleNameValidation(containerAOC);
			}
		} else if (prop.equals("Child added")) {
			if (newValue instanceof OMShadow || !(newValue instanceof OMAbstractModelElement)) {
                return;
            }
			OMAbstractModelElement newChild = (OMAbstractModelElement)newValue;
			// An added model gets maps for its top-level containers, its run configuration and
			// every embedded object of its classes.
			if (newValue instanceof OMModel) {
				for (OMAbstractModelElement model: ((OMModel)newValue).getChildren()) {
					if (model instanceof OMAbstractContainerElement || model instanceof RunConfiguration) {
						IReadContainer container = (IReadContainer) model;
						elementNamesByContainer.put(container, getElementNames(container));	
					}
					
					if (model instanceof OMActiveObjectClass) {
						for (OMEmbeddedObject embObj: ((OMActiveObjectClass)model).getEmbeddedObjects()) {
							elementNamesByContainer.put(embObj, getElementNames(embObj));
						}
					}
				}
			} else if (newValue instanceof OMAbstractContainerElement || newValue instanceof RunConfiguration) {
				IReadContainer container = (IReadContainer) newValue;
				elementNamesByContainer.put(container, getElementNames(container));	
			} else if (ModelUtilities.isContainer(newChild)) {
				IReadContainer container = getNameContainer(newChild);
				Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(container);
				// Without a cached map for the name container, nothing is recorded.
				if (map != null) {
					collectElementNames(map, (IReadContainer)(IContainer)newChild);
					// Subclasses inherit these names, so each gets its own delayed duplicate
					// check.
					if (container instanceof OMActiveObjectClass) {
						for (OMActiveObjectClass childAOC: ModelUtilitiesEx.getSubClasses(context, (OMActiveObjectClass)container)) {
							scheduleNameValidation(childAOC);
						}
					}
				}
			} else {
				IReadContainer container = getNameContainer(newChild);
				Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(container);
				if (map != null) {
					addToNameMap(map, newChild, newChild.getName());
					if (container instanceof OMActiveObjectClass) {
						for (OMActiveObjectClass childAOC: ModelUtilitiesEx.getSubClasses(context, (OMActiveObjectClass)container)) {
							scheduleNameValidation(childAOC);
						}
					}
				}
			}
		} else if (prop.equals("Child removed")) {
			if (oldValue instanceof OMShadow || !(oldValue instanceof OMAbstractModelElement)) {
                return;
            }
			OMAbstractModelElement oldChild = (OMAbstractModelElement)oldValue;
			if (oldChild instanceof OMModel) {
				for (OMAbstractModelElement model: ((OMModel)oldChild).getChildren()) {
					if (model instanceof IReadContainer && 
							(model instanceof OMAbstractContainerElement || model instanceof OMRunConfiguration)) {
						elementNamesByContainer.remove((IReadContainer)model);	
					}
					if (model instanceof OMActiveObjectClass) {
						for (OMEmbeddedObject embObj: ((OMActiveObjectClass)model).getEmbeddedObjects()) {
							elementNamesByContainer.remove(embObj);	
						}
					}
				}
			} else if (oldChild instanceof OMAbstractContainerElement || oldChild instanceof RunConfiguration) {
				elementNamesByContainer.remove(oldChild);
			} else if (ModelUtilities.isContainer(oldChild)) {
				IReadContainer container = getNameContainer(oldChild);
				Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(container);
				if (map != null) {
					removeContainerNames(map, (IContainer)oldChild);
					if (container instanceof OMActiveObjectClass) {
						for (OMActiveObjectClass childAOC: ModelUtilitiesEx.getSubClasses(context, (OMActiveObjectClass)container)) {
							scheduleNameValidation(childAOC);
						}
					}
				}
			} else {
				IReadContainer container = getNameContainer(oldChild);
				Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(container);
				if (map != null) {
					removeNameEntry(map, oldChild, oldChild.getName());
					if (container instanceof OMActiveObjectClass) {
						for (OMActiveObjectClass childAOC: ModelUtilitiesEx.getSubClasses(context, (OMActiveObjectClass)container)) {
							scheduleNameValidation(childAOC);
						}
					}
				}
			}
		} else if (prop.equals("Name")) {
			if (elem instanceof OMAbstractModelElement) {
				OMAbstractModelElement changedElement = (OMAbstractModelElement)elem;
				OMAbstractModelElement parent = changedElement.getParent();
				// The rename is recorded unless the parent is a container that does not list the
				// element yet.
				boolean elementIsNotCreatedEither = ModelUtilities.isContainer(parent) && 
						!((IContainer)parent).getChildren().contains(changedElement);
				if (!elementIsNotCreatedEither) {
					Map<String, List<OMAbstractModelElement>> map = 
							elementNamesByContainer.get(getNameContainer(changedElement));
					if (map != null) {
						removeNameEntry(map, changedElement, (String)oldValue);
						addToNameMap(map, changedElement, (String)newValue);
					}
				}
			}
		} else if (prop.equals("Statistics Added")) {
			// Statistics are cached per embedded object, and the map is created on first use.
			OMStatisticsItem statistics = (OMStatisticsItem)newValue;
			OMEmbeddedObject statOwner = (OMEmbeddedObject)elem;
			Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(statOwner);
			if (map == null) {
				map = new HashMap<String, List<OMAbstractModelElement>>();
				elementNamesByContainer.put(statOwner, map);
			}
			addToNameMap(map, statistics, statistics.getName());
		} else if (prop.equals("Statistics Removed")) {
			// When the last statistics item is removed, the embedded object's entry is set to
			// null.
			OMStatisticsItem statistics = (OMStatisticsItem)oldValue;
			OMEmbeddedObject statOwner = (OMEmbeddedObject)elem;
			removeNameEntry(elementNamesByContainer.get(statOwner), statistics, statistics.getName());
			if (statOwner.getStatistics().size() == 0)
				elementNamesByContainer.put(statOwner, null);
		} else if (prop.equals("INPUTS_REFERENCES") || prop.equals("OUTPUT_REFERENCES")) {
			// Rebuilds the run configuration map in place from its current inputs and outputs; a
			// map must already exist for elem.
			final Map<String, List<OMAbstractModelElement>> map = elementNamesByContainer.get(elem);
			map.clear();
			final RunConfiguration rc = (RunConfiguration)elem;
			rc.getInputsList().stream().forEach((input) -> addToNameMap(map, input, input.getName()));
			rc.getOutputsList().stream().forEach((output) -> addToNameMap(map, output, output.getName()));
		}
	}
	
	/**
	 * Queues at most one duplicate-name job per container. A UI job scheduled with a 1500 ms delay
	 * runs validateNameDuplication and then, in finally, frees the container so later changes can
	 * queue again. A container without a model gets an empty name in the job title.
	 */
	private void scheduleNameValidation(OMAbstractContainerElement container) {
		if (containersBeingValidated.contains(container) )
			return;
		containersBeingValidated.add(container);

		//validate names later in the UI thread
		Job job = new UIJob(String.format(bd.if_, container.getModel() == null ? "" : container.getModel().getName())) {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					IndicatorManager.validateNameDuplication(container);
					return Status.OK_STATUS;
				} finally {
					containersBeingValidated.remove(container);
				}
			}
			
		};
		job.schedule(1500);
	}
	
	/**
	 * Returns the live cache, not a copy, so callers see later updates and can change it.
	 */
	public Map<IReadContainer, Map<String, List<OMAbstractModelElement>>> getUsedElementNames() {
		return elementNamesByContainer;
	}
}
