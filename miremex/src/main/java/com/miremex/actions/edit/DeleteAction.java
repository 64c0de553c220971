/*
 * Implements the Delete edit action for model-tree selections. selectionChanged stores the current
 * structured selection and enables the action only when every selected element that has a model
 * belongs to the same model and none is of a kind that must stay. run first asks the user to
 * confirm deletions with wider effects, then builds one compound command and executes it on the
 * workspace command stack. The regionDeleteConfirmed field carries the multi-region answer from
 * confirmDeletion into createCompoundDeleteCommand, so confirmation has to come first. Some
 * elements are excluded from build or disabled instead of removed.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.database.ALDB;
import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.DatabaseManager;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ElementPropertyChangeCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.ALObservableList;
import com.miremex.views.modeltree.commands.DeleteCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteAction extends Action implements ISelectionChangedListener
{
	/**
	 * Latest structured selection from selectionChanged, or null when the event's selection is not
	 * structured. run and disabledForLevels read it without a null check, so they rely on the
	 * action being enabled only for a non-empty selection.
	 */
	protected IStructuredSelection selection;

	/**
	 * Indicates whether deletion of MultiRegion's Regions was confirmed by user
	 */
	private boolean regionDeleteConfirmed = false;

	public DeleteAction()
	{
		super();

		setText(ActionsMessages.deleteActionText);
		setActionDefinitionId("com.miremex.commands.DeleteCommand");

		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		setImageDescriptor(imageManager.findImage("icons/etool16/Delete_edit.gif"));

		// Starts disabled because no selection has been received yet.
		setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		if (event.getSelection() instanceof IStructuredSelection)
		{
			selection = (IStructuredSelection) event.getSelection();
		}
		else
		{
			selection = null;
		}
		// An empty or missing selection leaves the action disabled; otherwise each element is
		// checked in turn and the first failing one disables it immediately.
		if (!ComponentUtils.isEmpty(selection))
		{
			OMModel model = null;
			for (Iterator iterator = selection.iterator(); iterator.hasNext();)
			{
				Object object = iterator.next();
				if (object instanceof OMAbstractModelElement)
				{
					OMModel objectModel = ((OMAbstractModelElement) object).getModel();
					if (objectModel != null)
					{
						// The first element with a model fixes the model. Elements without a
						// model, and objects that are not model elements, take no part in this
						// check. Models are compared by identity, so elements from two different
						// models disable the action.
						if (model == null)
						{
							model = objectModel;
						}
						else if (objectModel != model)
						{
							setEnabled(false);
							return;
						}
					}
				}
				// Frames, models, slopes, scales, workspace contexts, tree groups, area markups
				// inside a ServiceWithArea, returns that ActionChartUtilities says cannot be
				// deleted, databases, run configurations, resources and a selection covering all
				// levels of an agent class all block deletion.
				if (object instanceof Frame || object instanceof OMModel || object instanceof Slope || object instanceof Scale || object instanceof WorkspaceContext || object instanceof AbstractGroup || object instanceof AbstractAreaMarkup //disable deletion of service area
						&& ((OMAbstractModelElement) object).getParent() instanceof ServiceWithArea || (object instanceof Return && !ActionChartUtilities.canBeDeleted((Return) object)) //disable deletion of special returns
						|| object instanceof MireMexDatabase || (object instanceof RunConfiguration) || (object instanceof OMResource) || disabledForLevels(object))
				{
					setEnabled(false);
					return;
				}
			}
			// Reached only when no element failed either check.
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	// Deletion is disabled when all levels of the parent agent class are selected
	protected boolean disabledForLevels(Object object) {
		if (object instanceof OMLevel) {
			OMLevel level = (OMLevel) object;
			OMActiveObjectClass aoc = ModelUtilities.getParentAoc(level);
			// Example: if the class has levels L1 and L2, selecting both disables deletion, while
			// selecting only L1 keeps it allowed. A level with no parent class never blocks. This
			// reads the selection field, so that field must already be set.
			if (aoc != null && selection.toList().containsAll(aoc.getLevels())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// Nothing is changed unless every confirmation succeeds. A SQLException from the
		// dependency lookup is rethrown unchecked.
		List selectionList = selection.toList();
		try
		{
			IStatus status = confirmDeletion(selectionList);
			if (status.isOK())
			{
				ICommand command =  createCompoundDeleteCommand(selectionList);
				// Changes are applied as one compound command through the workspace command stack,
				// not directly.
				MireMexWorkspace.getCommandStack().execute(command);
			}
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Classifies the objects in one pass, then asks its questions in a fixed order: database
	 * dependencies, multi-region contents, non-empty folders, then general confirmation. The first
	 * refusal returns CANCEL_STATUS and later questions are not shown. Returns OK_STATUS when
	 * nothing needs asking.
	 */
	private IStatus confirmDeletion(Collection<?> objects) throws SQLException
	{
		// Ordered set of database tables, non-log views and database groups whose incoming
		// references must be checked.
		Set dbElements = new LinkedHashSet();
		boolean dbConfirmationNeeded = false;
		boolean regionsConfirmationNeeded = false;
		boolean folderWithObjectsFound = false;
		for (Object object : objects)
		{
			if (object instanceof OMActiveObjectClass | object instanceof OMOptionsList | object instanceof Dimension | object instanceof OMJavaClass | object instanceof IExperiment | object instanceof OMLibrary |
					(object instanceof RunConfiguration))
			{
				dbConfirmationNeeded = true;
			}
			else if (object instanceof OMGISMultiRegion)
			{
				regionsConfirmationNeeded = true;
			}
			else if (object instanceof OMDatabaseTable)
			{
				dbConfirmationNeeded = true;
				dbElements.add((OMDatabaseTable) object);
			}
			else if (object instanceof OMDatabaseView)
			{
				OMDatabaseView view = (OMDatabaseView) object;
				// Log views are excluded from build rather than deleted, so they need neither
				// confirmation nor a dependency check.
				if (!view.isLog())
				{
					dbConfirmationNeeded = true;
					dbElements.add((OMDatabaseView) object);
				}
			}
			else if (object instanceof DatabaseGroup)
			{
				dbConfirmationNeeded = true;
				dbElements.add((DatabaseGroup) object);
			}
			else if (object instanceof OMFolder)
			{
				OMFolder folder = (OMFolder) object;
				// Only folders that still hold elements trigger the folder question, because their
				// contents are deleted with them.
				if (!folder.getFolderElements().isEmpty())
				{
					folderWithObjectsFound = true;
				}
			}
		}

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		//Check for other DB elements that depend on elements to be deleted
		if (!dbElements.isEmpty())
		{
			DatabaseOMProcessor db = ALDB.om(DatabaseManager.global());
			// The model is taken from the first database element and used for the whole set.
			OMModel omModel = ((OMAbstractModelElement) dbElements.iterator().next()).getModel();
			Map referenceMap = db.getIncomingForeignKeyReferences(omModel, dbElements);
			Map viewElements = db.getIncomingViewReferences(omModel, dbElements);
			if (!referenceMap.isEmpty() || !viewElements.isEmpty())
			{
				int decision = DatabaseGUIUtils.showDependencyYesNoQuestion(null, ErrorMessages2.deleteConfirmTitle, ErrorMessages2.deleteConfirmQuestion, referenceMap, viewElements.keySet());
				// Decision values 0 and 2 continue and drop the later general confirmation,
				// because the dependency dialog already asked. Any other value cancels.
				if (decision == 2 || decision == 0)
				{
					dbConfirmationNeeded = false;
				}
				else
				{
					return Status.CANCEL_STATUS;
				}
			}
		}

		if (regionsConfirmationNeeded)
		{
			// Stored in the field so createCompoundDeleteCommand knows whether to delete the
			// multi-region's regions. A refusal stores false.
			this.regionDeleteConfirmed = askConfirmation(shell, ErrorMessages2.deleteRegionsQuestion);
			if (!regionDeleteConfirmed)
			{
				return Status.CANCEL_STATUS;
			}
		}

		if (folderWithObjectsFound)
		{
			boolean proceed = askConfirmation(shell, ErrorMessages2.deleteFolderQuestion);
			if (!proceed)
			{
				return Status.CANCEL_STATUS;
			}
		}

		if (dbConfirmationNeeded)
		{
			boolean proceed = askConfirmation(shell, ErrorMessages2.deleteConfirmQuestion);
			if (!proceed)
			{
				return Status.CANCEL_STATUS;
			}
		}

		return Status.OK_STATUS;
	}

	private boolean askConfirmation(Shell shell, String question)
	{
		return MessageDialog.openConfirm(shell, ErrorMessages2.deleteConfirmTitle, question);
	}

	/**
	 * Builds one compound command. Per-element commands are added in iteration order, then one
	 * removal batch for the collected GIS regions, then one DeleteManyDatabaseElementCommand for
	 * all collected database elements. The method is public and can be called without
	 * confirmDeletion, in which case regionDeleteConfirmed keeps its previous value.
	 */
	public ICommand createCompoundDeleteCommand(Collection<?> objects)
	{
		CompoundCommand command = createCompoundCommand(ErrorMessages2.deleteCommandName);

		List<OMGISRegion> gisRegions = new ArrayList<OMGISRegion>();

		// Database groups and non-log tables are collected and deleted together at the end,
		// instead of one command each.
		Set dbElements = new LinkedHashSet();
		for (Object object : objects)
		{
			if (object instanceof OMDatabaseGroup)
			{
				dbElements.add((OMDatabaseGroup) object);
			}
			else if (object instanceof OMAbstractDatabaseTable)
			{
				OMAbstractDatabaseTable table = (OMAbstractDatabaseTable) object;
				//if log table should not be completely deleted, but just excluded from build
				if (table.isLog() && object instanceof OMDatabaseView)
				{
					// Log views go through createElementDeleteCommand, which excludes them from
					// build.
					command.addCommand(createElementDeleteCommand(table));
				}
				else
				{
					dbElements.add((OMAbstractDatabaseTable) object);
				}
			}
			else if (object instanceof OMAbstractModelElement)
			{
				OMAbstractModelElement el = (OMAbstractModelElement) object;

				if (object instanceof OMActiveObjectClass)
				{
					// Every experiment of the model whose active object class is the deleted class
					// gets that property cleared, so no experiment keeps referring to the removed
					// class.
					Collection<OMExperiment> experimentList = (Collection) ((OMActiveObjectClass) object).getModel().getExperiments();
					OMActiveObjectClass activeObj = (OMActiveObjectClass) object;
					for (OMExperiment experiment : experimentList)
					{
						if (activeObj.equals(experiment.getActiveObjectClass()))
						{
							command.addCommand(new ElementPropertyChangeCommand(experiment, "Active Object Class", null));
						}
					}
					OMRunConfiguration config = activeObj.getModel().getRunConfiguration();
					// When the deleted class is used by the run configuration, reset its "Active Object Class"
					// property and its input and output references
					if (config != null && activeObj == config.getActiveObjectClass())
					{
						command.addCommand(new ElementPropertyChangeCommand(config, "Active Object Class", null));
						// New lists, built from the configuration and the property name, replace
						// the input and output reference lists.
						command.addCommand(new ElementPropertyChangeCommand(config, "INPUTS_REFERENCES", new ALObservableList(config, "INPUTS_REFERENCES")));
						command.addCommand(new ElementPropertyChangeCommand(config, "OUTPUT_REFERENCES", new ALObservableList(config, "OUTPUT_REFERENCES")));
					}
				}

				else if (object instanceof Camera3D)
				{
					Camera3D camera = (Camera3D) el;

					// All 3D windows showing the deleted camera drop it from property "Camera"
					List<Window3D> windows3d = (List) ObjModelUtils.findElements(ModelUtilities.getParentAoc(camera), Window3D.class, Group.class);
					for (Window3D window3d : windows3d)
					{
						if (camera.equals(window3d.getCamera()))
						{
							command.addCommand(new ElementPropertyChangeCommand(window3d, "Camera", null)); //$NON-NLS-1$
						}
					}
				}

				else if (object instanceof OMOptionsList)
				{
					// Extra commands come from the related-commands factory for child removal, if
					// one is registered.
					command.addCommands(createChildRemovedCommands(object));
				}


				else if (object instanceof OMGISMultiRegion && regionDeleteConfirmed)
				{
					// Member regions that are selected themselves are skipped, so they are not
					// deleted twice.
					command.addCommands(createMultiRegionDeleteCommands((OMGISMultiRegion) object, objects));
				}
				else if (object instanceof OMGISRegion)
				{
					// Regions are gathered here and handled together after the loop.
					gisRegions.add((OMGISRegion) object);
				}
				else if (object instanceof OMFolder) {
					OMFolder folder = (OMFolder) object;
					// Each direct folder element that is a model element gets its own delete
					// command, added before the folder's own command.
					folder.getFolderElements().forEach(folderElement -> {
						if (folderElement instanceof OMAbstractModelElement)
						{
							OMAbstractModelElement omel = (OMAbstractModelElement) folderElement;
							command.addCommand(createElementDeleteCommand(omel));
						}
					});
				}

				// Every model element, including the special cases above, still gets its own
				// delete or exclude command.
				command.addCommand(createElementDeleteCommand(el));
				if (object instanceof OMEmbeddedObject)
				{
					OMEmbeddedObjectPresentation presentation = ((OMEmbeddedObject) el).getPresentation();
					// The presentation is deleted with its embedded object unless it is also
					// selected, in which case its own iteration adds its command.
					if (presentation != null && !objects.contains(presentation))
					{
						command.addCommand(createElementDeleteCommand(presentation));
					}
				}
			}
		}

		// The GIS map of the first collected region is used for all of them.
		if (!gisRegions.isEmpty())
		{
			// Once for all removed regions, so each multi-region is changed or deleted once.
			command.addCommands(createGISRegionRemovalCommands(gisRegions, gisRegions.get(0).getGISMap(), objects));
		}

		if (!dbElements.isEmpty())
		{
			// All collected database elements are removed by a single command, added last.
			command.addCommand(new DeleteManyDatabaseElementCommand(dbElements));
		}

		return command;
	}

	/**
	 * For every multi-region of the map that contains any removed region, computes the region set
	 * left after removal and emits one command per affected multi-region. Example: multi-region M
	 * holds A, B and C. Removing A and B leaves {C}, so M's "GIS regions" property is set to [C].
	 * Removing all three empties it, so M is deleted, unless M itself is selected and already has
	 * its own delete command.
	 */
	private static Collection<ICommand> createGISRegionRemovalCommands(List<OMGISRegion> regions, OMGISMap gisMap, Collection<?> selectedObjects)
	{
		final Collection<ICommand> commands = new ArrayList<ICommand>();

		final Collection<OMGISMultiRegion> allMultiRegions = gisMap.getGISMultiRegions();

		//Map for storing changes (no need to execute commands once per removed region)
		Map<OMGISMultiRegion, Set<OMGISRegion>> changeMap = new TreeMap<OMGISMultiRegion, Set<OMGISRegion>>();
		// The working set for a multi-region is copied from its current regions on the first hit
		// and then shrunk for each later removed region, so the result reflects all removals at
		// once.
		for (OMGISRegion removedRegion : regions)
		{
			for (OMGISMultiRegion allMR : allMultiRegions)
			{
				if (allMR.getRegions().contains(removedRegion))
				{
					Set<OMGISRegion> newList = changeMap.get(allMR);
					if (newList == null)
					{
						newList = new HashSet<OMGISRegion>(allMR.getRegions());
						changeMap.put(allMR, newList);
					}
					newList.remove(removedRegion);
				}
			}
		}

		// Entries are visited in the TreeMap's key order, which sets the order of the emitted
		// commands.
		for (Map.Entry<OMGISMultiRegion, Set<OMGISRegion>> entry : changeMap.entrySet())
		{
			OMGISMultiRegion multiRegion = entry.getKey();
			Set<OMGISRegion> newList = entry.getValue();
			if (newList.size() == 0)
			{
				if (!selectedObjects.contains(multiRegion))
				{
					commands.add(new DeleteCommand(multiRegion));
				}
			}
			else
			{
				// The remaining regions are passed as a list in hash-set iteration order, not in
				// their original order.
				commands.add(PropertyChangeCommandFactory.createCommand(
						new StructuredSelection(entry.getKey()), "GIS regions", new ArrayList(newList)));
			}

		}

		return commands;
	}

	/**
	 * Deletes each region of the multi-region that is not itself in the selection, so no region
	 * gets a second delete command.
	 */
	private static Collection<ICommand> createMultiRegionDeleteCommands(OMGISMultiRegion gisMultiRegion, Collection<?> selectedObjects)
	{
		final Collection<ICommand> commands = new ArrayList<ICommand>();
		for (OMGISRegion region : (List<OMGISRegion>) (List) gisMultiRegion.getRegions())
		{
			//Skip regions that are selected for deletion themselves
			if (!selectedObjects.contains(region))
			{
				commands.add(new DeleteCommand(region));
			}
		}
		return commands;
	}

	/**
	 * Returns the commands produced by the "Child removed" related-commands factory for the
	 * options list. With no factory registered, the list is empty. The caller must pass an
	 * OMOptionsList, as the cast requires.
	 */
	private static Collection<ICommand> createChildRemovedCommands(Object object)
	{
		ArrayList<ICommand> commands = new ArrayList<ICommand>();
		//Is an options list
		OMOptionsList optionsList = (OMOptionsList) object;
		RelatedCommandsFactory factory = RelatedCommandsFactory.get("Child removed"); //$NON-NLS-1$
		if (factory != null)
		{
			factory.createAdditionalCommands(optionsList.getModel(), optionsList, commands);
		}
		return commands;
	}

	/**
	 * Protected hook that lets subclasses supply their own compound command type; the name labels
	 * the command.
	 */
	protected CompoundCommand createCompoundCommand(String name)
	{
		return new CompoundCommand(name);
	}

	/**
	 * Chooses between a real delete and a property change. Container links, standard agent links,
	 * stoplines attached to a junction, scales and log views get "Exclude From Build" set to true.
	 * An area markup inside a ServiceWithLine turns off its parent's waiting-area property
	 * instead. Everything else goes to PropertyChangeCommandFactory.createDeleteCommand.
	 */
	private static ICommand createElementDeleteCommand(OMAbstractModelElement omElement)
	{
		//These elements are excluded from build instead of being deleted
		if (omElement instanceof OMContainerLink || (omElement instanceof OMAgentLink && ModelUtilities.isAgentLinkStandard((OMAgentLink) omElement))
				|| (omElement instanceof OMRoadStopline && ((OMRoadStopline) omElement).getJunction() != null))
		{
			return new ElementPropertyChangeCommand(omElement, "Exclude From Build", true);
		}
		//When removing waiting areas, disable them inside services rather than actually deleting
		if (omElement instanceof AbstractAreaMarkup && omElement.getParent() instanceof ServiceWithLine)
		{
			return new ElementPropertyChangeCommand(omElement.getParent(), "Waiting Are Enabled", false); //$NON-NLS-1$
		}
		if ((omElement instanceof Scale) || (omElement instanceof OMDatabaseView && ((OMDatabaseView) omElement).isLog()))
		{
			return new ElementPropertyChangeCommand(omElement, "Exclude From Build", true);
		}
		return PropertyChangeCommandFactory.createDeleteCommand(omElement);
	}

}
