/*
 * Chooses the model wizard's pages by whether a library usage is given. With one, it builds a
 * shorter agent list and presets the shared settings to an agent-only template bound to a table,
 * with a default component spec for that usage. Without one, it builds the full default list. All
 * pages share the same settings object.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class WizardPageBuilder {

	private ModelComponent settings;
	private List<IWizardPage> pages;

	public WizardPageBuilder(FlowChartsUsage libraryUsage, ModelComponent settings) {
		this.settings = settings;
		if(libraryUsage != null){
			this.pages = createAgentPages();
			configure(libraryUsage);
		}
		else{
			this.pages = createDefaultPages();
		}
	}
	
	/**
	 * Presets values only for the agent path; the default path leaves settings untouched.
	 */
	private void configure(FlowChartsUsage libraryUsage){
		settings.agentType.setValue(ModelType.AGENT_TYPE_ONLY);
		settings.sourceKind.setValue(SourceType2.TEMPLATE);
		settings.tableBound.setValue(true);
		settings.libraryUsage.setValue(libraryUsage);
		settings.columnType.setValue(createDefaultType(libraryUsage));
	}

	/**
	 * Builds the preset spec for each usage; for example, MATERIAL_ITEM gets "MaterialItem" as its
	 * first three values, and TRAIN uses the shorter three-argument builder. Unlisted usages give
	 * null, and a null usage throws NullPointerException at the switch.
	 */
	public static ComponentSpec createDefaultType(FlowChartsUsage libraryUsage) {
		switch(libraryUsage){
			case ENTITY: return new ComponentSpec.Builder("MyAgent", "MyAgent", "MyAgent", "General", "Person", "People", "Person", false).build();
			case RESOURCE_UNIT: return new ComponentSpec.Builder("Resource", "Resource", "Resource", "General", "Person", "People", "Person", false).build();
			case MATERIAL_ITEM: return new ComponentSpec.Builder("MaterialItem", "MaterialItem", "MaterialItem", "General", "Box", "Boxes", "Box 2 Closed", false).build();
			case TRANSPORTER: return new ComponentSpec.Builder("Transporter", "Transporter", "Transporter", "General", "Fork Lift Truck", "Warehouses", "Fork Lift Truck", false).build();
			case PED: return new ComponentSpec.Builder("Pedestrian", "Pedestrian", "Pedestrian", "General", "Person", "People", "Person", true).build();
			case RAIL_CAR: return new ComponentSpec.Builder("RailCar", "RailCar", "RailCar", "General", null, "Railcars", "Locomotive", true).build();
			case TRAIN: return new ComponentSpec.Builder("Train", "Train", "Train").build();
			case CAR: return new ComponentSpec.Builder("Car", "Car", "Car", "General", null, "Vehicles", "Car", true).build();
			default:
				return null;
		}
	}

	public List<IWizardPage> getPages() {
		return pages;
	}
	
	private List<IWizardPage> createDefaultPages(){
		List<IWizardPage> pages = new ArrayList<>();
		
		// List order is the order in which the pages are handed to the wizard.
		pages.add(new ModelSettingsPage(settings));
		pages.add(new ModelSetupPage(settings));
		pages.add(new ModelWizardPage3(settings));
		pages.add(new PopulationDatabasePage(settings));
		pages.add(new DatabaseTableWizardPage(settings));
		pages.add(new ModelWizardPage2(settings));
		pages.add(new ValidatedWizardPage(settings));
		pages.add(new ModelTypePage(settings));
		pages.add(new ModelSettingsWizardPage(settings));
		
		return pages;
	}
	
	private List<IWizardPage> createAgentPages(){
		List<IWizardPage> pages = new ArrayList<>();
		
		// The agent path keeps four of the default pages, in the same relative order.
		pages.add(new ModelWizardPage3(settings));
		pages.add(new PopulationDatabasePage(settings));
		pages.add(new ValidatedWizardPage(settings));
		pages.add(new ModelTypePage(settings));
		
		return pages;
	}


}
