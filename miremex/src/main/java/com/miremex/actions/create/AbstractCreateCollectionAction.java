/*
 * Creates a collection variable inside an agent class to hold a set of selected model elements. It
 * also works out the element type such a collection could use. The action enables itself only
 * while a non-empty structured selection is current. The caller supplies the elements and the
 * element type name up front. createCollection then finds the enclosing OMActiveObjectClass and
 * builds an initializer listing the element names. It places the new variable and adds it through
 * the workspace command stack. getCollectionType and isUniformType return a type name only when
 * every selected element has the same runtime class, and for embedded objects also the same object
 * type name.
 */
package com.miremex.actions.create;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.util.MireMexReflections;

import java.util.Collection;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class AbstractCreateCollectionAction extends Action implements ISelectionChangedListener {
	protected IStructuredSelection selection = null;
	/**
	 * Elements the collection will hold; createCollection reads the first one to locate the owning
	 * agent class, so the collection must not be empty.
	 */
	private Collection<OMAbstractModelElement> elements;
	/**
	 * Type name written to the new variable as its element class, usually the result of
	 * getCollectionType.
	 */
	private String elementClass;

	public AbstractCreateCollectionAction(Collection<OMAbstractModelElement> elements, String elementClass) {
		this.elements = elements;
		this.elementClass = elementClass;
		setText(ActionsMessages.createCollection);
		setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/etool16/CreateCollection.gif"));
	}

	protected final OMCollectionVariable createCollection() {
		OMActiveObjectClass aoc = null;
		// Only the first element's ancestry is searched; the other elements are assumed to live in
		// the same agent class.
		OMAbstractModelElement element = elements.iterator().next();
		// Walks up the parent chain and stops at the nearest ancestor that is an
		// OMActiveObjectClass; if none is found, no variable is created and null is returned.
		while (element.getParent() != null) {
			if (element.getParent() instanceof OMActiveObjectClass) {
				aoc = (OMActiveObjectClass) element.getParent();
				break;
			} else {
				element = element.getParent();
			}
		}
		if (aoc == null) {
			return null;
		}
		OMCollectionVariable newElement = ElementCreator.create(OMCollectionVariable.class, aoc);
		newElement.setElementClass(this.elementClass);
		// Builds the initializer from element names, e.g. elements a, b, c give "{a, b, c}",
		// because the separator is skipped after the last one.
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		int i = 0;
		for (OMAbstractModelElement elem : elements) {
			buf.append(elem.getName());
			if (i < elements.size() - 1) {
				buf.append(", ");
			}
			i++;
		}
		buf.append("}");
		newElement.setInitializerCode(new CodeValue(buf.toString()));
		// X is fixed at 180 and the same 180 is passed to findAvailableY, so the new variable is
		// placed in that column at a free vertical position.
		double y = ModelUtilities.findAvailableY(aoc, 180, -50);
		newElement.setY(y);
		newElement.setX(180);
		// The variable is created by running a create command on the workspace command stack
		// rather than being added to the agent class directly.
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(aoc, newElement);
		MireMexWorkspace.getCommandStack().execute(command);
		return newElement;
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		ISelection selection = event.getSelection();

		// The action stays enabled only for a non-empty structured selection; any other selection
		// clears the stored selection and disables it.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			this.selection = (IStructuredSelection) selection;
			if (this.selection.isEmpty()) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		} else {
			this.selection = null;
			setEnabled(false);
		}
	}
	
	public static String getCollectionType(Collection<OMAbstractModelElement> selectedObjects) {
		OMAbstractModelElement element = selectedObjects.iterator().next();
		// Returns null unless the first element is graphical and is either exactly EmbeddedObject
		// or implements IEngineClassPresenter; a subclass of EmbeddedObject fails the exact class
		// test.
		if (!(element instanceof OMAbstractGraphicalElement)
				|| element.getClass() != EmbeddedObject.class
				&& !IEngineClassPresenter.class.isAssignableFrom(element.getClass())) {
			return null;
		}
		
		Class<? extends OMAbstractModelElement> c = element.getClass();
		String className = null;
		Collection<OMAbstractModelElement> elements = selectedObjects;
		// Embedded objects are named by their object type; other elements use the simple name of
		// the first engine class reported for them, or their own class's simple name when none is
		// reported.
		boolean isEmbedded = c.equals(EmbeddedObject.class);
		if (isEmbedded) {
			className = ((OMEmbeddedObject) element).getObjectTypeName();
		} else {
			Set<?> engineClasses = MireMexReflections.getInstance().getEngineClasses(element);
			if (engineClasses == null || engineClasses.size() <= 0) {
				className = c.getSimpleName();
			} else {
				className = ((Class<?>) engineClasses.iterator().next()).getSimpleName();
			}
		}
		
		// Any mix of runtime classes, or embedded objects of different object types, yields null
		// instead of a name.
		if (!isUniformType(elements, c, isEmbedded, className)) {
			return null;
		}
		
		return className;
	}
	
	private static <T> boolean isUniformType(Collection<OMAbstractModelElement> elements, Class<T> c, boolean isEmbedded, String className) {
		for (OMAbstractModelElement e : elements) {
			if (!c.equals(e.getClass())) { 
				return false;
			}
			// For embedded objects, a matching runtime class is not enough, because the object
			// type name is what the collection declares.
			if (isEmbedded && !((OMEmbeddedObject)e).getObjectTypeName().equals(className)) {
				return false;
			}
		}
		return true;
	}
}
