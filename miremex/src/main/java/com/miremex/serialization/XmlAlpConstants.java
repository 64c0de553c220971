/*
 * Gathers the tag names of the model's XML form into one final class that has no methods,
 * instances or state, so writers and readers of that form refer to a field instead of repeating a
 * literal. Every field is a public static final String set from a literal, which makes it a
 * compile-time constant: javac copies the text into each class that uses it, so a changed value
 * reaches only classes that are recompiled. The line comments merely group fields; all of them
 * share one flat namespace. Several fields hold the same text, and since Java interns string
 * literals, such fields are one String object.
 */
package com.miremex.serialization;

/**
 * Constant keys that are used in the serialization of models (XML format). 
 */
public final class XmlAlpConstants {
 
	//Model version
	public static final String XML_ELEMENT_VERSION = "Version";
	/**
	 * AlpVersion and MireMexVersion are separate tags from plain Version. XML names are
	 * case-sensitive and are compared whole, so each version marker must be written and looked up
	 * through its own field. Note that Version is also the start of VersionMajor, VersionMinor and
	 * VersionBuild in the library group, so a startsWith test on Version would catch those too.
	 */
	public static final String XML_ELEMENT_ALP_VERSION = "AlpVersion";
	public static final String XML_ELEMENT_MIREMEX_VERSION = "MireMexVersion";

	//Model
	public static final String XML_ELEMENT_MODEL = "Model";

	// active object classes
	public static final String XML_ELEMENT_ACTIVEOBJECTCLASSES = "ActiveObjectClasses";
	/**
	 * The container tag and its item tag differ only by a trailing s, so a startsWith or contains
	 * test with ActiveObjectClass would also accept ActiveObjectClasses. Only whole-string
	 * equality keeps the container apart from its items. The same plural and singular pairing
	 * recurs below for areas, shapes, layers, ports, connectors, events, functions, libraries and
	 * many more.
	 */
	public static final String XML_ELEMENT_ACTIVEOBJECTCLASS = "ActiveObjectClass";

	// active object classes, equation system
	public static final String XML_ELEMENT_DIFFERENTIAL_EQUATIONS_METHOD = "DifferentialEquationsMethod";
	/**
	 * The differential, mixed and algebraic method tags each have their own text. Their
	 * experiment-level counterparts further down, such as DiffEquationsNumericalMethod, use
	 * different text again, so a value stored under one of these three never matches a lookup that
	 * uses the experiment fields.
	 */
	public static final String XML_ELEMENT_MIXED_EQUATIONS_METHOD = "MixedEquationsMethod";
	public static final String XML_ELEMENT_ALGEBRAIC_EQUATIONS_METHOD = "AlgebraicEquationsMethod";
	/**
	 * AbsoluteAccuracy has exactly the same text as XML_ELEMENT_EXPERIMENT_ABSOLUTE_ACCURACY
	 * further down, and the relative, time and fixed-step fields beside it each have a twin there
	 * too. Because equal literals are interned, comparing such twins with == yields true, and
	 * nothing in the stored text records which of the two fields was used to write a tag.
	 */
	public static final String XML_ELEMENT_ABSOLUTE_ACCURACY="AbsoluteAccuracy";
	/**
	 * FixedTimeStep is written with a capital S in both this field and its experiment twin.
	 * Editing only one of the pair splits them into two distinct tags, after which data written
	 * with the old text matches only the field left unchanged.
	 */
	public static final String XML_ELEMENT_FIXED_TIMESTEP="FixedTimeStep";
	public static final String XML_ELEMENT_RELATIVE_ACCURACY="RelativeAccuracy";
	public static final String XML_ELEMENT_TIME_ACCURACY="TimeAccuracy";
	
	// input and output arguments
	public static final String XML_ELEMENT_METHOD_ARGUMENT = "MethodArgument";
	
	//optimisation related
	public static final String XML_ELEMENT_OBSERVATION_FIELD = "ObservationField";
	/**
	 * ObservationField, ActionField and ConfigurationField are three separate tags sharing the
	 * Field suffix. Each has a matching Code tag just below with the same stem, so field and code
	 * for one concern always carry different tag text; an endsWith test on Field or Code would
	 * group them across concerns.
	 */
	public static final String XML_ELEMENT_ACTION_FIELD = "ActionField";
	public static final String XML_ELEMENT_CONFIGURATION_FIELD = "ConfigurationField";
	
	public static final String XML_ELEMENT_OBSERVATION_CODE = "ObservationCode";
	/**
	 * The field name mentions the experiment, but the stored text is only StopCondition. It is
	 * distinct from AdditionalStopCondition in the optimization group, and since StopCondition is
	 * not a prefix of that tag, a startsWith test would not confuse them, though an endsWith test
	 * would.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_STOP_CONDITION = "StopCondition";
	/**
	 * ActionCode is also the text of XML_ELEMENT_CONTROL_ACTION further down. The two fields are
	 * therefore equal under both equals and ==, so code comparing against either matches the same
	 * tags, and changing the text for one use means editing both lines if they are to stay the
	 * same tag.
	 */
	public static final String XML_ELEMENT_ACTION_CODE = "ActionCode";
	public static final String XML_ELEMENT_CONFIGURATION_CODE = "ConfigurationCode";

	
	/**
	 * ParameterId keeps the mixed-case Id ending that most identifier tags here use. XML names are
	 * case-sensitive, so it must not be confused with the upper-case ID ending of OptionID and
	 * OptionListID: ParameterID would be a different tag.
	 */
	public static final String XML_ELEMENT_PARAMETER_ID = "ParameterId";
	
	/**
	 * Model parameter
	 */
	public static final String XML_ELEMENT_PARAMETER = "Parameter";
	/**
	 * Model parameter name
	 */
	public static final String XML_ELEMENT_PARAMETER_NAME = "ParameterName";
	/**
	 * Model parameter value
	 */
	public static final String XML_ELEMENT_PARAMETER_VALUE = "ParameterValue";

	/**
	 * Variable
	 */
	public static final String XML_ELEMENT_PLAINVARIABLE = "PlainVariable";
	/**
	 * Additional user-defined active object class code
	 */
	public static final String XML_ELEMENT_ADDITIONALCLASSCODE = "AdditionalClassCode";
	/**
	 * Presentation client area top left point
	 */
	public static final String XML_ELEMENT_CLIENT_AREA_TOP_LEFT = "ClientAreaTopLeft";

	/**
	 * Any value added to this class must obey the XML name rules if it is written as a tag: no
	 * spaces, and no leading digit, hyphen or period. Every value here, including
	 * ForceAnimationInSpace and the numbered ones like IconFile16 and Histogram2D, starts with a
	 * letter and contains only letters and digits.
	 */
	public static final String XML_ELEMENT_FORCE_ANIMATION_IN_SPACE = "ForceAnimationInSpace";
	/**
	 * Default value
	 */
	public static final String XML_ELEMENT_DEFAULTVALUE = "DefaultValue";
	/**
	 * DefaultValueCode is its own tag. The text DefaultValue itself is held by three fields,
	 * XML_ELEMENT_DEFAULTVALUE, XML_ATTR_DEFAULTVALUE and XML_ELEMENT_DEFAULT_VALUE, which are one
	 * interned String; DefaultValueCode differs from all three and starts with their text, so
	 * prefix tests would wrongly group it with them.
	 */
	public static final String XML_ELEMENT_DEFAULT_VALUE_CODE = "DefaultValueCode";

	/**
	 * DrawingMode and the density-map DrawMode further down are different strings, so they are two
	 * distinct tags despite their similar field names; matching code must use the field that holds
	 * the exact text it expects.
	 */
	public static final String XML_ELEMENT_DRAWING_MODE = "DrawingMode";
	/**
	 * The field name carries EO_PRESENTATION, yet the text is plain ScaleType, identical to
	 * XML_ELEMENT_SCALE_TYPE and XML_ELEMENT_CHART_SCALE_TYPE. All three fields name one tag, and
	 * nothing in the stored text says which context wrote it.
	 */
	public static final String XML_ELEMENT_EO_PRESENTATION_SCALE_TYPE = "ScaleType";
	// some attributes
	public static final String XML_ATTR_CONTAINED = "Contained";
	/**
	 * The XML_ATTR_ prefix is the only thing marking these fields as attribute names; their values
	 * look just like element names. XML keeps attribute names separate from element names, so
	 * Operator can serve as this attribute and as XML_ELEMENT_OPERATOR without clashing, provided
	 * each is written in its own role.
	 */
	public static final String XML_ATTR_EDITABLE = "Editable";
	public static final String XML_ATTR_OPERATOR = "Operator";
	
	/**
	 * Association on change code
	 */
	public static final String XML_ELEMENT_ONCHANGECODE = "OnChangeCode";
	/**
	 * Formula is a tag of its own; no other field holds this text. It stands beside OnChangeCode
	 * without a group comment, so it is the field name, not its position, that tells a reader what
	 * it belongs to.
	 */
	public static final String XML_ELEMENT_FORMULA = "Formula";

	/**
	 * A variable inheriting flow behavior
	 */
	public static final String XML_ELEMENT_FLOWAUXVARIABLE = "FlowAuxVariable";

	/**
	 * Regular element (agent, object, parameter) link
	 */
	public static final String XML_ELEMENT_ELEMENT = "Element";

	/**
	 * Link to element
	 */
	public static final String XML_ELEMENT_LINK = "Link";

	/**
	 * enumeration link to object
	 */
	public static final String XML_ELEMENT_LINK_TO = "LinkTo";

	/**
	 * Enumerations
	 */
	@Deprecated
	public static final String XML_ELEMENT_ENUMERATIONS = "Enumerations";
	/**
	 * Enumeration
	 */
	@Deprecated
	public static final String XML_ELEMENT_ENUMERATION = "Enumeration";

	public static final String XML_ELEMENT_DIMENSIONS = "Dimensions";
	/**
	 * Dimensions is the container and Dimension the item. XML_ELEMENT_ARRAY_DIMENSION further down
	 * also holds Dimension, so the two fields are one interned String and a Dimension tag carries
	 * no sign of which field wrote it.
	 */
	public static final String XML_ELEMENT_DIMENSION = "Dimension";

	public static final String XML_ELEMENT_OPTION = "Option";
	/**
	 * OptionID ends in upper-case ID, unlike ParameterId, SourceId and most other identifier tags
	 * here. Because XML names are case-sensitive, OptionId would be a different tag, so the text
	 * must be kept exactly as written.
	 */
	public static final String XML_ELEMENT_OPTION_ID = "OptionID";

	public static final String XML_ELEMENT_OPTION_LIST = "OptionList";
	/**
	 * OptionListID uses the same upper-case ID form as OptionID. OptionLists, OptionList,
	 * OptionValues and OptionValue form container and item pairs differing by a trailing s, and
	 * Option is a prefix of every one of them, so only whole-string equality sorts them out.
	 */
	public static final String XML_ELEMENT_OPTION_LIST_ID = "OptionListID";
	public static final String XML_ELEMENT_OPTION_LISTS = "OptionLists";
	public static final String XML_ELEMENT_OPTION_VALUES = "OptionValues";
	public static final String XML_ELEMENT_OPTION_VALUE = "OptionValue";
	
	/**
	 * Stock variable
	 */
	public static final String XML_ELEMENT_STOCKVARIABLE = "StockVariable";
	/**
	 * Expression is a prefix of Expression2 and Expression2Flag, and Expression2 is a prefix of
	 * Expression2Flag. A reader that tested tag names with startsWith would send Expression2Flag
	 * down the Expression branch; only full equality separates all three.
	 */
	public static final String XML_ELEMENT_EXPRESSION = "Expression";
	public static final String XML_ELEMENT_EXPRESSION2 = "Expression2";
	public static final String XML_ELEMENT_EXPRESSION2_FLAG = "Expression2Flag";
	public static final String XML_ELEMENT_INITIAL_VALUE = "InitialValue";

	public static final String XML_ELEMENT_COLLECTION_VARIABLE = "CollectionVariable";
	public static final String XML_ELEMENT_COLLECTION_CLASS = "CollectionClass";
	public static final String XML_ELEMENT_COLLECTION_TYPE = "CollectionType";
	public static final String XML_ELEMENT_ELEMENT_CLASS = "ElementClass";
	/**
	 * XML_VALUE_ELEMENT_CLASS and XML_COLLECTION_INITIALIZER lack the ELEMENT_ word that most tag
	 * fields carry, yet their values are ordinary tag names. Collection itself, further down, is a
	 * prefix of CollectionVariable, CollectionClass, CollectionType and CollectionInitializer, and
	 * ElementClass starts with Element, the text of XML_ELEMENT_ELEMENT.
	 */
	public static final String XML_VALUE_ELEMENT_CLASS = "ValueElementClass";
	public static final String XML_COLLECTION_INITIALIZER = "CollectionInitializer";
	
	/**
	 * Graphics
	 */
	public static final String XML_ELEMENT_GRAPHICS = "Graphics";
	
	/**
	 * Array
	 */
	public static final String XML_ELEMENT_ARRAY = "Array";
	/**
	 * Array dimensions use the text Dimension, the same as XML_ELEMENT_DIMENSION. The two are one
	 * interned String; changing the text of only this field would turn it into a separate tag
	 * while the other keeps the old name.
	 */
	public static final String XML_ELEMENT_ARRAY_DIMENSION = "Dimension";
	public static final String XML_ELEMENT_ARRAY_CUSTOM_EXPRESSION = "CustomExpression";
	/**
	 * CustomExpression and Coordinate are distinct from Expression and from the X, Y and Z
	 * coordinate tags further down; no other field here holds either text.
	 */
	public static final String XML_ELEMENT_ARRAY_COORDINATE = "Coordinate";
	
	/**
	 * Flow-Stocks dependence
	 */
	public static final String XML_ELEMENT_FLOWSTOCKDEPENDENCE = "FlowStockDependence";
	
	/**
	 * Non-flow-stock dependence
	 */
	public static final String XML_ELEMENT_PLAINDEPENDENCE = "PlainDependence";
	
	/**
	 * Variable dependences
	 */
	public static final String XML_ELEMENT_DEPENDENCES = "Dependences";
	
	/**
	 * Enumeration handle
	 */
	public static final String XML_ELEMENT_HANDLE = "Handle";

	/**
	 * Experiments
	 */
	public static final String XML_ELEMENT_EXPERIMENTS = "Experiments";
	@Deprecated
	public static final String XML_ELEMENT_EXPERIMENT = "Experiment";
		
	/**
	 * Experiments (Extra elements)
	 */
	public static final String XML_ELEMENT_SIMULATION_EXPERIMENT="SimulationExperiment";
	public static final String XML_ELEMENT_OPTIMIZATION_EXPERIMENT="OptimizationExperiment";
	
	public static final String XML_ELEMENT_PARAM_VARIATION_EXPERIMENT = "ParamVariationExperiment";
	public static final String XML_ELEMENT_COMPARE_RUNS_EXPERIMENT="CompareRunsExperiment";
	/**
	 * Each experiment kind has its own tag ending in Experiment, so a suffix test on Experiment
	 * cannot tell the kinds apart while full equality can. XML_ELEMENT_RL_EXPERIMENT writes the
	 * full text ReinforcementLearningExperiment; its short field name never appears in the data.
	 */
	public static final String XML_ELEMENT_RL_EXPERIMENT = "ReinforcementLearningExperiment";
	public static final String XML_ELEMENT_CUSTOM_EXPERIMENT="CustomExperiment";
	
	/**
	 * Java classes
	 */
	public static final String XML_ELEMENT_JAVA_CLASSES = "JavaClasses";
	public static final String XML_ELEMENT_JAVA_CLASS = "JavaClass";
	public static final String XML_ELEMENT_IMPORT = "Import";
	public static final String XML_ELEMENT_EXTENDS = "Extends";
	/**
	 * Extends is a prefix of ExtendsReference, and the same pattern of a plain tag plus a
	 * Reference form appears for agents, connectors, icons and resources. Whole-string comparison
	 * is needed to keep the plain tag apart from its Reference variant.
	 */
	public static final String XML_ELEMENT_EXTENDS_REFERENCE = "ExtendsReference";
	public static final String XML_ELEMENT_AGENT_REFERENCE = "AgentReference";
	public static final String XML_ELEMENT_IMPLEMENTS = "Implements";
	
	//presentation
	public static final String XML_ELEMENT_PRESENTATION = "Presentation";
	public static final String XML_ELEMENT_AREAS = "Areas";
	public static final String XML_ELEMENT_AREA = "Area";
	/**
	 * Title is the text of four fields: this one, XML_ELEMENT_EXPERIMENT_TITLE, XML_ATTR_TITLE and
	 * XML_ELEMENT_EXPRESSION_TITLE. All four are one interned String, so they can be swapped for
	 * each other without any change in output, and renaming the tag for one use requires choosing
	 * which of the four lines to edit.
	 */
	public static final String XML_ELEMENT_TITLE = "Title";
	public static final String XML_ELEMENT_SHAPES = "Shapes";
	public static final String XML_ELEMENT_SHAPE = "Shape";

	public static final String XML_ELEMENT_BASIC_PROPERTIES = "BasicProperties";
	/**
	 * BasicProperties and ExtendedProperties share the Properties suffix with Properties itself,
	 * PresentationProperties, SimulationProperties and several more, so an endsWith test on
	 * Properties would treat them all alike.
	 */
	public static final String XML_ELEMENT_EXTENDED_PROPERTIES = "ExtendedProperties";
	
	//agents elements
	public static final String XML_ELEMENT_AGENT_INITIAL_LOCATION_TYPE = "InitialLocationType";
	
	/**
	 * Position and angle are each stored under a tag per axis. XCode, YCode and ZCode are not
	 * prefixes of XAngleCode or ZAngleCode, since the axis letter is followed by Code in one case
	 * and Angle in the other, so startsWith on XCode would not catch the angle tag.
	 */
	public static final String XML_ELEMENT_X_CODE = "XCode";
	public static final String XML_ELEMENT_Y_CODE = "YCode";
	public static final String XML_ELEMENT_Z_CODE = "ZCode";
	
	public static final String XML_ELEMENT_X_ANGLE_CODE = "XAngleCode";
	public static final String XML_ELEMENT_Z_ANGLE_CODE = "ZAngleCode";

	public static final String XML_ELEMENT_ENABLED_CODE = "EnabledCode";
	public static final String XML_ELEMENT_SCALE_CODE = "ScaleCode";
	public static final String XML_ELEMENT_ON_SELECTION_CHANGE_CODE="OnSelectionChangeCode";
	@Deprecated
	public static final String XML_ELEMENT_ON_ITEM_REMOVE_CODE="OnItemRemoveCode";
	public static final String XML_ELEMENT_ROTATION_CODE = "RotationCode";
	/**
	 * RotationCode, RotationXCode, RotationYCode and RotationZCode are four distinct tags;
	 * Rotation alone, the text of XML_ATTR_ROTATION and XML_ELEMENT_ROTATION, is a prefix of all
	 * of them, so a prefix test on Rotation matches the whole family.
	 */
	public static final String XML_ELEMENT_ROTATION_X_CODE = "RotationXCode";
	public static final String XML_ELEMENT_ROTATION_Y_CODE = "RotationYCode";
	public static final String XML_ELEMENT_ROTATION_Z_CODE = "RotationZCode";
	public static final String XML_ELEMENT_VISIBLE_CODE = "VisibleCode";
	
	//agents common
	public static final String XML_ELEMENT_DESCRIPTION="Description";
	/**
	 * Direct is held by both this element field and XML_ATTR_DIRECT. XML keeps element and
	 * attribute names apart, so the shared text is only a problem for code that compares names
	 * without knowing which role it is reading.
	 */
	public static final String XML_ELEMENT_DIRECT="Direct";
	public static final String XML_ELEMENT_MESSAGE_TYPE = "MessageType";
	
	public static final String XML_ELEMENT_CUSTOM_PORT = "CustomPort";
	public static final String XML_ELEMENT_CONSTRUCTOR_CODE = "ConstructorCode";
	
	//agent statechart
	public static final String XML_ELEMENT_ON_RECEIVE_ACTION = "OnReceiveAction";
	public static final String XML_ELEMENT_ON_SEND_ACTION = "OnSendAction";

	/**
	 * Id is the bare identifier tag. Many other tags end in Id, such as ParameterId, SourceId and
	 * ConnectionsId, while OptionID ends in upper-case ID; an endsWith test on Id would pick up
	 * the former group but not OptionID.
	 */
	public static final String XML_ELEMENT_ID = "Id";

	/**
	 * Name is shared with XML_ATTR_NAME, so the element and attribute forms are one interned
	 * String. PackageName and ClassName just below end with Name, and the separate library tag
	 * JavaPackageName is not the same as PackageName.
	 */
	public static final String XML_ELEMENT_NAME = "Name";
	public static final String XML_ELEMENT_PACKAGE_NAME = "PackageName";
	public static final String XML_ELEMENT_CLASS_NAME = "ClassName";

	/**
	 * ItemName is distinct from Name and from Item; Item is a prefix of it, so only whole-string
	 * equality distinguishes the two.
	 */
	public static final String XML_ELEMENT_ITEM_NAME = "ItemName";
	
	//Experiment elements
	public static final String XML_ELEMENT_EXPERIMENT_INITIAL_SETUP_CODE = "InitialSetupCode";

	public static final String XML_ELEMENT_UNIT = "Unit";
	public static final String XML_ELEMENT_EQUATION_STYLE = "EquationStyle";
	/**
	 * Unit, EquationStyle and Delay carry no group comment. Unit is a prefix of UnitOfValue and
	 * UnitType in the agent static variable group, so a prefix test on Unit would catch those as
	 * well.
	 */
	public static final String XML_ELEMENT_DELAY = "Delay";
	
	public static final String XML_ELEMENT_INTERNAL_LIGHTING = "InternalLighting";
	/**
	 * InternalLighting and IgnoreSceneLights are independent tags; neither text starts with or
	 * contains the other.
	 */
	public static final String XML_ELEMENT_IGNORE_SCENE_LIGHTS = "IgnoreSceneLights";
	

	public static final String XML_ELEMENT_EXPERIMENT_RUN_SETUP_CODE="RunSetupCode";
	public static final String XML_ELEMENT_EXPERIMENT_BEFORE_SIM_RUN_CODE="BeforeSimulationRunCode";
	public static final String XML_ELEMENT_EXPERIMENT_RUN_WRAP_UP_CODE="RunWrapUpCode";
	public static final String XML_ELEMENT_EXPERIMENT_AFTER_SIM_RUN_CODE="AfterSimulationRunCode";
	public static final String XML_ELEMENT_EXPERIMENT_RESET_BEFORE_NEW_RUN_CODE="ResetBeforeNewRunCode";	
	/**
	 * The run-hook tags RunSetupCode, BeforeSimulationRunCode, RunWrapUpCode,
	 * AfterSimulationRunCode, ResetBeforeNewRunCode and BeforeEachExperimentRunCode all end in
	 * Code but have distinct stems, so each hook is found only by its full text.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_BEFORE_EACH_RUN_CODE="BeforeEachExperimentRunCode";
    
	/**
	 * VmArgs here and XML_ATTR_VMARGS, which holds VMArgs, differ only in letter case. XML names
	 * are case-sensitive, so these are two different names, and code must use the field whose
	 * exact casing matches what it writes or reads.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_VM_ARGS="VmArgs";
	
	public static final String XML_ELEMENT_EXPERIMENT_PRESENTATION_PROPERTIES="PresentationProperties";
	/**
	 * CpuTimeBalance is separate from CpuRatio further down; the two fields hold different text,
	 * so a value written under one is not found under the other.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_CPU_TIME_BALANCE="CpuTimeBalance";

	public static final String XML_ELEMENT_EXPERIMENT_SIMULATION_PROPERTIES="SimulationProperties";
	public static final String XML_ELEMENT_EXPERIMENT_START_DATE="StartDate";
	public static final String XML_ELEMENT_EXPERIMENT_START_TIME="StartTime";
	public static final String XML_ELEMENT_EXPERIMENT_STOP_DATE="StopDate";
	/**
	 * StartDate, StartTime, StopDate and StopTime are distinct from the InitialDate, InitialTime,
	 * FinalDate and FinalTime tags further down. Start is also the text of XML_ELEMENT_START, and
	 * StopTime starts with Stop like StopAt and StopNever, so prefix tests mix these families.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_STOP_TIME="StopTime";
	public static final String XML_ELEMENT_EXPERIMENT_REAL_TIME_SCALE="RealTimeScale";
	/**
	 * UIProperty is shared with XML_ELEMENT_UI_PROPERTY further down; both fields are one interned
	 * String and write the same tag.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_UI_PROPERTY = "UIProperty";
	
	//Shapes
	public static final String XML_ATTR_Y = "Y";
	/**
	 * X and Y as attributes share their text with XML_ELEMENT_X and XML_ELEMENT_Y. XML keeps
	 * attribute names apart from element names, so one element can carry an X attribute and also
	 * contain an X child without conflict.
	 */
	public static final String XML_ATTR_X = "X";
	public static final String XML_ATTR_NAME = "Name";
	public static final String XML_ATTR_CONSTANT = "Constant";
	public static final String XML_ATTR_EXTERNAL = "External";
	/**
	 * Array is the text of both this attribute field and XML_ELEMENT_ARRAY, so the two fields
	 * compare equal; only the role, attribute or element, separates their uses in a document.
	 */
	public static final String XML_ATTR_ARRAY = "Array";
	public static final String XML_ATTR_CLOCKWISE = "Clockwise";
	/**
	 * Type is the text of this attribute field and of XML_ELEMENT_TYPE, XML_ELEMENT_STORAGE_TYPE
	 * and XML_ELEMENT_DENSITY_MAP_TYPE. Those four fields are one interned String, and many other
	 * tags, such as QueueType and SpaceType, end in Type, so endsWith on Type would match them
	 * all.
	 */
	public static final String XML_ATTR_TYPE = "Type";
	public static final String XML_ATTR_ACCESS_TYPE = "AccessType";
	/**
	 * Static is shared with XML_ELEMENT_STATIC in the custom-distribution group, and it is a
	 * prefix of StaticFunction and StaticVariable, so exact equality is needed to pick the bare
	 * flag.
	 */
	public static final String XML_ATTR_STATIC = "Static";
	/**
	 * FillColor is shared with XML_ELEMENT_FILL_COLOR, and it is a prefix of FillColorCode, so a
	 * prefix test on FillColor would also accept the code form.
	 */
	public static final String XML_ATTR_FILL_COLOR = "FillColor";
	/**
	 * The field name says LINE_COLOR, yet its text is BorderColor, the same as
	 * XML_ELEMENT_BORDER_COLOR and XML_ELEMENT_CHART_BORDER_COLOR; the separate LineColor tag is
	 * XML_ELEMENT_LINE_COLOR. Anything searching stored data for what this field wrote must look
	 * for BorderColor.
	 */
	public static final String XML_ATTR_LINE_COLOR = "BorderColor";
	public static final String XML_ATTR_ALPHA = "Alpha";
	
	/**
	 * Source and Target are the attribute names for a link's two ends, and SourceId and TargetId
	 * extend them. Source is also a prefix of SourceEmbeddedObject, SourceConnectableName and
	 * SourceLane, so exact comparison is required.
	 */
	public static final String XML_ATTR_SOURCE="Source";
	public static final String XML_ATTR_TARGET="Target";
	public static final String XML_ATTR_PREVIOUS="Previous";
	public static final String XML_ATTR_NEXT="Next";
	/**
	 * TrueAction, FalseAction and BodyAction share the Action suffix with Action, EntryAction,
	 * ExitAction and others, so they are distinguished only by their full text.
	 */
	public static final String XML_ATTR_TRUE_ACTION="TrueAction";
	public static final String XML_ATTR_FALSE_ACTION="FalseAction";
	public static final String XML_ATTR_BODY_ACTION="BodyAction";
	/**
	 * Point is held by both this attribute field and XML_ELEMENT_POINT. It is a prefix of Points,
	 * PointsCode and PointStyle, so a prefix test on Point matches more tags than this one.
	 */
	public static final String XML_ATTR_POINT="Point";
	/**
	 * ControlPoints ends in Points, the text of XML_ELEMENT_POINTS, so an endsWith test on Points
	 * would treat the two alike.
	 */
	public static final String XML_ATTR_CONTROL_POINTS = "ControlPoints";
	public static final String XML_ATTR_POLARITY = "Polarity";
	public static final String XML_ATTR_DIRECT = "Direct";

	/**
	 * ActiveObjectClassId is also the text of XML_ELEMENT_ACTIVEOBJECTCLASS_ID in the library
	 * group; the two fields are one String despite one being named as an attribute and the other
	 * as an element.
	 */
	public static final String XML_ATTR_EXPERIMENT_ACTIVE_OBJECT_CLASS_ID = "ActiveObjectClassId";
	public static final String XML_ATTR_TIME_MODE="TimeMode";
	public static final String XML_ATTR_TIME_SCALE="TimeScale";
	/**
	 * StopAtTime starts with StopAt, the text of XML_ATTR_EXPERIMENT_STOP_AT, so a startsWith test
	 * on StopAt would wrongly accept StopAtTime; only equality keeps them apart.
	 */
	public static final String XML_ATTR_STOP_AT_TIME="StopAtTime";
	
	/**
	 * Rotation is the text of both this attribute field and XML_ELEMENT_ROTATION, and of the start
	 * of every Rotation...Code tag, so prefix tests on it match a whole family.
	 */
	public static final String XML_ATTR_ROTATION="Rotation";
	public static final String XML_ATTR_VISIBLE="Visible";
	
	/**
	 * LineWidth is shared with XML_ELEMENT_LINE_WIDTH, and it is a prefix of LineWidthCode, so
	 * only exact comparison picks the plain width tag.
	 */
	public static final String XML_ATTR_LINE_WIDTH="LineWidth";

	/**
	 * TextColor carries the ELEMENT_ prefix though it sits among attribute fields; the prefix does
	 * not change the value. TextColor is also a prefix of TextColorCode.
	 */
	public static final String  XML_ELEMENT_TEXT_COLOR="TextColor";
	public static final String XML_ATTR_SHOW_NAME="ShowName";
	
	public static final String XML_ATTR_PUBLIC_FLAG="PublicFlag";
	/**
	 * PublicFlag and PresentationFlag are shared with XML_ELEMENT_PUBLIC_FLAG and
	 * XML_ELEMENT_PRESENTATION_FLAG further down, so each pair is one interned String used in both
	 * roles.
	 */
	public static final String XML_ATTR_PRESENT_FLAG="PresentationFlag";
	
	
	//shapes for agents and objects with connections
	public static final String XML_ELEMENT_SHOW_LABEL = "ShowLabel";
	/**
	 * ShowLabel is held by both an element field and an attribute field; XML keeps the two roles
	 * apart, so a document may use the name in either place.
	 */
	public static final String XML_ATTR_SHOW_LABEL = "ShowLabel";
	
	public static final String XML_ELEMENT_POLARITY_POSITION = "PolarityPosition";
	
	/**
	 * Direction is shared with XML_ELEMENT_CHART_DIRECTION. It is distinct from MovementDirection
	 * and DrivingDirection, which both end in Direction.
	 */
	public static final String XML_ELEMENT_DIRECTION="Direction";

	public static final String XML_ELEMENT_BEGIN_POINT="BeginPoint";
	public static final String XML_ELEMENT_BEGIN_ARROW_SIZE="BeginArrowSize";
	public static final String XML_ELEMENT_BEGIN_ARROW_STYLE="BeginArrowStyle";
	public static final String XML_ELEMENT_END_ARROW_SIZE="EndArrowSize";
	public static final String XML_ELEMENT_END_ARROW_STYLE="EndArrowStyle";
	public static final String XML_ATTR_STYLE="Style";
	public static final String XML_ATTR_SIZE="Size";
	/**
	 * The arrow tags pair begin and end sides, BeginArrowSize against EndArrowSize and so on.
	 * Style and Size are held both by the attribute fields here and by XML_ELEMENT_STYLE and
	 * XML_ELEMENT_SIZE, and each pair is one interned String.
	 */
	public static final String XML_ELEMENT_END_POINT="EndPoint";

	public static final String XML_ATTR_RADIUS1="Radius1";
	/**
	 * Radius1 and Radius2 both start with Radius, the text of XML_ATTR_RADIUS and
	 * XML_ELEMENT_RADIUS, so a prefix test on Radius would accept all three plus RadiusCode,
	 * RadiusX and RadiusY.
	 */
	public static final String XML_ATTR_RADIUS2="Radius2";
	
	public static final String XML_ELEMENT_LENGTH = "Length";

	public static final String XML_ELEMENT_LENGTH_MODEL = "ModelLength";
	/**
	 * ModelLength and LengthUnits are distinct from Length, and Length is a prefix of LengthUnits,
	 * so exact equality is needed to read the plain length.
	 */
	public static final String XML_ELEMENT_LENGTH_UNITS = "LengthUnits";
	
	/**
	 * ScaleType here is one String with the presentation and chart scale-type fields; all three
	 * write and match the same tag.
	 */
	public static final String XML_ELEMENT_SCALE_TYPE="ScaleType";
	
	public static final String XML_ELEMENT_WIDTH_CODE = "WidthCode";
	public static final String XML_ELEMENT_HEIGHT_CODE = "HeightCode";

	/**
	 * Radius is shared with XML_ELEMENT_RADIUS, the ball tag, and its code form RadiusCode is a
	 * separate tag that starts with the same text.
	 */
	public static final String XML_ATTR_RADIUS="Radius";
	public static final String XML_ELEMENT_RADIUS_CODE = "RadiusCode";

	public static final String XML_ELEMENT_VARIABLES = "Variables";
	/**
	 * Variables and Variable differ only by the trailing s; Variable is also the start of
	 * VariableName, so whole-string comparison is required.
	 */
	public static final String XML_ELEMENT_VARIABLE = "Variable";

	public static final String XML_ELEMENT_SCALE_RULER = "ScaleRuler";
	@Deprecated
	public static final String XML_ELEMENT_DEFAULT_GROUND = "DefaultGround";
	public static final String XML_ELEMENT_CURRENT_LEVEL = "CurrentLevel";
	public static final String XML_ELEMENT_INVERT_DEFAULT_COLORS = "InvertDefaultColors";
	public static final String XML_ELEMENT_USE_ANTIALIASING = "UseAntialiasing";
	
	public static final String XML_ELEMENT_LAYERS = "Layers";
	/**
	 * Layers and Layer, CausalLoops and CausalLoop, Ports and Port, and Connectors and Connector
	 * each follow the plural container and singular item pattern, distinguished only by the
	 * trailing s.
	 */
	public static final String XML_ELEMENT_LAYER = "Layer";

	public static final String XML_ELEMENT_CAUSAL_LOOPS = "CausalLoops";
	public static final String XML_ELEMENT_CAUSAL_LOOP = "CausalLoop";
	
	public static final String XML_ELEMENT_PORTS = "Ports";
	public static final String XML_ELEMENT_PORT = "Port";
	
	public static final String XML_ELEMENT_CONNECTORS = "Connectors";
	public static final String XML_ELEMENT_CONNECTOR = "Connector";
	
	@Deprecated
	public static final String XML_ELEMENT_CONNECTOR_SOURCE_EMBEDDED_OBJECT="SourceEmbeddedObject";
	@Deprecated
	public static final String XML_ELEMENT_CONNECTOR_SOURCE_CONNECTABLE_NAME="SourceConnectableName";

	/**
	 * Each end of a connector has a deprecated pair of tags and a current pair ending in
	 * Reference, plus an Id tag. SourceEmbeddedObject is a prefix of
	 * SourceEmbeddedObjectReference, and the same holds on the target side, so only full equality
	 * tells an old tag from the new one.
	 */
	public static final String XML_ELEMENT_CONNECTOR_SOURCE_EMBEDDED_OBJECT_REFERENCE="SourceEmbeddedObjectReference";
	public static final String XML_ELEMENT_CONNECTOR_SOURCE_CONNECTABLE_ITEM_REFERENCE="SourceConnectableItemReference";
	/**
	 * SourceId is also the text of XML_ATTR_SOURCE_ID in the flow-chart group, and TargetId
	 * likewise matches XML_ATTR_TARGET_ID, so the element and attribute forms are one interned
	 * String.
	 */
	public static final String XML_ELEMENT_CONNECTOR_SOURCE_ID="SourceId";
	@Deprecated
	public static final String XML_ELEMENT_CONNECTOR_TARGET_EMBEDDED_OBJECT="TargetEmbeddedObject";
	@Deprecated
	public static final String XML_ELEMENT_CONNECTOR_TARGET_CONNECTABLE_NAME="TargetConnectableName";

	public static final String XML_ELEMENT_CONNECTOR_TARGET_EMBEDDED_OBJECT_REFERENCE="TargetEmbeddedObjectReference";
	public static final String XML_ELEMENT_CONNECTOR_TARGET_CONNECTABLE_ITEM_REFERENCE="TargetConnectableItemReference";
	public static final String XML_ELEMENT_CONNECTOR_TARGET_ID="TargetId";

	/**
	 * Class is a prefix of ClassName and ClassPathEntry, and a suffix of ActiveObjectClass,
	 * ElementClass and others, so comparisons must use the whole text.
	 */
	public static final String XML_ATTR_CLASS="Class";
	
	/**
	 * Label (User label for variable, agent, etc)
	 */
	public static final String XML_ELEMENT_LABEL = "Label";

	/**
	 * Properties
	 */
	public static final String XML_ELEMENT_PROPERTIES = "Properties";
	/**
	 * Properties and Property differ in their last letters rather than by a trailing s, so
	 * Property is a prefix of Properties and a startsWith test on Property would accept both.
	 */
	public static final String XML_ELEMENT_PROPERTY = "Property";
	
	/**
	 * CustomModifierCode is distinct from the ModificatorType attribute; the two texts share no
	 * stem.
	 */
	public static final String XML_ELEMENT_CUSTOM_MODIFIER_CODE = "CustomModifierCode";
	
	public static final String XML_ELEMENT_POINT = "Point";
	/**
	 * Width here and Height below are shared with XML_ELEMENT_WIDTH and XML_ELEMENT_HEIGHT, so
	 * attribute and element forms are one String. Width is also a prefix of WidthCode and Height
	 * of HeightCode.
	 */
	public static final String XML_ATTR_WIDTH  = "Width";
	
	//new gis
	public static final String XML_ATTR_APPEARANCE="Appearance";
	public static final String XML_ATTR_HEIGHT = "Height";
	
	/**
	 * Continue is an attribute name with no other field holding the same text.
	 */
	public static final String XML_ATTR_CONTINUE="Continue";
	
	//statecharts
	public static final String XML_ELEMENT_STATECHART_ELEMENTS="StatechartElements";
	public static final String XML_ELEMENT_STATECHART_ELEMENT="StatechartElement";
	//Action
	public static final String XML_ELEMENT_ACTION_CHART_ELEMENTS="ActionChartElements";
	/**
	 * StatechartElements and ActionChartElements are containers whose singular item tags differ
	 * only by the trailing s; StatechartElement is also a prefix of StatechartElements, so exact
	 * comparison is needed.
	 */
	public static final String XML_ELEMENT_ACTION_CHART_ELEMENT="ActionChartElement";
	
	
	@Deprecated
	public static final String XML_ATTR_PARENT_STATE="ParentState";
	public static final String XML_ATTR_PARENT_STATE_ID = "ParentStateId";
	
	//State
	public static final String XML_ELEMENT_EVENTS = "Events";
	public static final String XML_ELEMENT_EVENT = "Event";

	/**
	 * TriggerType starts with Trigger, the text of XML_ATTR_TRIGGER, so the two attributes are
	 * told apart only by full equality.
	 */
	public static final String XML_ATTR_TRIGGER_TYPE = "TriggerType";
	public static final String XML_ATTR_MODE = "Mode";

	public static final String XML_ELEMENT_TIMEOUT = "Timeout";
	/**
	 * Timeout and Condition are plain tags; Condition is also the tail of StopCondition and
	 * AdditionalStopCondition, and HideCondition ends the same way.
	 */
	public static final String XML_ELEMENT_CONDITION = "Condition";
	
	//Common
	public static final String XML_ELEMENT_INITIALIZER = "Initializer";
	public static final String XML_ELEMENT_COUNTING = "Counting";
	public static final String XML_ELEMENT_ITEM = "Item";
	public static final String XML_ELEMENT_COLLECTION = "Collection";
	/**
	 * Collection is a prefix of CollectionIterator and of every other Collection... tag in this
	 * class, and Item a prefix of ItemName, so each must be matched whole.
	 */
	public static final String XML_ELEMENT_COLLECTION_ITERATOR = "CollectionIterator";
	
	/**
	 * Return is a prefix of ReturnType and ReturnModificator; exact comparison is needed to read
	 * the bare return tag.
	 */
	public static final String XML_ELEMENT_RETURN = "Return";
	
	public static final String XML_ELEMENT_ACTION = "Action";
	public static final String XML_ELEMENT_ICON_OFFSET = "IconOffset";
	/**
	 * The field name says CONTROL_ACTION, but its text is ActionCode, identical to
	 * XML_ELEMENT_ACTION_CODE; the two fields compare equal under ==.
	 */
	public static final String XML_ELEMENT_CONTROL_ACTION = "ActionCode";
	public static final String XML_ELEMENT_RANGE= "Range";
	/**
	 * Range is a prefix of RangeMinExpression, RangeMaxExpression and RangesQuery, and Rate a
	 * suffix of MaximumRate and LimitOutputRate, so both need whole-string matching.
	 */
	public static final String XML_ELEMENT_RATE= "Rate";
	
	//Dynamic Events
	public static final String XML_ELEMENT_DYNAMIC_EVENTS = "DynamicEvents";
	/**
	 * The item field is named DYNAMIC_EVENT but holds DynamicEventClass, so unlike most pairs here
	 * the item tag is not the container text without its trailing s.
	 */
	public static final String XML_ELEMENT_DYNAMIC_EVENT = "DynamicEventClass";
	
	//function
	public static final String XML_ELEMENT_PARAMETERS="Parameters";
	/**
	 * This attribute field holds DefaultValue, the same text as the two element fields named for
	 * default values; all three are one interned String.
	 */
	public static final String XML_ATTR_DEFAULTVALUE = "DefaultValue";
	
	public static final String XML_ELEMENT_FUNCTIONS = "Functions";
	/**
	 * Functions and Function, and TableFunctions and TableFunction below, follow the plural and
	 * singular pattern; TableFunction ends in Function, so an endsWith test would mix them.
	 */
	public static final String XML_ELEMENT_FUNCTION = "Function";

	public static final String XML_ELEMENT_RETURN_TYPE="ReturnType";
	public static final String XML_ELEMENT_RETURN_MODIFICATOR="ReturnModificator";
	/**
	 * StaticFunction starts with Static, the text of XML_ATTR_STATIC, so it is found only by exact
	 * equality.
	 */
	public static final String XML_ATTR_STATIC_FUNCTION="StaticFunction";
	
	public static final String XML_ELEMENT_BODY="Body";
	
	//Table functions support
	public static final String XML_ELEMENT_TABLE_FUNCTIONS = "TableFunctions";
	/**
	 * Body is a tag of its own; BodyAction, an attribute, starts with it.
	 */
	public static final String XML_ELEMENT_TABLE_FUNCTION = "TableFunction";
	
	/**
	 * Analysis Data
	 */
	public static final String XML_ELEMENT_ANALYSIS_DATA = "AnalysisData";

	/**
	 * Database
	 */
	public static final String XML_ELEMENT_CONNECTIVITY = "Connectivity";
	/**
	 * Database is a prefix of DatabaseType, DatabaseName and DatabaseCode, so the container tag
	 * must be compared whole to be told apart from its detail tags.
	 */
	public static final String XML_ELEMENT_DATABASE  = "Database";
	public static final String XML_ELEMENT_DATABASE_TYPE  = "DatabaseType";
	/**
	 * ConnectionURL ends in upper-case URL, as do TileURL and CustomTileURL, while XML_ELEMENT_URL
	 * holds Url. XML names are case-sensitive, so these spellings are different names.
	 */
	public static final String XML_ELEMENT_CONNECTION_URL = "ConnectionURL";
	public static final String XML_ELEMENT_CONNECT_ON_STARTUP = "ConnectOnStartup";
	public static final String XML_ELEMENT_DATABASE_NAME = "DatabaseName";
	public static final String XML_ELEMENT_HOST = "Host";
	public static final String XML_ELEMENT_DB_FILE_NAME = "DbFileName";
	public static final String XML_ELEMENT_DB_SHUTDOWN_COMPACT= "ShutdownCompact";
	public static final String XML_ELEMENT_JDBC_DRIVER_CLASS_NAME = "JdbcDriverClassName";
	public static final String XML_ELEMENT_LOGIN = "Login";
	public static final String XML_ELEMENT_PASSWORD = "Password";
	public static final String XML_ELEMENT_TEST_DATE = "TestDate";
	public static final String XML_ELEMENT_TEST_STATUS = "TestStatus";
	public static final String XML_ELEMENT_QUERY = "Query";
	/**
	 * KeyValueTable starts with KeyValue, the text of XML_ELEMENT_KEY_VALUE in the mapping group,
	 * and both start with Key, the text of XML_ELEMENT_KEY.
	 */
	public static final String XML_ELEMENT_KEY_VALUE_TABLE = "KeyValueTable";
	public static final String XML_ELEMENT_INSERT = "Insert";
	public static final String XML_ELEMENT_UPDATE = "Update";
	public static final String XML_ELEMENT_TEXT_FILE = "TextFile";
	/**
	 * TextFile and ExcelFile share the File suffix with FileName and DbFileName beside them, so an
	 * endsWith test on File would group them.
	 */
	public static final String XML_ELEMENT_EXCEL_FILE = "ExcelFile";
	public static final String XML_ELEMENT_DATABASE_CODE = "DatabaseCode";

	/**
	 * Database Query
	 */
	public static final String XML_ELEMENT_QUERY_TYPE = "QueryType";
	public static final String XML_ELEMENT_EXECUTE_ON_STARUP = "ExecuteOnStartup";

	/**
	 * Database Key-Value table table
	 */
	public static final String XML_ELEMENT_KEY_COLUMN_NAME = "KeyColumnName";
	public static final String XML_ELEMENT_VALUE_COLUMN_NAME = "ValueColumnName";
	public static final String XML_ELEMENT_KEY_COLUMN_TYPE = "KeyColumnType";
	public static final String XML_ELEMENT_VALUE_COLUMN_TYPE = "ValueColumnType";
	/**
	 * KeyColumnName, ValueColumnName, KeyColumnType and ValueColumnType pair a key side with a
	 * value side; TableName ends in Name like many others here.
	 */
	public static final String XML_ELEMENT_TABLE_NAME = "TableName";

	/**
	 * Generic SQL statement
	 */
	public static final String XML_ELEMENT_SQL_STATEMENT = "SqlStatement";
	
	/**
	 * Mapping
	 */
	public static final String XML_ELEMENT_IS_MAPPING = "IsMapping";
	public static final String XML_ELEMENT_MAPPING_TYPE = "MappingType";
	public static final String XML_ELEMENT_MAPPING_TABLE = "MappingTable";
	public static final String XML_ELEMENT_KEY_VALUE = "KeyValue";
	/**
	 * The field named MAPPING_PAIR holds MapPair, which shares no prefix with MappingType or
	 * MappingTable; searches in stored data must use MapPair.
	 */
	public static final String XML_ELEMENT_MAPPING_PAIR  = "MapPair";
	
	/**
	 * File connectivity
	 */
	public static final String XML_ELEMENT_FILTERS = "Filters";
	public static final String XML_ELEMENT_FILE_TYPE = "FileType";
	public static final String XML_ELEMENT_FILE_MODE = "FileMode";
	public static final String XML_ELEMENT_FILE_CHARSET_NAME = "CharsetName";
	public static final String XML_ELEMENT_FILE_SEPARATORS = "Separators";
	public static final String XML_ELEMENT_FILE_NAMES = "FileNames";
	/**
	 * FileNames and FileName differ by the trailing s; Separators here and Separator in the
	 * network group differ the same way.
	 */
	public static final String XML_ELEMENT_FILE_NAME = "FileName";
	
	/**
	 * Excel options
	 */
	 public static final String XML_ELEMENT_EXCEL_LOAD_ON_STARTUP = "LoadOnStartup";
	 /**
	  * LoadOnStartup and SaveOnDispose carry the EXCEL_ word only in their field names; the text
	  * holds no sign of the Excel context.
	  */
	 public static final String XML_ELEMENT_EXCEL_SAVE_ON_DISPOSE = "SaveOnDispose";

	 public static final String XML_ELEMENT_GIS_SHAPES = "GISShapes";
	 public static final String XML_ELEMENT_GIS_SHAPE_FILE = "GISShapeFile";
	 public static final String XML_ELEMENT_SHAPE_FILE_NAME = "ShapeFileName";
	 public static final String XML_ELEMENT_SHAPE_RESOURCE_REFERENCE = "ShapeResourceReference";
	 public static final String XML_ELEMENT_DBF_FILE_NAME = "DbfFileName";
	 /**
	  * Each GIS file appears as a name tag and a ResourceReference tag, for both the shape file
	  * and the dbf file; these four texts are distinct.
	  */
	 public static final String XML_ELEMENT_DBF_RESOURCE_REFERENCE = "DbfResourceReference";
	 public static final String XML_ELEMENT_NAME_COLUMN_INDEX = "NameColumnIndex";

	 public static final String XML_ELEMENT_BOUNDS = "Bounds";
	 public static final String XML_ELEMENT_BOUNDS_LON_MIN = "LonMin";
	 public static final String XML_ELEMENT_BOUNDS_LAT_MIN = "LatMin";
	 public static final String XML_ELEMENT_BOUNDS_LON_MAX = "LonMax";
	 /**
	  * LonMin, LatMin, LonMax and LatMax are four separate tags under Bounds; they are not
	  * prefixes of each other.
	  */
	 public static final String XML_ELEMENT_BOUNDS_LAT_MAX = "LatMax";

	/**
	 * Statistics
	 */
	 public static final String XML_ELEMENT_FIRST = "First";
	 public static final String XML_ELEMENT_SECOND = "Second";
	 /**
	  * EmbeddedObjectReference shares its start with EmbeddedObject and EmbeddedObjects, so exact
	  * equality is needed to separate the reference from the object tags.
	  */
	 public static final String XML_ELEMENT_EO_REFERENCE = "EmbeddedObjectReference";
	 public static final String XML_ELEMENT_COLLECTION_REFERENCE = "CollectionReference";
	 public static final String XML_ELEMENT_DATA_SET = "DataSet";
	 public static final String XML_ELEMENT_STATISTICS = "Statistics";
	 public static final String XML_ELEMENT_HISTOGRAM_DATA = "HistogramData";
	 /**
	  * HistogramData and Histogram2DData both start with Histogram, the chart tag, and
	  * Histogram2DData starts with Histogram2D, so all these must be compared whole.
	  */
	 public static final String XML_ELEMENT_HISTOGRAM2D_DATA = "Histogram2DData";
	 public static final String XML_ELEMENT_OUTPUTS = "Outputs";
	 public static final String XML_ELEMENT_OUTPUT = "Output";
	 public static final String XML_ELEMENT_SAMPLES_TO_KEEP= "SamplesToKeep";
	
	 /**
	  * XML_LIMIT_NUMBER_OF_ARRAY_ELEMENTS, XML_ELEMENTS_LIMIT_VALUE and XML_MAKE_DEFAULT_VIEW_AREA
	  * drop the ELEMENT_ word from their field names, but their values are tag names like the
	  * rest.
	  */
	 public static final String XML_LIMIT_NUMBER_OF_ARRAY_ELEMENTS = "LimitNumberOfArrayElements";
	 public static final String XML_ELEMENTS_LIMIT_VALUE = "ElementsLimitValue";
	 
	 public static final String XML_MAKE_DEFAULT_VIEW_AREA = "MakeDefaultViewArea";
	 public static final String XML_ELEMENT_SCENE_GRID_COLOR = "SceneGridColor";
	 public static final String XML_ELEMENT_SCENE_BACKGROUND_COLOR = "SceneBackgroundColor";
	 /**
	  * SceneGridColor, SceneBackgroundColor and SceneSkybox share the Scene prefix, so a prefix
	  * test on Scene groups all three.
	  */
	 public static final String XML_ELEMENT_SCENE_SKYBOX = "SceneSkybox";
	 
 
	 public static final String XML_ELEMENT_DISCRETE = "Discrete"; 
	 public static final String XML_ELEMENT_VALUE_CODE = "ValueCode";
	 public static final String XML_ELEMENT_NUMBER_OF_INTERVALS = "NumberOfIntervals";
	 public static final String XML_ELEMENT_MIN_MAX_AUTODETECT = "MinMaxAutodetect";
	 public static final String XML_ELEMENT_RANGE_MIN_EXPRESSION = "RangeMinExpression";
	 public static final String XML_ELEMENT_RANGE_MAX_EXPRESSION = "RangeMaxExpression";
	 public static final String XML_ELEMENT_INITIAL_INTERVAL_SIZE = "InitialIntervalSize";
	 public static final String XML_ELEMENT_CALCULATE_CDF = "CalculateCDF";
	 public static final String XML_ELEMENT_CALCULATE_PERCENTILES = "CalculatePercentiles";
	 public static final String XML_ELEMENT_LOW_PERCENT = "LowPercent";
	 /**
	  * LowPercent and HighPercent are separate from ColorLowPercent and ColorHighPercent in the
	  * histogram chart group, which end with the same text.
	  */
	 public static final String XML_ELEMENT_HIGH_PERCENT = "HighPercent";

	 public static final String XML_ELEMENT_HORIZONTAL_INTERVALS = "HorizontalIntervals";
	 public static final String XML_ELEMENT_VERTICAL_INTERVALS = "VerticalIntervals";
	 
	 public static final String XML_ELEMENT_VERTICAL_RANGE_FROM_EXPRESSION = "VerticalRangeFromExpression";
	 public static final String XML_ELEMENT_VERTICAL_RANGE_TO_EXPRESSION = "VerticalRangeToExpression";
	 
	 public static final String XML_ELEMENT_HORIZONTAL_RANGE_FROM_EXPRESSION = "HorizontalRangeFromExpression";
	 /**
	  * The range expression tags pair From and To for the vertical and horizontal axes; each of
	  * the four texts is distinct.
	  */
	 public static final String XML_ELEMENT_HORIZONTAL_RANGE_TO_EXPRESSION = "HorizontalRangeToExpression";
	 
	 public static final String XML_ELEMENT_ENVELOPE ="Envelope";
	 public static final String XML_ELEMENT_CHARTS = "Charts";
	 public static final String XML_ELEMENT_FREEZE_X_AXIS = "FreezeXAxis";
	 public static final String XML_ELEMENT_HORIZONTAL_AXIS_EXPRESSION = "HorizontalAxisExpression";
	 /**
	  * HorizontalAxisExpression and VerticalAxisExpression are distinct from the HorScale and
	  * VerScale tags in the chart group, which use shortened prefixes.
	  */
	 public static final String XML_ELEMENT_VERTICAL_AXIS_EXPRESSION = "VerticalAxisExpression";
	 
	 /**
	  * InterpolationMethod is shared with XML_ELEMENT_CUSTOM_DISTRIBUTION_INTERPOLATION_METHOD, so
	  * both fields are one interned String.
	  */
	 public static final String XML_ELEMENT_INTERPOLATION_METHOD = "InterpolationMethod";
	 public static final String XML_ELEMENT_OUT_OF_RANGE_BEHAVIOUR = "OutOfRangeBehaviour";
	 public static final String XML_ELEMENT_OUT_OF_RANGE_CUSTOM_VALUE = "OutOfRangeCustomValue";

	 public static final String XML_ELEMENT_ARGUMENT = "Argument";
	 public static final String XML_ELEMENT_REPLICATION_CODE = "ReplicationCode";
	 /**
	  * ReplicationCode and ReplicationFlag start with Replication, the text of
	  * XML_ELEMENT_REPLICATION, so a prefix test on Replication matches all three.
	  */
	 public static final String XML_ELEMENT_REPLICATION_FLAG = "ReplicationFlag";

	 public static final String XML_ELEMENT_PERSISTENT = "Persistent";
	 public static final String XML_ELEMENT_SHOW_LEGEND = "ShowLegend";

	// attributes
	public static final String XML_ATTR_DYNAMIC = "Dynamic";
	public static final String XML_ATTR_MODIFICATOR_TYPE = "ModificatorType";
	/**
	 * Dynamic, ModificatorType and SaveInSnapshot are attribute names; none shares its text with
	 * another field.
	 */
	public static final String XML_ATTR_SAVE_IN_SNAPSHOT = "SaveInSnapshot";

	public static final String XML_ELEMENT_FRAME = "Frame";
	/**
	 * Points is a prefix of PointsCode and ends ControlPoints and CustomPoints, so it must be
	 * matched whole.
	 */
	public static final String XML_ELEMENT_POINTS = "Points";

	public static final String XML_ELEMENT_ENTRY_ACTION = "EntryAction";
	public static final String XML_ELEMENT_EXIT_ACTION = "ExitAction";

	/**
	 * Code is the bare code tag, and a very large number of tags here end in Code, so an endsWith
	 * test on Code would match most code-bearing tags instead of this one.
	 */
	public static final String XML_ELEMENT_CODE = "Code";

	public static final String XML_ELEMENT_COMMENT = "Comment";
	
	public static final String XML_ELEMENT_DEFERRED_EVENTS= "DeferredEvents";
	/**
	 * Trigger is a prefix of TriggerType, so the two attributes are separated only by full
	 * equality.
	 */
	public static final String  XML_ATTR_TRIGGER="Trigger";

	public static final String XML_ELEMENT_GUARD="Guard";
	/**
	 * DefaultTransition and Guard are distinct tags; DefaultTransition shares its Default start
	 * with DefaultValue, DefaultState and DefaultColor.
	 */
	public static final String XML_ELEMENT_DEFAULT_TRANSITION="DefaultTransition";
	
	//GIS elements
	public static final String XML_ELEMENT_FILTER_TYPE="FilterType";
	public static final String XML_ELEMENT_EQUALS_EXPRESSION="EqualsExpression";
	public static final String XML_ELEMENT_SATISFIES_EXPRESSION="SatisfiesExpression";
	public static final String XML_ELEMENT_BEFORE_STEP_ACTION="BeforeStepAction";
	public static final String XML_ELEMENT_AFTER_STEP_ACTION="AfterStepAction";
	public static final String XML_ELEMENT_NODE_ACTION="NodeAction";
	/**
	 * The GIS action tags BeforeStepAction, AfterStepAction, NodeAction and AfterInitializeAction
	 * all end in Action, and BeforeStepCode and AfterStepCode further down are separate tags with
	 * the same stems.
	 */
	public static final String XML_ELEMENT_AFTER_INITIALIZE_ACTION="AfterInitializeAction";
	
	//embedded objects
	public static final String XML_ELEMENT_EMBEDDED_OBJECTS = "EmbeddedObjects";
	public static final String XML_ELEMENT_EMBEDDED_OBJECT = "EmbeddedObject";
	public static final String XML_ELEMENT_EMBEDDED_OBJECT_SHOW_PRESENTATION="ShowPresentation";
	public static final String XML_ELEMENT_EMBEDDED_OBJECT_PRESENTATION_ID="PresentationId";
	/**
	 * EmbeddedObject is a prefix of EmbeddedObjects, EmbeddedObjectPresentation and
	 * EmbeddedObjectReference, so each is found only by exact text.
	 */
	public static final String XML_ELEMENT_EMBEDDED_OBJECT_PRESENTATION="EmbeddedObjectPresentation";

	public static final String XML_ATTR_INSTANCE_CLASS_NAME = "InstanceClassName";
	/**
	 * AutoCreate is shared with XML_ELEMENT_AUTO_CREATE, making attribute and element forms one
	 * String.
	 */
	public static final String XML_ATTR_AUTO_CREATE = "AutoCreate";
	
	public static final String XML_ELEMENT_KEY = "Key";
	/**
	 * Value is also the text of XML_ATTR_VALUE, and it is a prefix of ValueCode, ValueType and
	 * ValueColumnName. Key is likewise a prefix of the KeyValue and KeyColumn tags.
	 */
	public static final String XML_ELEMENT_VALUE = "Value";

	public static final String XML_ELEMENT_APPROXIMATION_ORDER = "ApproximationOrder";

	public static final String XML_ELEMENT_LOAD_FROM_DATABASE = "LoadFromDatabase";
	/**
	 * Replication is the bare tag; LoadFromDatabase beside it shares no text with it.
	 */
	public static final String XML_ELEMENT_REPLICATION = "Replication";
	
	public static final String XML_ELEMENT_LINE_WIDTH_CODE="LineWidthCode";
	public static final String XML_ELEMENT_TEXT_COLOR_CODE="TextColorCode";
	/**
	 * LineWidthCode, TextColorCode and LabelCode each extend an existing tag text with Code, so
	 * prefix tests on LineWidth, TextColor or Label would accept them.
	 */
	public static final String XML_ELEMENT_LABEL_CODE="LabelCode";
	
	//PointsSD
	public static final String XML_ATTR_CLOSED="Closed";
	public static final String XML_ELEMENT_POINTS_CODE="PointsCode";
	public static final String XML_ELEMENT_X_BY_INDEX_CODE="XByIndexCode";
	/**
	 * PointsCode, XByIndexCode and YByIndexCode are distinct; the Closed attribute here shares its
	 * text with XML_ELEMENT_CLOSED.
	 */
	public static final String XML_ELEMENT_Y_BY_INDEX_CODE="YByIndexCode";

	/**
	 * StaticVariable starts with Static, so it is told apart from the Static attribute only by
	 * exact comparison.
	 */
	public static final String XML_ATTR_STATIC_VARIABLE="StaticVariable";

	@Deprecated
	public static final String XML_ELEMENT_OCCURE_AT_STARTUP="OccureAtStartup";
	public static final String XML_ELEMENT_STARTUP_CODE="StartupCode";
	public static final String XML_ELEMENT_DESTROY_CODE="DestroyCode";
	
	
	//generic class
	public static final String XML_ELEMENT_GENERIC="Generic";
	@Deprecated
	public static final String XML_ELEMENT_GENERIC_PARAMETERS="GenericParameters";
	@Deprecated
	public static final String XML_ELEMENT_GENERIC_PARAMETERS_LABEL="GenericParametersLabel";
	@Deprecated
	public static final String XML_ELEMENT_GENERIC_PARAMETERS_SUBSTITUTE ="GenericParametersSubstitute";
	
	public static final String XML_ELEMENT_GENERIC_PARAMETER = "GenericParameter";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_LABEL="GenericParameterLabel";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_VALUE="GenericParameterValue";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_TYPE_IN = "GenericParameterTypeIn";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_TYPE_OUT = "GenericParameterTypeOut";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_SUBSTITUTE = "GenericParameterSubstitute";
	public static final String XML_ELEMENT_GENERIC_PARAMETER_SUBSTITUTE_VALUE = "GenericParameterSubstituteValue";
	/**
	 * GenericParameter is a prefix of every field in this group, including the deprecated plural
	 * ones, and GenericParameterSubstitute is a prefix of its Value and Reference forms, so only
	 * exact equality picks the intended tag.
	 */
	public static final String XML_ELEMENT_GENERIC_PARAMETER_SUBSTITUTE_REFERENCE = "GenericParameterSubstituteReference";

	public static final String XML_ATTR_FLOW = "Flow";
	/**
	 * VMArgs differs from the VmArgs element only by letter case, which makes them different XML
	 * names.
	 */
	public static final String XML_ATTR_VMARGS = "VMArgs";

	public static final String XML_ELEMENT_ENGINE_VERSION = "EngineVersion";
	/**
	 * EngineVersion ends in Version; TimeToStop is an attribute name held by no other field.
	 */
	public static final String XML_ATTR_TIME_TO_STOP = "TimeToStop";
	
	//simulationControl
	public static final String XML_ELEMENT_CONTROLS="Controls";
	/**
	 * Controls and Control differ only by the trailing s, and Control is also a prefix of
	 * ControlPoints.
	 */
	public static final String XML_ELEMENT_CONTROL="Control";
	
	/**
	 * OnClickCode is shared with XML_ELEMENT_ON_CLICK_CODE; the two fields are one interned
	 * String.
	 */
	public static final String XML_ON_CLICK_CODE = "OnClickCode";



	// mark  up
	@Deprecated
	public static final String XML_ELEMENTS_MARK_UP = "MarkupElements";
	
	/**
	 * ExcludeFromBuild is shared with XML_ELEMENT_EXCLUDE_FROM_BUILD, so the attribute and element
	 * forms compare equal.
	 */
	public static final String XML_ATTR_EXCLUDE_FROM_BUILD = "ExcludeFromBuild";
	public static final String XML_ELEMENT_ENABLE_EXPRESSION = "EnableExpression";
	public static final String XML_ELEMENT_EVENT_HANDLING_CODE = "EventHandlingCode";
	public static final String XML_ELEMENT_VARIABLE_NAME = "VariableName";
	public static final String XML_ELEMENT_LABEL_TEXT = "LabelText";
	public static final String XML_ELEMENT_FONT = "Font";
	public static final String XML_ELEMENT_FONT_CODE = "FontCode";
	public static final String XML_ELEMENT_ORIENTATION = "Orientation";
	public static final String XML_ELEMENT_SHOW_PROGRESS_STRING = "ShowProgressString";
	public static final String XML_ELEMENT_PROGRESS_STRING_CODE = "ProgressStringCode";
	public static final String XML_MULTIPLE_SELECTION = "MultipleSelection";
	public static final String XML_MIN_VALUE = "MinValue";
	/**
	 * XML_MULTIPLE_SELECTION, XML_MIN_VALUE and XML_MAX_VALUE lack the ELEMENT_ word. MinValue and
	 * MaxValue are distinct from Min and Max and from MinSliderValue and MaxSliderValue.
	 */
	public static final String XML_MAX_VALUE = "MaxValue";
	/**
	 * The field named DETERMINATE_CODE holds Determinate with no Code suffix, so it does not match
	 * an endsWith test on Code.
	 */
	public static final String XML_ELEMENT_DETERMINATE_CODE = "Determinate";
	public static final String XML_ELEMENT_BUTTON_VALUES = "ButtonValues";
	public static final String XML_ELEMENT_BUTTON = "Button";
	public static final String XML_ATTR_LABEL = "Label";
	/**
	 * Label and Value as attributes share their text with XML_ELEMENT_LABEL and XML_ELEMENT_VALUE;
	 * XML keeps the two roles apart.
	 */
	public static final String XML_ATTR_VALUE = "Value";

	//Action link
	public static final String XML_ELEMENT_HANDLE_POINT = "HandlePoint";

	//grouping
	public static final String XML_ELEMENT_GROUP_ELEMENTS = "GroupElements";

	public static final String XML_ELEMENT_SUPER_DIMENSION = "SuperDimension";

	/**
	 * EnableAdaptiveFrameManagement is shared with XML_ELEMENT_ENABLE_AFM, so one text serves this
	 * attribute field and that element field.
	 */
	public static final String XML_ATTR_EXPERIMENT_ENABLE_ADAPTIVE_FRAME_MANAGEMENT = "EnableAdaptiveFrameManagement";
	public static final String XML_ATTR_EXPERIMENT_ENABLE_ANTIALIASING = "EnableAntiAliasing";
	public static final String XML_ATTR_EXPERIMENT_ENABLE_ENHANCED_MODEL_ELEMENTS_ANIMATION = "EnableEnhancedModelElementsAnimation";
	public static final String XML_ELEMENT_EXPERIMENT_ENABLE_ZOOM_AND_PANNING="EnableZoomAndPanning";
	public static final String XML_ELEMENT_EXPERIMENT_FRAMES_PER_SECOND="FramesPerSecond";

	public static final String XML_ATTR_EXPERIMENT_EXECUTE_IN_REAL_TIME = "ExecuteInRealTime";
	public static final String XML_ATTR_EXPERIMENT_MODEL_TIME_UNIT = "ModelTimeUnit";
	/**
	 * ModelTimeUnit is shared with XML_ELEMENT_EXPERIMENT_MODEL_TIME_UNIT; StopAt is a prefix of
	 * StopAtTime.
	 */
	public static final String XML_ATTR_EXPERIMENT_STOP_AT = "StopAt";
	
	public static final String XML_ELEMENT_EXPERIMENT_COMMAND_LINE_ARGUMENTS="CommandLineArguments";
	public static final String XML_ELEMENT_EXPERIMENT_MAX_MEMORY = "MaximumMemory";
	public static final String XML_ELEMENT_BYPASS_INITIAL_SCREEN = "BypassInitialScreen";
	
	public static final String XML_ELEMENT_EXPERIMENT_RANDOM_SEED="RandomSeed";
	public static final String XML_ELEMENT_EXPERIMENT_RANDOM_NUMBER_GENERATION_TYPE="RandomNumberGenerationType";
	public static final String XML_ELEMENT_EXPERIMENT_CUSTOM_GENERATOR_CODE="CustomGeneratorCode";
	public static final String XML_ELEMENT_EXPERIMENT_RANDOM_SELECTION_MODE_FOR_SIMULTANEOUS_VALUES="RandomSelectionModeForSimultaneousEvents";
	/**
	 * RandomSelectionModeForSimultaneousEvents ends with SelectionModeForSimultaneousEvents, the
	 * text of the next field, so an endsWith test would accept both. Both field names say VALUES
	 * while the stored text says Events.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_SELECTION_MODE_FOR_SIMULTANEOUS_VALUES="SelectionModeForSimultaneousEvents";
	
	public static final String XML_ELEMENT_CPU_RATIO = "CpuRatio";
	/**
	 * EnableAdaptiveFrameManagement here is one String with the attribute field of the same text.
	 */
	public static final String XML_ELEMENT_ENABLE_AFM = "EnableAdaptiveFrameManagement";
	
	public static final String XML_ELEMENT_ANIMATION_PROPERTIES = "AnimationProperties";

	/**
	 * StopNever starts with Stop, as do StopTime, StopDate and StopAt, so it is matched only by
	 * full equality.
	 */
	public static final String XML_ELEMENT_RUN_CONFIGURATION_ANIMATION_STOP_NEVER = "StopNever";

	public static final String XML_ELEMENT_EXECUTION_MODE="ExecutionMode";

	/**
	 * UIProperty here is one String with XML_ELEMENT_EXPERIMENT_UI_PROPERTY.
	 */
	public static final String XML_ELEMENT_UI_PROPERTY = "UIProperty";

	//optimization experiment
	public static final String XML_ELEMENT_EXPERIMENT_SEED_VALUE="SeedValue";
	public static final String XML_ELEMENT_EXPERIMENT_TITLE="Title";
	public static final String XML_ELEMENT_EXPERIMENT_MODEL_TIME_PROPERTIES="ModelTimeProperties";
	public static final String XML_ELEMENT_EXPERIMENT_STOP_AFTER_ITERATION_COUNT="StopAfterIterationCount";
	public static final String XML_ELEMENT_EXPERIMENT_ITERATION_COUNT="IterationCount";
	public static final String XML_ELEMENT_EXPERIMENT_AUTOMATIC_STOP="AutomaticStop";
	public static final String XML_ELEMENT_EXPERIMENT_ADDITIONAL_STOP_CONDITION="AdditionalStopCondition";
	public static final String XML_ELEMENT_EXPERIMENT_OBJECTIVE_FUNCTION_CODE="ObjectiveFunctionCode";
	public static final String XML_ELEMENT_EXPERIMENT_OBJECTIVE="Objective";
	/**
	 * ObjectiveFunctionCode starts with Objective, the text of the next field, so the two are kept
	 * apart only by exact comparison.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_TOOLBAR_CUSTOMIZABLE_AT_RUNTIME="ToolbarCustomizableAtRuntime";

	public static final String XML_ELEMENT_EXPERIMENT_BEFORE_REPLICATION_CODE="BeforeReplicationCode"; 
	public static final String XML_ELEMENT_EXPERIMENT_AFTER_REPLICATION_CODE="AfterReplicationCode"; 
	public static final String XML_ELEMENT_EXPERIMENT_AFTER_ITERATION_CODE="AfterIterationCode";
	/**
	 * BeforeReplicationCode, AfterReplicationCode, AfterIterationCode and AfterExperimentCode are
	 * distinct hook tags, each ending in Code.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_AFTER_EXPERIMENT_CODE="AfterExperimentCode"; 

	public static final String XML_ELEMENT_EXPERIMENT_ALLOW_PARALLEL_EVALUATIONS="AllowParallelEvaluations";
	
	public static final String XML_ELEMENT_EXPERIMENT_ABSOLUTE_ACCURACY="AbsoluteAccuracy";
	public static final String XML_ELEMENT_EXPERIMENT_RELATIVE_ACCURACY="RelativeAccuracy";
	public static final String XML_ELEMENT_EXPERIMENT_TIME_ACCURACY ="TimeAccuracy";
	/**
	 * These four accuracy tags hold the same text as the equation-system fields near the top of
	 * the class, so each pair is one interned String.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_FIXED_TIME_STEP="FixedTimeStep";

	public static final String XML_ELEMENT_EXPERIMENT_LOAD_ROOT_FROM_SNAPSHOT= "LoadRootFromSnapshot";
	public static final String XML_ELEMENT_EXPERIMENT_SNAPSHOT_FILE="SnapshotFile";
	/**
	 * LoadRootFromSnapshot, SnapshotFile and SnapshotFileReference; SnapshotFile is a prefix of
	 * SnapshotFileReference.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_SNAPSHOT_FILE_REFERENCE="SnapshotFileReference";
	
	public static final String XML_ELEMENT_EXPERIMENT_DIFF_EQUATIONS_NUMERICAL_METHOD="DiffEquationsNumericalMethod";
	public static final String XML_ELEMENT_EXPERIMENT_MIXED_EQUATIONS_NUMERICAL_METHOD = "MixedEquationsNumericalMethod";
	/**
	 * The experiment-level numerical method tags differ from the class-level
	 * DifferentialEquationsMethod family, so the two levels never share a tag.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_ALGEBRAIC_EQUATIONS_NUMERICAL_METHOD = "AlgebraicEquationsNumericalMethod";

	//Optimisation parts
	public static final String XML_ELEMENT_EXPERIMENT_CONSTRAINT="Constraint";
	public static final String XML_ELEMENT_EXPERIMENT_REQUIREMENT="Requirement";
	/**
	 * Constraint, Requirement and Bound are three separate optimization tags; no other field holds
	 * these texts.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_CONSTRAINT_BOUND="Bound";
	
	
	public static final String XML_ELEMENT_EXPERIMENT_REPLICATIONS_PROPERTIES="ReplicationsProperties";
	public static final String XML_ELEMENT_EXPERIMENT_USE_REPLICATION="UseReplication";
	public static final String XML_ELEMENT_EXPERIMENT_FIXED_REPLICATIONS_NUMBER="FixedReplicationsNumber";
	public static final String XML_ELEMENT_EXPERIMENT_REPLICATION_PER_ITERATION="ReplicationPerIteration";
	public static final String XML_ELEMENT_EXPERIMENT_MINIMUM_REPLICATION="MinimumReplication";
	/**
	 * UseReplication, MinimumReplication and MaximumReplication end in Replication, and
	 * ReplicationPerIteration starts with it, so suffix and prefix tests both mix these with the
	 * bare Replication tag.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_MAXIMUM_REPLICATION="MaximumReplication";
	
	public static final String XML_ELEMENT_EXPERIMENT_CONFIDENCE_LEVEL="ConfidenceLevel";
	/**
	 * ConfidenceLevel and ErrorPercent stand alone; no other field starts or ends with these
	 * texts.
	 */
	public static final String XML_ELEMENT_EXPERIMENT_ERROR_PERCENT="ErrorPercent";

	public static final String XML_ELEMENT_ENABLED = "Enabled";
	public static final String XML_ELEMENT_MIN = "Min"; 
	public static final String XML_ELEMENT_MAX = "Max";
	public static final String XML_ELEMENT_STEP ="Step";
	/**
	 * Enabled, Min, Max, Step and Suggested are short tags that start many longer ones, such as
	 * EnabledCode, MinValue and StepDepth, so they must be compared whole.
	 */
	public static final String XML_ELEMENT_SUGGESTED ="Suggested";
	
	@Deprecated
	public static final String XML_ATTR_EXPERIMENT_USE_CALENDAR = "UseCalendar";
	@Deprecated
	public static final String XML_ATTR_EXPERIMENT_STOP_MODEL_AT_TIME = "StopModelAtTime";
	public static final String XML_ELEMENT_EXPERIMENT_STOP_OPTION = "StopOption";
	public static final String XML_ELEMENT_EXPERIMENT_INITIAL_DATE = "InitialDate";
	public static final String XML_ELEMENT_EXPERIMENT_INITIAL_TIME = "InitialTime";
	public static final String XML_ELEMENT_EXPERIMENT_FINAL_DATE = "FinalDate";
	public static final String XML_ELEMENT_EXPERIMENT_FINAL_TIME = "FinalTime";
	public static final String XML_ELEMENT_EXPERIMENT_MODEL_TIME_UNIT = "ModelTimeUnit";
	/**
	 * StopOption and the Initial and Final date and time tags are distinct; ModelTimeUnit is
	 * shared with the attribute field of the same text.
	 */
	public static final String XML_ELEMENT_SYSTEM_OF_MEASUREMENT = "SystemOfMeasurement";
	
	
	public static final String XML_ELEMENT_VALVE_INDEX="ValveIndex";


	//Flow chart def
	public static final String XML_ATTR_SOURCE_ID = "SourceId";
	public static final String XML_ATTR_TARGET_ID = "TargetId";
	/**
	 * SourceId, TargetId and Title here are attribute fields holding the same text as element
	 * fields elsewhere in the class.
	 */
	public static final String XML_ATTR_TITLE = "Title";

	public static final String XML_ELEMENT_IMAGES = "Images";
	public static final String XML_ELEMENT_IMAGE = "Image";
	/**
	 * Image is a prefix of Images, ImageIndexCode, ImageFile and ImageFiles, so exact comparison
	 * is required.
	 */
	public static final String XML_ELEMENT_IMAGE_INDEX_CODE = "ImageIndexCode";
	
	public static final String XML_ELEMENT_INCOMING_MESSAGE_TYPE = "IncomingMessageType";
	/**
	 * IncomingMessageType and OutgoingMessageType both end in MessageType, the text of
	 * XML_ELEMENT_MESSAGE_TYPE.
	 */
	public static final String XML_ELEMENT_OUTGOING_MESSAGE_TYPE = "OutgoingMessageType";
	
	public static final String XML_ELEMENT_WIDTH = "Width";
	public static final String XML_ELEMENT_HEIGHT = "Height";
	public static final String XML_ELEMENT_DEPTH = "Depth";
	/**
	 * Width, Height, Depth and Rise as element fields; Width and Height are shared with attribute
	 * fields of the same text.
	 */
	public static final String XML_ELEMENT_RISE = "Rise";
	
	public static final String XML_ELEMENT_ENABLE_DEVELOPER_PANEL = "EnableDeveloperPanel";
	public static final String XML_ELEMENT_SHOW_DEVELOPER_PANEL_ON_START = "ShowDeveloperPanelOnStart";
	
	public static final String XML_ELEMENT_SCALE_X_CODE = "ScaleXCode";
	public static final String XML_ELEMENT_SCALE_Y_CODE= "ScaleYCode";
	/**
	 * ScaleXCode, ScaleYCode and ScaleZCode are distinct from ScaleCode, and all start with Scale,
	 * the text of XML_ELEMENT_SCALE.
	 */
	public static final String XML_ELEMENT_SCALE_Z_CODE= "ScaleZCode";
	
	public static final String XML_ELEMENT_ROTATION="Rotation";
	//Wall.
	public static final String XML_ELEMENT_WALL_FILLING_TYPE = "FillingType";
	
	public static final String XML_ELEMENT_BORDER_COLOR = "BorderColor";
	public static final String XML_ELEMENT_FILL_COLOR = "FillColor";
	public static final String XML_ELEMENT_FILL_COLOR_CODE = "FillColorCode";
	/**
	 * BorderColor here is one String with XML_ATTR_LINE_COLOR and the chart border field;
	 * FillColor is one String with XML_ATTR_FILL_COLOR.
	 */
	public static final String XML_ELEMENT_FILL_ENABLED = "FillEnabled";

	//Arc
	public static final String XML_ELEMENT_ARC_RADIUS="ArcRadius";
	//Ball
	public static final String XML_ELEMENT_RADIUS = "Radius";
	//Ball common
	public static final String XML_ELEMENT_DIAMETER = "Diameter";
	
	public static final String XML_ELEMENT_PUBLIC_FLAG = "PublicFlag";
	public static final String XML_ELEMENT_PRESENTATION_FLAG = "PresentationFlag";
	public static final String XML_ELEMENT_EXCLUDE_FROM_BUILD = "ExcludeFromBuild";
	@Deprecated
	public static final String XML_ELEMENT_SHOW_IN_3D = "ShowIn3D";
	
	public static final String XML_ELEMENT_CAMERA = "Camera";
	/**
	 * Camera is a suffix of FollowCamera, so endsWith on Camera would accept both.
	 */
	public static final String XML_ELEMENT_FOLLOW_CAMERA = "FollowCamera";

	public static final String XML_ELEMENT_ON_CLICK_CODE = "OnClickCode";
	public static final String XML_ELEMENT_ON_DRAW_CODE = "OnDrawCode";
	
	public static final String XML_ELEMENT_LINE_WIDTH = "LineWidth";
	public static final String XML_ELEMENT_LINE_COLOR = "LineColor";
	public static final String XML_ELEMENT_LINE_COLOR_CODE = "LineColorCode";
	public static final String XML_ELEMENT_LINE_MATERIAL="LineMaterial";
	public static final String XML_ELEMENT_FILL_MATERIAL = "FillMaterial";
	
	public static final String XML_ELEMENT_LINE_STYLE = "LineStyle";
	/**
	 * LineColor, LineMaterial and LineStyle all start with Line, the text of XML_ELEMENT_LINE, so
	 * prefix tests on Line match this whole group.
	 */
	public static final String XML_ELEMENT_LINE_STYLE_CODE="LineStyleCode";
	
	//GIS beginning
	//for Oval and Rectangle
	public static final String XML_ELEMENT_RADIUS_X="RadiusX";
	public static final String XML_ELEMENT_RADIUS_X_CODE="RadiusXCode";
	public static final String XML_ELEMENT_RADIUS_Y="RadiusY";
	/**
	 * RadiusX and RadiusY, and their Code forms, start with Radius, the text of the radius fields.
	 */
	public static final String XML_ELEMENT_RADIUS_Y_CODE="RadiusYCode";
	//Colors
	public static final String XML_ELEMENT_COLOR="Color";
	public static final String XML_ELEMENT_COLOR_CODE="ColorCode";
	//Text Format
	public static final String XML_ELEMENT_TEXT="Text";
	public static final String XML_ELEMENT_SIZE="Size";
	public static final String XML_ELEMENT_STYLE="Style";
	public static final String XML_ELEMENT_ALIGNMENT="Alignment";
	/**
	 * Text is a prefix of TextColor, TextCode and TextFile, and Alignment a prefix of
	 * AlignmentCode.
	 */
	public static final String XML_ELEMENT_ALIGNMENT_CODE="AlignmentCode";
	
	//Image
	public static final String XML_ELEMENT_IMAGE_FILES="ImageFiles";
	public static final String XML_ELEMENT_IMAGE_FILE="ImageFile";
	public static final String XML_ELEMENT_IMAGE_ORIGINAL_SIZE="OriginalSize";
	/**
	 * The field named IMAGE_ORIGINAL_SIZE holds OriginalSize, with no Image prefix in the stored
	 * text.
	 */
	public static final String XML_ELEMENT_IMAGE_RESOURCE_REFERENCE="ImageResourceReference";
	
	//Arc custom Radius Code
	public static final String XML_ELEMENT_ANGLE="Angle";
	public static final String XML_ELEMENT_ANGLE_CODE="AngleCode";
	public static final String XML_ELEMENT_START_ANGLE="StartAngle";
	/**
	 * Angle is a prefix of AngleCode, AngleX, AngleZ and AngleUnits, so these must be compared
	 * whole.
	 */
	public static final String XML_ELEMENT_START_ANGLE_CODE="StartAngleCode";
	//GIS end
	
	//Init point
	public static final String XML_ELEMENT_DX = "Dx";
	public static final String XML_ELEMENT_DX_CODE = "DxCode";
	public static final String XML_ELEMENT_DY = "Dy";
	public static final String XML_ELEMENT_DY_CODE = "DyCode";
	public static final String XML_ELEMENT_DZ = "Dz";
	/**
	 * Dx, Dy and Dz each have a Code form that starts with the same text.
	 */
	public static final String XML_ELEMENT_DZ_CODE = "DzCode";
	
	public static final String XML_ELEMENT_X = "X";
	public static final String XML_ELEMENT_Y = "Y";
	/**
	 * X, Y and Z as element fields share text with the X and Y attribute fields; there is no Z
	 * attribute field.
	 */
	public static final String XML_ELEMENT_Z = "Z";
	
	//Rack
	public static final String XML_ELEMENT_DRAW_STANDS = "DrawStands";
	public static final String XML_ELEMENT_STANDS_LEVEL = "StandsLevel";
	public static final String XML_ELEMENT_Z_HEIGHT = "ZHeight";
	/**
	 * ZHeight is distinct from Height, which it ends with, and ZHeightCode starts with ZHeight.
	 */
	public static final String XML_ELEMENT_Z_HEIGHT_CODE = "ZHeightCode";
	
	//Light
	public static final String XML_ELEMENT_LIGHT_TYPE="LightType";
	public static final String XML_ELEMENT_LIGHT_PREDEFINED_TYPE = "LightPredefinedType";
	public static final String XML_ELEMENT_NAVIGATION_TYPE = "NavigationType";
	
	public static final String XML_ELEMENT_FAR_CLIPPING_DISTANCE = "FarClippingDistance";
	
	public static final String XML_ELEMENT_AMBIENT_COLOR = "AmbientColor";
	public static final String XML_ELEMENT_DIFFUSE_COLOR = "DiffuseColor";
	public static final String XML_ELEMENT_SPECULAR_COLOR = "SpecularColor";
	
	public static final String XML_ELEMENT_ATTENUATION_CONSTANT_VALUE="AttenuationConstantValue";
	public static final String XML_ELEMENT_ATTENUATION_LINEAR_VALUE="AttenuationLinearValue";
	/**
	 * The three attenuation tags differ only in their middle word, Constant, Linear or Quadratic.
	 */
	public static final String XML_ELEMENT_ATTENUATION_QUADRATIC_VALUE="AttenuationQuadraticValue";
	
	public static final String XML_ELEMENT_CUTT_OFF_ANGLE = "CutOffAngle";
	
	public static final String XML_ELEMENT_DROP_OFF_ANGLE="DropOffAngle";
	
	public static final String XML_ELEMENT_ANGLE_X = "AngleX";
	public static final String XML_ELEMENT_ANGLE_Z = "AngleZ";
	public static final String XML_ELEMENT_ROTATION_X = "RotationX";
	/**
	 * AngleX, AngleZ, RotationX and RotationZ are distinct from the angle and rotation code tags.
	 */
	public static final String XML_ELEMENT_ROTATION_Z = "RotationZ";

	public static final String XML_ELEMENT_LATITUDE = "Latitude";
	/**
	 * Latitude and Longitude are prefixes of LatitudeCode and LongitudeCode further down.
	 */
	public static final String XML_ELEMENT_LONGITUDE = "Longitude";
	
	//Image
	public static final String XML_ELEMENT_SCALE = "Scale";	
	/**
	 * AutoScale ends in Scale, the text of XML_ELEMENT_SCALE, so endsWith would mix them.
	 */
	public static final String XML_ELEMENT_AUTO_SCALE = "AutoScale";
	
	public static final String XML_ELEMENT_CLOSED = "Closed";
	public static final String  XML_ELEMENT_TYPE = "Type";
	/**
	 * Closed is shared with XML_ATTR_CLOSED, and Type with three other fields; SdArray stands
	 * alone.
	 */
	public static final String XML_ELEMENT_SD_ARRAY = "SdArray";
	
	public static final String XML_ELEMENT_TEXT_CODE = "TextCode";
	
	//Embedded Icon shape
	public static final String XML_ELEMENT_EMBEDDED_ICON = "EmbeddedIcon";
	
	public static final String XML_ELEMENT_LOCK = "Lock";
	
	public static final String XML_ELEMENT_AUTO_UPDATE = "AutoUpdate";
	public static final String XML_ELEMENT_AUTO_CREATE = "AutoCreate";
	public static final String XML_ELEMENT_FIRST_UPDATE_AT_TIME = "FirstUpdateAtTime";
	public static final String XML_ELEMENT_FIRST_UPDATE_TIME = "FirstUpdateTime";
	public static final String XML_ELEMENT_FIRST_UPDATE_DATE = "FirstUpdateDate";
	public static final String XML_ELEMENT_RECURRENCE_CODE = "RecurrenceCode";
	/**
	 * RecurrenceCode and RecurrenceTimeUnit start with Recurrence; FirstUpdateAtTime,
	 * FirstUpdateTime and FirstUpdateDate start with FirstUpdate.
	 */
	public static final String XML_ELEMENT_RECURRENCE_TIME_UNIT = "RecurrenceTimeUnit";
	 
	// Object3D
	public static final String XML_ELEMENT_OBJECT3D_COLOR_TABLE = "ColorTable";
	public static final String XML_ELEMENT_OBJECT3D_COLOR_TABLE_MAPPING = "ColorMapping";
	public static final String XML_ELEMENT_ORIGINAL_COLOR="OriginalColor";
  
	public static final String XML_ELEMENT_AXIS_ORDER = "AxisOrder";
	/**
	 * AxisOrder and ApplyShading stand alone; no other field holds these texts.
	 */
	public static final String XML_ELEMENT_APPLY_SHADING = "ApplyShading";
	
	// circle tag
  public static final String XML_ELEMENT_CIRCLE = "Circle";
	
	// STATISTICS CHART
	 public static final String XML_ELEMENT_CHART_BACKGROUND_COLOR = "BackgroundColor";
	 public static final String XML_ELEMENT_CHART_CHART_AREA = "ChartArea";
	 public static final String XML_ELEMENT_CHART_LEGEND = "Legend";
	 public static final String XML_ELEMENT_CHART_LABELS = "Labels";
	 
	 public static final String XML_ELEMENT_CHART_HISTOGRAM_DATA_EXPRESSION = "HistogramDataExpression";
	 public static final String XML_ELEMENT_CHART_BARS = "Bars";
	 
	 public static final String XML_ELEMENT_CHART_SHOW_TYPE = "ShowType";
	 public static final String XML_ELEMENT_CHART_DATA_ITEM = "DataItem";
	 public static final String XML_ELEMENT_CHART_COLOR_CONDITION_EXPRESSION = "ColorConditionExpression";
	 public static final String XML_ELEMENT_CHART_SCALE_FROM_EXPRESSION = "ScaleFromExpression";
	 public static final String XML_ELEMENT_CHART_SCALE_TO_EXPRESSION = "ScaleToExpression";
	 /**
	  * ScaleType is one String with two other scale-type fields; the chart scale tags pair From
	  * and To for each axis.
	  */
	 public static final String XML_ELEMENT_CHART_SCALE_TYPE = "ScaleType";
	 public static final String XML_ELEMENT_CHART_HOR_SCALE_FROM_EXPRESSION = "HorScaleFromExpression";
	 public static final String XML_ELEMENT_CHART_HOR_SCALE_TO_EXPRESSION = "HorScaleToExpression";
	 public static final String XML_ELEMENT_CHART_HOR_SCALE_TYPE = "HorScaleType";
	 public static final String XML_ELEMENT_CHART_VER_SCALE_FROM_EXPRESSION = "VerScaleFromExpression";
	 public static final String XML_ELEMENT_CHART_VER_SCALE_TO_EXPRESSION = "VerScaleToExpression";
	 public static final String XML_ELEMENT_CHART_VER_SCALE_TYPE = "VerScaleType";
	 
	 public static final String XML_ELEMENT_STATISTICS_ITEM = "StatisticsItem"; 	
	 
	 public static final String XML_ELEMENT_CHART_DATASET_EXPRESSION = "DatasetExpression";
	 public static final String XML_ELEMENT_CHART_TIME_WINDOW_EXPRESSION = "TimeWindowExpression";
	 public static final String XML_ELEMENT_CHART_TIME_WINDOW_UNITS = "TimeWindowUnits";
	 /**
	  * TimeWindowExpression, TimeWindowUnits and TimeWindowsMovementType start with TimeWindow.
	  */
	 public static final String XML_ELEMENT_CHART_TIME_WINDOWS_MOVEMENT_TYPE = "TimeWindowsMovementType"; 
	 
	 public static final String XML_ELEMENT_LABEL_FORMAT = "LabelFormat"; 
	 public static final String XML_ELEMENT_CUSTOM_LABEL_FORMAT = "CustomLabelFormat";
	 /**
	  * LabelFormat is a suffix of CustomLabelFormat, so endsWith would mix them.
	  */
	 public static final String XML_ELEMENT_USE_MODEL_DATES_LABELS = "UseModelDatesLabels";
	
  // ChartItem
	 public static final String XML_ELEMENT_CHART_DIRECTION = "Direction"; 
	 public static final String XML_ELEMENT_CHART_RELATIVE_WIDTH = "RelativeWidth";
	 public static final String XML_ELEMENT_CHART_X_OFFSET = "XOffset";
	 public static final String XML_ELEMENT_CHART_Y_OFFSET = "YOffset";
	 public static final String XML_ELEMENT_CHART_GRID_COLOR = "GridColor"; 
	 public static final String XML_ELEMENT_CHART_BORDER_COLOR  = "BorderColor";
	 public static final String XML_ELEMENT_CHART_HOR_LABELS_POSITION = "HorLabelsPosition"; 
	 public static final String XML_ELEMENT_CHART_VER_LABELS_POSITION  = "VerLabelsPosition";
	 public static final String XML_ELEMENT_CHART_PLACE = "Place" ;
	 /**
	  * Direction, BorderColor and Title here are one String with fields elsewhere in the class.
	  */
	 public static final String XML_ELEMENT_EXPRESSION_TITLE = "Title" ;
	 
	 // XYPlotItem
	 public static final String XML_ELEMENT_CHART_POINT_STYLE = "PointStyle"; 
	 public static final String XML_ELEMENT_CHART_DRAW_LINE = "DrawLine"; 
	 public static final String XML_ELEMENT_CHART_FILL_AREA_UNDER_LINE  = "FillAreaUnderLine";  
	 /**
	  * Interpolation is a prefix of InterpolationMethod, so exact comparison is needed.
	  */
	 public static final String XML_ELEMENT_CHART_INTERPOLATION = "Interpolation";
	 
	 // HistogramChart
	 public static final String XML_ELEMENT_CHART_HISTOGRAM = "Histogram"; 
	 public static final String XML_ELEMENT_CHART_HISTOGRAM_2D = "Histogram2D"; 
	 public static final String XML_ELEMENT_CHART_BAR_CHART = "BarChart"; 
	 public static final String XML_ELEMENT_CHART_PIE_CHART = "PieChart";
	 public static final String XML_ELEMENT_CHART_STACK_CHART = "StackChart";
	 
	 public static final String XML_ELEMENT_CHART_PLOT = "Plot";
	 public static final String XML_ELEMENT_CHART_TIME_PLOT= "TimePlot";
	 public static final String XML_ELEMENT_CHART_TIME_COLOR_CHART= "TimeColorChart";
	 /**
	  * Histogram is a prefix of Histogram2D, and Plot a suffix of TimePlot, so charts are told
	  * apart only by full equality.
	  */
	 public static final String XML_ELEMENT_CHART_TIME_STACK_CHART= "TimeStackChart";
	 
	 
	 /**
	  * for HistogramChart
	  * 
	  */
	 public static final String XML_ELEMENT_CHART_SHOW_PDF= "ShowPDF"; 
	 public static final String XML_ELEMENT_CHART_SHOW_CDF= "ShowCDF";
	 public static final String XML_ELEMENT_CHART_SHOW_MEAN= "ShowMean";
	 public static final String XML_ELEMENT_CHART_COLOR_P_D_F = "ColorPDF";
	 public static final String XML_ELEMENT_CHART_COLOR_C_D_F = "ColorCDF"; 
	 public static final String XML_ELEMENT_CHART_COLOR_LOW_PERCENT= "ColorLowPercent";
	 public static final String XML_ELEMENT_CHART_COLOR_HIGH_PERCENT= "ColorHighPercent"; 
	 /**
	  * ShowPDF, ShowCDF and ShowMean start with Show; ColorPDF is written as held in the field
	  * named COLOR_P_D_F.
	  */
	 public static final String XML_ELEMENT_CHART_COLOR_MEAN = "ColorMean";
	 
	// libraries
	 public static final String XML_ELEMENT_LIBRARIES = "Libraries";
	 public static final String XML_ELEMENT_LIBRARY = "Library";
	 public static final String XML_ELEMENT_ACTIVEOBJECTCLASS_ID = "ActiveObjectClassId";
	 public static final String XML_ELEMENT_JAVA_CLASS_ID = "JavaClassId";
	 public static final String XML_ELEMENT_LIBRARY_ICON_FILE = "IconFile";
	 public static final String XML_ELEMENT_LIBRARY_ICON_RESOURCE_REFERENCE = "IconResourceReference";
	 public static final String XML_ELEMENT_LIBRARY_ICON_FILE_16 = "IconFile16";
	 public static final String XML_ELEMENT_LIBRARY_ICON_16_RESOURCE_REFERENCE = "Icon16ResourceReference";
	 public static final String XML_ELEMENT_LIBRARY_ICON_FILE_32 = "IconFile32";
	 /**
	  * Each library icon has a file tag and a ResourceReference tag, and IconFile is a prefix of
	  * IconFile16 and IconFile32.
	  */
	 public static final String XML_ELEMENT_LIBRARY_ICON_32_RESOURCE_REFERENCE = "Icon32ResourceReference";
	 
	 public static final String XML_ELEMENT_MODULE_VERSION_MAJOR = "VersionMajor";
	 public static final String XML_ELEMENT_MODULE_VERSION_MINOR = "VersionMinor";
	 /**
	  * VersionMajor, VersionMinor and VersionBuild start with Version, the text of
	  * XML_ELEMENT_VERSION.
	  */
	 public static final String XML_ELEMENT_MODULE_VERSION_BUILD = "VersionBuild";
	 public static final String XML_ELEMENT_LIBRARY_PROVIDER = "Provider";
	 public static final String XML_ELEMENT_JAVA_PACKAGE_NAME = "JavaPackageName";
	 public static final String XML_ELEMENT_LIBRARY_AOC_ENTRY = "AOCEntry";
	 public static final String XML_ELEMENT_LIBRARY_ACTIVEOBJECTCLASS_ENTRIES = "ActiveObjectClassEntries";
	 public static final String XML_ELEMENT_LIBRARY_ACTIVEOBJECTCLASS_ENTRY = "ActiveObjectClassEntry";

	 public static final String XML_ELEMENT_MODULE_NAME="LibraryName";
	 /**
	  * The field named MODULE_NAME holds LibraryName, and MODULE_DEPENDENCY holds
	  * RequiredLibraryReference.
	  */
	 public static final String XML_ELEMENT_MODULE_DEPENDENCY="RequiredLibraryReference";

	 //Advanced Param Variation Experiment
	public static final String XML_ELEMENT_PARAM_VARIATION_USE_FREEFORM_PARAMETERS = "UseFreeformParameters";	 
	public static final String XML_ELEMENT_PARAM_VARIATION_NUMBER_OF_RUNS = "NumberOfRuns"; 
	public static final String XML_ELEMENT_PARAM_VARIATION_FREEFORM_PARAM_VALUE = "FreeformParamValue";
	public static final String XML_ELEMENT_PARAM_VARIATION_RANGE_VARIATION_PARAM_VALUE = "RangeVariationParamValue";
	public static final String XML_ELEMENT_PARAM_VARIATION_FROM = "From";
	public static final String XML_ELEMENT_PARAM_VARIATION_TO = "To";
	public static final String XML_ELEMENT_PARAM_VARIATION_PARAM_VARIATION_REPLICATION_PROPERTIES = "ParamVariationReplicationProperties";
	/**
	 * These parameter variation tags are distinct; From and To are short tags that start many
	 * other names.
	 */
	public static final String XML_ELEMENT_PARAM_VARIATION_EXPRESSION_FOR_CONFIDENCE_COMPUTATION = "ExpressionForConfidenceComputation";
	
	public static final String XML_ELEMENT_PARAMETER_EDITOR = "ParameterEditor";
	public static final String XML_ELEMENT_EDITOR_CONTOL_TYPE = "EditorContolType";

	public static final String XML_ELEMENT_HIDE_CONDITION = "HideCondition";
	public static final String XML_ELEMENT_HIDE_CONDITIONS = "HideConditions";
	/**
	 * HideCondition is a prefix of HideConditions, so exact equality is needed.
	 */
	public static final String XML_ELEMENT_OPERATION = "Operation";

	public static final String XML_ELEMENT_PREDEF_PARAM_VALUE = "PredefParamValue";

	public static final String XML_ELEMENT_MIN_SLIDER_VALUE = "MinSliderValue";
	/**
	 * MinSliderValue and MaxSliderValue are distinct from MinValue and MaxValue.
	 */
	public static final String XML_ELEMENT_MAX_SLIDER_VALUE = "MaxSliderValue";
	 
	public static final String XML_ELEMENT_CUSTOM_FILTER = "CustomFilter";
	
	public static final String XML_ELEMENT_ANGLE_UNITS = "AngleUnits";
	
	// Network
	
	public static final String XML_ELEMENT_DELIMETER_TYPE = "DelimeterType";	
	public static final String XML_ELEMENT_SEPARATOR = "Separator";	
	/**
	 * Separator is a prefix of Separators, and StartSection starts with Start.
	 */
	public static final String XML_ELEMENT_START_SECTION = "StartSection";	
	
	public static final String XML_ELEMENT_SHADOW = "Shadow"; 
	
	public static final String XML_ELEMENT_DATASETS_CREATION_PROPERTIES="DatasetsCreationProperties";
  
	//GIS
	public static final String XML_ELEMENT_AGENT_PROPERTIES="AgentProperties";
	public static final String XML_ELEMENT_ENVIRONMENT_PROPERTIES="EnvironmentProperties";
	public static final String XML_ELEMENT_ENVIRONMENT_DEFINES_INITIAL_LOCATION="EnvironmentDefinesInitialLocation";
	/**
	 * EnvironmentProperties and EnvironmentDefinesInitialLocation start with Environment.
	 */
	public static final String XML_ELEMENT_HEADING_CODE="HeadingCode";

	//---- Lattice mode ----

	public static final String XML_ELEMENT_COLUMN_CODE="ColumnCode";
	public static final String XML_ELEMENT_ROW_CODE="RowCode";
	

	//env agent
	public static final String XML_ELEMENT_VELOCITY_CODE="VelocityCode";
	public static final String XML_ELEMENT_INITIAL_SPEED_CODE = "InitialSpeedCode";

	//agents moving
	public static final String XML_ELEMENT_SPEED="Speed";
	//agents
	public static final String XML_ELEMENT_STEP_DEPTH="StepDepth";
	//action
	public static final String XML_ELEMENT_ON_ARRIVAL="OnArrival";
	public static final String XML_ELEMENT_ON_ENTER_FLOWCHART_BLOCK = "OnEnterFlowchartBlock";
	public static final String XML_ELEMENT_ON_EXIT_FLOWCHART_BLOCK = "OnExitFlowchartBlock";
	public static final String XML_ELEMENT_ON_SEIZE_RESOURCE = "OnSeizeResource";
	/**
	 * The flowchart and resource hooks all start with On, as many tags here do.
	 */
	public static final String XML_ELEMENT_ON_RELEASE_RESOURCE = "OnReleaseResource";
	
	public static final String XML_ELEMENT_ROTATE_ANIMATION_TOWARDS_MOVEMENT="RotateAnimationTowardsMovement"; 
	/**
	 * RotateAnimationTowardsMovement and RotateAnimationVertically share a long prefix.
	 */
	public static final String XML_ELEMENT_ROTATE_ANIMATION_VERTICALLY="RotateAnimationVertically";
  
	//state on chart
	public static final String XML_ELEMENT_ON_RECEIVE="OnReceive";
	/**
	 * OnReceive is a prefix of OnReceiveAction, so the two are told apart only by exact text.
	 */
	public static final String XML_ELEMENT_HANDLE_RECEIVE_IN_CONNECTIONS= "HandleReceiveInConnections";
	

	public static final String XML_ELEMENT_AFTER_STEP_CODE="AfterStepCode";
	public static final String XML_ELEMENT_BEFORE_STEP_CODE="BeforeStepCode";

	public static final String XML_ELEMENT_LATITUDE_CODE="LatitudeCode";
	public static final String XML_ELEMENT_LONGITUDE_CODE="LongitudeCode";

	/**
	 * VelocityGISCode is distinct from VelocityCode.
	 */
	public static final String XML_ELEMENT_VELOCITY_GIS_CODE="VelocityGISCode";

	//environment agent
	@Deprecated
	public static final String XML_ELEMENT_STATECHART_NAMES="StatechartNames";
	public static final String XML_ELEMENT_STATECHART_REFERENCE="StatechartReference";
	 
	//spaces
	public static final String XML_ELEMENT_ENVIRONMENT = "Environment";
	/**
	 * Environment is a prefix of Environments and of EnvironmentCode.
	 */
	public static final String XML_ELEMENT_ENVIRONMENTS="Environments";
	
	public static final String XML_ELEMENT_ENABLE_STEPS="EnableSteps";
	public static final String XML_ELEMENT_STEP_DURATION_CODE="StepDurationCode";
	public static final String XML_ELEMENT_SPACE_TYPE="SpaceType";
	public static final String XML_ELEMENT_COLUMNS_COUNT_CODE="ColumnsCountCode";
	public static final String XML_ELEMENT_ROWS_COUNT_CODE="RowsCountCode";
	public static final String XML_ELEMENT_NEIGBORHOOD_TYPE="NeigborhoodType";
	public static final String XML_ELEMENT_LAYOUT_TYPE="LayoutType";
	public static final String XML_ELEMENT_LAYOUT_TYPE_APPLY_ON_STARTUP="LayoutTypeApplyOnStartup";
	public static final String XML_ELEMENT_NETWORK_TYPE="NetworkType";
	public static final String XML_ELEMENT_NETWORK_TYPE_APPLY_ON_STARTUP="NetworkTypeApplyOnStartup";
	public static final String XML_ELEMENT_CONNECTIONS_PER_AGENT_CODE="ConnectionsPerAgentCode";
	public static final String XML_ELEMENT_CONNECTIONS_RANGE_CODE="ConnectionsRangeCode";
	public static final String XML_ELEMENT_NEIGHBOR_LINK_FRACTION_CODE="NeighborLinkFractionCode";
	public static final String XML_ELEMENT_M_CODE="MCode";
	/**
	 * XML_GIS_MAP_CODE lacks the ELEMENT_ word, but its text is a tag name like the rest.
	 */
	public static final String XML_GIS_MAP_CODE="GisMapCode";
	//end of lattice mode tags

   public static final String XML_ELEMENT_ENVIRONMENT_CODE="EnvironmentCode";

	//GIS part
	 public static final String XML_ELEMENT_CLASS_PATH_ENTRY="ClassPathEntry";
	 public static final String XML_ELEMENT_LOCATION="Location";
	 public static final String XML_ELEMENT_RESOURCE_REFERENCE = "ResourceReference";
	 public static final String XML_ELEMENT_IMPORTED="Imported";
	 /**
	  * ClassPathEntry, Location, ResourceReference, Imported and Folder; ResourceReference is one
	  * String with XML_RESOURCE_REFERENCE.
	  */
	 public static final String XML_ELEMENT_FOLDER= "Folder";

	 public static final String XML_ELEMENT_OCCURRENCE_AT_TIME = "OccurrenceAtTime";
	 public static final String XML_ELEMENT_OCCURRENCE_TIME = "OccurrenceTime";
	 /**
	  * OccurrenceAtTime, OccurrenceTime and OccurrenceDate start with Occurrence.
	  */
	 public static final String XML_ELEMENT_OCCURRENCE_DATE = "OccurrenceDate";

	 public static final String XML_ELEMENT_LIB_POLICY= "LibraryPolicy";
	 //restriction element
	 public static final String XML_ELEMENT_RESTRICTION = "Restriction";
	 public static final String XML_ELEMENT_REGEX = "Regex";
	 public static final String XML_ELEMENT_MAXCOUNT = "MaxCount";
	 /**
	  * Restriction, Regex and MaxCount; Edition is an attribute name.
	  */
	 public static final String XML_ATTR_EDITION = "Edition";
	 
	 //schedule related stuff
	 public static final String XML_ELEMENT_SCHEDULES="Schedules";
	 public static final String XML_ELEMENT_SCHEDULE="Schedule";
	 
	 public static final String XML_ELEMENT_VALUE_TYPE="ValueType";
	 
	 public static final String XML_ELEMENT_DEFAULT_VALUE="DefaultValue";
	 public static final String XML_ELEMENT_REPRESENTATION_MODE="RepresentationMode";
	 public static final String XML_ELEMENT_INTERVALS_DEFINITION="IntervalsDefinition";
	 public static final String XML_ELEMENT_REPRESENTATION_TYPE="RepresentationType";
	 public static final String XML_ELEMENT_FIRST_DAY_OF_WEEK="FirstDayOfWeek";
	 public static final String XML_ELEMENT_TIME_UNITS_INTERVAL="TimeUnitsInterval";
	 public static final String XML_ELEMENT_REPEAT_TIME="RepeatTime";
	 public static final String XML_ELEMENT_REPEAT_TIME_INTERVAL="RepeatTimeInterval";
	 public static final String XML_ELEMENT_IS_SNAP_TO="IsSnapTo";
	 public static final String XML_ELEMENT_SNAP_TO="SnapTo";
	 public static final String XML_ELEMENT_SNAP_TO_TIME_UNITS="SnapToTimeUnits";
	 /**
	  * The schedule tags share stems such as RepeatTime, which is a prefix of RepeatTimeInterval,
	  * and SnapTo, which is a prefix of SnapToTimeUnits.
	  */
	 public static final String XML_ELEMENT_ALL_DAY_EXCEPTION_MODE="AllDayExceptionMode";
	 
	 public static final String XML_ELEMENT_EXCEPTIONS="Exceptions";
	 public static final String XML_ELEMENT_EXCEPTION="Exception";
	 public static final String XML_ELEMENT_ANNUALLY="Annually";
	 public static final String XML_ELEMENT_INTERVALS="Intervals";
	 public static final String XML_ELEMENT_INTERVAL="Interval";
	 public static final String XML_ELEMENT_START="Start";
	 /**
	  * Exception is a prefix of Exceptions, Interval of Intervals, and Start of many tags.
	  */
	 public static final String XML_ELEMENT_END="End";
	 
	//containers. tags
	 public static final String XML_ELEMENT_PATH_TYPE="PathType";
	 public static final String XML_ELEMENT_ATTRACTORS_LAYOUT="AttractorsLayout";
	 public static final String XML_ELEMENT_PATH_BIDIRECTIONAL="Bidirectional";
	 public static final String XML_ELEMENT_PATH_BIDIRECTIONAL_CODE_VALUE="BidirectionalCodeValue";
	 public static final String XML_ELEMENT_PATH_SPEED_LIMIT="SpeedLimit";
	 public static final String XML_ELEMENT_PATH_SPEED_LIMIT_VALUE="SpeedLimitValue";
	 public static final String XML_ELEMENT_PATH_LIMIT_NUMBER_OF_TRANSPORTERS="LimitNumberOfTransporters";
	 public static final String XML_ELEMENT_PATH_LIMIT_NUMBER_OF_TRANSPORTERS_VALUE="LimitNumberOfTransportersValue";
	 /**
	  * The path limit tags share LimitNumberOfTransporters as a prefix of their Value and
	  * CodeValue forms.
	  */
	 public static final String XML_ELEMENT_PATH_LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE="LimitNumberOfTransportersCodeValue";
	 
	
	 //Storage
	 public static final String XML_ELEMENT_RIGHT_HEIGHT="RightHeight";
	 public static final String XML_ELEMENT_AISLE_HEIGHT="AisleHeight";
	 public static final String XML_ELEMENT_RIGHT_AISLE_HEIGHT="RightAisleHeight";
	 public static final String XML_ELEMENT_NUMBER_OF_CELLS="NumberOfCells";
	 public static final String XML_ELEMENT_NUMBER_OF_DEEP_POSITIONS="NumberOfDeepPositions";
	 public static final String XML_ELEMENT_NUMBER_OF_LEVELS="NumberOfLevels";
	 public static final String XML_ELEMENT_LEVEL_HEIGHT="LevelHeight";
	 public static final String XML_ELEMENT_AISLE_BELOW="AisleBelow";
	 
	 public static final String XML_ELEMENT_STORAGE_DRAW_LEGS="DrawLegs";
	 public static final String XML_ELEMENT_STORAGE_CELLS_BETWEEN_LEGS="CellsBetweenLegs";
	 public static final String XML_ELEMENT_SIMPLIFIED_ANIMATION="SimplifiedAnimation";
	 public static final String XML_ELEMENT_CELL_WIDTH="CellWidth";
	 public static final String XML_ELEMENT_STORAGE_TYPE="Type";
	 /**
	  * The field named STORAGE_TYPE holds Type, one String with three other fields.
	  */
	 public static final String XML_ELEMENT_STORAGE_CELLS_DEFINITION_TYPE="CellsDefinitionType";
	 
	 //commons
	 public static final String XML_ELEMENT_PALETTE = "Palette";
	 public static final String XML_ELEMENT_CATEGORY = "Category";
	 public static final String XML_ELEMENT_EXTRA_ELEMENTS = "ExtraElements";
	 public static final String XML_ELEMENT_AFTER_BLOCK = "AfterBlock";
	 public static final String XML_ELEMENT_MODEL_ELEMENT = "Element";
	 public static final String XML_ELEMENT_LIBRARY_ELEMENT = "LibraryElement";
	 /**
	  * Element here is one String with XML_ELEMENT_ELEMENT.
	  */
	 public static final String XML_ELEMENT_FAKE_NODE = "FakeNode";
	 
	 //QUEUE
	 public static final String XML_ELEMENT_QUEUE_TYPE = "QueueType";
	 
	 //SERVICE
	 public static final String XML_ELEMENT_SERVICE_COLOR = "ServiceColor";
	 
	 public static final String XML_ELEMENT_QUEUE_COLOR = "QueueColor";
	 public static final String XML_ELEMENT_REVERSE_QUEUE_COLOR = "ReverseQueueColor";
	 public static final String XML_ELEMENT_REVERSED = "Reversed";
	 public static final String XML_ELEMENT_LIMITED_CAPACITY = "LimitedCapacity";
	 public static final String XML_ELEMENT_CAPACITY = "Capacity";
	 public static final String XML_ELEMENT_EXCEEDED_QUEUE_POLICY="ExceededQueuePolicy";
	 public static final String XML_ELEMENT_GROUP_BEHAVIOR_MODE = "GroupBehaviorMode";
	 public static final String XML_ELEMENT_GROUP_BEHAVIOR = "GroupBehavior";
	 public static final String XML_ELEMENT_SERVICE_BIDIRECTIONAL = "Bidirectional";
	 public static final String XML_ELEMENT_SERVICE_WAIT_FOR_EXIT = "WaitForExit";
	 public static final String XML_ELEMENT_QUEUE_CHOICE_POLICY = "QueueChoicePolicy";
	 public static final String XML_ELEMENT_MANUAL_QUEUE_CHOICE = "ManualQueueChoice";
	 public static final String XML_ELEMENT_QUEUE_PRIORITY_CHOICE = "QueuePriorityChoice";
	 /**
	  * QueueChoicePolicy is a suffix of OverrideQueueChoicePolicy, so endsWith would mix them.
	  */
	 public static final String XML_ELEMENT_OVERRIDE_QUEUE_CHOICE_POLICY = "OverrideQueueChoicePolicy";
	 
	 public static final String XML_ELEMENT_SLOPE_TYPE="SlopeType";
	 public static final String XML_ELEMENT_SLOPE = "Slope";
	 /**
	  * Slope is a prefix of SlopeType and Sloped, so exact comparison is needed.
	  */
	 public static final String XML_ELEMENT_SLOPED = "Sloped";
	 
	 public static final String XML_ELEMENT_AGENT_LINK = "AgentLink";
	 public static final String XML_ELEMENT_AGENT_LINK_TYPE = "AgentLinkType";
	 public static final String XML_ELEMENT_AGENT_LINK_BIDIRECTIONAL = "AgentLinkBidirectional";
	 /**
	  * AgentLink is a prefix of AgentLinks, AgentLinkType and AgentLinkBidirectional.
	  */
	 public static final String XML_ELEMENT_AGENT_LINKS = "AgentLinks";
	 
	  //common
	 public static final String XML_ELEMENT_FLOWCHART_BLOCK = "FlowchartBlock";
	 @Deprecated
	 public static final String XML_ELEMENT_USE_IN_FLOWCHARTS = "UseInFlowCharts";
	 public static final String XML_ELEMENT_FLOWCHARTS_USAGE = "FlowChartsUsage";
	 
	 //BUSES
	 public static final String XML_ELEMENT_IN_ENVIRONMENT = "InEnvironment";
	 public static final String XML_ELEMENT_WAITING_AREA_ENABLED = "WaitingAreaEnabled";
	 
	 //CONTAINERS
	 public static final String XML_ELEMENT_CONTAINER_LINK = "ContainerLink";
	 public static final String XML_ELEMENT_CONTAINER_LINKS = "ContainerLinks";
	 
	 public static final String XML_ELEMENT_CUSTOM_DISTRIBUTION = "CustomDistribution";
	 public static final String XML_ELEMENT_CUSTOM_DISTRIBUTIONS = "CustomDistributions";
	 public static final String XML_ELEMENT_CUSTOM_DISTRIBUTION_DEFINITION_TYPE = "DefinitionType";
	 public static final String XML_ELEMENT_STATIC = "Static";
	 /**
	  * Static and InterpolationMethod here are one String with fields of the same text elsewhere.
	  */
	 public static final String XML_ELEMENT_CUSTOM_DISTRIBUTION_INTERPOLATION_METHOD="InterpolationMethod";
	 //Custom Distribution
	 public static final String XML_CUSTOM_DISTRIBUTION_SAMPLE_ENTRY = "SampleEntry";
	 
	 public static final String XML_CONNECTIONS_ID = "ConnectionsId";
	 public static final String XML_ELEMENT_AGENT_REFERENCE_ID = "AgentReferenceId";
	 /**
	  * ConnectionsId, AgentReferenceId and BidirectionalPeerId end in Id.
	  */
	 public static final String XML_ELEMENT_BIDIRECTIONAL_PEER_ID = "BidirectionalPeerId";
	 
	 //link
	 public static final String XML_ELEMENT_LINE_Z_ORDER ="LineZOrder";
	 public static final String XML_ELEMENT_LINE_ARROW= "LineArrow";
	 public static final String XML_ELEMENT_LINE_ARROW_POSITION= "LineArrowPosition";
	 /**
	  * LineArrow is a prefix of LineArrowPosition.
	  */
	 public static final String XML_ELEMENT_OFFSET = "Offset";
	 
	 //Agent Density Map
	 public static final String XML_ELEMENT_DRAW_MODE = "DrawMode";
	 public static final String XML_ELEMENT_COLOR_SCHEME = "ColorScheme";
	 public static final String XML_ELEMENT_DENSITY_MAP_TYPE = "Type";
	 public static final String XML_ELEMENT_DENSITY_MAP_DISPLAYED_VALUE = "DisplayedValue";
	 public static final String XML_ELEMENT_DENSITY_MAP_WINDOW_TIME = "WindowTime";
	 public static final String XML_ELEMENT_DENSITY_MAP_TIME_PERIOD = "TimePeriod";
	 public static final String XML_ELEMENT_CRITICAL_DENSITY = "CriticalDensity";
	 /**
	  * DisplayedValue, WindowTime, TimePeriod and CriticalDensity are density-map tags.
	  */
	 public static final String XML_ELEMENT_ENABLE_ATTENUATION="EnableAttenuation";
	 
	 public static final String XML_ELEMENT_TRANSPARENCY = "Transparency";
	 public static final String XML_ELEMENT_CUSTOM_COLOR = "CustomColor";
	 public static final String XML_ELEMENT_INHERITED_FROM_PARENT_AGENT_TYPE = "InheritedFromParentAgentType";
	 
	 //Agent Static Variable
	 public static final String XML_ELEMENT_UNIT_OF_VALUE = "UnitOfValue";
	 /**
	  * UnitOfValue and UnitType start with Unit.
	  */
	 public static final String XML_ELEMENT_UNIT_TYPE = "UnitType";
	 
	//GIS2
	//route provider
	 public static final String XML_ELEMENT_GIS_ROUTE_PROVIDER_TYPE = "RouteProviderType";
	 public static final String XML_ELEMENT_GIS_TRANSPORT_TYPE = "TransportType";
	 public static final String XML_ELEMENT_GIS_ROUTE_NOT_FOUND = "RouteNotFound";

	 public static final String XML_ELEMENT_GIS_ONLINE_ROUTE_PROVIDER = "OnlineRouteProvider";
	 public static final String XML_ELEMENT_GIS_ROUTING_METHOD = "RoutingMethod";
	 
	 public static final String XML_ELEMENT_GIS_CUSTOM_ROUTE_PROVIDER = "CustomRouteProvider";
	 /**
	  * CustomRouteProvider is a prefix of CustomRouteProviderCode.
	  */
	 public static final String XML_ELEMENT_GIS_CUSTOM_ROUTE_PROVIDER_CODE = "CustomRouteProviderCode";
	 
	 //Local routefinding
	 public static final String XML_ELEMENT_GIS_ROUTE_SOURCE_LOCATION = "RouteSourceLocation";
	 public static final String XML_ELEMENT_GIS_ROUTE_SOURCE_RESOURCE_REFERENCE = "RouteSourceResourceReference";
	 public static final String XML_ELEMENT_GIS_ROUTE_GRAPH_LOCATION = "RouteGraphLocation";
	 /**
	  * The route source and graph tags each have a Location and a ResourceReference form.
	  */
	 public static final String XML_ELEMENT_GIS_ROUTE_GRAPH_RESOURCE_REFERENCE = "RouteGraphResourceReference";

	 //Search
	 public static final String XML_ELEMENT_GIS_SEARCH = "Search";
	 public static final String XML_ELEMENT_GIS_SEARCH_TOP = "Top";
	 public static final String XML_ELEMENT_GIS_SEARCH_LEFT = "Left";
	 public static final String XML_ELEMENT_GIS_SEARCH_BOTTOM = "Bottom";
	 /**
	  * Top, Left, Bottom and Right are short tags; Left also starts LeftLane and Right starts
	  * RightLane.
	  */
	 public static final String XML_ELEMENT_GIS_SEARCH_RIGHT = "Right";
	 
	 //Providers
	 public static final String XML_ELEMENT_GIS_SHOW_TILES = "ShowTiles";
	 public static final String XML_ELEMENT_GIS_TILE_URL_PROVIDER = "TileURLProvider";
	 public static final String XML_ELEMENT_GIS_TILE_URL = "TileURL";
	 /**
	  * TileURL and CustomTileURL end in upper-case URL.
	  */
	 public static final String XML_ELEMENT_GIS_CUSTOM_TILE_URL = "CustomTileURL";
	
	 public static final String XML_ELEMENT_GIS_MAP_SCALE_BASED_GENERALIZATION = "MapScaleBasedGeneralization";
	 public static final String XML_ELEMENT_GIS_ABSOLUTE_PRECISION_GENERALIZATION  = "AbsolutePrecisionGeneralization" ;
	 
	 public static final String XML_GIS_SCALE_FOR_REAL_SIZE_EO_PRESENTATION = "GISScaleForRealEmbeddedObjectPresentationSize";
	 /**
	  * These two GIS scale fields lack the ELEMENT_ word.
	  */
	 public static final String XML_GIS_SCALE_FOR_FIXED_SIZE_EO_PRESENTATION = "GISScaleForFixedEmbeddedObjectPresentationSize";
	 
	 public static final String XML_ELEMENT_OSM_ID = "OsmId";
	 public static final String XML_ELEMENT_GIS_REGIONS_IDS = "GISRegionIds";
	 /**
	  * GISRegionIds ends in Ids, and GISMultiRegions starts with GIS.
	  */
	 public static final String XML_ELEMENT_GIS_MULTI_REGIONS  = "GISMultiRegions";
	 
	 public static final String XML_ELEMENT_NODE_CODE = "NodeCode";
	 public static final String XML_ELEMENT_LOCATION_NAME_CODE  = "LocationNameCode";
	 
	 public static final String XML_ELEMENT_READ_ONLY= "ReadOnly";
	 
	 //pathfinding algorithm settings
	 public static final String XML_ELEMENT_PATHFINDING_ALGORITHM= "PathfindingAlgorithm"; 
	 public static final String XML_ELEMENT_ROUTE_PROVIDERS = "RouteProviders";
	 public static final String XML_ELEMENT_ROUTE_PROVIDER = "RouteProvider";
	 /**
	  * RouteProvider is a prefix of RouteProviders and RouteProviderCode.
	  */
	 public static final String XML_ELEMENT_ROUTE_PROVIDER_CODE = "RouteProviderCode";

	//dataset initialisaion
	 public static final String XML_ELEMENT_INITIALIZATION_TYPE = "InitializationType";
	 public static final String XML_ELEMENT_INTERVALS_QUERY = "IntervalsQuery";
	 public static final String XML_ELEMENT_VALUES_QUERY = "ValuesQuery";
	 public static final String XML_ELEMENT_RANGES_QUERY = "RangesQuery";
	 public static final String XML_ELEMENT_FREQUENCY_QUERY = "FrequencyQuery";
	 public static final String XML_ELEMENT_SAMPLE_QUERY = "SampleQuery";
	 public static final String XML_ELEMENT_OPTION_QUERY = "OptionQuery";
	 public static final String XML_ELEMENT_INITIALIZATION_DATABASE_TABLE_QUERY = "InitializationDatabaseTableQuery";
	 public static final String XML_ELEMENT_INITIALIZATION_DATABASE_TYPE = "InitializationDatabaseType";
	 public static final String XML_ELEMENT_QUANTITY_COLUMN = "QuantityColumn";
	 /**
	  * The query tags share the Query suffix.
	  */
	 public static final String XML_ELEMENT_PARAMETER_TO_DATABASE_COLUMN_MAPPING = "ParameterToDatabaseColumnMapping";
	 
	 public static final String XML_ELEMENT_MOVEMENT_DIRECTION = "MovementDirection";
	 
	//escalator
	 public static final String XML_ELEMENT_LOWER_LANDING_LENGTH = "LowerLandingLength";
	 @Deprecated
	 public static final String XML_ELEMENT_UPPER_GROUND = "UpperGround";
	 public static final String XML_ELEMENT_UPPER_LEVEL = "UpperLevel";
	 public static final String  XML_ELEMENT_UPPER_LANDING_LENGTH = "UpperLandingLength";
	 
	
	 public static final String XML_ELEMENT_LEFT_BALUSTRADE_LENGTH = "LeftBalustradeWidth";
	 public static final String XML_ELEMENT_RIGHT_BALUSTRADE_LENGTH = "RightBalustradeWidth";
	 /**
	  * The balustrade field names say LENGTH, but their texts end in Width.
	  */
	 public static final String XML_ELEMENT_INTERNAL_BALUSTRADE_LENGTH = "InternalBalustradeWidth";
	 
	 public static final String XML_ELEMENT_PEDESTRIAN_BEHAVIOR_UP = "PedestrianBehaviorUp";
	 public static final String XML_ELEMENT_WALKING_PERCENTAGE_UP_CODE = "WalkingPercentageUpCode";
	 public static final String XML_ELEMENT_PEDESTRIAN_BEHAVIOR_DOWN = "PedestrianBehaviorDown";
	 /**
	  * The pedestrian behavior and walking percentage tags pair Up and Down.
	  */
	 public static final String XML_ELEMENT_WALKING_PERCENTAGE_DOWN_CODE = "WalkingPercentageDownCode";
	 
	 public static final String XML_ELEMENT_BALUSTRADE_COLOR = "BalustradeColor";
	 public static final String XML_ELEMENT_BELT_BARRIER_COLOR = "BeltBarrierColor";
	 /**
	  * BalustradeColor, BeltBarrierColor and SolidBalustrade stand alone.
	  */
	 public static final String XML_ELEMENT_SOLID_BALUSTRADE = "SolidBalustrade";
	 
	//transporter
	 public static final String XML_ELEMENT_INITIAL_AMOUNT="InitialAmount";
	 public static final String XML_ELEMENT_LIMIT_OUTPUT_RATE="LimitOutputRate";
	 public static final String XML_ELEMENT_LIMIT_RATE = "LimitRate";
	 
	 public static final String XML_ELEMENT_MAXIMUM_OUTPUT_RATE="MaximumOutputRate";
	 public static final String XML_ELEMENT_MAXIMUM_RATE="MaximumRate";
	 /**
	  * MaximumRate is distinct from MaximumOutputRate.
	  */
	 public static final String XML_ELEMENT_MAXIMUM_INPUT_RATE_AT_SPEED="MaximumInputRateAtSpeed";
	 
	 //road 
	 public static final String XML_ELEMENT_STOPPED="Stopped";
	 
	 public static final String XML_ELEMENT_LOGGING="Logging";
  
	 public static final String XML_ELEMENT_DRIVING_DIRECTION="DrivingDirection";
	  
	 public static final String XML_ELEMENT_LANE_WIDTH="LaneWidth"; 
	    
	 public static final String XML_ELEMENT_ROAD_BACKGROUND_COLOR="RoadBackgroundColor";
	 public static final String XML_ELEMENT_ROAD_BACKGROUND_MATERIAL="RoadBackgroundMaterial";
	    
	 public static final String XML_ELEMENT_ROAD_DELIMITER_COLOR="RoadDelimiterColor";
	 public static final String XML_ELEMENT_ROAD_DELIMITER_MATERIAL="RoadDelimiterMaterial";
	    
	 public static final String XML_ELEMENT_LANES_DELIMITING_LINE_STYLE="LanesDelimitingLineStyle";
	 /**
	  * The field named LINES_DELIMITING_LINE_COLOR holds LanesDelimitingLineColor.
	  */
	 public static final String XML_ELEMENT_LINES_DELIMITING_LINE_COLOR="LanesDelimitingLineColor";
	    
	 public static final String XML_ELEMENT_DIRECTIONS_DELIMITING_LINE_STYLE="DirectionsDelimitingLineStyle";
	 public static final String XML_ELEMENT_DIRECTIONS_DELIMITING_LINE_COLOR="DirectionsDelimitingLineColor";
	    
	 public static final String XML_ELEMENT_SHOW_LANE_CONNECTORS="ShowLaneConnectors";
	 public static final String XML_ELEMENT_SIGNAL_STATE_ANIMATION_VISIBLE="SignalStateAnimationVisible";
	 
	 public static final String XML_ELEMENT_DELIMITER_WIDTH="DelimiterWidth";
	 public static final String XML_ELEMENT_BIDIRECTIONAL="Bidirectional";
	 public static final String XML_ELEMENT_FORWARD_LINES_COUNT = "ForwardLanesCount";
	 /**
	  * The fields named FORWARD_LINES_COUNT and BACKWARD_LINES_COUNT hold ForwardLanesCount and
	  * BackwardLanesCount.
	  */
	 public static final String  XML_ELEMENT_BACKWARD_LINES_COUNT  = "BackwardLanesCount";
	 
	 //lanes
	 public static final String XML_ELEMENT_LEFT_LANE = "LeftLane";
	 public static final String XML_ELEMENT_RIGHT_LANE  = "RightLane";
	 public static final String XML_ELEMENT_SOURCE_LANE  = "SourceLane";
	 public static final String XML_ELEMENT_TARGET_LANE  = "TargetLane";
	 public static final String XML_ELEMENT_CUSTOM_POINTS  = "CustomPoints";
	 public static final String XML_ELEMENT_ON_FORWARD_SIDE  = "OnForwardSide";
	 
	 public static final String XML_ELEMENT_PARKING_SPACE_COUNT  = "ParkingSpaceCount";
	 /**
	  * ParkingSpaceCount and ParkingSpaceLength start with ParkingSpace.
	  */
	 public static final String XML_ELEMENT_PARKING_SPACE_LENGTH  = "ParkingSpaceLength";
	 
	 public static final String XML_ELEMENT_COLUMN_REFERENCE = "ColumnReference";
    
    public static final String XML_ELEMENT_ARGUMENT_COLUMN_REFERENCE = "ArgumentColumnReference";
    public static final String XML_ELEMENT_VALUE_COLUMN_REFERENCE = "ValueColumnReference";
    public static final String XML_ELEMENT_WEIGHT_COLUMN_REFERENCE = "WeightColumnReference";
     
    public static final String XML_ELEMENT_START_COLUMN_REFERENCE = "StartColumnReference";
    public static final String XML_ELEMENT_END_COLUMN_REFERENCE = "EndColumnReference";
    public static final String XML_ELEMENT_NUMBER_OF_OBSERVATION_COLUMN_REFERENCE = "NumberOfObservationColumnReference";  
    
    /**
     * The column reference tags share the ColumnReference suffix.
     */
    public static final String XML_ELEMENT_OPTION_COLUMN_REFERENCE = "OptionColumnReference";
	 
    //variable database
	 public static final String XML_ELEMENT_OPERATOR = "Operator";
	 
	 public static final String XML_ELEMENT_TABLE_REFERENCE = "TableReference";
	 
	 //view element database
	 public static final String XML_ELEMENT_ENTITY_EMBEDDED_OBJECT = "EntityEmbeddedObject"; 
    /**
     * IsAgentEntity and EntityEmbeddedObject stand alone.
     */
    public static final String XML_ELEMENT_ENTITY_IS_AGENT_ENTITY = "IsAgentEntity";
	 
	 //Datebase property
    public static final String XML_ELEMENT_MIREMEX_DATABASE_IMPORT_SETTINGS = "ImportSettings";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_EXPORT_SETTINGS = "ExportSettings";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_EXPORT_EXCEL_FILE_PATH = "ExportExcelFilePath";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_EXPORT_EXCEL_RESOURCE_REFERENCE = "ExportExcelResourceReference";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_CONNECTION_INDEX = "ConnectionIndex";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_EXTERNAL_TABLE_NAME = "ExternalTableName";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_AUTO_IMPORT = "AutoImport";
    public static final String XML_ELEMENT_MIREMEX_DATABASE_TABLE_IMPORT_SETTINGS = "TableImportSettings";
    /**
     * The import and export tags carry MIREMEX_DATABASE only in their field names.
     */
    public static final String XML_ELEMENT_DATABASE_EXTERNAL_CONNECTION = "ExternalConnection";

    public static final String XML_ELEMENT_AUTO_EXPORT = "AutoExport";
    
    //traffic light
    public static final String XML_ELEMENT_TRAFFIC_LIGHT = "TrafficLight";
    
    //Junction 
    public static final String XML_ELEMENT_JUNCTION = "Junction";
    
    public static final String XML_ELEMENT_LINE = "Line";
    
    //traffic light phases
    public static final String XML_ELEMENT_DURATION = "Duration";
    public static final String XML_ELEMENT_DEFAULT_STATE = "DefaultState";
    /**
     * State is a suffix of DefaultState.
     */
    public static final String XML_ELEMENT_STATE = "State";
    
    //traffic signs
    public static final String XML_ELEMENT_START_SPEED_LIMIT_SIGN = "StartSpeedLimitSign";    
    public static final String XML_ELEMENT_SPEED_LIMIT_VALUE = "SpeedLimitValue";    
    public static final String XML_ELEMENT_YIELD_SIGN = "YieldSign";    
    /**
     * SpeedLimitValue is one String with the path speed limit field.
     */
    public static final String XML_ELEMENT_END_OF_SPEED_LIMIT_SIGN = "EndOfSpeedLimitSign";    
    
    //switching track
    public static final String XML_ELEMENT_SWITCHING_TRACK = "SwitchingTrack";
    public static final String XML_ELEMENT_RAILROAD_SWITCH_TYPE = "RailroadSwitchType";
    
    public static final String XML_ELEMENT_ON_PHASE_CHANGE = "OnPhaseChange";
    
    //Event in sample model
    public static final String XML_ELEMENT_COMPUTATION_MOMENT = "ComputationMoment";
    public static final String XML_ELEMENT_COMPUTATION_TIME_CODE = "ComputationTimeCode";
    /**
     * ComputationMoment, ComputationTimeCode and ComputationDate start with Computation.
     */
    public static final String XML_ELEMENT_COMPUTATION_DATE = "ComputationDate";
    
    //Run configuration
    public static final String XML_ELEMENT_RUN_CONFIGURATION = "RunConfiguration";
    public static final String XML_ELEMENT_INPUTS = "Inputs";
    public static final String XML_ELEMENT_INPUT_REFERENCE = "InputReference";
    public static final String XML_ELEMENT_OUTPUT_REFERENCE = "OutputReference";
    public static final String XML_ELEMENT_RUN_CONFIGURATION_INPUT ="RunConfigurationInput";
    public static final String XML_ELEMENT_RUN_CONFIGURATION_OUTPUT ="RunConfigurationOutput";
    public static final String XML_ELEMENT_CLOUD_MODEL_UUID ="CloudModelUuid";
    public static final String XML_ELEMENT_COMPARE_TYPE="CompareType";
    /**
     * RunConfigurationInput and RunConfigurationOutput start with RunConfiguration.
     */
    public static final String XML_ELEMENT_DEFAULT_COLOR="DefaultColor";
    
    public static final String XML_ELEMENT_PHYSICAL_LENGTH = "PhysicalLength"; 
    public static final String XML_ELEMENT_PHYSICAL_WIDTH  = "PhysicalWidth"; 
    /**
     * PhysicalLength, PhysicalWidth and PhysicalHeight start with Physical.
     */
    public static final String XML_ELEMENT_PHYSICAL_HEIGHT  = "PhysicalHeight"; 
    
    //Resources
    public static final String XML_ELEMENT_MODEL_RESOURCES = "ModelResources";
    public static final String XML_RESOURCE = "Resource";
    public static final String XML_RESOURCE_PATH = "Path";
    public static final String XML_RESOURCE_REFERENCED_FROM_USER_CODE = "ReferencedFromUserCode";
    /**
     * ResourceReference here is one String with XML_ELEMENT_RESOURCE_REFERENCE.
     */
    public static final String XML_RESOURCE_REFERENCE = "ResourceReference";

    // morph
    public static final String XML_ELEMENT_URL = "Url";
    
    // railroad signals
    public static final String XML_PAIRED_PORT_CODE = "PairedPortCode";
    /**
     * XML_PAIRED_PORT_CODE and XML_PAIRED_GATE_CODE lack the ELEMENT_ word.
     */
    public static final String XML_PAIRED_GATE_CODE = "PairedGateCode";
    
    // Crane
    public static final String XML_ELEMENT_JIB_LENGTH = "JibLength";
    public static final String XML_ELEMENT_CABIN_COLOR = "CabinColor";
    public static final String XML_ELEMENT_CABIN_COLOR_CODE = "CabinColorCode";
    public static final String XML_ELEMENT_BLOCKED_ZONE_ENABLED = "BlockedZoneEnabled";
    public static final String XML_ELEMENT_BLOCKED_ZONE_ANGLE = "BlockedZoneAngle";
    public static final String XML_ELEMENT_BLOCKED_ZONE_START_ANGLE = "BlockedZoneStartAngle";
    public static final String XML_ELEMENT_JIB_ANGLE = "JibAngle";
    public static final String XML_ELEMENT_CRANE_HEIGHT = "CraneHeight";
    public static final String XML_ELEMENT_CRANE_TYPE = "CraneType";
    
    public static final String XML_ELEMENT_CRANE_GIRDER_TYPE = "GirderType";
    /**
     * GirderType and OnRightSide stand alone.
     */
    public static final String XML_ELEMENT_ON_RIGHT_SIDE = "OnRightSide";
    
    //lift
    public static final String XML_ELEMENT_LIFT_PLATFOM_TYPE = "PlatformType";
    
    //box
    public static final String XML_ELEMENT_IS_OBSTACLE = "IsObstacle";
    /**
     * IsObstacle and LevelVisibility are box tags.
     */
    public static final String XML_ELEMENT_LEVEL_VISIBILITY = "LevelVisibility";
    
    // overhead crane
    public static final String XML_ELEMENT_RUNWAY_LENGTH = "RunwayLength";
    public static final String XML_ELEMENT_CRANE_WIDTH = "CraneWidth";
    public static final String XML_ELEMENT_TROLLEY_LOCATION = "TrolleyLocation";
    public static final String XML_ELEMENT_BRIDGE_LOCATION = "BridgeLocation";
    public static final String XML_ELEMENT_BRIDGE_WIDTH = "BridgeWidth";
    public static final String XML_ELEMENT_BRIDGE_SAFETY_GAP = "SafetyGap";
    public static final String XML_ELEMENT_TROLLEY_COLOR = "TrolleyColor";
    /**
     * TrolleyColor is a prefix of TrolleyColorCode.
     */
    public static final String XML_ELEMENT_TROLLEY_COLOR_CODE = "TrolleyColorCode";
    //obstacle passages
    public static final String XML_ELEMENT_ACCESS_ZONE = "LeftPassage";
    /**
     * TopPassage and BottomPassage sit beside the field named ACCESS_ZONE, whose text is
     * LeftPassage.
     */
    public static final String XML_ELEMENT_TOP_PASSAGE = "TopPassage";
    public static final String XML_ELEMENT_BOTTOM_PASSAGE = "BottomPassage";

    // rack
    public static final String XML_ELEMENT_AISLE_WIDTH = "AisleWidth";
    public static final String XML_ELEMENT_SLOT_DEPTH = "SlotDepth";
    public static final String XML_ELEMENT_RACK_TYPE = "RackType";
    /**
     * AisleWidth, SlotDepth, RackType and SkuFlow are rack tags.
     */
    public static final String XML_ELEMENT_SKU_FLOW = "SkuFlow";
    
    // pallet rack
    public static final String XML_ELEMENT_RACK_CONFIGURATION = "Configuration";
    public static final String XML_ELEMENT_NUMBER_OF_BAYS = "NumberOfBays";
    public static final String XML_ELEMENT_NUMBER_OF_UNITS = "NumberOfUnits";
    /**
     * Configuration is a prefix of ConfigurationField and ConfigurationCode, so exact comparison
     * is needed.
     */
    public static final String XML_ELEMENT_SINGLE_UNIT_FIRST = "SingleUnitFirst";
    
    
    
    

};
