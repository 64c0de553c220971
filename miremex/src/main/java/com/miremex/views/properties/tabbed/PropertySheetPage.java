package com.miremex.views.properties.tabbed;

import com.miremex.internal.util.ElementPropertyBuilder;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.properties.ElementPropertiesBuilder;
import com.miremex.properties.PropertiesAnnotationAnalyser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * The page the Properties view shows for the selected model element: a group a section that its
 * properties' entries name, in their order, each group's editors built by
 * {@link ElementPropertiesBuilder} from the section's entries.
 */
public class PropertySheetPage extends Page implements IPropertySheetPage {

	/**
	 * Set while property values are changed from code: the page then does not refresh on each of
	 * those changes.
	 */
	public static boolean disableNotifications = false;

	private IStructuredSelection selection = StructuredSelection.EMPTY;

	private ScrolledComposite scrolled;

	private Composite sections;

	private final List<ElementPropertyBuilder<?>> builders = new ArrayList<>();

	@Override
	public void createControl(Composite parent) {
		// a click in the page of an inactive view (a table's cell editor taking the focus) activates
		// the view, which focuses its page book and its page: the focus stays where it is in the page
		scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL) {
			@Override
			public boolean setFocus() {
				for (Control control = getDisplay().getFocusControl(); control != null; control = control.getParent()) {
					if (control == this) {
						return true;
					}
				}
				return super.setFocus();
			}
		};
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		sections = new Composite(scrolled, SWT.NONE);
		sections.setLayout(new GridLayout());
		scrolled.setContent(sections);
		show();
	}

	@Override
	public Control getControl() {
		return scrolled;
	}

	@Override
	public void setFocus() {
		scrolled.setFocus();
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
			show();
		}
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
			show();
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
		if (sections != null && !sections.isDisposed()) {
			sections.layout(true, true);
			scrolled.setMinSize(sections.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	@Override
	public void dispose() {
		disposeSections();
		super.dispose();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void show() {
		if (sections == null || sections.isDisposed()) {
			return;
		}
		disposeSections();
		if (selection.getFirstElement() instanceof AbstractModelElement element) {
			Map<String, List<PropertyEntry<AbstractModelElement>>> entries = PropertiesAnnotationAnalyser.getSectionsPropertyEntries(element);
			for (Map.Entry<String, List<PropertyEntry<AbstractModelElement>>> section : entries.entrySet()) {
				Group group = new Group(sections, SWT.NONE);
				group.setText(PropertiesAnnotationAnalyser.getSectionTitle(section.getKey()));
				group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				ElementPropertiesBuilder builder = new ElementPropertiesBuilder();
				builder.build(element, section.getValue(), this, group);
				builders.add(builder);
			}
		}
		relayout();
	}

	private void disposeSections() {
		builders.forEach(ElementPropertyBuilder::dispose);
		builders.clear();
		if (sections != null && !sections.isDisposed()) {
			for (Control child : sections.getChildren()) {
				child.dispose();
			}
		}
	}
}
