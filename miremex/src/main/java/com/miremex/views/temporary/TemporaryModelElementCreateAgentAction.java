package com.miremex.views.temporary;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.ui.ActionsMessages;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

/**
 * Creates agents at GIS places. For the GIS points and regions among the selected elements (or
 * among the temporary elements, such as GIS search results, that hold them) the "Create agents"
 * submenu offers the other agent types of their model. The chosen type gets one agent at each
 * place, in the agent type whose map holds the places, placed at the place as at a network node;
 * the agents are added by one undoable command.
 */
public class TemporaryModelElementCreateAgentAction extends Action {

	private final OMActiveObjectClass agentType;

	private final List<OMAbstractModelElement> places;

	public TemporaryModelElementCreateAgentAction(OMActiveObjectClass agentType, List<OMAbstractModelElement> places) {
		super(agentType.getName());
		this.agentType = agentType;
		this.places = places;
	}

	/**
	 * Adds the submenu when the selection holds GIS places, all in one agent type.
	 *
	 * @param selection model elements or temporary elements; may be null
	 */
	public static void addAgentsSubmenu(IMenuManager manager, Collection<?> selection) {
		List<OMAbstractModelElement> places = getPlaces(selection);
		if (places.isEmpty()) {
			return;
		}
		OMActiveObjectClass container = ModelUtilities.getParentAoc(places.get(0));
		if (container == null || places.stream().anyMatch(place -> ModelUtilities.getParentAoc(place) != container)) {
			return;
		}
		MenuManager submenu = new MenuManager(ActionsMessages.createAgentsText);
		for (OMActiveObjectClass aoc : ModelUtilities.sortByName(container.getModel().<OMActiveObjectClass>getActiveObjectClasses())) {
			if (aoc != container) {
				submenu.add(new TemporaryModelElementCreateAgentAction(aoc, places));
			}
		}
		manager.add(submenu);
	}

	/**
	 * @return the GIS points and regions among the objects, taken out of the temporary elements
	 *         that hold them
	 */
	static List<OMAbstractModelElement> getPlaces(Collection<?> selection) {
		if (selection == null) {
			return List.of();
		}
		return selection.stream()
				.map(object -> object instanceof TemporaryModelElement<?> temporary ? temporary.getElement() : object)
				.filter(object -> object instanceof OMGISPoint || object instanceof OMGISRegion)
				.map(OMAbstractModelElement.class::cast)
				.toList();
	}

	@Override
	public void run() {
		OMActiveObjectClass container = ModelUtilities.getParentAoc(places.get(0));
		List<String> names = ModelUtilities.makeUniqueNames(StringUtilities.toLowerCaseFirstLetter(agentType.getName()),
				places.size(), container.getChildren());
		CompoundCommand command = new CompoundCommand(ActionsMessages.createAgentsText);
		for (int i = 0; i < places.size(); i++) {
			EmbeddedObject agent = new EmbeddedObject(names.get(i), agentType);
			agent.setInEnvironment(true);
			agent.setInitialLocationType(AgentInitialLocationEnum.NODE);
			agent.setNodeCode(places.get(i).getName());
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, agent));
		}
		MireMexWorkspace.getCommandStack().execute(command);
	}
}
