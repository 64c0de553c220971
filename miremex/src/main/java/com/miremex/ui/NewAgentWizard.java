/*
 * Collects settings for a new agent type or population through pages that edit one shared
 * ModelComponent, and turns those settings into model commands. The first constructor makes an
 * agent type placed in a given folder; the second makes a population in an owner class with the
 * given library usage and limits. performFinish only refreshes pages, and buildCommands is what
 * creates the agent class, its parameters and any option lists. It returns them as clone commands,
 * a create command for the class, create commands for the new option lists, and an optional table
 * import.
 */
package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class NewAgentWizard extends Wizard {
	private OMModel model;
	private OMFolder folder;
	private ModelComponent settings;
	private OMActiveObjectClass agentClass;
	/**
	 * Option lists made by createOptionsList, which buildCommands turns into create commands.
	 */
	private List<OMOptionsList> createdOptionsLists = new ArrayList<OMOptionsList>();
	/**
	 * Names already used for a new option list, so columns that share a format get one list.
	 */
	private Set<String> optionsListNames = new HashSet<String>();

	/**
	 * Refreshes the target page before it is shown; every page must be a TypedWizardPage.
	 */
	private IPageChangingListener pageChangingListener = new IPageChangingListener() {

		@Override
		public void handlePageChanging(PageChangingEvent event) {
			((TypedWizardPage) event.getTargetPage()).refresh();
		}
	};

	@Override
	public void addPages() {
		// The first two pages are added only when the agent is not bound to a database table.
		boolean isDatabaseTable = settings.tableBound.getValue();
		if (!isDatabaseTable) {
			addPage(new ModelWizardPage3(settings));
			addPage(new PopulationDatabasePage(settings));
		}
		addPage(new ValidatedWizardPage(settings));
		addPage(new ModelTypePage(settings));
		((WizardDialog) getContainer()).addPageChangingListener(pageChangingListener);
	}

	public NewAgentWizard(OMModel model, OMFolder folder, String defaultName) {
		super();
		setWindowTitle(DialogMessages.newAgentWizardTitle);
		settings = new ModelComponent(model, defaultName);
		settings.agentType.setValue(ModelType.AGENT_TYPE_ONLY);
		this.model = model;
		this.folder = folder;
	}

	/**
	 * A wizard for a population of a new or an existing agent type in the owner class, as an agent
	 * dropped from the palette makes; limits are the model limits already reached.
	 */
	public NewAgentWizard(OMActiveObjectClass ownerClass, FlowChartsUsage libraryUsage, Set<ModelLimit> limits, String invalidReason) {
		super();
		setWindowTitle(DialogMessages.newAgentWizardTitle);
		// This constructor sets no folder, so createAgentClass passes the folder field as null.
		model = ownerClass.getModel();
		settings = new ModelComponent(model, ownerClass, limits, invalidReason);
		settings.libraryUsage.setValue(libraryUsage);
		settings.agentType.setValue(ModelType.POPULATION);
	}

	@Override
	public boolean performFinish() {
		TypedWizardPage currentPage = (TypedWizardPage) getContainer().getCurrentPage();

		// Refreshes every page except the ValidatedWizardPage; the cast requires the rest to be
		// TypedWizardPage.
		for (IWizardPage page : getPages()) {
			if (!(page instanceof ValidatedWizardPage)) {
				((TypedWizardPage) page).refresh();
			}
		}
		return true;
	}

	public List<ICommand> buildCommands() {
		List<ICommand> commands = new ArrayList<ICommand>();
		
		OMActiveObjectClass newAgentClass = createAgentClass();
		createParameters(newAgentClass);
		// Clone commands for the selected choice come first, ahead of the create commands.
		commands.addAll(ModelImportHelper.cloneElementCommands(newAgentClass, 
				settings.selectedChoice.getValue(), model));
		
		commands.add(PropertyChangeCommandFactory.createCreateCommand(model, newAgentClass));
		for (OMOptionsList optionsList : createdOptionsLists) {
			commands.add(PropertyChangeCommandFactory.createCreateCommand(model, optionsList));
		}

		ICommand command = ModelImportHelper.createImportTableCommand(settings);
		// The import step is added only when the helper returns a command.
		if (command != null) {
			commands.add(command);
		}

		return commands;
	}

	public OMActiveObjectClass getAgentClass() {
		return agentClass;
	}

	private OMActiveObjectClass createAgentClass() {
		agentClass = OM8.newAME(OMActiveObjectClass.class, model);
		agentClass.setName(settings.name.getValue());
		agentClass.setFlowChartsUsage(settings.libraryUsage.getValue());
		// Vertical rotation of the animation is on only for RAIL_CAR library usage.
		agentClass.getAgentProperties().setRotateAnimationVertically(
			settings.libraryUsage.getValue() == FlowChartsUsage.RAIL_CAR);
		agentClass.setFolder(folder);
		return agentClass;
	}

	private void createParameters(OMActiveObjectClass agentClass) {
		// x stays at 50 and y grows by 50 before each placement, so parameters sit at (50,50),
		// (50,100), (50,150) and so on.
		int x = 50, y = 0;
		List<TableColumn2> columns = settings.parameters.getValue();
		List<OMParameter> parameters = new ArrayList<OMParameter>();
		for (TableColumn2 column : columns) {
			OMParameter parameter = ElementCreator.create(OMParameter.class, agentClass);
			parameter.setName(column.getName());
			String type = column.getTitle();
			String optionsName = createOptionsList(column);
			// When the column has a format, the option list's name replaces the column title as
			// the parameter type.
			if (optionsName != null) {
				type = optionsName;
			}
			parameter.setType(type);
			UnitType unitType = column.getUnitType();
			parameter.setUnitType(unitType);
			IUnitEnum unit = column.getUnit();
			parameter.setUnitOfValue(unit);
			parameter.setX(x);
			y += 50;
			parameter.setY(y);
			Object value = null;
			// A unitless parameter gets a code value, with "" when the column has no default;
			// otherwise the default is paired with the column's unit.
			if (unitType == UnitType.NONE) { 
				value = new CodeValue(column.getDefaultValue() == null ? "" : column.getDefaultValue());
			} else {  
				value = new CodeUnitValue(column.getDefaultValue(), unit);				
			}
			parameter.setDefaultValue((ICodeValue) value);
			parameters.add(parameter);

			agentClass.addModelElement(parameter);
		}

	}
	
	/**
	 * Returns null when the column has no format, otherwise the format's name. A new list is
	 * created only when the model has no list of that name and this wizard has not made one yet;
	 * its options take the first string of each column parameter pair. For example, two columns
	 * with format X that the model lacks create one list X, and both return X.
	 */
	private String createOptionsList(TableColumn2 column) {
		NamedList format = column.getFormat();
		if (format == null) {
			return null;
		}
		String name = format.getName();
		OMOptionsList optList = ModelUtilities.findByName(model.getOptionsLists(), name);
		if (optList == null && optionsListNames.add(name)) {
			optList = ElementCreator.create(OMOptionsList.class);
			optList.setName(name);
			for (MutablePair<String, String> pair : column.getParameters()) {
				OMOption option = OM8.newAME(OMOption.class, optList);
				option.setName(pair.getFirst());
				optList.addModelElement(option);
			}
			createdOptionsLists.add(optList);
			return name;
		}
		return name;
	}

	/**
	 * Returns the settings object that all pages edit and that buildCommands reads.
	 */
	public ModelComponent getWizardData() {
		return settings;
	}

}
