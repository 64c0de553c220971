/*
 * Wraps one model element as an Eclipse editor input, taking the displayed name from the element's
 * model and exposing the element through getAdapter. A persistable is offered only when the
 * element is in the workspace. Equality and hash code depend only on the wrapped element, so
 * inputs wrapping equal elements count as the same input.
 */
package editor;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for associating MireMex editor with a model element
 * @param <T> Type of model element that this editor input is associated with.
 */
public abstract class AbstractEditorInput<T extends OMAbstractModelElement> implements IEditorInput, IPersistableElement {
	
	private final T element;
	
	public AbstractEditorInput(T element) {
		this.element = element;
	}
	
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		String name = "";
		// The name stays empty when either the element or its model is null.
		if (element != null && element.getModel() != null) 
			name = element.getModel().getName();
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return ModelUtilities.isInWorkspace(element) ? this : null;
	}

	@Override
	public void saveState(IMemento memento) {
		
	}

	public T getElement() {
		return element;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class c) {
		if (c.equals(OMAbstractModelElement.class) || 
			c.equals(AbstractModelElement.class))
			return getElement();
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Any subclass instance passes this check, so inputs of different subclasses wrapping
		// equal elements compare equal.
		if (!AbstractEditorInput.class.isInstance(obj))
			return false;
		return Objects.equals(((AbstractEditorInput)obj).getElement(), element);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(element);
	}
}
