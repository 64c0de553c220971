package com.miremex.views.properties.tabbed;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * The property sheet page the IDE shows for the selected model elements: their properties, read
 * and edited through the property sources that the object model's property source factory makes.
 */
public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage implements IPropertySourceProvider {

	/**
	 * Set while property values are changed from code: the page then does not refresh on each of
	 * those changes.
	 */
	public static boolean disableNotifications = false;

	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public PropertySheetPage() {
		setPropertySourceProvider(this);
	}

	@Override
	public IPropertySource getPropertySource(Object object) {
		if (object instanceof OMAbstractModelElement) {
			Object source = OMBasicWorkPreferences.getPropertySourceFactory().createPropertySource((OMAbstractModelElement) object);
			if (source instanceof IPropertySource) {
				return (IPropertySource) source;
			}
		}
		return object instanceof IPropertySource ? (IPropertySource) object : Adapters.adapt(object, IPropertySource.class);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		}
		super.selectionChanged(part, selection);
	}

	/**
	 * @return the elements the page shows
	 */
	public IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * Shows the property values and their error indicators again.
	 */
	public void indicatorRefresh() {
		if (!disableNotifications) {
			refresh();
		}
	}

	/**
	 * @return the section of the shown elements' properties
	 */
	public ISection getSections() {
		return this::indicatorRefresh;
	}

	/**
	 * Lays the page out again after its sections changed.
	 */
	public void relayout() {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.getParent().layout(true, true);
		}
	}
}
