/*
 * Drops a list of model elements into the target container. In replace mode it first removes them
 * from their shared original parent. For each element it then copies resource files, rebinds
 * 3D-object resource references in the target model and seeds new charts with a default data
 * entry, before renaming the element and adding it. Afterwards it runs an optional extra command
 * and, when the first element is a GISMap, a command that sets the container's Space Type to GIS.
 * Resources created along the way are recorded, so undo and redo replay them around the element
 * moves. In replace mode, names are recorded by list index for later restore and reuse.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ImageFileSelector;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.DropMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * Command that is used to drop elements into Graphic Editor.
 */
public class DropCommand extends AbstractCommand implements IHasExtraCommand
{
	/**
	 * In replace mode these lists run parallel to elements by index. Otherwise they stay null.
	 */
	private List<String> originalNames, newNames;
	private List<OMAbstractModelElement> elements;
	private boolean replaceElements;
	private IContainer parentContainer;
	private OMModel model;
	private ICommand extraCommand;
	/**
	 * Set only when the first element in the list is a GISMap.
	 */
	private ICommand spaceTypeCommand;
	/**
	 * Every NewResourceCommand that execute or image selection runs is appended here, so undo and
	 * redo can replay them.
	 */
	private List<ICommand> resourceCommands = new ArrayList<>();

	public DropCommand(OMAbstractContainerElement container, List<OMAbstractModelElement> elements, ICommand extraCommand, boolean replaceElements)
	{
		super(container);
		this.extraCommand = extraCommand;

		this.elements = elements;
		this.replaceElements = replaceElements;
		if (replaceElements)
		{
			originalNames = new ArrayList<String>(elements.size());
			newNames = new ArrayList<String>(elements.size());
		}

		// i++ == 0 holds only for the first element, so only a leading GISMap triggers the space
		// type change.
		int i = 0;
		for (OMAbstractModelElement element : elements)
		{
			if (i++ == 0 && element instanceof GISMap)
			{
				spaceTypeCommand = PropertyChangeCommandFactory.createCommand(
						new StructuredSelection(container), "Space Type", SpaceTypeEnum.GIS);
			}

			IContainer chain = (IContainer)element.getParent();
			// The loop stops at the first element with no parent or with a parent different from
			// the first one, and later elements are not re-set up. For example, with parents P, P,
			// Q, only the first two pass, and parentContainer stays null if the first element has
			// no parent.
			if (chain == null || (parentContainer != null && chain != parentContainer))
			{
				// dropped elements can have different parents, or have no set parent
				break;
			}

			if (parentContainer == null)
			{
				parentContainer = chain;
			}

			OM8.resetupWithContainer(element, parentContainer);
		}
	}

	public DropCommand(OMAbstractContainerElement container, List<OMAbstractModelElement> elements, ICommand extraCommand,
			boolean replaceElements, Map<OMAbstractModelElement, OMAbstractModelElement> elementsMap)
	{
		this(container, elements, extraCommand, replaceElements);
		// The source model is taken from the first key, in keySet order, whose model is non-null.
		// It then overrides the parent-derived model in execute.
		if (elementsMap != null)
		{
			for (OMAbstractModelElement elementFromMap : elementsMap.keySet())
			{
				OMModel m = elementFromMap.getModel();
				if (m != null)
				{
					this.model = m;
					break;
				}
			}
		}
	}

	@Override
	public boolean isEmpty()
	{
		return elements == null || elements.isEmpty();
	}

	@Override
	public void execute()
	{
		// remove elements that should be replaced
		if (replaceElements)
		{
			for (OMAbstractModelElement element : elements)
			{
				parentContainer.removeModelElement(element);
			}
		}

		// Without a model from the map, the source model is read from parentContainer, which must
		// then be non-null.
		OMModel sourceModel = model != null ? model : ((OMAbstractModelElement)parentContainer).getModel();
		OMModel targetModel = ((OMAbstractModelElement)getContainer()).getModel();

		for (OMAbstractModelElement element : elements)
		{
			if (ResourceManager.hasResources(element))
			{
				copyResourceFiles(sourceModel, targetModel, element);
			}
			for (Object3D o3d : collectObject3Ds(element))
			{
				OMResourceReference resourceRef = o3d.getResourceReference();
				// Only a reference with a file name but no bound element is rebound. The target
				// model's resource is found by name or created, and creation is recorded for undo.
				if (resourceRef != null && resourceRef.getElement() == null)
				{
					String resourceName = resourceRef.getFileName();
					if(resourceName != null && !resourceName.isEmpty())
					{
						OMResource resource = ModelWorkSupport.getFor(targetModel).getResourceManager().find(resourceName);
						if (resource == null)
						{
							NewResourceCommand command = new NewResourceCommand(targetModel, resourceName);
							command.execute();
							resourceCommands.add(command);
							resource = command.getResult();
						}
						o3d.setResourceReference(new ResourceReference(resource));
					}
				}
			}

			// Each newly dropped chart gets one default entry, and a PieChart gets two data items.
			if (element instanceof AbstractOrdinaryChart)
			{
				AbstractOrdinaryChart chart = (AbstractOrdinaryChart)element;
				chart.addDataItem(OM8.newAME(OMDataItem.class, chart));
				if (chart instanceof PieChart)
				{
					chart.addDataItem(OM8.newAME(OMDataItem.class, chart));
				}
			}
			else if (element instanceof AbstractPlot)
			{
				AbstractPlot p = (AbstractPlot)element;
				p.addDatasetExpression(OM8.newAME(OMPlotExpression.class, p));
			}
			else if (element instanceof AbstractTimeChart)
			{
				AbstractTimeChart p = (AbstractTimeChart)element;
				p.addDatasetExpression((OMDataSequenceExpression)OM8.newAME(OMDataSequenceExpression.class, p));
			}
			else if (element instanceof Histogram)
			{
				Histogram h = (Histogram)element;
				h.addHistogramDataExpression(OM8.newAME(OMHistogramExpression.class, h));
			}
			else if (element instanceof Histogram2D)
			{
				Histogram2D h = (Histogram2D)element;
				h.addHistogramDataExpression(OM8.newAME(OMColoredExpression.class, h));
			}

			OMAbstractModelElement ameCont = (OMAbstractModelElement) parentContainer;
			// The original name is captured before renaming so undo can restore it. The element's
			// parent is set to the original container.
			if (replaceElements)
			{
				originalNames.add(element.getName());
				element.setParent(ameCont);
			}
			// The generated name is applied through changeNoFire, then the element joins the
			// target container.
			final String name = ElementCreator.generateName(element);
			ModelUtilities.changeNoFire(element,  e -> e.setName(name));
			ObjModelUtils.addToTargetContainer(getContainer(), element);

			// An Image with no resource references, dropped into a container with a model,
			// triggers an image-file selection dialog.
			if (element instanceof Image && getContainer().getModel() != null && ((Image) element).getImageResourceRefs().isEmpty())
			{
				addImageResources(element);
			}
			if (replaceElements)
			{
				newNames.add(name);
			}
		}

		// The extra and space-type commands run only after every element has been added.
		if(extraCommand != null)
		{
			extraCommand.execute();
		}

		if (spaceTypeCommand != null)
		{
			spaceTypeCommand.execute();
		}
	}

	/**
	 * A container is searched recursively but is not itself included, a bare Object3D yields just
	 * itself, and any other element yields an empty list.
	 */
	private List<Object3D> collectObject3Ds(OMAbstractModelElement element)
	{
		List<Object3D> result = new ArrayList<>();
		if (element instanceof IContainer)
		{
			result.addAll(collectObject3DsIn((IContainer)element));
		}
		else if (element instanceof Object3D)
		{
			result.add((Object3D)element);
		}
		return result;
	}

	private List<Object3D> collectObject3DsIn(IContainer container) {
		// Results from nested containers come first, then the direct Object3D children. A child
		// that is both a container and an Object3D contributes its descendants and itself.
		Stream<Object3D> stream = Stream.concat(
				container.getChildren().stream()
						.filter(element -> element instanceof IContainer)
						.flatMap(element -> collectObject3DsIn((IContainer) element).stream()),
				container.getChildren().stream()
						.filter(element -> element instanceof Object3D)
						.map(element -> (Object3D)element)
		);
		return stream.collect(Collectors.toList());
	}

	private void addImageResources(OMAbstractModelElement element)
	{
		OMModel model = ((OMAbstractModelElement)getContainer()).getModel();
		Image image = (Image)element;
		// Opens a file selection dialog rooted at the model folder. Each chosen path is looked up
		// in the target model's resources or created through a recorded NewResourceCommand.
		List<String> resourcesFiles = ImageFileSelector.selectImageFiles(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getContainer().getModel().getModelFolder());
		for (String resourcePath : resourcesFiles)
		{
			OMResource resource = ModelWorkSupport.getFor(model).getResourceManager().find(resourcePath);
			if (resource == null)
			{
				NewResourceCommand command = new NewResourceCommand(model, resourcePath);
				command.execute();
				resourceCommands.add(command);
				resource = command.getResult();
			}
			image.addImageResourceRef(new ResourceReference(resource));
		}
		// When at least one file was chosen, the image is resized to the original bounds of its
		// first resolved file. orElseThrow throws when no absolute file resolves, and null bounds
		// leave the size unchanged.
		if (resourcesFiles.size() > 0)
		{
			String path = ModelUtilitiesEx.getAbsoluteImageFiles(image).findFirst().orElseThrow();
			Point sizes = FileUtils.getOriginalImageBounds(path);
			if (sizes != null)
			{
				image.setWidth(sizes.x);
				image.setHeight(sizes.y);
			}
		}
	}

	/**
	 * An IOException is logged and shown in an error dialog but not rethrown, so the drop
	 * continues without the copied files.
	 */
	private static void copyResourceFiles(OMModel sourceModel, OMModel targetModel, OMAbstractModelElement element)
	{
		try
		{
			ModelWorkSupport.getFor(targetModel).getResourceManager().copyFilesFromAME(sourceModel.getModelFolder(), element);
		}
		catch (IOException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					DropMessages.ERROR_TITLE, DropMessages.ERROR_PREFIX + e.getMessage());
		}
	}

	@Override
	public void redo()
	{
		boolean fired = MireMexWorkspace.getWorkspace().acquireTransaction();
		try
		{
			// Resource commands are redone first, so resources exist again before the elements are
			// re-added.
			resourceCommands.forEach(ICommand::redo);
			if (replaceElements)
			{
				for (OMAbstractModelElement element : elements)
				{
					parentContainer.removeModelElement(element);
				}
			}

			// Replace mode reuses the names recorded by execute, while other drops get a freshly
			// generated name. indexOf matches the first equal element, so each element is expected
			// to appear once in the list.
			for (OMAbstractModelElement element : elements)
			{
				String name;
				if (replaceElements)
				{
					int ind = elements.indexOf(element);
					name = newNames.get(ind);
				}
				else
				{
					name = ElementCreator.generateName(element);
				}
				ModelUtilities.changeNoFire(element,  e -> e.setName(name));
				ObjModelUtils.addToTargetContainer(getContainer(), element);
			}

			if(extraCommand != null)
			{
				extraCommand.redo();
			}

			if (spaceTypeCommand != null)
			{
				spaceTypeCommand.redo();
			}
		}
		finally
		{
			if (fired)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}

		super.redo();
	}

	@Override
	public void undo()
	{
		boolean fired = MireMexWorkspace.getWorkspace().acquireTransaction();
		try
		{
			// Steps run in the reverse order of redo: space type, then the extra command, then
			// removing the elements, then restoring originals, and finally the resource commands.
			activateEditor();
			if (spaceTypeCommand != null)
			{
				spaceTypeCommand.undo();
			}

			if(extraCommand != null)
			{
				extraCommand.undo();
			}

			for (OMAbstractModelElement element : elements)
			{
				ObjModelUtils.removeFromContainer(element);
			}
			if (replaceElements)
			{
				for (OMAbstractModelElement element : elements)
				{
					int ind = elements.indexOf(element);
					// Each element gets back its original name and its original parent container.
					element.setName(originalNames.get(ind));
					parentContainer.addModelElement(element);
				}
			}
			resourceCommands.forEach(ICommand::undo);
		}
		finally
		{
			if (fired)
			{
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}

		super.undo();
	}

	@Override
	protected void redoEpilogue()
	{
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			// After redo, every dropped element is selected in the open editor.
			editor.getViewer().setSelectionToElements(elements, true);
		}
	}

	public Collection<OMAbstractModelElement> getDroppedElements()
	{
		// Returns a read-only view over the same list, not a copy.
		return Collections.unmodifiableCollection(elements);
	}

	@Override
	public void addExtraCommand(ICommand extraCommand)
	{
		// The command is forwarded only when the current extra command supports extra commands.
		// Otherwise the argument is not stored.
		if (this.extraCommand instanceof IHasExtraCommand)
		{
			((IHasExtraCommand)this.extraCommand).addExtraCommand(extraCommand);
		}
	}
}
