/*
 * Keeps each active object class's container links matched to the classes that embed it, reacting
 * to child added and child removed events and to a full refresh. Most paths end in
 * updateContainerLinks, which drops stale or repeated links and then calls addContainerLinks to
 * create the missing ones and lay them out left to right. Each event picks a set of affected
 * classes, usually a class plus its callees from DependenciesUtils, and refreshes every class in
 * that set.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ContainerElementFactory;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ContainerLinkManager extends AbstractWorkspaceManager
{
	public ContainerLinkManager(WorkspaceContext context)
	{
		super(context);
	}
	
	@Override
	public void propertyChangeImpl(PropertyChangeEvent propertyChangeEvent)
	{
		String property = propertyChangeEvent.getPropertyName();
		Object source = propertyChangeEvent.getSource();
		Object oldValue = propertyChangeEvent.getOldValue();
		Object newValue = propertyChangeEvent.getNewValue();

		if ("Child added".equals(property))
		{
			if (newValue instanceof OMModel)
			{
				// Rebuilds links for every class of the newly added model, then clears its dirty
				// flag so those link edits leave it unmarked.
				updateModelContainerLinks((OMModel)newValue);
				((OMModel)newValue).setDirty(false);
			}
			else if (newValue instanceof OMEmbeddedObject && source instanceof OMActiveObjectClass)
			{
				OMActiveObjectClass owner = (OMActiveObjectClass) source;
				OMEmbeddedObject embeddedObject = (OMEmbeddedObject) newValue;
				OMClassReference aocReference = embeddedObject.getAocReference();
				// This path only adds links, and only when the embedded class resolves and sits
				// directly in the same model as the class now embedding it.
				if (! aocReference.isResolved()) return;
				OMActiveObjectClass root = (OMActiveObjectClass) aocReference.getElement();
				if (! (root.getParent() instanceof OMModel)) return;
				OMModel rootModel = (OMModel) root.getParent();
				if (! rootModel.equals(owner.getModel())) return;
				Set<OMActiveObjectClass> ownerCallers = new TreeSet<OMActiveObjectClass>();
				DependenciesUtils.findCallers(owner, ownerCallers);
				ownerCallers.add(owner);
				Set<OMActiveObjectClass> callees = new TreeSet<OMActiveObjectClass>();
				DependenciesUtils.findCallees(root,callees);
				//must be updated for the parent class as well
				addContainerLinks(root,ownerCallers);
				// The embedding class and its callers are linked from the embedded class and from
				// each of its callees; addContainerLinks skips targets that are already linked.
				for (OMActiveObjectClass aoc : callees)
				{
					addContainerLinks(aoc,ownerCallers);
				}
			}
			else if (newValue instanceof OMActiveObjectClass)
			{
				//perhaps expensive but simple and reliable way to update structure
				OMActiveObjectClass addedAoc = (OMActiveObjectClass) newValue;
				Set<OMActiveObjectClass> series = new TreeSet<OMActiveObjectClass>();
				DependenciesUtils.findCallees(addedAoc,series);
				series.add(addedAoc);
				for (OMActiveObjectClass aoc : series)
				{
					updateContainerLinks(aoc);
				}
			}
		}
		else if ("Child removed".equals(property))
		{
			if (oldValue instanceof OMActiveObjectClass)
			{
				//perhaps expensive but simple and reliable way to update structure
				Set<OMActiveObjectClass> series = new HashSet<OMActiveObjectClass>();
				// Gathers each embedded class that resolves directly inside the event's source
				// model, plus its callees; a class already gathered is skipped so it is not walked
				// again.
				for (OMEmbeddedObject embeddedObject : ((OMActiveObjectClass) oldValue).getEmbeddedObjects())
				{
					OMClassReference aocReference = embeddedObject.getAocReference();
					if (! aocReference.isResolved()) continue;
					OMActiveObjectClass root = (OMActiveObjectClass) aocReference.getElement();
					if (! (root.getParent() instanceof OMModel)) continue;
					if (! (root.getParent() == source)) continue;
					if (series.contains(root)) continue;
					series.add(root);
					DependenciesUtils.findCallees(root, series);
				}
				for (OMActiveObjectClass aoc : series)
				{
					updateContainerLinks(aoc);
				}
			}
			else if (oldValue instanceof OMEmbeddedObject)
			{
				OMEmbeddedObject deletedEmbeddedObject = (OMEmbeddedObject) oldValue;
				OMClassReference aocReference = deletedEmbeddedObject.getAocReference();
				// No model check is made here: the embedded class and its callees are recomputed,
				// which removes links whose target is no longer among their callers.
				if (! aocReference.isResolved()) return;
				OMActiveObjectClass root = (OMActiveObjectClass) aocReference.getElement();
				//perhaps expensive but simple and reliable way to update structure
				Set<OMActiveObjectClass> series = new HashSet<OMActiveObjectClass>();
				DependenciesUtils.findCallees(root,series);
				series.add(root);
				for (OMActiveObjectClass aoc : series)
				{
					updateContainerLinks(aoc);
				}
			}
		}
	}
	
	@Override
	public void updateAll()
	{
		for(OMModel model : context.getModels())
		{
			updateModelContainerLinks(model);
		}
	}

	private static void updateModelContainerLinks(OMModel model)
	{
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses())
		{
			updateContainerLinks(aoc);
		}
	}

	public static void updateContainerLinks(OMActiveObjectClass aoc)
	{
		if(aoc.getModel() == null) return;
		Set<OMActiveObjectClass> calleesAndItself = new TreeSet<OMActiveObjectClass>();
		DependenciesUtils.findCallers(aoc, calleesAndItself);
		Set<OMContainerLink> linksForDeletion = new HashSet<OMContainerLink>();
		Set<OMActiveObjectClass> definedSet = new HashSet<OMActiveObjectClass>();
		for (OMContainerLink link : aoc.getContainerLinks())
		{
			OMClassReference aocReference = link.getAocReference();
			// A link is deleted when its reference is null or unresolved, when its target is
			// outside the set filled by findCallers, or when an earlier link already has the same
			// target; of two links to class B, only the first stays. Removal waits until the scan
			// ends.
			if(aocReference == null || ! aocReference.isResolved() || ! calleesAndItself.contains(aocReference.getElement()))
				linksForDeletion.add(link);

			if (aocReference == null || !aocReference.isResolved())
				linksForDeletion.add(link);
			else
			{
				OMActiveObjectClass calleesAOC = (OMActiveObjectClass) aocReference.getElement();
				if (! calleesAndItself.contains(calleesAOC))
					linksForDeletion.add(link);

				if (definedSet.contains(calleesAOC))
					linksForDeletion.add(link);
				else definedSet.add(calleesAOC);
			}
		}
		for (OMContainerLink link : linksForDeletion)
		{
			aoc.removeModelElement(link);
		}
		// Any target left without a link, including one whose broken or duplicate link was just
		// removed, then gets a new link.
		addContainerLinks(aoc,calleesAndItself);
	}

	private static void addContainerLinks(OMActiveObjectClass aoc, Set<? extends OMActiveObjectClass> callersAOC)
	{
		// New links continue to the right of the rightmost existing one, 100 apart: with no links
		// the first goes to x = 50 with -100 as the reference Y; with links at x 50 and 150, new
		// ones go to 250, 350 and so on.
		double requiredRadiusOffset = 100;
		double initOffset = 50;
		double maxXCoord = initOffset - requiredRadiusOffset;
		double correspondingY = -requiredRadiusOffset;

		for (OMContainerLink link : aoc.getContainerLinks())
		{
			if (link.getX() > maxXCoord)
			{
				maxXCoord = link.getX();
				correspondingY = link.getY();
			}
		}

		double xCoord = maxXCoord + requiredRadiusOffset;
		for (OMActiveObjectClass callerAOC : callersAOC)
		{
			if (DependenciesUtils.hasContainerLink(aoc, callerAOC)) continue;

			OMContainerLink link = ContainerElementFactory.create(OMContainerLink.class, aoc);
			String name = callerAOC.getName();
			// The name is the caller's name with a lowercased first letter, so "Truck" becomes
			// "truck"; an empty name makes substring(0, 1) throw.
			name = name.substring(0, 1).toLowerCase() + name.substring(1);
			link.setName(name);
			String freeName = aoc.getFreeElementName(name);
			// When the name is already taken in aoc, getFreeElementName returns another name; the
			// link keeps the taken name and is excluded from the build instead.
			if (!name.equals(freeName))
			{
				link.setExcludeFromBuild(true);
			}

			link.setAocReference(new ClassReference(callerAOC));
			link.setX(xCoord);
			// findAvailableY is given the column x and the Y of the rightmost existing link.
			link.setY(ModelUtilities.findAvailableY(aoc, xCoord, correspondingY));
			xCoord += requiredRadiusOffset;

			aoc.addModelElement(link);
		}
	}
}
