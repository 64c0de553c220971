/*
 * Copies selected model elements to an SWT clipboard as clones. isCopyToClipboardAllowed decides
 * whether a selection may be copied. copyToClipboard expands the selection with folder contents
 * and children, clones every element, restores links among the clones through CloneSupport, and
 * stores the clone array under ObjectTransfer. Action-chart elements are cloned along their whole
 * following chain, including branch and loop bodies.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IFolderElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class EditUtils {
	/**
	 * Returns false as soon as any element is of a kind that cannot be copied; an empty selection
	 * returns true. Presentations and shadows are allowed only together with their owner or
	 * parent, GIS markups only when attached to a map, and fake point nodes never.
	 */
	public static boolean isCopyToClipboardAllowed(Collection<?> selection) {
		return selection.stream()
			.noneMatch(obj -> obj instanceof Frame
				|| obj instanceof OMModel
				|| obj instanceof WorkspaceContext
				|| obj instanceof AbstractGroup
				|| obj instanceof Scale
				|| obj instanceof OMContainerLink
				|| obj instanceof AbstractAreaMarkup && ((OMAbstractModelElement) obj).getParent() instanceof Services
				|| obj instanceof Slope
				|| obj instanceof IDatabaseElement
				|| obj instanceof RunConfiguration
				|| obj instanceof OMResource
				|| (obj instanceof AbstractGISMarkup && ((AbstractGISMarkup)obj).getGISMap()==null)
				|| (obj instanceof EmbeddedObjectPresentation && !selection.contains(((EmbeddedObjectPresentation)obj).getOwner()))
				|| (obj instanceof OMShadow && !selection.contains(((OMShadow)obj).getParent()))
				|| (obj instanceof PointNode && ((PointNode)obj).isFakeNode())
			);
	}

	public static void copyToClipboard(IStructuredSelection selection) {
		copyToClipboard(selection, MireMexWorkspace.getClipboard());
	}

	@SuppressWarnings("unchecked")
	private static void collectActionClones(OMAbstractActionElement action, Map<OMAbstractModelElement, OMAbstractModelElement> clones) {
		if (action != null) {
			clones.put(action, (OMAbstractModelElement) CloneSupport.clone(action));
			if (action instanceof Decision) {
				collectActionClones(((Decision) action).getTrueAction(), clones);
				collectActionClones(((Decision) action).getFalseAction(), clones);
			} else if (action instanceof AbstractLoop) {
				collectActionClones(((AbstractLoop) action).getBodyAction(), clones);
			}
			collectActionClones(action.getNext(), clones);
		}
	}

	@SuppressWarnings("unchecked")
	public static void copyToClipboard(IStructuredSelection selection, Clipboard clipboard) {
		// Cleared first, so a selection that yields no clones leaves the clipboard empty rather
		// than holding older content.
		clipboard.clearContents();
		Transfer transfer = ObjectTransfer.getInstance();
		List<OMAbstractModelElement> userSelection = new ArrayList<>(selection.toList());
		// Folder contents are added before children are collected, so addChilds also sees the
		// elements inside folders.
		userSelection.addAll(addFoldersContent(userSelection));
		userSelection.addAll(CloneSupport.addChilds(userSelection));
		Map<OMAbstractModelElement, OMAbstractModelElement> clones = createOrigToCloneMapWithRelations(userSelection);
		// Only the clones are stored, in the map's insertion order.
		Object content[] = clones.values().toArray();
		if (content.length > 0) {
			clipboard.setContents(new Object[] { content }, new Transfer[] { transfer });
		}
	}

	public static List<OMAbstractModelElement> addFoldersContent(Collection<OMAbstractModelElement> userSelection) {
		List<OMAbstractModelElement> folderObjects = new ArrayList<>();
		for (OMAbstractModelElement obj : userSelection) {
			if (obj instanceof OMFolder) {
				folderObjects.addAll(addFolderContent((OMFolder)obj));
			}
		}
		return folderObjects;
	}

	/**
	 * Recurses into nested folders and adds each nested folder's contents before the folder
	 * itself. Example: folder F holding subfolder G (which holds x), then y, yields [x, G, y]; F
	 * itself is not added. Every folder element is cast to OMAbstractModelElement.
	 */
	public static List<OMAbstractModelElement> addFolderContent(OMFolder objects) {
		List<OMAbstractModelElement> folderObjects = new ArrayList<>();
		for (IFolderElement element : objects.getFolderElements()) {
			if (element instanceof OMFolder) {
				folderObjects.addAll(addFolderContent((OMFolder)element));
			}
			folderObjects.add((OMAbstractModelElement) element);
		}
		return folderObjects;
	}

	/**
	 * Clones elements into a map from original to clone, in input order, skipping frames,
	 * container links and non-model objects. Action charts, loops and decisions are cloned with
	 * their whole chain through collectActionClones. Only after all clones are in the map is each
	 * original's recorded folder passed to CloneSupport.fixClonesFolder and the relations between
	 * clones restored.
	 */
	public static Map<OMAbstractModelElement, OMAbstractModelElement> createOrigToCloneMapWithRelations(Collection<?> elements) {
		Iterator<?> it = elements.iterator();
		Map<OMAbstractModelElement, OMAbstractModelElement> clones = new LinkedHashMap<>(elements.size(), 0.75f);
		Map<IFolderElement, OMFolder> folderElements = new HashMap<>(elements.size(), 0.75f);
		while (it.hasNext()) {
			Object origObj = it.next();
			boolean paste = !(origObj instanceof OMActionChart || origObj instanceof AbstractLoop || origObj instanceof Decision);
			// Taken for action charts, loops and decisions; every other object goes to the plain
			// clone branch.
			if (!paste && origObj instanceof OMActionChart || origObj instanceof AbstractLoop || origObj instanceof Decision)
			{
				OMAbstractActionElement action = (OMAbstractActionElement)origObj;
				collectActionClones(action, clones);
			}
			else if (origObj instanceof OMAbstractModelElement && !(origObj instanceof Frame) && !(origObj instanceof OMContainerLink))
			{
				OMAbstractModelElement element = (OMAbstractModelElement) origObj;
				OMAbstractModelElement clone = null;
				clone = CloneSupport.clone(element);

				// Custom distributions and robots keep the parent of the original
				if (clone instanceof OMCustomDistribution || clone instanceof OMRobot) {
					clone.setParent(element.getParent());
				}
				clones.put(element, clone);
				// Maps folder elements to their folders
				if (origObj instanceof IFolderElement) {
					folderElements.put((IFolderElement)origObj, ((IFolderElement)origObj).getFolder());
				}
			}
		}
		CloneSupport.fixClonesFolder(clones,folderElements);
		CloneSupport.DEFAULT.restoreClonesRelations(clones);
		return clones;
	}

}
