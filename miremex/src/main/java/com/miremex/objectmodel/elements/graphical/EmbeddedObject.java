/*
 * Models one agent, or a population when replication is on, of a referenced agent type placed
 * inside another agent type. Its only children are the values given to that type's parameters,
 * accepted one per parameter through addModelElement. Statistics live in a list that parents and
 * announces each item. Creation settings (a count code, or a database table query with an optional
 * quantity column) and the initial location codes are properties whose setters fire events named
 * like their @Property strings, which the @Hide conditions read. The presentation and the
 * inspection window are created lazily on the first call that needs them.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.RuleEnum;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamsResolver;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

import com.miremex.util.OMModifiableList;

import org.javatuples.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An agent (or a population of agents) of some agent type embedded in another agent type: the
 * values of its parameters, how its agents are created and placed, and where they are drawn.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public class EmbeddedObject extends AbstractGraphicalElement implements OMEmbeddedObject, IElementWithInspectionWindow {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.AGENT_TYPE)
	@Property("EO_AOC_REFERENCE")
	private OMClassReference<OMActiveObjectClass> aocReference;

	/**
	 * Final, so the resolver below, the unmodifiable view from getParamValues and getChildren all
	 * work on this same list object.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.PARAMETERS)
	@Property(value = "Parameter Values", readOnly = true)
	private final List<OMParamValue> paramValues = new ArrayList<>();

	/**
	 * Field initialisers run in declaration order, so paramValues is already assigned when the
	 * resolver is built with it. Moving this line above paramValues would hand the resolver null.
	 */
	private final ParamsResolver paramsResolver = new ParamsResolver(this, paramValues);

	/**
	 * Replaced by a copy in setParamNameValues and returned live by its getter; no events are
	 * fired for it.
	 */
	private List<OMParamNameValue> paramNameValues = new ArrayList<>();

	@Property("Generic Parameters Substitutes")
	private List<OMGenericParameterSubstitute> genericParameterSubstitutes = new ArrayList<>();

	/**
	 * A StatisticsList rather than a plain ArrayList, so adds and removals made through the list
	 * returned by getStatistics still parent and announce items.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.STATISTICS)
	@Property(value = "Statistics", readOnly = true)
	private final List<OMStatisticsItem> statistics = new StatisticsList();

	/**
	 * Each pair joins a parameter reference to a database column reference; the setter stores a
	 * copy of the list.
	 */
	@Property("Parameter To Database Column Mapping")
	private List<Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> mappingParameterToDatabaseColumn = new ArrayList<>();

	/**
	 * Labelled as the initial number of agents and placed next to Initialization Type.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initialization Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.INITIAL_NUMBER_OF_AGENTS)
	@Property("ReplicationCode")
	private ICodeValue replicationCode;

	private InspectionWindow inspectionWindow;

	private OMEmbeddedObjectPresentation presentation;

	private final OMDimensionProperties dimensionProperties = new DimensionProperties();

	/**
	 * Defaults to ARRAY_LIST_BASED; it has no view annotations and changes only through
	 * setCollectionType.
	 */
	private EmbeddedObjectCollectionType collectionType = EmbeddedObjectCollectionType.ARRAY_LIST_BASED;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.INITIALIZATION_TYPE)
	@Property("Initialization Type")
	private EmbeddedObjectInitializationType initializationType = EmbeddedObjectInitializationType.SPECIFIED_NUMBER;

	/**
	 * Hidden while Initialization Type is empty or a specified number, so it is offered only for
	 * other initialization types.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initialization Type")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Initialization Type", values = { HideDisableValue.POPULATION_EMPTY, HideDisableValue.POPULATION_SPECIFIED_NUMBER }))
	@Label(LabelsRepo.INITIALIZATION_DATABASE_TYPE)
	@Property("Initialization Database Type")
	private InitializationDatabaseType initializationDatabaseType = InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD;

	/** the rows a population loaded from the database is made of: its table shows on the page */
	@ComplexProperty
	@Hide(conditions = @Condition(propertyName = "Initialization Type", values = { HideDisableValue.POPULATION_EMPTY, HideDisableValue.POPULATION_SPECIFIED_NUMBER }))
	private DatabaseTableQuery initializationDatabaseTableQuery = new DatabaseTableQuery();

	/**
	 * Carries two hide conditions: one on Initialization Type being empty or a specified number,
	 * and one on Initialization Database Type being one agent per record.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = { @Condition(propertyName = "Initialization Type", values = { HideDisableValue.POPULATION_EMPTY, HideDisableValue.POPULATION_SPECIFIED_NUMBER }),
			@Condition(propertyName = "Initialization Database Type", values = HideDisableValue.POPULATION_ONE_AGENT_PER_RECORD) })
	@Label(LabelsRepo.QUANTITY_COLUMN)
	@Property("Quantity Column")
	private IReference<OMAbstractDatabaseColumn> quantityColumn;

	/**
	 * Defaults to XYZ; the location code fields below are hidden or shown according to this value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReplicationCode")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.INITIAL_LOCATION_TYPE)
	@Property("Agent Initial Location Type")
	private AgentInitialLocationEnum initialLocationType = AgentInitialLocationEnum.XYZ;

	/**
	 * X, Y and Z are hidden for locations at animation position, node or name, and each also has
	 * the EO_NOT_CONTINUOUS_TYPE showWhere rule. Latitude and longitude use EO_NOT_GIS_TYPE
	 * instead, and column and row use EO_NOT_DISCRETE_TYPE.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Agent Initial Location Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_CONTINUOUS_TYPE)
	@Label(LabelsRepo.X)
	@Property("X Code")
	private ICodeValue xCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("X Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_CONTINUOUS_TYPE)
	@Label(LabelsRepo.Y)
	@Property("Y Code")
	private ICodeValue yCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Y Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_CONTINUOUS_TYPE)
	@Label(LabelsRepo.Z)
	@Property("Z Code")
	private ICodeValue zCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Z Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_GIS_TYPE)
	@Label(LabelsRepo.LATITUDE)
	@Property("Latitude Code")
	private ICodeValue latitudeCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Latitude Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_GIS_TYPE)
	@Label(LabelsRepo.LONGITUDE)
	@Property("Longitude Code")
	private ICodeValue longitudeCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Longitude Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_DISCRETE_TYPE)
	@Label(LabelsRepo.COLUMN)
	@Property("Column Code")
	private ICodeValue columnCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Column Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_NODE, HideDisableValue.LOCATION_NAME }), showWhere = RuleEnum.EO_NOT_DISCRETE_TYPE)
	@Label(LabelsRepo.ROW)
	@Property("Row Code")
	private ICodeValue rowCode;

	/**
	 * Unlike the other location codes this is a plain String that is never null: it starts empty,
	 * and setNodeCode turns null into an empty string.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Row Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_XYZ, HideDisableValue.LOCATION_NAME }))
	@Label(LabelsRepo.NODE)
	@Property("Node Code")
	private String nodeCode = "";

	/**
	 * Hidden for animation position, XYZ and node location types, and it has the same
	 * EO_NOT_GIS_TYPE showWhere rule as latitude and longitude.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Node Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Agent Initial Location Type", values = { HideDisableValue.LOCATION_AT_ANIMATION_POSITION, HideDisableValue.LOCATION_XYZ, HideDisableValue.LOCATION_NODE }), showWhere = RuleEnum.EO_NOT_GIS_TYPE)
	@Label(LabelsRepo.LOCATION_NAME)
	@Property("Location Name Code")
	private ICodeValue locationNameCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Location Name Code")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Label(LabelsRepo.INITIAL_SPEED)
	@Property("Initial Speed")
	private ICodeUnitValue<?, SpeedUnits> initialSpeedCode;

	/**
	 * Neither inEnvironment nor logging has view annotations; their setters fire "In Environment"
	 * and "Logging".
	 */
	private boolean inEnvironment;

	private boolean logging;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("EO_AOC_REFERENCE")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.POPULATION)
	@Property("Replication")
	private boolean replicatedFlag;

	/**
	 * Stored in the form formatInputCode produces and returned through formatOutputCode, so the
	 * getter need not return exactly the string that was set.
	 */
	@Property("Additional Code")
	private String additionalCode = "";

	public EmbeddedObject() {
		super();
		// Both base constructors parent the initialisation query. The other constructors chain to
		// them with this(...), so none of them skips this step.
		initializationDatabaseTableQuery.setParent(this);
	}

	public EmbeddedObject(String name) {
		super(name);
		initializationDatabaseTableQuery.setParent(this);
	}

	/**
	 * An embedded object of the agent type that the reference names.
	 */
	public EmbeddedObject(OMClassReference<OMActiveObjectClass> aocReference) {
		this();
		// Runs after the query is parented, and fires "EO_AOC_REFERENCE" with null as the old
		// value.
		setAocReference(aocReference);
	}

	/**
	 * An embedded object of the agent type.
	 */
	public EmbeddedObject(String name, OMActiveObjectClass activeObjectClass) {
		this(name);
		// The agent type is wrapped in a new ClassReference, the concrete type that
		// getAocReference casts to.
		setAocReference(new ClassReference<>(activeObjectClass));
	}

	/**
	 * @return whether the program made this object itself rather than the user; such an object
	 *         keeps its presentation whatever class it refers to
	 */
	@Override
	public boolean isSynthetic() {
		// This class always answers false.
		return false;
	}

	@Override
	public ClassReference<OMActiveObjectClass> getAocReference() {
		// The cast means the stored reference must be a ClassReference. Any other OMClassReference
		// set through setAocReference makes this getter throw ClassCastException.
		return (ClassReference<OMActiveObjectClass>) aocReference;
	}

	@Override
	public void setAocReference(OMClassReference<OMActiveObjectClass> aocReference) {
		OMClassReference<OMActiveObjectClass> old = this.aocReference;
		this.aocReference = aocReference;
		firePropertyChange("EO_AOC_REFERENCE", old, aocReference);
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// With no parent there is nothing to search upward, so null is returned without calling
		// findUp.
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public List<OMParamValue> getParamValues() {
		// An unmodifiable view, so callers must use addModelElement and removeModelElement, which
		// fire the child events.
		return Collections.unmodifiableList(paramValues);
	}

	/**
	 * @return the value given here to that parameter of the agent type, or {@code null}
	 */
	@Override
	public OMParamValue getParamValue(OMParameter parameter) {
		for (OMParamValue value : paramValues) {
			// Compares by identity, not equals, and returns the first match. A value whose
			// parameter is null never matches a non-null parameter.
			if (value.getParameter() == parameter) {
				return value;
			}
		}
		return null;
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// Only parameter values count as children; the initialisation query, presentation,
		// inspection window and statistics are not included.
		return getParamValues();
	}

	/**
	 * An embedded object holds the values of its parameters, one a parameter.
	 */
	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// A value with no parameter yet is always accepted, even several of them. Otherwise it is
		// refused when a value for the very same parameter object is already held. For example,
		// with a value for parameter p present, a second value for p gives false.
		return element instanceof OMParamValue value
				&& (value.getParameter() == null || getParamValue(value.getParameter()) == null);
	}

	/**
	 * @throws IllegalArgumentException for anything but a value of a parameter not yet given
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Adding a second value for an already covered parameter, or anything that is not an
		// OMParamValue, throws before the list or the element's parent changes.
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		// The parent is set before the value is added and announced, so "Child added" listeners
		// see it already attached.
		element.setParent(this);
		paramValues.add((OMParamValue) element);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// List.remove(Object) matches with equals. When nothing is removed, the method returns
		// false and no "Child removed" event fires.
		if (!paramValues.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	@Override
	public List<OMParamNameValue> getParamNameValues() {
		return paramNameValues;
	}

	@Override
	public void setParamNameValues(List<OMParamNameValue> paramNameValues) {
		// Copies the list, so later edits to the caller's list do not reach this object. No event
		// is fired, and a null list throws NullPointerException from the ArrayList constructor.
		this.paramNameValues = new ArrayList<>(paramNameValues);
	}

	@Override
	public List<OMGenericParameterSubstitute> getGenericParameterSubstitutes() {
		return genericParameterSubstitutes;
	}

	@Override
	public void setGenericParameterSubstitutes(List<OMGenericParameterSubstitute> genericParameterSubstitutes) {
		List<OMGenericParameterSubstitute> old = this.genericParameterSubstitutes;
		// The event carries the stored copy as its new value, not the caller's list.
		this.genericParameterSubstitutes = new ArrayList<>(genericParameterSubstitutes);
		firePropertyChange("Generic Parameters Substitutes", old, this.genericParameterSubstitutes);
	}

	@Override
	public List<OMStatisticsItem> getStatistics() {
		// Returns the live StatisticsList, so adding or removing through it fires the statistics
		// events.
		return statistics;
	}

	@Override
	public List<Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> getMappingParameterToDatabaseColumn() {
		return mappingParameterToDatabaseColumn;
	}

	@Override
	public void setMappingParameterToDatabaseColumn(
			List<Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> mappingParameterToDatabaseColumn) {
		List<Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>>> old = this.mappingParameterToDatabaseColumn;
		// Only the list is copied; the pairs inside it are the caller's objects.
		this.mappingParameterToDatabaseColumn = new ArrayList<>(mappingParameterToDatabaseColumn);
		firePropertyChange("Parameter To Database Column Mapping", old, this.mappingParameterToDatabaseColumn);
	}

	/**
	 * @return the table the agents are loaded from, when they are
	 */
	@Override
	public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
		// Same answer as the mapping table reference: the initialisation query is read only when
		// loading from the database.
		return getDatabaseTableReferenceForMapping();
	}

	@Override
	public IReference<OMAbstractDatabaseTable<?>> getDatabaseTableReferenceForMapping() {
		// Null unless agents are loaded from the database and a query is set; in that case the
		// result is whatever table reference the query holds.
		return initializationType == EmbeddedObjectInitializationType.LOAD_FROM_DATABASE
				&& initializationDatabaseTableQuery != null ? initializationDatabaseTableQuery.getTableReference() : null;
	}

	@Override
	public OMDimensionProperties getDimensionProperties() {
		return dimensionProperties;
	}

	@Override
	public EmbeddedObjectPresentation getPresentation() {
		// Cast to the concrete class, so any other OMEmbeddedObjectPresentation stored through
		// setPresentation makes this getter throw ClassCastException.
		return (EmbeddedObjectPresentation) presentation;
	}

	/**
	 * The presentation belongs to this object: it gets it as its owner.
	 */
	@Override
	public void setPresentation(OMEmbeddedObjectPresentation presentation) {
		OMEmbeddedObjectPresentation old = this.presentation;
		this.presentation = presentation;
		if (presentation != null) {
			// A non-null presentation gets this object as its owner before listeners hear of the
			// change; null simply clears the field.
			presentation.setOwner(this);
		}
		firePropertyChange("Presentation", old, presentation);
	}

	/**
	 * Creates a default presentation through setPresentation, so its owner is set and a
	 * "Presentation" event fires, and only when no presentation exists yet.
	 */
	private OMEmbeddedObjectPresentation presentation() {
		if (presentation == null) {
			setPresentation(new EmbeddedObjectPresentation(this));
		}
		return presentation;
	}

	@Override
	public double getPresentationX() {
		// Reading never creates a presentation: with none, each coordinate and rotation getter
		// returns 0, and the rotation code getter returns an empty string.
		return presentation == null ? 0 : presentation.getX();
	}

	@Override
	public void setPresentationX(double x) {
		// Writing does create one, so setting X on a fresh object first adds a presentation and
		// then stores the value there.
		presentation().setX(x);
	}

	@Override
	public double getPresentationY() {
		return presentation == null ? 0 : presentation.getY();
	}

	@Override
	public void setPresentationY(double y) {
		presentation().setY(y);
	}

	@Override
	public double getPresentationZ() {
		return presentation == null ? 0 : presentation.getZ();
	}

	@Override
	public void setPresentationZ(double z) {
		presentation().setZ(z);
	}

	@Override
	public double getPresentationLatitude() {
		return presentation == null ? 0 : presentation.getLatitude();
	}

	@Override
	public void setPresentationLatitude(double latitude) {
		presentation().setLatitude(latitude);
	}

	@Override
	public double getPresentationLongitude() {
		return presentation == null ? 0 : presentation.getLongitude();
	}

	@Override
	public void setPresentationLongitude(double longitude) {
		presentation().setLongitude(longitude);
	}

	@Override
	public float getPresentationRotation() {
		return presentation == null ? 0 : presentation.getRotation();
	}

	@Override
	public void setPresentationRotation(float presentationRotation) {
		presentation().setRotation(presentationRotation);
	}

	@Override
	public String getPresentationRotationCode() {
		return presentation == null ? "" : presentation.getRotationCode();
	}

	@Override
	public void setPresentationRotationCode(String presentationRotation) {
		// Like the coordinate setters, this creates a presentation when none exists.
		presentation().setRotationCode(presentationRotation);
	}

	@Override
	public ICodeValue getReplicationCode() {
		return replicationCode;
	}

	@Override
	public void setReplicationCode(ICodeValue replicationCode) {
		ICodeValue old = this.replicationCode;
		this.replicationCode = replicationCode;
		firePropertyChange("ReplicationCode", old, replicationCode);
	}

	@Override
	public ICodeValue getXCode() {
		return xCode;
	}

	@Override
	public void setXCode(ICodeValue xCode) {
		ICodeValue old = this.xCode;
		this.xCode = xCode;
		firePropertyChange("X Code", old, xCode);
	}

	@Override
	public ICodeValue getYCode() {
		return yCode;
	}

	@Override
	public void setYCode(ICodeValue yCode) {
		ICodeValue old = this.yCode;
		this.yCode = yCode;
		firePropertyChange("Y Code", old, yCode);
	}

	@Override
	public ICodeValue getZCode() {
		return zCode;
	}

	@Override
	public void setZCode(ICodeValue zCode) {
		ICodeValue old = this.zCode;
		this.zCode = zCode;
		firePropertyChange("Z Code", old, zCode);
	}

	@Override
	public ICodeValue getLatitudeCode() {
		return latitudeCode;
	}

	@Override
	public void setLatitudeCode(ICodeValue latitudeCode) {
		ICodeValue old = this.latitudeCode;
		this.latitudeCode = latitudeCode;
		firePropertyChange("Latitude Code", old, latitudeCode);
	}

	@Override
	public ICodeValue getLongitudeCode() {
		return longitudeCode;
	}

	@Override
	public void setLongitudeCode(ICodeValue longitudeCode) {
		ICodeValue old = this.longitudeCode;
		this.longitudeCode = longitudeCode;
		firePropertyChange("Longitude Code", old, longitudeCode);
	}

	@Override
	public ICodeValue getLocationNameCode() {
		return locationNameCode;
	}

	@Override
	public void setLocationNameCode(ICodeValue locationNameCode) {
		ICodeValue old = this.locationNameCode;
		this.locationNameCode = locationNameCode;
		firePropertyChange("Location Name Code", old, locationNameCode);
	}

	@Override
	public ICodeValue getColumnCode() {
		return columnCode;
	}

	@Override
	public void setColumnCode(ICodeValue columnCode) {
		ICodeValue old = this.columnCode;
		this.columnCode = columnCode;
		firePropertyChange("Column Code", old, columnCode);
	}

	@Override
	public ICodeValue getRowCode() {
		return rowCode;
	}

	@Override
	public void setRowCode(ICodeValue rowCode) {
		ICodeValue old = this.rowCode;
		this.rowCode = rowCode;
		firePropertyChange("Row Code", old, rowCode);
	}

	@Override
	public String getNodeCode() {
		return nodeCode;
	}

	@Override
	public void setNodeCode(String nodeLocationCode) {
		String old = this.nodeCode;
		// Null is stored as an empty string, and the event reports the stored value rather than
		// the argument.
		this.nodeCode = nodeLocationCode == null ? "" : nodeLocationCode;
		firePropertyChange("Node Code", old, this.nodeCode);
	}

	@Override
	public String getRouteProviderCode() {
		// The route provider, custom modifier and environment codes have no fields in this class.
		// They are read and written through getCode and setCode under these string keys.
		return getCode("Route Provider Code");
	}

	@Override
	public void setRouteProviderCode(String routeProviderCode) {
		setCode("Route Provider Code", routeProviderCode);
	}

	@Override
	public String getCustomModifierCode() {
		return getCode("Custom Modifier");
	}

	@Override
	public void setCustomModifierCode(String customModifierCode) {
		setCode("Custom Modifier", customModifierCode);
	}

	@Override
	@Deprecated
	public String getEnvironmentCode() {
		return getCode("Environment Code");
	}

	@Override
	@Deprecated
	public void setEnvironmentCode(String environmentCode) {
		setCode("Environment Code", environmentCode);
	}

	@Override
	public String getAdditionalCode() {
		return formatOutputCode(additionalCode);
	}

	@Override
	public void setAdditionalCode(String additionalCode) {
		String old = this.additionalCode;
		// The event reports the formatted value that was stored, not the raw argument.
		this.additionalCode = formatInputCode(additionalCode);
		firePropertyChange("Additional Code", old, this.additionalCode);
	}

	@Override
	public EmbeddedObjectCollectionType getCollectionType() {
		return collectionType;
	}

	@Override
	public void setCollectionType(EmbeddedObjectCollectionType collectionType) {
		EmbeddedObjectCollectionType old = this.collectionType;
		this.collectionType = collectionType;
		firePropertyChange("Collection Type", old, collectionType);
	}

	@Override
	public EmbeddedObjectInitializationType getInitializationType() {
		return initializationType;
	}

	@Override
	public void setInitializationType(EmbeddedObjectInitializationType initializationType) {
		// This value decides getDatabaseTableReferenceForMapping: only LOAD_FROM_DATABASE makes it
		// return the query's table reference.
		EmbeddedObjectInitializationType old = this.initializationType;
		this.initializationType = initializationType;
		firePropertyChange("Initialization Type", old, initializationType);
	}

	@Override
	public InitializationDatabaseType getInitializationDatabaseType() {
		return initializationDatabaseType;
	}

	@Override
	public void setInitializationDatabaseType(InitializationDatabaseType initializationDatabaseType) {
		InitializationDatabaseType old = this.initializationDatabaseType;
		this.initializationDatabaseType = initializationDatabaseType;
		firePropertyChange("Initialization Database Type", old, initializationDatabaseType);
	}

	@Override
	public OMDatabaseTableQuery getInitializationDatabaseTableQuery() {
		return initializationDatabaseTableQuery;
	}

	@Override
	public void setInitializationDatabaseTableQuery(OMDatabaseTableQuery initializationDatabaseTableQuery) {
		OMDatabaseTableQuery old = this.initializationDatabaseTableQuery;
		// Only a DatabaseTableQuery or null can be stored because of the cast; a non-null query is
		// parented before the event fires.
		this.initializationDatabaseTableQuery = (DatabaseTableQuery) initializationDatabaseTableQuery;
		if (initializationDatabaseTableQuery != null) {
			initializationDatabaseTableQuery.setParent(this);
		}
		firePropertyChange("Initialization Database Table Query", old, initializationDatabaseTableQuery);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getQuantityColumn() {
		return quantityColumn;
	}

	@Override
	public void setQuantityColumn(IReference<OMAbstractDatabaseColumn> quantityColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.quantityColumn;
		this.quantityColumn = quantityColumn;
		firePropertyChange("Quantity Column", old, quantityColumn);
	}

	@Override
	public AgentInitialLocationEnum getInitialLocationType() {
		return initialLocationType;
	}

	@Override
	public void setInitialLocationType(AgentInitialLocationEnum initialLocationType) {
		AgentInitialLocationEnum old = this.initialLocationType;
		this.initialLocationType = initialLocationType;
		firePropertyChange("Agent Initial Location Type", old, initialLocationType);
	}

	@Override
	public ICodeUnitValue<?, SpeedUnits> getInitialSpeedCode() {
		return initialSpeedCode;
	}

	@Override
	public void setInitialSpeedCode(ICodeUnitValue<?, SpeedUnits> initialSpeedCode) {
		ICodeUnitValue<?, SpeedUnits> old = this.initialSpeedCode;
		this.initialSpeedCode = initialSpeedCode;
		firePropertyChange("Initial Speed", old, initialSpeedCode);
	}

	@Override
	public boolean isInEnvironment() {
		return inEnvironment;
	}

	@Override
	public void setInEnvironment(boolean inEnvironment) {
		boolean old = this.inEnvironment;
		this.inEnvironment = inEnvironment;
		firePropertyChange("In Environment", old, inEnvironment);
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, logging);
	}

	@Override
	public boolean isReplicatedFlag() {
		return replicatedFlag;
	}

	@Override
	public void setReplicatedFlag(boolean replicatedFlag) {
		boolean old = this.replicatedFlag;
		this.replicatedFlag = replicatedFlag;
		firePropertyChange("Replication", old, replicatedFlag);
	}

	/**
	 * @return the inspection window of the embedded object, made on first use
	 */
	@Override
	public OMInspectionWindow getInspectionWindow() {
		// Created and parented on the first call; later calls return the same window.
		if (inspectionWindow == null) {
			inspectionWindow = new InspectionWindow();
			inspectionWindow.setParent(this);
		}
		return inspectionWindow;
	}

	public void addStatisticsItem(OMStatisticsItem item) {
		// Goes through StatisticsList.add, so the item is parented and "Statistics Added" fires.
		statistics.add(item);
	}

	/**
	 * The statistics of a population: an item added takes the object as its parent and fires
	 * "Statistics Added", one removed fires "Statistics Removed" (the names the indicators, the
	 * Projects tree and the Problems view read), so that the list commands of the "Statistics"
	 * property add and remove them.
	 */
	private class StatisticsList extends ArrayList<OMStatisticsItem> implements OMModifiableList<OMStatisticsItem> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(OMStatisticsItem item) {
			// Routed through the indexed add so both add paths parent the item and fire the same
			// event. Inserting at size() appends, as ArrayList.add would.
			add(size(), item);
			return true;
		}

		@Override
		public void add(int index, OMStatisticsItem item) {
			super.add(index, item);
			// EmbeddedObject.this names the owning object because this list is an inner class. The
			// item is inserted first, then parented and announced.
			item.setParent(EmbeddedObject.this);
			firePropertyChange("Statistics Added", null, item);
		}

		@Override
		public OMStatisticsItem remove(int index) {
			// ArrayList.remove(int) throws IndexOutOfBoundsException for an index out of range,
			// and then no event fires.
			OMStatisticsItem item = super.remove(index);
			firePropertyChange("Statistics Removed", item, null);
			return item;
		}

		@Override
		public boolean remove(Object item) {
			// The item is found with indexOf, which uses equals, then removed by index, so exactly
			// one "Statistics Removed" event fires. An absent item gives false and no event.
			int index = indexOf(item);
			if (index < 0) {
				return false;
			}
			remove(index);
			return true;
		}
	}

	/**
	 * Returns the resolver that was constructed with this object and the paramValues list.
	 */
	public ParamsResolver getParamsResolver() {
		return paramsResolver;
	}
}
