/*
 * Shows the elements set held by the TemporaryModelElements singleton in a two-column table with a
 * wrapping description label above it. createPartControl builds the widgets, then the actions,
 * which listen to the table selection, then refreshes, adds the menu and toolbar, and finally
 * subscribes to the singleton so that any property change redraws the view. Selections of
 * searchable GIS elements elsewhere in the workbench are mirrored into the table, and
 * double-click, Delete and Ctrl+A are routed to the actions. dispose unregisters the listeners
 * added here.
 */
package com.miremex.views.temporary;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.graphical.markup.gis.ISearchableGISElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View that shows the current set of temporary model elements in a table.
 */

public class TemporaryModelElementView extends ViewPart {


	/**
	 * Element table with temporary elements.
	 */
	private Table elementTable;


	/**
	 * Table viewer.
	 */
	protected TableViewer tableViewer;

	/**
	 * Description label.
	 */
	private Label descriptionLabel;

	/**
	 * Scrollable composite.
	 */
	private ScrolledComposite scrolledComposite;

	/**
	 * Remove action.
	 */
	private TemporaryModelElementRemoveAction removeAction;
	
	/**
	 * Remove all action.
	 */
	private TemporaryModelElementRemoveAllAction removeAllAction;
	
	/**
	 * Show action.
	 */
	private TemporaryModelElementShowAction showAction;
	
	/**
	 * Convert action.
	 */
	private TemporaryModelElementConvertAction convertAction;

	/**
	 * Every property change from the singleton, whatever its name, triggers a full refresh of
	 * description, input and selection.
	 */
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			refreshView();
		}
	};

	/**
	 * Selects the table rows whose wrapped element appears in a selection made elsewhere in the
	 * workbench.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		@SuppressWarnings("unchecked")
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			TemporaryModelElementsSet<?, ?, ?> elementsSet = TemporaryModelElements
					.getInstance().getElementsSet();
			// With no current set there are no rows to match, so the event is ignored.
			if (!(selection instanceof IStructuredSelection) || elementsSet == null) {
				return;
			}

			// collect the selected searchable GIS elements
			Object[] objects = ((IStructuredSelection) selection).toArray();
			// A hash set makes each row lookup a contains call, so matching depends on the
			// elements' equals and hashCode.
			Set<?> set = new HashSet<Object>();
			for(Object obj : objects){
				if(obj instanceof ISearchableGISElement){
					((Set<ISearchableGISElement>)set).add((ISearchableGISElement)obj);
				}
			}
			
			List<TemporaryModelElement<?>> selectedList = new ArrayList<TemporaryModelElement<?>>();
			
			for (TemporaryModelElement<?> element : TemporaryModelElements
				.getInstance().getElementsSet().getElements()) {
				if (set.contains(element.getElement())) {
					selectedList.add(element);
		        }
			}

			// When nothing matches, the table keeps its previous selection rather than clearing
			// it.
			if (selectedList.size() > 0) { // if found something
				tableViewer.setSelection(new StructuredSelection(selectedList));
			}
		}
	};


	/**
	 * Reloads everything from the singleton; with no set the description becomes empty and the
	 * table input null.
	 */
	private void refreshView() {
		TemporaryModelElementsSet<?, ?, ?> elementsSet = TemporaryModelElements
				.getInstance().getElementsSet();
		if (elementsSet != null) {
			setDescription(elementsSet.getDescription());
		} else {
			setDescription("");
		}
		// The input is replaced before the selection is set, so the selection refers to the new
		// rows.
		tableViewer.setInput(elementsSet);
		// Setting the viewer selection notifies the registered actions: a single element is
		// preselected so Remove, Show and Convert become enabled, while any other count clears the
		// selection and disables them.
		if (elementsSet != null && elementsSet.getElements().size() == 1) {
			tableViewer.setSelection(new StructuredSelection((Object) elementsSet.getElements().get(0)));
		} else {
			tableViewer.setSelection(new StructuredSelection());
		}
		tableViewer.refresh();
	}

    /**
     * Static, so the image manager is fetched once when the class loads, which requires the
     * plug-in to be active by then.
     */
    protected static final ImageManager im = ImageManager
            .getInstance(MireMexUIPlugin.getDefault().getBundle());


	/**
	 * Creates all action objects.
	 */
	private void createActions() {
		// Must run after the table viewer exists, because the actions are attached to it as
		// selection listeners.
		final IWorkbenchWindow window = getViewSite().getWorkbenchWindow();

		window.getSelectionService().addSelectionListener(selectionListener);

		removeAction = new TemporaryModelElementRemoveAction(window);
		// Replaces the id given in the action's own constructor.
		removeAction.setId("com.miremex.debug.action.TemporaryModelElementRemoveAction"); //$NON-NLS-1$
        removeAction.setImageDescriptor(im.findImage("icons/etool16/Remove_co.gif")); //$NON-NLS-1$
        removeAction.setDisabledImageDescriptor(im.findImage("icons/dtool16/Remove_co.gif")); //$NON-NLS-1$
        tableViewer.addSelectionChangedListener(removeAction);
		
		// Remove All is not a selection listener; it stays enabled whatever the table selection
		// is.
		removeAllAction = new TemporaryModelElementRemoveAllAction(window);
		removeAllAction.setId("com.miremex.debug.action.TemporaryModelElementRemoveAllAction"); //$NON-NLS-1$
        removeAllAction.setImageDescriptor(im.findImage("icons/etool16/RemoveAll_co.gif")); //$NON-NLS-1$
        removeAllAction.setDisabledImageDescriptor(im.findImage("icons/dtool16/RemoveAll_co.gif")); //$NON-NLS-1$

		showAction = new TemporaryModelElementShowAction(window);
		showAction.setId("com.miremex.debug.action.TemporaryModelElementShowAction"); //$NON-NLS-1$
        showAction.setImageDescriptor(im.findImage("icons/etool16/Goto_co.gif")); //$NON-NLS-1$
        showAction.setDisabledImageDescriptor(im.findImage("icons/dtool16/Goto_co.gif")); //$NON-NLS-1$
        tableViewer.addSelectionChangedListener(showAction);

		convertAction = new TemporaryModelElementConvertAction(window);
		convertAction.setId("com.miremex.debug.action.TemporaryModelElementConvertAction"); //$NON-NLS-1$
        convertAction.setImageDescriptor(im.findImage("icons/etool16/Convert_co.gif"));
        convertAction.setDisabledImageDescriptor(im.findImage("icons/dtool16/Convert_co.gif"));
        tableViewer.addSelectionChangedListener(convertAction);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		scrolledComposite = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL);

		// Zero margins and spacing let the label and the table fill the view edge to edge.
		GridLayout compoGL = new GridLayout(1, false);
		compoGL.marginHeight = 0;
		compoGL.marginWidth = 0;
		compoGL.horizontalSpacing = 0;
		compoGL.verticalSpacing = 0;

		Composite content = new Composite(scrolledComposite, SWT.NONE);
		content.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		content.setLayout(compoGL);
		scrolledComposite.setContent(content);
		// The minimum size is computed before the label and table are added to the content
		// composite.
		scrolledComposite.setMinSize(content.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// create the result label
		descriptionLabel = new Label(content, SWT.WRAP);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		descriptionLabel.setLayoutData(layoutData);
		
		// MULTI lets several rows be selected, so the actions receive arrays of more than one
		// element.
		elementTable = new Table(content, SWT.MULTI | SWT.FULL_SELECTION);
		elementTable.setHeaderVisible(true);
		elementTable.setLinesVisible(true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		elementTable.setLayoutData(gridData);

		tableViewer = new TableViewer(elementTable);
		tableViewer
				.setContentProvider(new TemporaryModelElementContentProvider());
		tableViewer.setLabelProvider(new TemporaryModelElementLabelProvider(
				this));

		// A double-click honours the Show action's enabled state, the same rule as the toolbar
		// button.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (showAction.isEnabled()) {
					showAction.run();
				}
			}
		});
		tableViewer.getControl().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Delete runs Remove only when it is enabled, that is, when the selection is
				// non-empty and holds only temporary elements.
				if (e.keyCode == SWT.DEL) {
					if (removeAction.isEnabled()) {
						removeAction.run();
					}
				}
				// SWT reports letter keys as lowercase character codes, so Ctrl+A is matched
				// against 'a'; it selects every element of the current input.
				if((e.stateMask & SWT.CTRL)==SWT.CTRL && e.keyCode=='a'){
					// The cast assumes the input is an elements set, as set by refreshView or the
					// static show methods.
					TemporaryModelElementsSet<?, ?, ?> is = (TemporaryModelElementsSet<?, ?, ?> )tableViewer.getInput();
					if(is!=null){
						IStructuredSelection sel = new StructuredSelection(is.getElements());
						tableViewer.setSelection(sel);
					}
				}
			}
		});
		
		createColumns();

		// Create the necessary actions
		createActions();
		// Refresh comes after createActions so that the selection it sets reaches the already
		// registered actions.
		refreshView();
		// Create the context menu
		createContextMenu();

		// Create the tool bar
		createToolBar();

		// listen to global event of model change

		TemporaryModelElements.getInstance().addPropertyChangeListener(propertyListener);

	}

	/**
	 * Create the columns
	 */
	private void createColumns() {
		// The first column has no title and is 30 pixels wide; the element column is 700 pixels
		// wide.
		String[] titles = { "", ActionsMessages.elementColumnTitle };
		int[] intialWidths = { 30, 700 };

		TableColumn column;
		for (int i = 0, n = titles.length; i < n; i++) {
			column = new TableColumn(elementTable, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(intialWidths[i]);
			column.setMoveable(true);
			column.setResizable(true);
		}
	}
	/**
	 * Creates the tool bar actions.
	 */
	private void createToolBar() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolBar = bars.getToolBarManager();
		toolBar.add(convertAction);
		toolBar.add(removeAction);
		toolBar.add(removeAllAction);
		toolBar.add(showAction);
	}

	public void setFocus() {
		if (scrolledComposite != null) {
			scrolledComposite.setFocus();
		}
	}


	/**
	 * Sets the description in the label.
	 * 
	 * @param description
	 *            the text displayed in the description label
	 */
	private void setDescription(String description) {
		// The parent is laid out again so the wrapping label's height matches the new text.
		descriptionLabel.setText(description);
		descriptionLabel.getParent().layout();
	}

	/**
	 * Sets the model shown by this view. The view will iterate over model
	 * elements.
	 * 
	 * @param model
	 *            the input model for this view.
	 */
	public void setInput(Object model) {
		// Only the viewer input changes; the description and the singleton's set stay as they
		// were.
		tableViewer.setInput(model);
	}

	/**
	 * Shows temporary element view with current set of temporary model
	 * elements.
	 */
	public static void showTemporaryModelElementResults() {
		final IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		if (page != null) {
			try {
				// showView opens the view or brings an existing one to the front; a
				// PartInitException is logged instead of being thrown.
				IViewPart viewPart = page
						.showView("com.miremex.views.temporary.TemporaryModelElementView");//$NON-NLS-1$

				// The cast relies on the view id naming this class.
				if (viewPart != null) {
					((TemporaryModelElementView) viewPart)
							.setInput(TemporaryModelElements.getInstance().getElementsSet());
				}
			} catch (PartInitException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}


	public static void showTemporaryModelElementResults(
			TemporaryModelElementsSet<?, ?, ?> elementsSet) {
		// The set is stored in the singleton before the view is shown, so the view and its later
		// refreshes read the same set.
		TemporaryModelElements.getInstance().setElementsSet(elementsSet);
		showTemporaryModelElementResults();
	}

	/**
	 * Creates the menu manager for context menu.
	 */
	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt each time it opens, so the agent submenu always reflects the current
		// table selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, tableViewer);
	}

	/**
	 * Add actions to context menu.
	 * 
	 * @param mgr
	 *            the menu manager
	 */
	private void fillContextMenu(IMenuManager mgr) {
		mgr.removeAll();

		mgr.add(convertAction);
		IWorkbenchWindow window = getViewSite().getWorkbenchWindow();
		// The agent submenu is built from the temporary elements in the current table selection.
		TemporaryModelElementCreateAgentAction.addAgentsSubmenu(mgr, (Collection) getSelectedModelElements(tableViewer.getSelection()));

		mgr.add(new Separator());
		mgr.add(removeAction);
		mgr.add(removeAllAction);
		mgr.add(showAction);
	}

	
	/**
	 * Converts internal selection to list of temporary model elements.
	 * Unknown types are removed.
	 * @param selection internal UI selection
	 * @return selected elements.
	 */
	private List<TemporaryModelElement<?>> getSelectedModelElements(ISelection selection) {
		// Objects of other types are skipped rather than disabling anything, unlike the action
		// base class; a non-structured selection gives null.
		if (selection instanceof IStructuredSelection) {
			Object[] objects = ((IStructuredSelection)selection).toArray();
			List<TemporaryModelElement<?>> elements = new ArrayList<TemporaryModelElement<?>>();
			for(Object el : objects){
				if(el instanceof TemporaryModelElement<?>){
					elements.add((TemporaryModelElement<?>)el);
				}
			}
			return elements;
		}
		return null;
	}
	
	
	@Override
	public void dispose() {
		// After the part is disposed, the listeners on the singleton and on the workbench
		// selection service are removed so they no longer call into this view.
		super.dispose();

		TemporaryModelElements ms = TemporaryModelElements.getInstance();

		ms.removePropertyChangeListener(propertyListener);

		getViewSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);

		// Remove All was never added as a table listener, so only these three are removed.
		tableViewer.removeSelectionChangedListener(removeAction);
		tableViewer.removeSelectionChangedListener(showAction);
		tableViewer.removeSelectionChangedListener(convertAction);
	}


}
