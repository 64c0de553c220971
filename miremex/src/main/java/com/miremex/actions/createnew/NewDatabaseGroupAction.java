/*
 * Adds a new database group to the selected model's database. The group gets a free name derived
 * from "input" and is created through the workspace command stack. After that, its Name is marked
 * with an indicator covering the whole name, and the group is selected in the model tree.
 */
package com.miremex.actions.createnew;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.views.modeltree.commands.CommandUtil;

public class NewDatabaseGroupAction extends AbstractNewAction {
	
	public NewDatabaseGroupAction(){
		super(ActionsMessages.newDatabaseGroup, "icons/etool16/NewDatabaseGroup_wiz.gif");
	}

	@Override
	public void run() {
		OMModel model = getSelectedModel();
		if (model == null) {
			return;
		}
		DatabaseGroup group = ElementCreator.create(DatabaseGroup.class, model.getDatabase());
		// The name is asked of the database so it cannot collide with existing database elements.
		group.setName(model.getDatabase().getFreeElementName("input"));
		group.setParent(model.getDatabase());
		
		ICommand cmd = PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), group);
		MireMexWorkspace.getCommandStack().execute(cmd);
		
		// The indicator spans the Name property from 0 to the name's length, i.e. the entire
		// generated name.
		IndicatorManager.setActiveIndicator(new Indicator(group, "Name", 0, 0, 0, group.getName().length()));
		CommandUtil.selectInTreeView(group, true);
	}
}
