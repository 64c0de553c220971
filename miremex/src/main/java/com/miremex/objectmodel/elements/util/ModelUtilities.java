package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractPolygonMarkup;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.util.ShowCondition;
import com.miremex.util.AMESelection;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.library.OMLibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.AgentProperties;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;

import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ReferencesAnnotationAnalyser;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceGroupType;
import com.miremex.util.ui.IHumanReadable;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.nio.file.Files;
import java.util.stream.Stream;

/**
 * Helpers over model elements: their properties by name, their place in the tree (container,
 * agent type, model), unique names and searches by name.
 */
public class ModelUtilities {

	/**
	 * Orders elements by name, case aside; elements without a name come first.
	 */
	public static final Comparator<IModelElement> BY_NAME = Comparator.comparing(IModelElement::getName,
			Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));

	private ModelUtilities() {
	}

	// Listeners //////////////////////////////////////////////////////

	public static void addPropertyChangeListener(OMAbstractModelElement element, PropertyChangeListener listener) {
		((AbstractModelElement) element).addPropertyChangeListener(listener);
	}

	public static void removePropertyChangeListener(OMAbstractModelElement element, PropertyChangeListener listener) {
		((AbstractModelElement) element).removePropertyChangeListener(listener);
	}

	/**
	 * Runs a change with the element's events off; firing is switched back on afterwards, even
	 * when the change throws.
	 */
	public static void changeNoFire(OMAbstractModelElement element, Runnable change) {
		changeNoFire(element, () -> {
			change.run();
			return null;
		});
	}

	/** As {@link #changeNoFire(OMAbstractModelElement, Runnable)}, returning the change's result. */
	public static <R> R changeNoFire(OMAbstractModelElement element, Supplier<R> change) {
		AbstractModelElement ame = (AbstractModelElement) element;
		boolean wasEnabled = ame.isFireEnabled();
		ame.setFireEnabled(false);
		try {
			return change.get();
		} finally {
			ame.setFireEnabled(wasEnabled);
		}
	}

	public static <T extends OMAbstractModelElement> void changeNoFire(T element, Consumer<T> change) {
		changeNoFire(element, () -> change.accept(element));
	}

	// Properties by name /////////////////////////////////////////////

	/**
	 * Reads a property named as in the change events ("Name", "Exclude From Build", "Java Package
	 * Name"): the getter whose name, without get or is, equals the property name without spaces,
	 * case aside; else the property of the object a field marked {@link ComplexProperty} holds, a
	 * field shown first. A child added or removed, or the children reordered, is no property: it
	 * reads null.
	 *
	 * @throws IllegalArgumentException if the element has no such property
	 */
	public static Object getPropertyValue(OMAbstractModelElement element, String propertyName) {
		if (isCustomProperty(element.getClass(), propertyName)) {
			return ((AbstractModelElement) element).getPropertySource().getPropertyValue(propertyName);
		}
		Method getter = findAccessor(element.getClass(), propertyName, false);
		if (getter == null && (propertyName.equals("Child added") || propertyName.equals("Child removed") || propertyName.equals("Children order changed"))) {
			return null;
		}
		Object holder = getter == null ? complexPropertyHolder(element, propertyName) : element;
		if (holder == null) {
			holder = complexPropertyHolder(element, propertyName, false);
		}
		if (holder == null) {
			throw new IllegalArgumentException(String.format("No property \"%s\" in %s", propertyName, element.getClass().getName()));
		}
		return invoke(holder == element ? getter : findAnnotatedAccessor(holder.getClass(), propertyName, false), holder);
	}

	/**
	 * Writes a property named as in the change events, through its setter; the setter fires the
	 * change.
	 *
	 * A child (or a population's statistic) added or removed, or the children reordered, is told as
	 * a change of the container but is no property: it sets nothing.
	 *
	 * @throws IllegalArgumentException if the element has no such property
	 */
	public static void setPropertyValue(OMAbstractModelElement element, String propertyName, Object value) {
		if (isCustomProperty(element.getClass(), propertyName)) {
			((AbstractModelElement) element).getPropertySource().setPropertyValue(propertyName, value);
			return;
		}
		Method setter = findAccessor(element.getClass(), propertyName, true);
		if (setter == null && (propertyName.equals("Child added") || propertyName.equals("Child removed") || propertyName.equals("Children order changed")
				|| propertyName.equals("Statistics Added") || propertyName.equals("Statistics Removed"))) {
			return;
		}
		Object holder = setter == null ? complexPropertyHolder(element, propertyName) : element;
		if (holder == null) {
			holder = complexPropertyHolder(element, propertyName, false);
		}
		if (holder == null) {
			throw new IllegalArgumentException(String.format("No settable property \"%s\" in %s", propertyName, element.getClass().getName()));
		}
		invoke(holder == element ? setter : findAnnotatedAccessor(holder.getClass(), propertyName, true), holder, value);
	}

	/**
	 * @return the object that a field of the element marked {@link ComplexProperty} holds and whose
	 *         own field names the property ({@code @Property}), or null; a field that its
	 *         {@code @Hide} conditions hide is passed over (a custom distribution's queries but
	 *         the one of its definition type, whose properties have the same names)
	 */
	public static Object complexPropertyHolder(OMAbstractModelElement element, String propertyName) {
		return complexPropertyHolder(element, propertyName, true);
	}

	/** As {@link #complexPropertyHolder(OMAbstractModelElement, String)}, hidden fields too unless shownOnly. */
	private static Object complexPropertyHolder(OMAbstractModelElement element, String propertyName, boolean shownOnly) {
		for (Class<?> c = element.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Method getter = field.isAnnotationPresent(ComplexProperty.class)
						&& (!shownOnly || new ShowCondition<>(field).isVisible(new AMESelection<>((AbstractModelElement) element)))
								? findAccessorNamed(element.getClass(), field.getName(), false) : null;
				Object holder = getter == null ? null : invoke(getter, element);
				if (holder != null && findAnnotatedAccessor(holder.getClass(), propertyName, false) != null) {
					return holder;
				}
			}
		}
		return null;
	}

	/**
	 * A property may also be named after the kind of its element ("Library version major" is the
	 * version major of a library).
	 */
	private static Method findAccessor(Class<?> type, String propertyName, boolean setter) {
		Method accessor = findAnnotatedAccessor(type, propertyName, setter);
		if (accessor == null) {
			accessor = findAccessorNamed(type, propertyName.replace(" ", ""), setter);
		}
		int space = propertyName.indexOf(' ');
		if (accessor == null && space > 0 && propertyName.substring(0, space).equalsIgnoreCase(type.getSimpleName())) {
			accessor = findAccessorNamed(type, propertyName.substring(space + 1).replace(" ", ""), setter);
		}
		return accessor;
	}

	/**
	 * @return whether a field names the property {@code @Property(custom = true)}: the element's
	 *         property source reads and writes it itself (a schedule's "Repeat time" in the units
	 *         of its interval), or it is a parameter's value by the parameter's index ("Parameter
	 *         Value 2"), as the property sources of agent types, embedded objects and experiments
	 *         keep them, or an experiment's row by its index ("Range Variation Parameter Value 0",
	 *         "Stop Condition 1", "Constraint 0") as the experiments' property sources keep them
	 */
	private static boolean isCustomProperty(Class<?> type, String propertyName) {
		if (propertyName.startsWith("Parameter Value ") || IExperiment.class.isAssignableFrom(type) && Stream.of("Freeform Parameter Value ",
				"Range Variation Parameter Value ", "Stop Condition ", "Constraint ", "Requirement ").anyMatch(propertyName::startsWith)) {
			return true;
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Property property = field.getAnnotation(Property.class);
				if (property != null && property.custom() && property.value().equals(propertyName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A field marked {@code @Property(propertyName)} is read and written by the accessors named
	 * after the field.
	 */
	private static Method findAnnotatedAccessor(Class<?> type, String propertyName, boolean setter) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Property property = field.getAnnotation(Property.class);
				if (property != null && property.value().equals(propertyName)) {
					return findAccessorNamed(type, field.getName(), setter);
				}
			}
		}
		return null;
	}

	private static Method findAccessorNamed(Class<?> type, String wanted, boolean setter) {
		for (Method method : type.getMethods()) {
			String name = method.getName();
			String property;
			if (setter) {
				if (method.getParameterCount() != 1 || !name.startsWith("set")) continue;
				property = name.substring(3);
			} else {
				if (method.getParameterCount() != 0) continue;
				if (name.startsWith("get")) property = name.substring(3);
				else if (name.startsWith("is")) property = name.substring(2);
				else continue;
			}
			if (property.equalsIgnoreCase(wanted) && !method.isBridge()) {
				return method;
			}
		}
		return null;
	}

	private static Object invoke(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException runtime) throw runtime;
			throw new IllegalStateException(cause);
		}
	}

	/**
	 * @return the code text of a code value, or {@code null} for any other value
	 */
	public static String getCodeValue(Object value) {
		return value instanceof ICodeValue codeValue ? codeValue.getCode() : null;
	}

	/**
	 * @return a value like the given one but holding other code: a code value with a unit keeps
	 *         its unit, any other value becomes a plain code value
	 */
	public static ICodeValue setCodeValue(Object value, String code) {
		if (value instanceof ICodeUnitValue<?, ?> unitValue) {
			return new CodeUnitValue<>(code, unitValue.getUnit());
		}
		return new CodeValue(code);
	}

	/**
	 * @return the code of the value with that unit ({@code null} stays {@code null})
	 */
	public static <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(ICodeValue value, U unit) {
		return value == null ? null : new CodeUnitValue<>(value.getCode(), unit);
	}

	/**
	 * @return the value without its unit: the not-unit part of a value with units, the value itself
	 *         when it has none, else its code ({@code null} stays {@code null})
	 */
	public static ICodeNotUnitValue toNotUnitValue(ICodeValue value) {
		if (value instanceof ICodeUnitValue<?, ?> unitValue) {
			return unitValue.toNotUnitValue();
		}
		return value == null || value instanceof ICodeNotUnitValue ? (ICodeNotUnitValue) value : new CodeValue(value.getCode());
	}

	/**
	 * @return {@code true} if the code value is absent or holds no code
	 */
	public static boolean isEmpty(ICodeValue value) {
		return value == null || value.isEmpty();
	}

	// Place in the tree //////////////////////////////////////////////

	/**
	 * @return the models of the elements (each element's own model), without repeats
	 */
	public static Set<OMModel> getAMEModels(Collection<?> elements) {
		Set<OMModel> models = new LinkedHashSet<>();
		for (Object element : elements) {
			if (element instanceof OMAbstractModelElement ame) {
				OMModel model = ame.getModel();
				if (model != null) {
					models.add(model);
				}
			}
		}
		return models;
	}

	public static Set<OMModel> getAMEModels(OMAbstractModelElement element) {
		Set<OMModel> models = new HashSet<>();
		OMModel model = element == null ? null : element.getModel();
		if (model != null) {
			models.add(model);
		}
		return models;
	}

	/**
	 * @return the file names of the image's pictures, in their order
	 */
	public static List<String> getImageFileNames(com.miremex.objectmodel.elements.graphical.shapes.OMImage image) {
		List<String> names = new ArrayList<>();
		for (com.miremex.objectmodel.elements.references.OMResourceReference ref : image.getImageResourceRefs()) {
			names.add(ref.getFileName());
		}
		return names;
	}

	/**
	 * @return the width of a parking space along a road whose lanes are that wide: a space is as
	 *         wide as a lane
	 */
	public static double getParkingSpaceWidthInMeters(double laneWidthInMeters) {
		return laneWidthInMeters;
	}

	public static OMModel getModel(OMAbstractModelElement element) {
		return element.getModel();
	}

	/**
	 * @return the nearest agent type among the element's parents (the element itself aside), or
	 *         {@code null}
	 */
	public static OMActiveObjectClass getParentAoc(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element.getParent(); e != null; e = e.getParent()) {
			if (e instanceof OMActiveObjectClass aoc) {
				return aoc;
			}
		}
		return null;
	}

	/**
	 * @return the agent type or experiment the element lies in (the element itself aside), or
	 *         {@code null}
	 */
	public static AbstractContainerElement getContainer(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element.getParent(); e != null; e = e.getParent()) {
			if (e instanceof AbstractContainerElement container) {
				return container;
			}
		}
		return null;
	}

	/**
	 * @return {@code true} if the element holds graphical elements
	 */
	public static boolean isContainer(Object element) {
		return element instanceof IGraphicalContainer;
	}

	/**
	 * An element is ignored when it or any of its parents is excluded from the build.
	 */
	public static boolean isIgnored(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e.isExcludeFromBuild()) {
				return true;
			}
		}
		return false;
	}

	public static boolean notIgnored(OMAbstractModelElement element) {
		return !isIgnored(element);
	}

	/**
	 * @return {@code true} if the agent type extends another agent type (not a Java class)
	 */
	public static boolean isAOCExtendsAOC(OMActiveObjectClass aoc) {
		return aoc.getExtendsReference() != null && aoc.getExtendsReference().getElement() instanceof OMActiveObjectClass;
	}

	/**
	 * @return {@code true} if the agent type is the other one or extends it, directly or not
	 */
	public static boolean isSubclassOf(OMActiveObjectClass aoc, OMActiveObjectClass superClass) {
		Set<OMActiveObjectClass> seen = new HashSet<>();
		for (OMActiveObjectClass c = aoc; c != null && seen.add(c); ) {
			if (c == superClass) {
				return true;
			}
			c = isAOCExtendsAOC(c) ? (OMActiveObjectClass) c.getExtendsReference().getElement() : null;
		}
		return false;
	}

	/**
	 * @return {@code true} for an element of a library (a library or anything in one)
	 */
	public static boolean isLibraryElement(OMAbstractModelElement element) {
		return element.getLibrary() != null;
	}

	/**
	 * @return the workspace context the element lies in
	 * @throws IllegalStateException if it lies in none
	 */
	public static IWorkspaceContext getWorkspaceContext(OMAbstractModelElement element) {
		IWorkspaceContext context = tryGetWorkspaceContext(element);
		if (context == null) {
			throw new IllegalStateException("Not in a workspace: " + element);
		}
		return context;
	}

	/**
	 * @return the workspace context the element lies in, or {@code null}
	 */
	public static IWorkspaceContext tryGetWorkspaceContext(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof IWorkspaceContext context) {
				return context;
			}
		}
		return null;
	}

	public static boolean isInWorkspace(OMAbstractModelElement element) {
		return tryGetWorkspaceContext(element) != null;
	}

	/**
	 * A nested container holds graphical elements inside an agent type or experiment (a group, a
	 * level), without being one.
	 */
	public static boolean isNestedContainer(Object element) {
		return element instanceof IGraphicalContainer && !(element instanceof OMAbstractContainerElement);
	}

	/**
	 * Walks the elements and their children depth first. An element the filter refuses is skipped
	 * together with its children; the others are handed to the visitor before their children.
	 */
	public static void visitChildrenDeep(Collection<? extends OMAbstractModelElement> elements,
			Predicate<? super OMAbstractModelElement> filter, Consumer<? super OMAbstractModelElement> visitor) {
		for (OMAbstractModelElement element : elements) {
			if (!filter.test(element)) {
				continue;
			}
			visitor.accept(element);
			if (element instanceof IReadContainer container) {
				visitChildrenDeep(container.getChildren(), filter, visitor);
			}
		}
	}

	/**
	 * Finds an entry named by a property id made of a prefix and an index, as "Stop Condition 2".
	 *
	 * @return the entry at that index of the list the getter gives, or {@code null} when the id
	 *         is not of this kind or the index is out of the list
	 */
	public static <T> Object findPrefixedProperty(T element, Function<T, ? extends List<?>> listGetter, Object id, String prefix) {
		if (!(id instanceof String name) || !name.startsWith(prefix)) {
			return null;
		}
		int index;
		try {
			index = Integer.parseInt(name.substring(prefix.length()).trim());
		} catch (NumberFormatException e) {
			return null;
		}
		List<?> list = listGetter.apply(element);
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Lets the resource a resolved reference points at know of the reference.
	 */
	public static void attach(OMResourceReference reference) {
		if (reference.getElement() instanceof Resource resource) {
			resource.addReference(reference);
		}
	}

	/**
	 * Makes the resource a resolved reference points at forget the reference.
	 */
	public static void detach(OMResourceReference reference) {
		if (reference.getElement() instanceof Resource resource) {
			resource.removeReference(reference);
		}
	}

	// Indicators ///////////////////////////////////////////////////

	public static void addIndicator(OMAbstractModelElement element, Indicator indicator) {
		((AbstractModelElement) element).addIndicator(indicator);
	}

	public static boolean removeIndicator(OMAbstractModelElement element, Indicator indicator) {
		return ((AbstractModelElement) element).removeIndicator(indicator);
	}

	public static void removeAllIndicators(OMAbstractModelElement element) {
		((AbstractModelElement) element).removeIndicators(null);
	}

	public static void removeAllIndicators(OMAbstractModelElement element, Collection<Indicator> indicators) {
		((AbstractModelElement) element).removeIndicators(indicators);
	}

	/**
	 * @param element an element or anything else problems are shown on
	 * @param deep    whether to take the indicators of the element's children, at any depth, too
	 */
	public static List<Indicator> getIndicators(Object element, boolean deep) {
		List<Indicator> result = new ArrayList<>();
		if (element instanceof IIndicatable indicatable) {
			result.addAll(indicatable.getIndicators());
		}
		if (deep && element instanceof IReadContainer container) {
			for (OMAbstractModelElement child : container.getChildren()) {
				result.addAll(getIndicators(child, true));
			}
		}
		return result;
	}

	/**
	 * Elements drawn in 2D and 3D, or in 3D only, are shown in 3D.
	 */
	public static boolean isShowIn3D(ShapeDrawModeEnum drawMode) {
		return drawMode != null && drawMode != ShapeDrawModeEnum.SHAPE_DRAW_2D;
	}

	public static boolean isShowIn2D(ShapeDrawModeEnum drawMode) {
		return drawMode != null && drawMode != ShapeDrawModeEnum.SHAPE_DRAW_3D;
	}

	public static boolean isShowIn3D(OMAbstractAnimationLayerElement element) {
		return isShowIn3D(element.getDrawMode());
	}

	/**
	 * An element is replicated when its replication code holds code.
	 */
	public static boolean isReplicated(IReplicatable element) {
		ICodeValue code = element.getReplicationCode();
		return code != null && StringUtilities.containsCode(code.getCode());
	}

	/**
	 * @return {@code true} for a system dynamics array parameter, which has dimensions
	 */
	public static boolean isArray(OMParameter parameter) {
		return parameter.isSystemDynamicsArray();
	}

	/**
	 * @return the variables of the agent type that may carry units
	 */
	public static List<IUnitable> getUnitableVariables(OMActiveObjectClass aoc) {
		List<IUnitable> result = new ArrayList<>();
		for (Object variable : aoc.getVariables()) {
			if (variable instanceof IUnitable unitable) {
				result.add(unitable);
			}
		}
		return result;
	}

	// Search by name /////////////////////////////////////////////////

	public static ActiveObjectClass getAocByName(String name, OMModel model) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (aoc.getName().equals(name)) {
				return (ActiveObjectClass) aoc;
			}
		}
		return null;
	}

	/**
	 * Looks for the agent type in the model of the element.
	 */
	public static ActiveObjectClass getAocByName(String name, OMAbstractModelElement element) {
		OMModel model = element.getModel();
		return model == null ? null : getAocByName(name, model);
	}

	/**
	 * @return the first element of that name, or {@code null}
	 */
	public static <T extends IModelElement> T findByName(Collection<T> elements, String name) {
		for (T element : elements) {
			if (element.getName() != null && element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * @return the parameter value of that name among the embedded object's (or library
	 *         controller's) parameters, or {@code null}
	 */
	public static com.miremex.objectmodel.elements.ParamNameValue findParamNameValueByName(OMEmbeddedObject object, String name) {
		for (com.miremex.objectmodel.elements.OMParamNameValue value : object.getParamNameValues()) {
			if (name.equals(value.getName())) {
				return (com.miremex.objectmodel.elements.ParamNameValue) value;
			}
		}
		return null;
	}

	/**
	 * Collects the children of a container with that name, those on its levels included; with
	 * {@code deep} set, the children of nested containers too.
	 */
	public static void findElements(IReadContainer container, String name, boolean deep, Collection<OMAbstractModelElement> found) {
		findElements(container, name, deep, found, e -> true);
	}

	public static void findElements(IReadContainer container, String name, boolean deep, Collection<OMAbstractModelElement> found,
			Predicate<OMAbstractModelElement> filter) {
		for (OMAbstractModelElement child : container.getChildren()) {
			if (name.equals(child.getName()) && filter.test(child)) {
				found.add(child);
			}
			if ((deep || child instanceof OMLevel) && child instanceof IReadContainer nested) {
				findElements(nested, name, deep, found, filter);
			}
		}
	}

	public static <E extends IModelElement> List<E> sortByName(Collection<E> elements) {
		List<E> sorted = new ArrayList<>(elements);
		sorted.sort(BY_NAME);
		return sorted;
	}

	// Unique names ///////////////////////////////////////////////////

	/**
	 * @return the name itself if no element has it, else the name followed by the smallest number
	 *         from 1 that no element has ("agent" gives "agent1", then "agent2" ...)
	 */
	public static String makeUniqueName(String name, Collection<? extends IModelElement> elements) {
		return getUniqueName(name, namesOf(elements));
	}

	/**
	 * @return {@code count} names, each unique among the elements and the names before it
	 */
	public static List<String> makeUniqueNames(String name, int count, Collection<? extends IModelElement> elements) {
		Set<String> taken = namesOf(elements);
		List<String> names = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			String unique = getUniqueName(name, taken);
			taken.add(unique);
			names.add(unique);
		}
		return names;
	}

	public static String getUniqueName(String name, Collection<String> existingNames) {
		if (!existingNames.contains(name)) {
			return name;
		}
		String base = stripNumber(name);
		for (int i = 1; ; i++) {
			String candidate = base + i;
			if (!existingNames.contains(candidate)) {
				return candidate;
			}
		}
	}

	/**
	 * "agent12" gives "agent", so a copy of "agent1" is numbered from "agent" again.
	 */
	private static String stripNumber(String name) {
		int end = name.length();
		while (end > 0 && Character.isDigit(name.charAt(end - 1))) {
			end--;
		}
		return end == 0 ? name : name.substring(0, end);
	}

	private static Set<String> namesOf(Collection<? extends IModelElement> elements) {
		Set<String> names = new HashSet<>();
		for (IModelElement element : elements) {
			names.add(element.getName());
		}
		return names;
	}

	// Rules that decide which properties of an element are shown or enabled ////////////////////

	/** The collection classes of collection variables that hold a map (key and value). */
	public static final Set<String> COLLECTION_VARIABLE_MAP_CLASSES = Set.of("HashMap", "LinkedHashMap", "TreeMap");

	public static LightTypeEnum getActualLightType(OMAbstractModelElement element) {
		return ((OMLight3D) element).getLightType();
	}

	/**
	 * A collection that holds single elements (no map) can be given initial elements.
	 */
	public static boolean isCollectionInitializable(OMAbstractModelElement element) {
		return element instanceof OMCollectionVariable variable && !COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass());
	}

	/**
	 * @return whether the nearest function or action chart holding the element (or the element
	 *         itself) returns a value
	 */
	public static boolean isReturningValue(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof OMFunction function)
				return function.getReturnModificator() == ReturnModificatorEnum.RETURNS_VALUE;
			if (e instanceof OMActionChart chart)
				return chart.getReturnModificator() == ReturnModificatorEnum.RETURNS_VALUE;
		}
		return false;
	}

	/**
	 * An environment (space and layout of the embedded agents) can be set for the agent types of
	 * a model, not for those of a library.
	 */
	public static boolean isEnvironmentAllowed(OMAbstractModelElement element) {
		return element instanceof OMActiveObjectClass && element.getLibrary() == null;
	}

	/**
	 * @return the first GIS map among the agent type's elements, or <code>null</code>
	 */
	public static GISMap getGISMap(OMAbstractModelElement element) {
		List<OMAbstractModelElement> found = new ArrayList<>();
		if (element instanceof IReadContainer container)
			visitChildrenDeep(container.getChildren(), e -> found.isEmpty(), e -> {
				if (e instanceof OMGISMap && found.isEmpty())
					found.add(e);
			});
		return found.isEmpty() ? null : (GISMap) found.get(0);
	}

	/**
	 * @return the space the agent type's embedded agents live in: GIS when it holds a GIS map, else
	 *         the space type of its environment
	 */
	public static SpaceTypeEnum getSpaceType(OMActiveObjectClass aoc) {
		return getGISMap(aoc) != null ? SpaceTypeEnum.GIS : aoc.getEnvironmentProperties().getSpaceType();
	}

	/**
	 * @return whether the embedded object (or the one a presentation shows) lives in the
	 *         environment of the agent type that holds it
	 */
	public static boolean isInSpace(OMEmbeddedObject object) {
		return object != null && object.isInEnvironment() && getParentAoc(object) != null;
	}

	public static boolean isInEnvironment(OMAbstractModelElement element) {
		return isInSpace(toEmbeddedObject(element));
	}

	public static boolean isContinuousSpace(OMAbstractModelElement element) {
		return isSpace(element, SpaceTypeEnum.CONTINUOUS);
	}

	public static boolean isDiscreteSpace(OMAbstractModelElement element) {
		return isSpace(element, SpaceTypeEnum.DISCRETE);
	}

	public static boolean isGisSpace(OMAbstractModelElement element) {
		return isSpace(element, SpaceTypeEnum.GIS);
	}

	/**
	 * @return whether the embedded object lives in an environment whose agents the user places
	 */
	public static boolean isInUserDefinedLayout(OMAbstractModelElement element) {
		OMEmbeddedObject object = toEmbeddedObject(element);
		return isInSpace(object) && getParentAoc(object).getEnvironmentProperties().getLayoutType() == LayoutTypeEnum.USER_DEF;
	}

	private static boolean isSpace(OMAbstractModelElement element, SpaceTypeEnum spaceType) {
		OMEmbeddedObject object = toEmbeddedObject(element);
		return isInSpace(object) && getSpaceType(getParentAoc(object)) == spaceType;
	}

	private static OMEmbeddedObject toEmbeddedObject(OMAbstractModelElement element) {
		if (element instanceof OMEmbeddedObjectPresentation presentation)
			return presentation.getOwner();
		return element instanceof OMEmbeddedObject object ? object : null;
	}

	public static boolean isFlowchartBlock(OMAbstractModelElement element) {
		OMEmbeddedObject object = toEmbeddedObject(element);
		return object != null && object.getAocReference() != null && object.getAocReference().getElement() != null
				&& object.getAocReference().getElement().isFlowchartBlock();
	}

	/**
	 * The standard link of an agent type is its "connections" link, which every agent has.
	 */
	public static boolean isAgentLinkStandard(OMAbstractModelElement element) {
		return element instanceof OMAgentLink && STANDARD_AGENT_LINK_NAME.equals(element.getName());
	}

	private static final String STANDARD_AGENT_LINK_NAME = "connections";

	public static boolean isAgentLinkBidirectionalNotStandard(OMAbstractModelElement element) {
		return element instanceof OMAgentLink link && link.isBidirectional() && !isAgentLinkStandard(link);
	}

	public static boolean isTransitionExitsFromBranch(OMAbstractModelElement element) {
		return element instanceof OMTransition transition && transition.getSource() instanceof OMBranch;
	}

	public static boolean isTransitionExitsFromBaseState(OMAbstractModelElement element) {
		return element instanceof OMTransition transition && transition.getSource() instanceof OMBaseState
				&& !(transition.getSource() instanceof OMBranch);
	}

	public static boolean isConditional(OMAbstractModelElement element) {
		return element instanceof OMTransition transition && transition.getTrigger() == TriggerEnum.condition;
	}

	public static boolean parentIsAO(OMAbstractModelElement element) {
		return element.getParent() instanceof OMActiveObjectClass;
	}

	public static boolean parentIsAOOrDataSet(OMAbstractModelElement element) {
		return parentIsAO(element) || element.getParent() instanceof OMDataSet;
	}

	public static boolean isParentIsNotExperiment(OMAbstractModelElement element) {
		return !(element.getParent() instanceof OMExperiment);
	}

	/**
	 * The time window of a chart moves with model time only in charts over time.
	 */
	public static boolean isShowedTimeWindowMoves(OMAbstractModelElement element) {
		return element instanceof OMAbstractTimeChart;
	}

	/**
	 * @return whether the parameter editor offers a choice among predefined values
	 */
	public static boolean isParameterEditorWithPredefinedValues(EditorControlEnum control) {
		return control == EditorControlEnum.RADIO_BUTTONS || control == EditorControlEnum.COMBO || control == EditorControlEnum.EDITABLE_COMBO;
	}

	/**
	 * @return the other dimensions of the model that the dimension can extend: those that do not
	 *         extend it, directly or through others
	 */
	public static List<OMDimension> getSuperDimensionCandidates(OMAbstractModelElement element) {
		List<OMDimension> candidates = new ArrayList<>();
		OMModel model = element.getModel();
		if (model == null)
			return candidates;
		for (OMDimension dimension : model.getDimensions()) {
			if (!extendsDimension(dimension, element))
				candidates.add(dimension);
		}
		return candidates;
	}

	private static boolean extendsDimension(OMDimension dimension, OMAbstractModelElement base) {
		Set<OMDimension> seen = new HashSet<>();
		for (OMDimension d = dimension; d != null && seen.add(d); d = d.getSuperDimensionReference() == null ? null : d.getSuperDimensionReference().getElement()) {
			if (d == base)
				return true;
		}
		return false;
	}

	public static boolean isPublicFlag(OMAbstractModelElement element) {
		return element instanceof OMAbstractGraphicalElement graphical && graphical.isPublicFlag();
	}

	/**
	 * @return the draw mode that applies to the element: that of the outermost graphical element
	 *         around it that has one, else its own
	 */
	public static ShapeDrawModeEnum getDrawMode(OMAbstractModelElement element) {
		ShapeDrawModeEnum drawMode = element instanceof OMAbstractAnimationLayerElement layered ? layered.getDrawMode() : null;
		for (OMAbstractModelElement e = element.getParent(); e instanceof OMAbstractGraphicalElement; e = e.getParent()) {
			if (e instanceof OMAbstractAnimationLayerElement layered && layered.getDrawMode() != null)
				drawMode = layered.getDrawMode();
		}
		return drawMode;
	}

	// A property of an element inside a group of graphical elements is overridden when a group
	// around it decides it: the group's draw mode, its ignore and lock flags, a hidden group.

	public static boolean isOverriddenDrawMode(OMAbstractModelElement element) {
		return anyEnclosing(element, e -> e instanceof OMAbstractAnimationLayerElement layered && layered.getDrawMode() != null);
	}

	public static boolean isOverriddenIgnored(OMAbstractModelElement element) {
		return anyEnclosing(element, OMAbstractModelElement::isExcludeFromBuild);
	}

	public static boolean isOverriddenLocked(OMAbstractModelElement element) {
		return anyEnclosing(element, e -> e instanceof OMAbstractAnimationLayerElement layered && layered.isLock());
	}

	public static boolean isOverriddenPublicFlag(OMAbstractModelElement element) {
		return anyEnclosing(element, e -> e instanceof OMAbstractGraphicalElement graphical && !graphical.isPublicFlag());
	}

	public static boolean isOverriddenEmbeddedIcon(OMAbstractModelElement element) {
		return anyEnclosing(element, e -> e instanceof OMAbstractGraphicalElement graphical && graphical.isEmbeddedIcon());
	}

	private static boolean anyEnclosing(OMAbstractModelElement element, Predicate<OMAbstractModelElement> decides) {
		for (OMAbstractModelElement e = element.getParent(); e instanceof OMAbstractGraphicalElement; e = e.getParent()) {
			if (decides.test(e))
				return true;
		}
		return false;
	}

	// Placing new elements and walking parameters //////////////////////////////////////////////

	/** The distance between the rows of elements placed one below the other. */
	private static final double ROW_STEP = 20;

	/**
	 * @return the first y from <code>y</code> downwards, in rows, where no element of the agent type
	 *         lies at (x, y)
	 */
	public static double findAvailableY(OMActiveObjectClass aoc, double x, double y) {
		return findAvailableY(aoc, x, y, true, 1, ROW_STEP).get(0);
	}

	/**
	 * @return the first <code>count</code> free rows at x, from <code>y</code> down (or up), rows
	 *         <code>step</code> apart; a row is free when no graphical element of the agent type
	 *         lies less than a step from it
	 */
	public static List<Double> findAvailableY(OMActiveObjectClass aoc, double x, double y, boolean downwards, int count, double step) {
		List<Double> free = new ArrayList<>();
		for (double row = y; free.size() < count; row += downwards ? step : -step) {
			if (!isOccupied(aoc, x, row, step))
				free.add(row);
		}
		return free;
	}

	private static boolean isOccupied(OMActiveObjectClass aoc, double x, double y, double distance) {
		for (OMAbstractModelElement element : aoc.getChildren()) {
			if (element instanceof OMAbstractGraphicalElement graphical && Math.abs(graphical.getX() - x) < distance
					&& Math.abs(graphical.getY() - y) < distance)
				return true;
		}
		return false;
	}

	/**
	 * @return the parameters that the parameter values set
	 */
	public static List<OMParameter> convertToParameters(List<OMParamValue> paramValues) {
		List<OMParameter> parameters = new ArrayList<>();
		for (OMParamValue paramValue : paramValues)
			parameters.add(paramValue.getParameter());
		return parameters;
	}

	/**
	 * Gives the consumer each condition of a tree of conditions, the conditions of a node before
	 * those of its sub-nodes.
	 */
	public static <E> void forEachHideCondition(OMLogicalTreeNode<E> tree, Consumer<? super E> consumer) {
		if (tree == null)
			return;
		tree.getElements().forEach(consumer);
		for (OMLogicalTreeNode<E> subNode : tree.getSubNodes())
			forEachHideCondition(subNode, consumer);
	}

	/**
	 * @return the default value of a parameter in an agent type: the value the agent type gives an
	 *         inherited parameter, else the parameter's own default
	 */
	public static ICodeValue getDefaultParameterValue(OMActiveObjectClass aoc, OMParameter parameter) {
		for (OMParamValue paramValue : aoc.getParamValues()) {
			if (paramValue.getParameter() == parameter && paramValue.getValue() != null)
				return paramValue.getValue();
		}
		return parameter.getDefaultValue();
	}

	/**
	 * @return whether the element's property of that name holds a reference or references to
	 *         other elements
	 */
	public static boolean isReferenceProperty(OMAbstractModelElement element, String propertyName) {
		if (!(element instanceof AbstractModelElement ame))
			return false;
		PropertyEntry<?> entry = ReferencesAnnotationAnalyser.getPropertyEntryList(ame).getPropertyEntry(propertyName);
		return entry != null && entry.getReferenceInfo().isReference();
	}

	/**
	 * Collects the 3D objects of all agent types of the model, at any depth of their containers.
	 *
	 * @param original no caller passes {@code true} and nothing tells what it would select, so both
	 *                 values collect the same objects
	 */
	public static Collection<Object3D> get3DObjects(OMModel model, boolean original) {
		List<Object3D> result = new ArrayList<>();
		visitChildrenDeep(model.getActiveObjectClasses(), element -> true, element -> {
			if (element instanceof Object3D object) {
				result.add(object);
			}
		});
		return result;
	}

	/**
	 * @return the path with '/' as its separator on every platform
	 */
	public static String toPlatformIndependentString(Path path) {
		return path.toString().replace('\\', '/');
	}

	// Generic parameters, embedded objects and their parameters /////////////////

	/**
	 * @return the name a generic parameter declares, the first word of its code ("T" for
	 *         "T extends Agent"), or {@code null} for a blank code
	 */
	public static String getGenericTypeName(OMGenericParameter parameter) {
		String code = parameter.getValue() == null ? "" : parameter.getValue().getCode().trim();
		return code.isEmpty() ? null : code.split("[\\s<,]+", 2)[0];
	}

	/**
	 * Makes the parameter value the parent of a code value that keeps one (a database query, an
	 * agent type ...), also where it stands inside a value with units.
	 */
	public static void setCodeValueOwner(ICodeValue value, OMParamValue owner) {
		if ((value instanceof ICodeUnitValue<?, ?> unitValue ? unitValue.toNotUnitValue() : value) instanceof IAMECodeValue ameValue) {
			ameValue.setParent(owner);
		}
	}

	/**
	 * @return the agent type the embedded object lies in, or {@code null}
	 */
	public static OMActiveObjectClass getParentAOC(OMEmbeddedObject object) {
		return getContainer(object) instanceof OMActiveObjectClass aoc ? aoc : null;
	}

	/**
	 * A parameter is hidden in the object's properties when the hide conditions of its editor
	 * hold for the values the object gives (or, for a value it doesn't give, the default in the
	 * agent type).
	 */
	public static boolean isParameterHidden(OMEmbeddedObject object, OMActiveObjectClass aoc, OMParameter parameter) {
		if (parameter == null || parameter.getParamEditor() == null) {
			return false;
		}
		OMLogicalTreeNode<OMHideCondition> tree = parameter.getParamEditor().getHideConditionsTree();
		return tree != null && !tree.isEmpty() && isHideConditionTrue(tree, object, aoc);
	}

	private static boolean isHideConditionTrue(OMLogicalTreeNode<OMHideCondition> tree, OMEmbeddedObject object, OMActiveObjectClass aoc) {
		boolean and = tree.getOperator() == LogicalOperator.AND;
		List<Boolean> results = new ArrayList<>();
		for (OMHideCondition condition : tree.getElements()) {
			results.add(isHideConditionTrue(condition, object, aoc));
		}
		for (OMLogicalTreeNode<OMHideCondition> subNode : tree.getSubNodes()) {
			if (!subNode.isEmpty()) {
				results.add(isHideConditionTrue(subNode, object, aoc));
			}
		}
		return and ? !results.contains(false) : results.contains(true);
	}

	private static boolean isHideConditionTrue(OMHideCondition condition, OMEmbeddedObject object, OMActiveObjectClass aoc) {
		OMParameter parameter = condition.getParameter();
		if (parameter == null || condition.getValue() == null) {
			return false;
		}
		OMParamValue paramValue = object.getParamValue(parameter);
		ICodeValue value = paramValue != null && paramValue.getValue() != null ? paramValue.getValue()
				: aoc != null ? getDefaultParameterValue(aoc, parameter) : parameter.getDefaultValue();
		String code = value == null ? "" : value.getCode().trim();
		boolean equal = code.equals(condition.getValue().getCode().trim());
		return condition.getOperation() == OperationEnum.NOT_EQUALS ? !equal : equal;
	}

	// --- The workspace managers' rules (indicator manager, library packs, checkers, network managers) ---

	/**
	 * @return the first value the mapping gives for the class, its superclasses or its interfaces,
	 *         nearest first, or null when it gives none
	 */
	public static <V> V findFirstMappingFromHierarchy(Class<?> clazz, Function<Class<?>, V> mapping) {
		Deque<Class<?>> queue = new ArrayDeque<>();
		Set<Class<?>> seen = new HashSet<>();
		queue.add(clazz);
		while (!queue.isEmpty()) {
			Class<?> current = queue.poll();
			if (!seen.add(current)) {
				continue;
			}
			V value = mapping.apply(current);
			if (value != null) {
				return value;
			}
			if (current.getSuperclass() != null) {
				queue.add(current.getSuperclass());
			}
			queue.addAll(Arrays.asList(current.getInterfaces()));
		}
		return null;
	}

	/**
	 * @param deep whether markup inside groups and other containers of the class counts too
	 * @return the space markup elements of the agent type
	 */
	public static Collection<OMAbstractMarkup> getMarkupElements(OMActiveObjectClass aoc, boolean deep) {
		List<OMAbstractMarkup> result = new ArrayList<>(aoc.getMarkups());
		if (deep) {
			collectNestedMarkup(aoc, result);
		}
		return result;
	}

	private static void collectNestedMarkup(IReadContainer container, List<OMAbstractMarkup> result) {
		for (OMAbstractModelElement child : container.getChildren()) {
			if (child instanceof IReadContainer nested && !(child instanceof OMActiveObjectClass)) {
				for (OMAbstractModelElement element : nested.getChildren()) {
					if (element instanceof OMAbstractMarkup markup && !result.contains(markup)) {
						result.add(markup);
					}
				}
				collectNestedMarkup(nested, result);
			}
		}
	}

	public static boolean containsOptimizationExperiment(OMModel model, OptimizationEngineEnum engine) {
		return model.getOptimizationExperiments().stream().anyMatch(experiment -> experiment.getOptimizationEngine() == engine);
	}

	/**
	 * @return whether an agent type of the model holds a GIS map
	 */
	public static boolean containsGISElement(OMModel model) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (containsElement(aoc, OMGISMap.class)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsElement(IReadContainer container, Class<?> type) {
		for (OMAbstractModelElement child : container.getChildren()) {
			if (type.isInstance(child) || child instanceof IReadContainer nested && containsElement(nested, type)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInitialStatePointer(OMAbstractModelElement element) {
		return element instanceof OMInitialStatePointer;
	}

	/**
	 * @return whether the parameter is generated as a method: a dynamic parameter (evaluated on
	 *         each access) or an action parameter
	 */
	public static boolean isMethod(OMParameter parameter) {
		return parameter.getModificator() != ModificatorEnum.STATIC;
	}

	/**
	 * @return whether the polyline's outline, closed, can be filled: no two of its sides that do not
	 *         meet at a point cross or touch
	 */
	public static boolean checkPolylineMayBeFilled(Polyline polyline) {
		return Wall.mayBeFilled(polyline.getPointList(), 1);
	}

	public static boolean isConveyorReversible(OMConveyor conveyor) {
		return conveyor.isBidirectional();
	}

	/**
	 * @return whether an agent type of the model holds a database connection element
	 */
	public static boolean containsDatabaseElement(OMModel model) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (containsElement(aoc, OMDatabase.class)) {
				return true;
			}
		}
		return false;
	}

	public static Link createLinkInstance(IConnectable source,
			IConnectable target) {
		return Link.createInstance(source, target);
	}

	/**
	 * @return the Omniverse connector in an agent type of the model, or null when there is none
	 */
	public static OMOmniverseConnector getModelOmniverseConnector(OMModel model) {
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			List<OMAbstractModelElement> found = new ArrayList<>();
			visitChildrenDeep(aoc.getChildren(), e -> found.isEmpty(), e -> {
				if (e instanceof OMOmniverseConnector && found.isEmpty())
					found.add(e);
			});
			if (!found.isEmpty()) {
				return (OMOmniverseConnector) found.get(0);
			}
		}
		return null;
	}

	/**
	 * @return whether the connector connects to a live session, not through the IDE's plugin
	 */
	public static boolean isOmniverseLiveSessionConnection(OMOmniverseConnector connector) {
		return connector != null && connector.getConnectionMode() != OmniverseConnectionMode.PLUGIN;
	}

	/**
	 * @return the model's resource at that path, or null; a relative path is taken from the model
	 *         folder, as the resource commands give it
	 */
	public static OMResource findInModelResources(OMModel model, Path absolutePath) {
		Path normalized = (absolutePath.isAbsolute() || model.getModelFolder() == null ? absolutePath
				: Path.of(model.getModelFolder()).resolve(absolutePath)).normalize();
		for (OMResource resource : model.getResources()) {
			if (resource.getAbsolutePath().normalize().equals(normalized)) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * @return the model's resources of that kind
	 */
	public static Stream<OMResource> streamAllResources(OMModel model, ResourceGroupType group) {
		return model.getResources().stream().filter(group::matches);
	}

	/**
	 * Marks whether the resource's file is there on disk.
	 */
	public static void updateResourceExistsProperty(OMResource resource) {
		resource.setExists(Files.exists(resource.getAbsolutePath()));
	}

	/**
	 * @return whether the element is a presentation element drawn in 3D
	 */
	public static boolean isShowIn3D(OMAbstractModelElement element) {
		return element instanceof OMAbstractAnimationLayerElement && isShowIn3D((OMAbstractAnimationLayerElement) element);
	}

	// Members the related commands of a property change use /////////////////////////////////////

	/**
	 * The names of the primitive Java types, which a parameter can take as its type.
	 */
	public static final Set<String> UNBOXED_STANDARD_JAVA_TYPES_SET = Collections.unmodifiableSet(
			new HashSet<>(Arrays.asList("byte", "short", "int", "long", "float", "double", "boolean", "char")));

	// The graphical editor's helpers ///////////////////////////////////////////////////////////

	/**
	 * @return whether the element shows as the icon of the embedded objects of its agent type,
	 *         by its own flag or by that of a group around it
	 */
	public static boolean isEmbeddedIcon(OMAbstractGraphicalElement element) {
		return element.isEmbeddedIcon() || isOverriddenEmbeddedIcon(element);
	}

	/**
	 * @return whether the element is locked, by its own flag or by that of a group around it
	 */
	public static boolean isLocked(OMAbstractAnimationLayerElement element) {
		return element.isLock() || isOverriddenLocked(element);
	}

	/**
	 * @return the width of the path in pixels
	 */
	public static double getPathWidth(OMPath path) {
		return ScaleUtilities.toPixels(path, path.getWidth());
	}

	/**
	 * Is the element a GIS map, or, unless only the element itself counts, a group that holds one?
	 */
	public static boolean checkGisElement(OMAbstractModelElement element, boolean onlySelf) {
		return element instanceof OMGISMap || !onlySelf && element instanceof IReadContainer container && containsElement(container, OMGISMap.class);
	}

	/**
	 * @return the collection, for its caller to cast to the element type it knows
	 */
	public static Collection<?> castHardcore(Collection<?> collection) {
		return collection;
	}

	/**
	 * @return whether the element is markup that holds other graphical elements (a network,
	 *         services ...)
	 */
	public static boolean isMarkupContainer(OMAbstractModelElement element) {
		return element instanceof OMAbstractMarkup && element instanceof IGraphicalContainer;
	}

	/**
	 * @return the wall's filling type, or no filling where its outline crosses itself
	 */
	public static WallFillingTypeEnum getFillingType(OMAbstractWall wall) {
		return wall instanceof Wall polyline && !polyline.mayBeFilled() ? WallFillingTypeEnum.NO_FILL : wall.getFillingType();
	}

	/**
	 * @return the width across the group's escalators and the balustrades between them
	 */
	public static double getEscalatorWidth(OMEscalatorGroup group) {
		int n = group.getNumberOfEscalators();
		return n * group.getWidth() + Math.max(n - 1, 0) * group.getInternalBalustradeWidth();
	}

	/**
	 * @return whether the elements can change their places in the drawing order: there are some,
	 *         all drawn on one layer list, that of the container they share
	 */
	public static boolean areElementsZOrderable(List<? extends OMAbstractModelElement> elements) {
		if (elements.isEmpty() || !(elements.get(0).getParent() instanceof IOrderableContainer))
			return false;
		OMAbstractModelElement parent = elements.get(0).getParent();
		return elements.stream().allMatch(e -> e instanceof OMAbstractAnimationLayerElement && e.getParent() == parent);
	}

	public static boolean isPath(OMAbstractModelElement element) {
		return element instanceof OMPath;
	}

	/**
	 * @return the element with the id among the elements and the elements inside them, or
	 *         <code>null</code>
	 */
	public static OMAbstractModelElement findByIdRecursive(Collection<? extends OMAbstractModelElement> elements, long id) {
		for (OMAbstractModelElement element : elements) {
			if (element.getId() == id)
				return element;
			if (element instanceof IReadContainer container) {
				OMAbstractModelElement found = findByIdRecursive(container.getChildren(), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Adds the container's children and everything inside them to the target.
	 */
	public static void addContainerChildren(Collection<OMAbstractModelElement> target, IReadContainer container) {
		for (OMAbstractModelElement child : container.getChildren()) {
			target.add(child);
			if (child instanceof IReadContainer nested)
				addContainerChildren(target, nested);
		}
	}

	/**
	 * @return the container's children, then those of the agent types it extends, nearest first
	 */
	public static List<OMAbstractModelElement> getChildrenWithInherited(OMAbstractContainerElement container) {
		List<OMAbstractModelElement> children = new ArrayList<>(container.getChildren());
		Set<OMActiveObjectClass> seen = new HashSet<>();
		for (OMAbstractContainerElement c = container; c instanceof OMActiveObjectClass aoc && seen.add(aoc) && isAOCExtendsAOC(aoc); ) {
			c = (OMActiveObjectClass) aoc.getExtendsReference().getElement();
			children.addAll(c.getChildren());
		}
		return children;
	}

	/**
	 * @return the storage's cell width: as set, or its width shared by the set number of cells
	 */
	public static double getCellWidth(OMStorage storage) {
		return storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH ? storage.getCellWidth() : storage.getWidth() / storage.getNumberOfCells();
	}

	/**
	 * @return the storage's number of cells: as set, or as many cells of the set width as its width
	 *         holds, at least one
	 */
	public static int getNumberOfCells(OMStorage storage) {
		return storage.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH ? Math.max(1, (int) (storage.getWidth() / storage.getCellWidth())) : storage.getNumberOfCells();
	}

	/**
	 * The control point list of a smooth curve through the points: three entries a point, the
	 * point, the first control point of the segment that starts there and the second control point
	 * of that segment (Catmull-Rom tangents). An open curve's ends take the tangent towards their
	 * one neighbour; the last point of an open curve repeats itself as its two control points.
	 */
	public static GPointList3D toControlPointList(OMPointList<? extends OMPoint> points, boolean closed) {
		int n = points.size();
		GPointList3D result = new GPointList3D(n * 3);
		for (int i = 0; i < n; i++) {
			OMPoint p = points.get(i);
			if (!closed && i == n - 1) {
				for (int k = 0; k < 3; k++)
					result.addPoint(p.preciseX(), p.preciseY(), getZ(p));
				break;
			}
			OMPoint next = points.get((i + 1) % n);
			OMPoint prev = points.get(closed ? (i + n - 1) % n : Math.max(i - 1, 0));
			OMPoint afterNext = points.get(closed ? (i + 2) % n : Math.min(i + 2, n - 1));
			result.addPoint(p.preciseX(), p.preciseY(), getZ(p));
			result.addPoint(p.preciseX() + (next.preciseX() - prev.preciseX()) / 6, p.preciseY() + (next.preciseY() - prev.preciseY()) / 6,
					getZ(p) + (getZ(next) - getZ(prev)) / 6);
			result.addPoint(next.preciseX() - (afterNext.preciseX() - p.preciseX()) / 6, next.preciseY() - (afterNext.preciseY() - p.preciseY()) / 6,
					getZ(next) - (getZ(afterNext) - getZ(p)) / 6);
		}
		return result;
	}

	private static double getZ(OMPoint point) {
		return point instanceof OMPoint3D p3 ? p3.getZ() : 0;
	}

	/**
	 * @return whether the closed outline through the first <code>size</code> points crosses or
	 *         touches itself anywhere other than where neighbouring sides meet
	 */
	public static boolean checkSelfIntersections(double[] xs, double[] ys, int size) {
		GPointList3D outline = new GPointList3D(size);
		for (int i = 0; i < size; i++)
			outline.addPoint(xs[i], ys[i], 0);
		return !Wall.mayBeFilled(outline, 1);
	}

	// serialization: action parameters and methods that return nothing

	/**
	 * @return whether the parameter is an action, code run where the agent type is used
	 */
	public static boolean isAction(OMParameter parameter) {
		return parameter.getModificator() == ModificatorEnum.ACTION;
	}

	/**
	 * @return whether the method returns no value: void, or no return type given
	 */
	public static boolean isActionOnly(IMethod method) {
		String type = method.getReturnType();
		return method.getReturnModificator() == ReturnModificatorEnum.VOID || type == null || type.isBlank()
				|| type.trim().equals("void");
	}

	// slopes of areas: the slope's start (x, y) and end (x + dX, y + dY, or the arrow of an angle
	// slope) lie in the area's own coordinates. The property name and value of a change of the area
	// or of the slope, not yet applied, are read in place of the stored ones.

	private static final double SLOPE_ARROW_LENGTH = 15;

	/**
	 * @return whether both ends of the slope lie inside its area (true without an area)
	 */
	public static boolean isSlopeInsideArea(OMSlope slope) {
		return isSlopeInsideArea(slope, null, null, null, null);
	}

	/**
	 * @return whether both ends of the slope lie inside its area, with the area's property
	 *         areaProperty set to areaValue or the slope's property slopeProperty set to slopeValue
	 */
	public static boolean isSlopeInsideArea(OMSlope slope, String areaProperty, Object areaValue, String slopeProperty, Object slopeValue) {
		OMAbstractAreaMarkup area = slope.getArea();
		if (area == null) {
			return true;
		}
		double x = slopeValue(slope, slopeProperty, slopeValue, "x", slope.getX());
		double y = slopeValue(slope, slopeProperty, slopeValue, "y", slope.getY());
		SlopeTypeEnum type = "Slope Type".equals(slopeProperty) ? (SlopeTypeEnum) slopeValue : slope.getType();
		GPrecisionPoint d = slopeDirection(slope, slopeProperty, slopeValue, type);
		return isInsideArea(area, areaProperty, areaValue, x, y) && isInsideArea(area, areaProperty, areaValue, x + d.preciseX(), y + d.preciseY());
	}

	/**
	 * @return the arrow of the slope as its angle gives it, as the dX and dY of a delta-z slope
	 */
	public static GPrecisionPoint getSlopeDz(OMSlope slope, String slopeProperty, SlopeTypeEnum type) {
		return slopeDirection(slope, slopeProperty, type, SlopeTypeEnum.angle);
	}

	/**
	 * @return for a rectangle area, the dX and dY from the slope's start along its angle to the
	 *         rectangle's border; null for other areas and for a start outside the rectangle
	 */
	public static GPrecisionPoint getSlopeRectangleDz(OMSlope slope, String slopeProperty, SlopeTypeEnum type) {
		if (!(slope.getArea() instanceof OMAbstractRectangleMarkup rectangle)
				|| !isInsideArea(rectangle, null, null, slope.getX(), slope.getY())) {
			return null;
		}
		GPrecisionPoint d = getSlopeDz(slope, slopeProperty, type);
		double dx = d.preciseX() / SLOPE_ARROW_LENGTH;
		double dy = d.preciseY() / SLOPE_ARROW_LENGTH;
		// the distance to the first border line that the direction meets
		double t = Math.min(dx > 0 ? (rectangle.getWidth() - slope.getX()) / dx : dx < 0 ? -slope.getX() / dx : Double.MAX_VALUE,
				dy > 0 ? (rectangle.getHeight() - slope.getY()) / dy : dy < 0 ? -slope.getY() / dy : Double.MAX_VALUE);
		return new GPrecisionPoint(dx * t, dy * t);
	}

	/**
	 * @return the middle of the area's bounds, with the area's property changed, where an angle
	 *         slope fits; null where it does not lie inside the area
	 */
	public static GPrecisionPoint getDefaultSlopePosition(AbstractAreaMarkup area, String areaProperty, Object areaValue) {
		double minX = 0, minY = 0, maxX, maxY;
		if (area instanceof OMAbstractRectangleMarkup rectangle) {
			maxX = areaValue instanceof Number && "Width".equals(areaProperty) ? ((Number) areaValue).doubleValue() : rectangle.getWidth();
			maxY = areaValue instanceof Number && "Height".equals(areaProperty) ? ((Number) areaValue).doubleValue() : rectangle.getHeight();
		} else if (area instanceof OMAbstractPolygonMarkup polygon) {
			OMPointList<?> points = areaPoints(polygon, areaProperty, areaValue);
			if (points.size() == 0) {
				return null;
			}
			minX = minY = Double.MAX_VALUE;
			maxX = maxY = -Double.MAX_VALUE;
			for (OMPoint p : points) {
				minX = Math.min(minX, p.preciseX());
				minY = Math.min(minY, p.preciseY());
				maxX = Math.max(maxX, p.preciseX());
				maxY = Math.max(maxY, p.preciseY());
			}
		} else {
			return null;
		}
		GPrecisionPoint middle = new GPrecisionPoint((minX + maxX) / 2, (minY + maxY) / 2);
		GPrecisionPoint arrow = slopeDirection(area.getSlope(), null, null, SlopeTypeEnum.angle);
		return isInsideArea(area, areaProperty, areaValue, middle.preciseX(), middle.preciseY())
				&& isInsideArea(area, areaProperty, areaValue, middle.preciseX() + arrow.preciseX(), middle.preciseY() + arrow.preciseY()) ? middle : null;
	}

	private static double slopeValue(OMSlope slope, String slopeProperty, Object slopeValue, String property, double stored) {
		return property.equals(slopeProperty) && slopeValue instanceof Number ? ((Number) slopeValue).doubleValue() : stored;
	}

	// the end of the slope less its start: dX and dY for delta z, the arrow of the angle otherwise
	private static GPrecisionPoint slopeDirection(OMSlope slope, String slopeProperty, Object slopeValue, SlopeTypeEnum type) {
		if (type == SlopeTypeEnum.dz) {
			return new GPrecisionPoint(slopeValue(slope, slopeProperty, slopeValue, "dX", slope.getDX()),
					slopeValue(slope, slopeProperty, slopeValue, "dY", slope.getDY()));
		}
		double angle = Math.toRadians(slopeValue(slope, slopeProperty, slopeValue, "Angle Z", slope.getAngleZ()) + 90);
		return new GPrecisionPoint(SLOPE_ARROW_LENGTH * Math.sin(angle), -SLOPE_ARROW_LENGTH * Math.cos(angle));
	}

	@SuppressWarnings("unchecked")
	private static OMPointList<?> areaPoints(OMAbstractPolygonMarkup polygon, String areaProperty, Object areaValue) {
		return "pointlist changed".equals(areaProperty) && areaValue instanceof OMPointList ? (OMPointList<?>) areaValue : polygon.getPointList();
	}

	private static boolean isInsideArea(OMAbstractAreaMarkup area, String areaProperty, Object areaValue, double x, double y) {
		if (area instanceof OMAbstractRectangleMarkup rectangle) {
			double width = areaValue instanceof Number && "Width".equals(areaProperty) ? ((Number) areaValue).doubleValue() : rectangle.getWidth();
			double height = areaValue instanceof Number && "Height".equals(areaProperty) ? ((Number) areaValue).doubleValue() : rectangle.getHeight();
			return x >= 0 && y >= 0 && x <= width && y <= height;
		}
		if (area instanceof OMAbstractPolygonMarkup polygon) {
			// even-odd rule: a ray to the right crosses the outline an odd number of times
			OMPointList<?> points = areaPoints(polygon, areaProperty, areaValue);
			boolean inside = false;
			for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
				OMPoint a = points.get(i), b = points.get(j);
				if ((a.preciseY() > y) != (b.preciseY() > y)
						&& x < (b.preciseX() - a.preciseX()) * (y - a.preciseY()) / (b.preciseY() - a.preciseY()) + a.preciseX()) {
					inside = !inside;
				}
			}
			return inside;
		}
		return true;
	}

	// members used by codegen

	/**
	 * @return whether a color of the 3D object's color table was changed from its original color,
	 *         so that its image is the object's own
	 */
	public static boolean isUserDefinedColors(OMObject3D object) {
		List<OMObject3DColorMapping> table = object.getColorTable();
		return table != null && table.stream()
				.anyMatch(m -> m.getColor() != null && !m.getColor().equals(m.getOriginalColor()));
	}

	/**
	 * @return the element with the id among the elements (not inside them), or <code>null</code>
	 */
	public static OMAbstractModelElement findById(Collection<? extends OMAbstractModelElement> elements, long id) {
		for (OMAbstractModelElement element : elements) {
			if (element.getId() == id)
				return element;
		}
		return null;
	}

	// members used by ser

	/** The packages of the libraries that come with the program. */
	public static final Set<String> LIBRARY_PACKAGES = Set.of("com.miremex.libraries.processmodeling",
			"com.miremex.libraries.pedestrian", "com.miremex.libraries.rail", "com.miremex.libraries.road",
			"com.miremex.libraries.material_handling", "com.miremex.libraries.fluid", "com.miremex.libraries.enterprise",
			"com.miremex.libraries.pedestrian6", "com.miremex.libraries.rail6");

	/** The packages of the libraries whose blocks pass agents on along a flowchart. */
	public static final Set<String> AGENT_FLOW_LIBRARY_PACKAGES = Set.of("com.miremex.libraries.processmodeling",
			"com.miremex.libraries.pedestrian", "com.miremex.libraries.rail", "com.miremex.libraries.road",
			"com.miremex.libraries.material_handling");

	/**
	 * @return the experiment that runs the model by default: its first simulation experiment, else
	 *         its first experiment, else null
	 */
	public static Experiment getRootExperimentCandidate(OMModel model) {
		OMExperiment first = null;
		for (OMExperiment experiment : model.getExperiments()) {
			if (experiment instanceof OMSimulationExperiment) {
				return (Experiment) experiment;
			}
			if (first == null) {
				first = experiment;
			}
		}
		return (Experiment) first;
	}

	/**
	 * Sets up a run configuration made for a model that has none: it runs the top-level agent type
	 * of the root experiment, or the model's first agent type.
	 */
	public static void setupNewRC(OMModel model, OMRunConfiguration rc) {
		Experiment root = getRootExperimentCandidate(model);
		OMActiveObjectClass aoc = root != null ? root.getActiveObjectClass() : null;
		if (aoc == null && !model.getActiveObjectClasses().isEmpty()) {
			aoc = model.getActiveObjectClasses().iterator().next();
		}
		rc.setActiveObjectClass(aoc);
	}

	/**
	 * @return the elements not excluded from build, in their order
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> filterIgnored(Collection<? extends OMAbstractModelElement> elements) {
		List<T> result = new ArrayList<>();
		for (OMAbstractModelElement element : elements) {
			if (notIgnored(element)) {
				result.add((T) element);
			}
		}
		return result;
	}

	// members used by geditor

	/**
	 * @return the 3D objects among the given elements and inside them (in groups) at any depth
	 */
	public static List<Object3D> get3DObjects(Collection<? extends OMAbstractModelElement> elements) {
		List<Object3D> result = new ArrayList<>();
		visitChildrenDeep(elements, element -> true, element -> {
			if (element instanceof Object3D object) {
				result.add(object);
			}
		});
		return result;
	}

	/**
	 * @return whether the element can be placed on a level
	 */
	public static boolean isLevelElement(OMAbstractAnimationLayerElement element) {
		return element instanceof OMAbstractLevelElement;
	}

	/**
	 * @return whether the agents of the type move in GIS space
	 */
	public static boolean isAgentTypeDesignedForGIS(OMActiveObjectClass aoc) {
		return ((AgentProperties) aoc.getAgentProperties()).getSpaceType() == SpaceTypeEnum.GIS;
	}

	/**
	 * Places a new link at its source and points its direction at its target.
	 */
	public static void setupLinkCoordinates(Link link) {
		OMAbstractGraphicalElement source = (OMAbstractGraphicalElement) link.getSource();
		OMAbstractGraphicalElement target = (OMAbstractGraphicalElement) link.getTarget();
		link.setX(source.getX());
		link.setY(source.getY());
		link.setDirection(new GPoint(target.getX() - source.getX(), target.getY() - source.getY()));
	}

	/**
	 * @return the angle in degrees between the parking spaces and the road: the lot's angle for
	 *         diagonal parking, else a right angle, as the engine's parking lot lays them out
	 */
	public static int calculateActualParkingAngle(OMParkingLot parkingLot) {
		return parkingLot.getType() == ParkingTypeEnum.DIAGONAL ? parkingLot.getDiagonalParkingAngle() : 90;
	}

	/**
	 * A link into a stock can only feed the stock's initial value.
	 */
	public static boolean isLinkInitial(Link link) {
		return link.getTarget() instanceof OMStockVariable;
	}

	/**
	 * An embedded object can live in an environment when both the agent type that holds it and
	 * its own agent type may have one.
	 */
	public static boolean isEnvironmentCapable(OMEmbeddedObject object) {
		OMActiveObjectClass type = object.getAocReference() == null ? null : object.getAocReference().getElement();
		return isEnvironmentAllowed(getParentAoc(object)) && isEnvironmentAllowed(type);
	}

	/**
	 * An agent type shows a presentation where its agents are embedded when any of its own
	 * graphical elements is visible on the upper level.
	 */
	public static boolean isPresentationVisible(OMActiveObjectClass aoc) {
		return aoc != null && aoc.getChildren().stream().anyMatch(ModelUtilities::isPublicFlag);
	}

	public static boolean isPresentationVisible(OMEmbeddedObject object) {
		return object.getAocReference() != null && isPresentationVisible(object.getAocReference().getElement());
	}

	/**
	 * @return the switch's size in pixels: the width of the widest rail track that meets it, so
	 *         that it covers the tracks' ends; that of a one-metre track when none meets it
	 */
	public static double getSwitchRadius(RailroadSwitch railroadSwitch) {
		return Stream.concat(railroadSwitch.getIncomingConnections().stream(), railroadSwitch.getOutgoingConnections().stream())
				.filter(OMRailTrack.class::isInstance)
				.mapToDouble(track -> getPathWidth((OMRailTrack) track))
				.max()
				.orElse(ScaleUtilities.toPixels(railroadSwitch, 1.0, LengthUnits.METER));
	}

	// members used by wiz

	/**
	 * A generic agent type cannot be the root: its type arguments are known only where it is
	 * embedded.
	 */
	public static boolean isRootCapable(OMActiveObjectClass aoc) {
		return !aoc.isGeneric();
	}

	/**
	 * @return the root agent type of the model's first experiment that has one that can be root,
	 *         else the first agent type in the build that can be root, else null
	 */
	public static OMActiveObjectClass getRootAOCCandidate(OMModel model) {
		for (OMExperiment experiment : model.getExperiments()) {
			OMActiveObjectClass root = experiment.getActiveObjectClass();
			if (root != null && isRootCapable(root)) {
				return root;
			}
		}
		return model.getActiveObjectClasses().stream()
			.filter(aoc -> !aoc.isExcludeFromBuild() && isRootCapable(aoc))
			.findFirst().orElse(null);
	}

	public static void copyModelTimeProperties(IModelTimePropertiesProvider target, OMExperiment source) {
		OMExperimentModelTimeProperties from = source.getModelTimeProperties();
		OMExperimentModelTimeProperties to = target.getModelTimeProperties();
		to.setStopOption(from.getStopOption());
		to.setInitialTime(from.getInitialTime());
		to.setFinalTime(from.getFinalTime());
		to.setInitialDate(from.getInitialDate());
		to.setFinalDate(from.getFinalDate());
	}

	/**
	 * @return the leading part of the name that a Java name may hold ("Agent type" gives "Agent")
	 */
	public static String getJavaNamePrefix(String name) {
		int end = 0;
		while (end < name.length() && Character.isJavaIdentifierPart(name.charAt(end))) {
			end++;
		}
		return name.substring(0, end);
	}

	/**
	 * @return the text shown for a value: its own text if it has one, an enum constant's name in
	 *         words ("FLOW_RATE" gives "Flow rate")
	 */
	public static String getTextByValue(Object value) {
		if (value instanceof IHumanReadable readable) {
			return readable.getText();
		}
		if (value instanceof Enum<?> constant) {
			String words = constant.name().replace('_', ' ').toLowerCase();
			return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
		}
		return String.valueOf(value);
	}

	/**
	 * @return the names of the model's agent types, sorted; those excluded from the build only if
	 *         asked for
	 */
	public static List<String> getAOCsNames(OMModel model, boolean includeExcluded) {
		return model.getActiveObjectClasses().stream()
			.filter(aoc -> includeExcluded || !aoc.isExcludeFromBuild())
			.sorted(BY_NAME)
			.map(OMActiveObjectClass::getName)
			.toList();
	}

	// members used by actions

	/**
	 * @return the GIS elements pinned to map points (routes, points, regions) anywhere inside the
	 *         agent type, agent types nested in it aside
	 */
	public static List<OMAbstractPointableGIS> getPointableGISElements(OMActiveObjectClass aoc) {
		List<OMAbstractPointableGIS> result = new ArrayList<>();
		collectPointableGIS(aoc, result);
		return result;
	}

	private static void collectPointableGIS(IReadContainer container, List<OMAbstractPointableGIS> result) {
		for (OMAbstractModelElement child : container.getChildren()) {
			if (child instanceof OMAbstractPointableGIS pointable) {
				result.add(pointable);
			}
			if (child instanceof IReadContainer nested && !(child instanceof OMActiveObjectClass)) {
				collectPointableGIS(nested, result);
			}
		}
	}

	/**
	 * @return the name of the index file (.shx) that lies beside the shapefile, its extension in the
	 *         case of the shapefile's own (map.SHP: map.SHX)
	 */
	public static String getShxFileName(OMGISShapeFile shapeFile) {
		String name = shapeFile.getShapeFileName();
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		boolean upperCase = dot >= 0 && name.substring(dot + 1).equals(name.substring(dot + 1).toUpperCase()) && !name.substring(dot + 1).isEmpty();
		return base + (upperCase ? ".SHX" : ".shx");
	}

	/**
	 * @return the code of the value on one line, empty for no value
	 */
	public static String formatAsText(IStringCodeValue value) {
		return value == null ? "" : StringUtilities.replaceLineSeparators(value.getCode(), " ");
	}

	/**
	 * @return whether the element's custom modifiers mark it as library-internal API
	 *         ({@code @MireMexInternalLibraryAPI}), which is hidden from the library's users
	 */
	public static boolean isHiddenAPI(ICustomModifierCode element) {
		return hasModifierAnnotation(element, "MireMexInternalLibraryAPI");
	}

	/**
	 * @return whether the element's custom modifiers mark it as internal API
	 *         ({@code @MireMexInternalAPI}), which may change without notice
	 */
	public static boolean isInternalAPI(ICustomModifierCode element) {
		return hasModifierAnnotation(element, "MireMexInternalAPI");
	}

	private static boolean hasModifierAnnotation(ICustomModifierCode element, String annotation) {
		String modifiers = element.getCustomModifierCode();
		return modifiers != null && Pattern.compile("@(?:[\\w.]+\\.)?" + annotation + "\\b").matcher(modifiers).find();
	}

	/**
	 * @return whether the parameter's editor offers predefined values and the value is one of them
	 */
	public static boolean isValueSelectedByChooser(OMParameter parameter, ICodeValue value) {
		OMParameterEditor editor = parameter.getParamEditor();
		if (editor == null || !isParameterEditorWithPredefinedValues(editor.getEditorControlType()) || value == null) {
			return false;
		}
		String code = value.getCode() == null ? "" : value.getCode().trim();
		return editor.getPredefParamValues().stream()
				.anyMatch(predefined -> predefined.getValue() != null && code.equals(predefined.getValue().getCode().trim()));
	}

	/**
	 * @return the name the palette shows for the category of the library's palette: the name the
	 *         descriptor gives its id, else the id itself
	 */
	public static String getPaletteCategoryName(OMLibraryPaletteDescriptor<?> descriptor, String categoryId) {
		Map<String, String> idToName = descriptor.getIdToName();
		String name = idToName == null ? null : idToName.get(categoryId);
		return name == null ? categoryId : name;
	}

	/**
	 * @return the agent type that the agent type extends, null when it extends none
	 */
	public static OMActiveObjectClass getSuperClass(OMActiveObjectClass aoc) {
		return isAOCExtendsAOC(aoc) ? (OMActiveObjectClass) aoc.getExtendsReference().getElement() : null;
	}

	/**
	 * @param deep whether the problems of the model's elements, at any depth, count too
	 * @return whether an error is shown on the model
	 */
	public static boolean hasErrors(OMModel model, boolean deep) {
		return getIndicators(model, deep).stream().anyMatch(indicator -> indicator.getType() == IndicatorTypeEnum.ERROR);
	}


	// members used by views

	/** The packages of the current versions of the libraries that come with the program. */
	public static final Set<String> MODERN_LIBRARY_PACKAGES = Set.of("com.miremex.libraries.processmodeling",
			"com.miremex.libraries.pedestrian", "com.miremex.libraries.rail", "com.miremex.libraries.road",
			"com.miremex.libraries.material_handling", "com.miremex.libraries.fluid");

	/** The packages of the older libraries that come with the program, which the current ones replace. */
	public static final Set<String> LEGACY_LIBRARY_PACKAGES = Set.of("com.miremex.libraries.enterprise",
			"com.miremex.libraries.pedestrian6", "com.miremex.libraries.rail6");

	/** The packages of the modules that the libraries of the program are built on. */
	public static final Set<String> INTERNAL_LIBRARY_MODULE_PACKAGES = Set.of("com.miremex.libraries.modules.core",
			"com.miremex.libraries.modules.level_system", "com.miremex.libraries.modules.navigation_mesh",
			"com.miremex.libraries.modules.rack_system_module", "com.miremex.libraries.modules.markup_descriptors");

	/**
	 * @return the Java type the parameter is generated with: HyperArray for a system dynamics
	 *         array, otherwise its declared type
	 */
	public static String getGeneratedType(OMParameter parameter) {
		return isArray(parameter) ? "HyperArray" : parameter.getType();
	}

	/**
	 * @return the Java type the output is generated with, its declared type
	 */
	public static String getGeneratedType(OMOutput output) {
		return output.getType();
	}

	/**
	 * @return the parameters of the agent type and of the agent types it extends, the inherited
	 *         ones first, leaving out those generated as methods (dynamic and action parameters)
	 */
	public static List<OMParameter> getFullStaticParameterList(OMActiveObjectClass aoc) {
		List<OMActiveObjectClass> hierarchy = new ArrayList<>();
		for (OMActiveObjectClass c = aoc; c != null && !hierarchy.contains(c); ) {
			hierarchy.add(0, c);
			c = isAOCExtendsAOC(c) ? (OMActiveObjectClass) c.getExtendsReference().getElement() : null;
		}
		List<OMParameter> parameters = new ArrayList<>();
		for (OMActiveObjectClass c : hierarchy) {
			c.getParameters().stream().filter(p -> !isMethod(p)).forEach(parameters::add);
		}
		return parameters;
	}

	/**
	 * @return whether the experiment may be run: one excluded from the build may not
	 */
	public static boolean isExperimentRunnable(IExperiment experiment) {
		return !(experiment instanceof OMAbstractModelElement element && element.isExcludeFromBuild());
	}

	/**
	 * @return the element itself when the projects tree shows it, otherwise the nearest parent
	 *         that it shows (null when there is none)
	 */
	public static AbstractModelElement getSelectableElement(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			if (e instanceof AbstractModelElement node && (node.getTreeParent() == null || isShownUnder(node.getTreeParent(), node))) {
				return node;
			}
		}
		return null;
	}

	/**
	 * @return whether the tree shows the node under the parent: among its children or in the groups
	 *         (the children that are no elements) among them
	 */
	private static boolean isShownUnder(ITreeNode parent, ITreeNode node) {
		for (ITreeNode child : parent.getTreeChildren()) {
			if (child == node || !(child instanceof OMAbstractModelElement) && isShownUnder(child, node)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * @return the name of the query class generated for the table in the tables package: Q and the
	 *         table name with a capital first letter
	 */
	public static String getDBQClassName(OMAbstractDatabaseTable table) {
		return "Q" + StringUtilities.toUpperCaseFirstLetter(table.getName());
	}

	/**
	 * @return whether the parameter goes to the cloud as a choice among its editor's predefined
	 *         values
	 */
	public static boolean isCloudInputEnumerable(OMParameter parameter) {
		OMParameterEditor editor = parameter.getParamEditor();
		return editor != null && isParameterEditorWithPredefinedValues(editor.getEditorControlType());
	}

	/**
	 * @return the cloud value of a predefined parameter value: its position among the editor's
	 *         values, which the names shown beside it follow
	 */
	public static String getPredefinedParameterCloudOptionValue(OMPredefParamValue value, int index) {
		return String.valueOf(index);
	}

	/**
	 * @return the name of the cloud output that carries one chart item of the output: the output's
	 *         name and the item's title, numbered by its position when titles repeat
	 */
	public static String getChartItemCloudOutputName(OMRunConfigurationOutput output, ITitledExpression item, boolean uniqueTitle, int index) {
		return getChartItemCloudOutputName(output, item.getTitle(), uniqueTitle, index);
	}

	/**
	 * @return the name of the cloud output that carries one color mapping of the output's chart, as
	 *         for the other chart items
	 */
	public static String getChartItemCloudOutputName(OMRunConfigurationOutput output, OMColorMapping mapping, boolean uniqueTitle, int index) {
		return getChartItemCloudOutputName(output, mapping.getTitle(), uniqueTitle, index);
	}

	private static String getChartItemCloudOutputName(OMRunConfigurationOutput output, String title, boolean uniqueTitle, int index) {
		return output.getName() + ": " + (uniqueTitle ? title : title + " (" + (index + 1) + ")");
	}

	// members used by db

	/**
	 * @return the conditions of a database query that take part in it: those with a column and a
	 *         value
	 */
	public static List<OMDatabaseQueryCondition> getWorkingConditions(Collection<OMDatabaseQueryCondition> conditions) {
		List<OMDatabaseQueryCondition> working = new ArrayList<>();
		for (OMDatabaseQueryCondition condition : conditions) {
			if (!condition.isEmpty()) {
				working.add(condition);
			}
		}
		return working;
	}

	/**
	 * @return whether two database connection elements connect the same way: the same kind of
	 *         database, file, host, database name, login, password, driver and URL
	 */
	public static boolean checkPropertiesEquals(OMDatabase a, OMDatabase b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.getDatabaseType() == b.getDatabaseType() && Objects.equals(a.getFileName(), b.getFileName()) && Objects.equals(a.getHost(), b.getHost())
				&& Objects.equals(a.getDatabaseName(), b.getDatabaseName()) && Objects.equals(a.getLogin(), b.getLogin())
				&& Objects.equals(a.getPassword(), b.getPassword()) && Objects.equals(a.getJdbcDriverClassName(), b.getJdbcDriverClassName())
				&& Objects.equals(a.getConnectionURL(), b.getConnectionURL());
	}

	// members used by fina

	/**
	 * @return the value an element's code value takes when it changes to the code of another one: a
	 *         copy of the old value, of its kind, holding the new code; the new value itself when the
	 *         element had none
	 */
	public static ICodeValue processCodeValueChange(IStringCodeValue oldValue, IStringCodeValue newValue, OMAbstractModelElement element) {
		return oldValue == null ? newValue : oldValue.copy(newValue.getCode());
	}

	// members used by ui.filter

	/**
	 * @return the value the embedded object gives its parameter of that name, null when it has none
	 */
	public static OMParamValue findParamValueByName(OMEmbeddedObject object, String parameterName) {
		for (OMParamValue paramValue : object.getParamValues()) {
			if (paramValue.getParameter() != null && parameterName.equals(paramValue.getParameter().getName()))
				return paramValue;
		}
		return null;
	}

}
