/*
 * Holds the state for adding agents to a model as observable values whose setValue overrides push
 * changes into each other. Picking a source kind, component spec, database table, existing class
 * or model type rewrites the parameter rows. With an owner class it also rederives the default
 * name through updateAgentName. Table columns become parameter rows with literal defaults and
 * option-list formats, and option lists that clash with the model's are renamed.
 * prepareEmbeddedObject builds the target class and embedded object from this state, and
 * applyChanges disposes the import controller.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.util.FlowChartsUsageLibraries;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.MutablePair;
import com.miremex.util.ReferenceSupport;
import com.miremex.util.StringUtilitiesEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.atteo.evo.inflector.English;
import org.eclipse.jface.viewers.StructuredSelection;

public class ModelComponent implements WizardMarker {

	/**
	 * Base names for the default name: the plural form when agentType is POPULATION, the singular
	 * form otherwise.
	 */
	private final String pluralAgentName = "agents";
	private final String singularAgentName = "agent";
	final OMModel model;
	private final OMActiveObjectClass ownerClass;
	private DatabaseImportController pageController;
	public final ObservableValue<String> name;
	public final ObservableValue<FlowChartsUsage> libraryUsage = new ObservableValue<FlowChartsUsage>(FlowChartsUsage.ENTITY);
	public final ObservableValue<Boolean> refreshPending = new ObservableValue<Boolean>(true);
	/**
	 * Every assignment sets refreshPending to true and returns true, whatever the base setValue
	 * reported.
	 */
	public final ObservableValue<List<TableColumn2>> parameters = new ObservableValue<List<TableColumn2>>(new ArrayList<TableColumn2>()) {
		@Override
		public boolean setValue(List<TableColumn2> value) {
			super.setValue(value);
			refreshPending.setValue(true);
			return true;
		}
	};
	/**
	 * The limit checks run in order, so later ones win: AGENT_TYPE_ONLY clears useExistingClass, a
	 * numberOfAgentsLimit flag sets it, and a numberOfEOLimit flag clears it again. After that,
	 * parameters and the agent name come from the selected class when one is reused. Otherwise
	 * parameters are emptied and the name is derived from name.
	 */
	public final ObservableValue<ModelType> agentType = new ObservableValue<ModelType>(ModelType.AGENT_TYPE_ONLY) {
		@Override
		public boolean setValue(ModelType value) {
			if (!super.setValue(value)) {
				return false;
			}
			if (value == ModelType.AGENT_TYPE_ONLY) {
				useExistingClass.setValue(false);
			}
			if (limitFlags.getValue().contains(ModelLimit.numberOfAgentsLimit)) {
				useExistingClass.setValue(true);
			}
			if (limitFlags.getValue().contains(ModelLimit.numberOfEOLimit)) {
				useExistingClass.setValue(false);
			}
			name.refresh();
			if (useExistingClass.getValue()) {
				parameters.setValue(parameterDefsOf(selectedClass.getValue()));
				updateAgentName(selectedClass.getValue().getName());
			} else {
				parameters.setValue(new ArrayList<TableColumn2>());
				updateAgentName(name.getValue());
			}
			return true;
		}
	};
	public final ObservableValue<String> defaultName;
	/**
	 * The comparison runs before delegating, so setting 100 over the initial 100 returns false and
	 * leaves the base value alone. The argument must not be null.
	 */
	public final ObservableValue<Integer> maxAgents = new ObservableValue<Integer>(100) {
		@Override
		public boolean setValue(Integer value) {
			if (getValue().compareTo(value) == 0)
				return false;

			super.setValue(value);
			return true;
		}
	};
	public final ObservableValue<Boolean> useExistingClass;
	public final ObservableValue<ActiveObjectPaletteItem> selectedChoice = new ObservableValue<ActiveObjectPaletteItem>();
	public final ObservableValue<IGraphicsItem> graphicsItem = new ObservableValue<IGraphicsItem>();
	public final ObservableValue<IGraphicsItem> pendingGraphicsItem = new ObservableValue<IGraphicsItem>();
	public final ObservableValue<List<OMActiveObjectClass>> candidateClasses;
	public final ObservableValue<OMActiveObjectClass> selectedClass;
	/**
	 * Runs only when the base setValue reports a change. Clearing name triggers name's override,
	 * which can refill parameters from columnType right after they were emptied when no class is
	 * reused. A PROCESS source also forces AGENT_TYPE_ONLY, which cascades through agentType's
	 * override.
	 */
	public final ObservableValue<SourceType2> sourceKind = new ObservableValue<SourceType2>(SourceType2.SIMPLE_AGENT) {
		@Override
		public boolean setValue(SourceType2 value) {
			final boolean changed = super.setValue(value);
			if (changed) {
				parameters.setValue(new ArrayList<TableColumn2>());
				name.setValue("");
				pendingGraphicsItem.setValue(null);
				graphicsItem.setValue(null);
				if (value == SourceType2.PROCESS) {
					agentType.setValue(ModelType.AGENT_TYPE_ONLY);
				}
			}
			return changed;
		}
	};
	public final ObservableValue<TableSourceOption> storageMode = new ObservableValue<TableSourceOption>(){

		public TableSourceOption initialValue() {
			return TableSourceOption.DO_NOT_USE_DATABASE_TABLE;
		}
	};
	/**
	 * The columns are reloaded only when the base setValue reports a change.
	 */
	public final ObservableValue<OMAbstractDatabaseTable<?>> databaseTable = new ObservableValue<OMAbstractDatabaseTable<?>>() {
		@Override
		public boolean setValue(OMAbstractDatabaseTable<?> value) {
			final boolean superResult = super.setValue(value);
			if (!superResult) {
				return false;
			}
			loadColumnsAsParameters();
			return true;
		}
	};
	public final ObservableValue<Boolean> tableBound = new ObservableValue<Boolean>(false);
	public final ObservableValue<Boolean> initialized = new ObservableValue<Boolean>(false);
	/**
	 * On a change, name becomes a free model name based on the spec's name and both graphics items
	 * are cleared. Setting name already rebuilds parameters when no class is reused, but the
	 * explicit assignment after it runs in every case.
	 */
	public final ObservableValue<ComponentSpec> columnType = new ObservableValue<ComponentSpec>(WizardPageBuilder.createDefaultType(FlowChartsUsage.ENTITY)) {
		@Override
		public boolean setValue(ComponentSpec value) {
			if (!super.setValue(value)) {
				return false;
			}
			name.setValue(model.getFreeElementName(value.getName()));
			parameters.setValue(resolveOptionConflicts(value.getItems()));
			pendingGraphicsItem.setValue(null);
			graphicsItem.setValue(null);
			return true;
		}
		
	};
	public final ObservableValue<Boolean> modified = new ObservableValue<Boolean>(false);
	public final ObservableValue<List<MutablePair<String, Object>>> extraArguments = new ObservableValue<List<MutablePair<String, Object>>>(new ArrayList<MutablePair<String, Object>>());
	public final ObservableValue<Boolean> validated = new ObservableValue<Boolean>(false);
	public final ObservableValue<String> description = new ObservableValue<String>("");
	/**
	 * Filled by the four-argument constructor; agentType's override reads these flags to force or
	 * forbid reuse of an existing class.
	 */
	public final ObservableValue<Set<ModelLimit>> limitFlags = new ObservableValue<Set<ModelLimit>>(new HashSet<ModelLimit>());
	public final ObservableValue<String> dataQuery = new ObservableValue<String>();
	public final ObservableValue<OMActiveObjectClass> commandTarget = new ObservableValue<OMActiveObjectClass>();
	public final ObservableValue<OMEmbeddedObject> embeddedObject = new ObservableValue<OMEmbeddedObject>();

	/**
	 * Turns each column of the selected table into an EXPRESSION row. The id column is skipped
	 * unless the GUI setting shows it. The row name is the lowercased column name made into a Java
	 * identifier with a lowercase first letter, and its title is the suggested parameter type.
	 * attachOptions can switch the row to OPTION_LIST when an options list has that name.
	 */
	final void loadColumnsAsParameters() {
		if (databaseTable.getValue() == null) {
			return;
		}
		final List<TableColumn2> items = new ArrayList<>();
		final boolean showAlColumn = DatabaseGUIUtils.isAlIdColumnShown();
		for (final OMAbstractDatabaseColumn column : databaseTable.getValue().getColumns()) {
			if (showAlColumn || !DatabaseUtils.isAlIdColumn(column)) {
				TableColumn2 tableColumn = new TableColumn2.TableColumnBuilder(StringUtilities.toLowerCaseFirstLetter(
						StringUtilitiesEx.getJavaIdentifier(column.getName().toLowerCase())))
								.withTitle(DatabaseUtils.getSuggestedTypeForNewParameter(column))
								.withKind(ValueSourceType.EXPRESSION).withDefaultValue(columnDefaultLiteral(column))
								.withFormat(columnOptionsInfo(column)).build();
				attachOptions(tableColumn);
				items.add(tableColumn);
			}
		}
		parameters.setValue(items);
		// Clearing the target class and the embedded object makes the next prepareEmbeddedObject
		// call build both again for the new columns.
		commandTarget.setValue(null);
		embeddedObject.setValue(null);
	}

	/**
	 * Returns default value of the given column. If none, an empty string is returned.
	 * 
	 * @param column to get default value from
	 */
	private String columnDefaultLiteral(final OMAbstractDatabaseColumn column) {
		// Only OMDatabaseColumn instances are asked for a default; any other column kind counts as
		// having none.
		final String defaultValue = column instanceof OMDatabaseColumn
				? ((OMDatabaseColumn) column).getDefaultValue()
				: null;
		if (defaultValue == null || defaultValue.isEmpty()) {
			return "";
		}
		// CODE columns return the stored text unconverted, before any JDBC type mapping.
		if (column.getType().getType() == DatabaseColumnTypeEnum.CODE) {
			return defaultValue;
		}
		final DatabaseJDBCType jdbcType = DatabaseUtils.getJDBCType(column.getType().getSQLType());
		switch (jdbcType) {
		case TIMESTAMP:
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// The text is parsed as GMT and the fields below are read in GMT; milliseconds are
			// dropped.
			format.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			try {
				// Only the text from index 10 up to four characters before the end is parsed with
				// the pattern above; a ParseException yields an empty string.
				final Date date = format.parse(defaultValue.substring(10, defaultValue.length() - 4));
				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTime(date);
				// Calendar.MONTH is zero-based, so a March timestamp gives 2 as the second
				// argument of toDate.
				return new StringBuilder().append("toDate(").append(cal.get(Calendar.YEAR))
						.append(", ").append(cal.get(Calendar.MONTH))
						.append(", ").append(cal.get(Calendar.DAY_OF_MONTH))
						.append(", ").append(cal.get(Calendar.HOUR_OF_DAY))
						.append(", ").append(cal.get(Calendar.MINUTE))
						.append(", ").append(cal.get(Calendar.SECOND))
						.append(")").toString();
			} catch (final ParseException e) {
				return "";
			}
		case LONGVARCHAR:
			// The value is wrapped in double quotes as it stands, so abc becomes "abc".
			return new StringBuilder().append("\"")
					.append(defaultValue)
					.append("\"").toString();
		case BOOLEAN:
			// For example, TRUE becomes true.
			return defaultValue.toLowerCase();
		default:
			return defaultValue;
		}
	}

	/**
	 * Returns information about the column's options list, or null if the column is not of options list type
	 * 
	 * @param column to check for options
	 */
	private NamedList columnOptionsInfo(final OMAbstractDatabaseColumn column) {
		// The cast relies on OPTIONS_LIST columns having a DatabaseColumnTypeOptionsList type; the
		// referenced list is converted by toOptionsInfo.
		if (column.getType().getType() == DatabaseColumnTypeEnum.OPTIONS_LIST) {
			final OMOptionsList optionsList = ((DatabaseColumnTypeOptionsList) column.getType()).getOptionListRef().getElement();
			return toOptionsInfo(optionsList);
		}
		return null;
	}

	/**
	 * Pairs the list's name with its option names, kept in list order.
	 */
	public NamedList toOptionsInfo(final OMOptionsList optionsList) {
		final List<String> options = optionNames(optionsList.getOptions());
		final String format = optionsList.getName();
		return new NamedList(format, options);
	}

	private List<String> optionNames(final List<OMOption> options) {
		final List<String> result = new ArrayList<>();
		for (final OMOption option : options) {
			result.add(option.getName());
		}
		return result;
	}

	/**
	 * Runs the main constructor, then adds each given limit to limitFlags, which starts empty.
	 */
	public ModelComponent(OMModel model, OMActiveObjectClass ownerClass, Set<ModelLimit> modelStatus, String invalidReason) {
		this(model, ownerClass, invalidReason);
		for (ModelLimit limit : modelStatus) {
			limitFlags.getValue().add(limit);
		}
	}

	/**
	 * Builds the values that need the model or owner class. Setting name rederives the agent name
	 * when there is an owner and, when no class is reused, rebuilds parameters from columnType.
	 */
	public ModelComponent(OMModel model, OMActiveObjectClass ownerClass, String initInvalidReason) {
		this.model = model;
		this.ownerClass = ownerClass;
		this.description.setValue(initInvalidReason);
		this.name = new ObservableValue<String>(() -> model.getFreeElementName(DefaultNames.AGENT_TYPE_NAME)) {
			@Override
			public boolean setValue(String value) {
				if (!super.setValue(value)) {
					return false;
				}
				//update agent name here
				if (ownerClass != null) {
					updateAgentName(value);
				}
				//update parameters list with default parameters from data columns
				if (!useExistingClass.getValue()) {
					if (columnType.getValue() != null) {
						parameters.setValue(resolveOptionConflicts(columnType.getValue().getItems()));
					} else {
						parameters.setValue(new ArrayList<TableColumn2>());
					}
				}
				return true;
			}
		};
		if (ownerClass != null) {
			// With an owner, the default name follows agentType: a POPULATION gives a free variant
			// of agents within the owner, any other type a free variant of agent.
			this.defaultName = new ObservableValue<String>(() -> {
				final String defaultName = agentType.getValue() == ModelType.POPULATION ? pluralAgentName : singularAgentName;
				return ownerClass.getFreeElementName(defaultName);
			});
		} else {
			// Without an owner the default name stays fixed, because updateAgentName does nothing
			// when ownerClass is null.
			this.defaultName = new ObservableValue<String>(singularAgentName);
		}
		// Candidates are the model classes, other than the owner, that ValidationUtils allows the
		// owner to connect to.
		this.candidateClasses = new ObservableValue<List<OMActiveObjectClass>>(() -> model.getActiveObjectClasses().stream()
				.filter(c -> c != ownerClass &&	ValidationUtils.canConnectClasses(ownerClass, c) )
			.collect(Collectors.toList()));
		// Defaults to the first candidate, or null when there are none. Setting a class rebuilds
		// parameters from it and, with an owner, derives the agent name from the class name.
		this.selectedClass = new ObservableValue<OMActiveObjectClass>(() -> candidateClasses.getValue().size() == 0 ? null : candidateClasses.getValue().get(0)) {
			@Override
			public boolean setValue(OMActiveObjectClass value) {
				if (!super.setValue(value))
					return false;
				
				//update agent name
				if (ownerClass != null) {
					updateAgentName(value.getName());
				}
				//update parameters with parameters of selected class
				parameters.setValue(parameterDefsOf(value));
				return true;
			}			
		};
		// Switching to reuse takes parameters and the agent name from selectedClass. Switching
		// back empties parameters and derives the agent name from name.
		this.useExistingClass = new ObservableValue<Boolean>(false) {
			@Override
			public boolean setValue(Boolean value) {
				if (!super.setValue(value)) {
					return false;
				}
				if (value) {
					//update parameters option list with parameters from selected class
					parameters.setValue(parameterDefsOf(selectedClass.getValue()));
					//update agent name
					if (ownerClass != null) {
						updateAgentName(selectedClass.getValue().getName());
					}
				} else {
					//update parameters option list with (empty) parameters for new class
					parameters.setValue(new ArrayList<TableColumn2>());
					//update agent name
					if (ownerClass != null) {
						updateAgentName(name.getValue());
					}
				}
				return true;
			}			
		};
		pageController = new DatabaseImportController(model);
	}
	
	public ModelComponent(OMModel model, String initInvalidReason) {
		this(model, null, initInvalidReason);
	}

	private List<TableColumn2> resolveOptionConflicts(final List<TableColumn2> items) {
		List<TableColumn2> resolvedItems = new ArrayList<TableColumn2>();
		for (TableColumn2 item : items) {
			// Each item is copied, and any renaming acts on the copy's format list.
			TableColumn2 resolvedItem = item.copy();
			NamedList namedList = resolvedItem.getFormat();
			if (namedList != null) {
				List<String> options = namedList.getItems();
				for (OMOptionsList list : model.getOptionsLists()) {
					// Only the first same-named list is compared. If its option count differs or
					// its option names differ in order or value, the item's list is renamed to a
					// free model name. For example, template Color [Red, Green] against model
					// Color [Red, Blue] is renamed.
					if (list.getName().equals(namedList.getName())) {
						int id = 0;
						boolean sameOptions = list.getOptions().size() == namedList.getItems().size();
						for (; sameOptions && id < list.getOptions().size(); id++) {
							if (!list.getOptions().get(id).getName().equals(options.get(id))) {
								sameOptions = false;
								break;
							}
						}
						if (!sameOptions) {
							namedList.setName(model.getFreeElementName(namedList.getName()));
						}
						break;
					}
				}
			}
			resolvedItems.add(resolvedItem);
		}
		return resolvedItems;
	}

	/**
	 * Builds rows for the class's parameters and skips action parameters. It then recursively
	 * appends the rows of the class it extends, so inherited parameters come after the class's
	 * own.
	 */
	private List<TableColumn2> parameterDefsOf(OMActiveObjectClass value) {
		final List<TableColumn2> items = new ArrayList<>();
		for (OMParameter param : value.getParameters()) {
			if (ModelUtilities.isAction(param)) { // ignore code parameters
				continue;
			}
			final TableColumn2 tc = new TableColumn2.TableColumnBuilder(param.getName())
					.withTitle(param.getType())
					.withUnitType(param.getUnitType())
					.withUnit(param.getUnitOfValue())
					.build();
			attachOptions(tc);
			items.add(tc);
		}
		if (ModelUtilities.isAOCExtendsAOC(value)) {
			items.addAll(parameterDefsOf((OMActiveObjectClass) value.getExtendsReference().getElement()));
		}
		return items;
	}

	/**
	 * Matches the row's title, which holds the parameter type, against model option list names. On
	 * a match, each option is added with a null value, the format lists the option names and the
	 * row becomes OPTION_LIST. With no match the row is left unchanged.
	 */
	private void attachOptions(TableColumn2 tableColumn) {
		// check if options list with such name exists
		final String parameterName = tableColumn.getTitle();
		final OMOptionsList optionsList = ModelUtilities.findByName(model.getOptionsLists(), parameterName);
		if (optionsList == null) {
			return;
		}
		final List<MutablePair<String, String>> defaultValues = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		for (final OMOption option : optionsList.getOptions()) {
			final String optName = option.getName();
			defaultValues.add(new MutablePair(optName, null));
			names.add(optName);
		}
		tableColumn.setParameters(defaultValues);
		tableColumn.setFormat(new NamedList(optionsList.getName(), names));
		tableColumn.setKind(ValueSourceType.OPTION_LIST);
	}

	/**
	 * Maps the library package names for the current usage to references resolved against the
	 * global context. The stream is lazy, so resolution happens only when the caller consumes it.
	 */
	public Stream<OMPackageReference<IModule>> libraryPackages() {
		final Collection<String> packages = FlowChartsUsageLibraries.getLibraryPackages(libraryUsage.getValue());
		// without a global context the references cannot be resolved
		if (MireMexWorkspace.getGlobalContext() == null) {
			return Stream.empty();
		}
		final Stream<OMPackageReference<IModule>> refs = packages.stream()
				.map(packageName -> new PackageReference(packageName))
				.map(ref -> (OMPackageReference<IModule>) ref)
				.map(ref -> (OMPackageReference<IModule>) ReferenceSupport.doResolve(ref, MireMexWorkspace.getGlobalContext()));
		return refs;
	}
	
	public OMModel getModel() {
		return model;
	}

	public OMActiveObjectClass getOwnerClass() {
		return ownerClass;
	}
	
	/**
	 * Lowercases the first letter and, for POPULATION, pluralizes a non-empty name with the
	 * inflector, appending s if the inflector throws. If the result is persons or peoples,
	 * PLURAL_OVERRIDES turns it into people. The result is made free within the owner class and
	 * stored in defaultName.
	 */
	private void updateAgentName(final String nameStr) {
		if (ownerClass != null) {
			String agentName = StringUtilities.toLowerCaseFirstLetter(nameStr);
			switch (agentType.getValue()) {
			case POPULATION:
				if (agentName.length() > 0) {
					try {
						agentName = English.plural(agentName, 2);
					} catch (Throwable t) {
						agentName = agentName + "s";
					}
					agentName = PLURAL_OVERRIDES.getOrDefault(agentName, agentName);
				}
				break;
			default:
				break;
			}
			defaultName.setValue(ownerClass.getFreeElementName(agentName));
		}		
	}

	private static final Map<String, String> PLURAL_OVERRIDES = new HashMap<String, String>();

	static {
		PLURAL_OVERRIDES.put("persons", "people");
		PLURAL_OVERRIDES.put("peoples", "people");
	}

	public DatabaseImportController getController() {
		return pageController;
	}

	/**
	 * Does nothing once an embedded object exists. Otherwise the target is the selected class or a
	 * newly created one, and for a new class a non-empty parameter command list is only logged.
	 * The embedded object is then set to load from the database, and a property change command
	 * points its table query at databaseTable.
	 */
	public void prepareEmbeddedObject() {
		if (embeddedObject.getValue() != null) {
			return;
		}
		if (useExistingClass.getValue() ) {
			commandTarget.setValue(selectedClass.getValue());
		} else {
			commandTarget.setValue(ModelImportHelper.createActiveObjectClass(this));
			List<?> addParameterCommands = ModelImportHelper.createAgentParameterCommands(this, commandTarget.getValue());
			if (!addParameterCommands.isEmpty()) {
				ErrorHandlingUtils.log(new RuntimeException("unexpectable list of commands"));
			}
		}
		embeddedObject.setValue(ModelImportHelper.createEmbeddedObject(this, commandTarget.getValue()));
		embeddedObject.getValue().setInitializationType(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE);
		PropertyChangeCommandFactory.createCommand(
				new StructuredSelection(embeddedObject.getValue().getInitializationDatabaseTableQuery()),
				"DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE",
				OM8.newReference(databaseTable.getValue())
				).execute();
	}
	
	/**
	 * True when an existing class is reused or the source kind is DATABASE_TABLE.
	 */
	public boolean isDatabaseSource() {
		if (useExistingClass.getValue() || sourceKind.getValue() == SourceType2.DATABASE_TABLE) {
			return true;
		}
		return false;
	}

	public void applyChanges() {
		// Disposes the controller but keeps the reference, so getController still returns this
		// instance afterwards.
		pageController.dispose();
	}
}
