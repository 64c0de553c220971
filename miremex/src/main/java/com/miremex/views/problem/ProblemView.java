/*
 * An Eclipse view that lists the problem indicators of the global workspace context in a
 * three-column table, with a status label above it. createPartControl builds the toolbar and menu
 * actions, then the label, viewer and context menu; the content provider is given this view, the
 * viewer, the page and the context. Double-clicking a row picks a location kind from the indicator
 * and calls locateProblem. locateProblem opens the Properties view or a Java editor and then
 * notifies every registered IProblemLocationListener. Actions for showing warnings and for two
 * mutually exclusive filters push settings into the content provider, and some of them persist
 * their state in the preference store.
 */
package com.miremex.views.problem;

import com.miremex.ImageManager;
import com.miremex.actions.StatusLineProblemsToolbar;
import com.miremex.actions.StatusLineToolbar;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ProblemView extends ViewPart {
	private ProblemViewContentProvider contentProvider;
	private ProblemViewLabelProvider labelProvider;

	private TableViewer viewer;

	private Table table;
	private Composite container;
	private Label statusLabel;

	/**
	 * Duplicates are kept out by addProblemLocationListener, and locateProblem notifies listeners
	 * in the order they were added.
	 */
	private List<IProblemLocationListener> locationListeners = new ArrayList<IProblemLocationListener>();

	/**
	 * Index 0 is the untitled narrow column; indexes 1 and 2 are the only headers that sort when
	 * clicked.
	 */
	static final String[] columnTitles = new String[] { "", DialogMessages.problemColumnTitle, DialogMessages.locationColumnTitle };
	
	/**
	 * The checks set a precedence: property location, then GE, then Java source. An indicator with
	 * several locations is located only by the first one that matches.
	 */
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				// The assert only runs when assertions are enabled; otherwise the first element is
				// used regardless. The table is created without SWT.MULTI, so a selection holds a
				// single row.
				assert ((IStructuredSelection) selection).size() == 1;
				Indicator firstElement = (Indicator) ((IStructuredSelection) selection).getFirstElement();
				if (firstElement.hasPropertyLocation()) {
					locateProblem(firstElement, IProblemLocationListener.LOCATE_IN_PROPERTIES);
				} else if (firstElement.hasGELocation()) {
					locateProblem(firstElement, IProblemLocationListener.LOCATE_IN_GE);
				} else if (firstElement.hasJavaSourceLocation()) {
					locateProblem(firstElement, IProblemLocationListener.LOCATE_IN_JAVA_SOURCE);
				} else {
					// Indicators with none of the three locations are only reported on standard
					// error, and no listener is notified.
					System.err.println("Problem can't be located:" + firstElement);
				}
			}
		}
	};

	/**
	 * The action fields are set by field initializers during construction, so they already exist
	 * here. The status label is created before the table so it sits above the table in the
	 * one-column GridLayout, and the viewer must exist before the context menu is attached.
	 */
	public void createPartControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		IActionBars bars = getViewSite().getActionBars();

		IToolBarManager toolbarManager = bars.getToolBarManager();
		// Add autoopen, "show warnings" and filters to the toolbar and the context menu

		AutoOpenAction autoOpenAction = new AutoOpenAction();
		toolbarManager.add(autoOpenAction);
		bars.getMenuManager().add(autoOpenAction);

		toolbarManager.add(showWarningsAction);
		bars.getMenuManager().add(showWarningsAction);

		toolbarManager.add(filterProblemsAction);
		bars.getMenuManager().add(filterProblemsAction);

		toolbarManager.add(filterByModelAction);
		bars.getMenuManager().add(filterByModelAction);

		createStatusLabel(container);
		createViewer(container);

		createContextMenu(viewer.getControl());

		// getIndicators can return null, and refreshStatusLine calls size() on its list, so the
		// status line is only filled when indicators are present.
		if (contentProvider.getIndicators() != null) {
			refreshStatusLine(contentProvider.getIndicators());
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.miremex.core.ProblemsView"); //$NON-NLS-1$
	}

	private void createViewer(Composite parent) {
		table = createTable(parent);

		viewer = new TableViewer(table);

		WorkspaceContext globalContext = MireMexWorkspace.getGlobalContext();

		// The page is passed in, and dispose later removes the content provider from that page as
		// a selection listener.
		contentProvider = new ProblemViewContentProvider(this, viewer, getSite().getPage(), globalContext);
		labelProvider = new ProblemViewLabelProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);

		// The input is set after both providers so the first fill of the table uses them.
		viewer.setInput(globalContext);
		viewer.addDoubleClickListener(this.doubleClickListener);
	}

	private void createStatusLabel(Composite parent) {
		// status label
		statusLabel = new Label(parent, SWT.NONE);
		GridData statusLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		statusLabel.setLayoutData(statusLayoutData);
	}

	private Table createTable(Composite parent) {
		Table table = new Table(parent, SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalSpan = 2;
		gridData.verticalAlignment = GridData.FILL;
		table.setLayoutData(gridData);
		TableLayout layout = new TableLayout();
		table.setLayout(layout);

		// The first column has weight 0 and a minimum width of 22, so it stays at 22 pixels. The
		// other two columns share the remaining width 30:10; for example, 400 spare pixels give
		// roughly 300 and 100, subject to the minimum width of 40.
		layout.addColumnData(new ColumnWeightData(0, 22, false));
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setText(columnTitles[0]);
		tc.setAlignment(SWT.LEFT);
		tc.setResizable(true);

		layout.addColumnData(new ColumnWeightData(30, 40, true));
		tc = new TableColumn(table, SWT.NONE);
		tc.setText(columnTitles[1]);
		tc.setAlignment(SWT.LEFT);
		tc.setResizable(true);

		tc.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			public void widgetSelected(SelectionEvent e) {
				sortByColumn(e, 1);
			}
		});

		layout.addColumnData(new ColumnWeightData(10, true));
		tc = new TableColumn(table, SWT.NONE);
		tc.setText(columnTitles[2]);
		tc.setAlignment(SWT.LEFT);
		tc.setResizable(true);

		tc.addSelectionListener(new SelectionAdapter() {

			/**
			 * {@inheritDoc}
			 */
			public void widgetSelected(SelectionEvent e) {
				sortByColumn(e, 2);
			}
		});
		return table;
	}

	/**
	 * Clicking the current sort column flips the direction, and clicking another column makes it
	 * the sort column with SWT.UP. For example, clicking Problem gives UP, clicking it again gives
	 * DOWN, and then clicking Location gives UP on Location.
	 */
	private void sortByColumn(SelectionEvent e, int column) {
		TableColumn currentTableColumn = viewer.getTable().getSortColumn();

		TableColumn newTableColumn = (TableColumn) e.widget;
		int newDirection = viewer.getTable().getSortDirection();
		if (currentTableColumn == newTableColumn) {
			newDirection = newDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			viewer.getTable().setSortColumn(newTableColumn);
			newDirection = SWT.UP;
		}

		viewer.getTable().setSortDirection(newDirection);

		// A new sorter is installed on each click, and installing it makes the viewer re-sort with
		// the new column and direction.
		viewer.setSorter(new ColumnSorter(newDirection, column));
	}

	@Override
	public void dispose() {
		try {
			IWorkbenchPartSite site = this.getSite();
			if (site != null) {
				IWorkbenchPage page = site.getPage();
				if (page != null) {
					if (contentProvider != null) {
						page.removeSelectionListener(contentProvider);
					}
				}
			}
			table.dispose();
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		super.dispose();
	}

	/**
	 * Passing the focus request to the container.
	 */
	public void setFocus() {
		// container is null until createPartControl has run.
		if (container != null) {
			container.setFocus();
		}
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	private void createContextMenu(Control control) {
		// setRemoveAllWhenShown empties the menu before each display, so the listener re-adds the
		// "additions" group every time. Contributions registered through registerContextMenu are
		// placed in that group.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator("additions"));
			}
		});
		control.setMenu(menuMgr.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuMgr, viewer);
	}

	public void addProblemLocationListener(IProblemLocationListener locationListener) {
		// contains uses equals, so adding a listener that is already present does nothing.
		if (!locationListeners.contains(locationListener)) {
			locationListeners.add(locationListener);
		}
	}

	public void removeProblemLocationListener(IProblemLocationListener locationListener) {
		// Removing a listener that is not registered leaves the list unchanged.
		locationListeners.remove(locationListener);
	}

	/**
	 * Only the properties and Java source kinds have built-in handling here; LOCATE_IN_GE and
	 * other values are only passed on to the listeners. Listeners are notified even when showView
	 * fails, because that exception is caught and logged.
	 */
	public void locateProblem(Indicator ind, int locatedIn) {
		if (locatedIn == IProblemLocationListener.LOCATE_IN_PROPERTIES) {
			try {
				// The indicator is registered as the active one before the Property Sheet is
				// shown.
				IndicatorManager.setActiveIndicator(ind);
				getSite().getPage().showView("org.eclipse.ui.views.PropertySheet");
			} catch (PartInitException ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			}
		} else if (locatedIn == IProblemLocationListener.LOCATE_IN_JAVA_SOURCE) {
			OMAbstractModelElement element = ind.getElement();
			// An OMJavaClass uses its own overload; any other element is opened with null as the
			// third argument.
			if (element instanceof OMJavaClass) {
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), (OMJavaClass) element);
			} else {
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), element, null);
			}

		}

		for (IProblemLocationListener listener : locationListeners) {
			listener.locateProblem(ind, locatedIn);
		}
	}

	/**
	 * Requires a non-null list. Only ERROR and WARNING indicators are counted, and other types are
	 * ignored. For example, 2 errors and 3 warnings give errorsCountFormat(2) + ", " +
	 * warningsCountFormat(3). A non-empty list with neither type leaves the label empty.
	 */
	public void refreshStatusLine(List<Indicator> indicatorList) {
		String text = "";

		// An empty list shows the no-problems text rather than an empty label.
		if (indicatorList.size() == 0) {
			text = ErrorMessages.noProblemsText;
		} else {
			int errorCount = 0;
			int warningCount = 0;
			for (Indicator ind : indicatorList) {
				if (IndicatorTypeEnum.ERROR.equals(ind.getType())) {
					errorCount++;
				} else if (IndicatorTypeEnum.WARNING.equals(ind.getType())) {
					warningCount++;
				}
			}
			StringBuffer sb = new StringBuffer();
			if (errorCount > 0) {
				sb.append(String.format(ErrorMessages.errorsCountFormat, errorCount));
			}
			if (warningCount > 0) {
				if (errorCount > 0) {
					sb.append(", ");
				}
				sb.append(String.format(ErrorMessages.warningsCountFormat, warningCount));
			}
			text = sb.toString();
		}
		statusLabel.setText(text);

		// The status line item can be wrapped in a SubContributionItem, so it is unwrapped to
		// reach the toolbar itself.
		IContributionItem item = MireMexApplication.getStatusLineManager().find("Status Line Views");
		if (item instanceof SubContributionItem) {
			item = ((SubContributionItem) item).getInnerItem();
		}
		if (item instanceof StatusLineToolbar) {
			((StatusLineProblemsToolbar) item).updateStatusLine(indicatorList);
		}
	}

	private final ShowWarningsAction showWarningsAction = new ShowWarningsAction();

	/**
	 * The check state is only set when it differs, so a call from the action's own run, where the
	 * state is already toggled, leaves the action as it is. Callers outside the view update both
	 * the content provider and the button.
	 */
	public void setShowWarnings(boolean showWarnings) {
		((ProblemViewContentProvider) viewer.getContentProvider()).setShowWarnings(showWarnings);

		if (showWarningsAction.isChecked() != showWarnings) {
			showWarningsAction.setChecked(showWarnings);
		}
	}

	private final IAction filterProblemsAction = new FilterProblemsAction();
	private final IAction filterByModelAction = new FilterByModelAction();

	/**
	 * The initial check state comes from the "MireMex.ShowWarnings" preference, and run does not
	 * write that preference back.
	 */
	private final class ShowWarningsAction extends Action {
		public ShowWarningsAction() {
			setText(ActionsMessages.showWarningsActionText);
			setToolTipText(ActionsMessages.showWarningsActionText);
			setImageDescriptor(showWarningsImage);

			setChecked(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowWarnings"));
		}

		@Override
		public void run() {
			ProblemView.this.setShowWarnings(this.isChecked());
		}
	}

	/**
	 * Starts unchecked in every new view and is not persisted. Checked means filtering
	 * bySelection; unchecked means all.
	 */
	private final class FilterProblemsAction extends Action {
		public FilterProblemsAction() {
			setText(ActionsMessages.filterProblemsActionText);
			setToolTipText(ActionsMessages.filterProblemsActionText);
			setImageDescriptor(filterProblemsImage);
			// Passing false short-circuits the test in the overridden setChecked. This matters
			// because filterByModelAction is still null while this constructor runs from its field
			// initializer.
			setChecked(false);
		}

		@Override
		public void run() {
			((ProblemViewContentProvider) viewer.getContentProvider())
					.setFilterProblems(this.isChecked() ? ProblemsFilterTypeEnum.bySelection
							: ProblemsFilterTypeEnum.all);

			// The content provider is told the filters changed only after the new filter type has
			// been set.
			contentProvider.filtersChanged();
			
		}

		@Override
		public void setChecked(boolean checked) {
			// Checking this action clears the other filter action, but that action's run is not
			// called. The content provider's filter type therefore comes only from the run of the
			// action the user toggled.
			if (checked && filterByModelAction.isChecked()) {
				filterByModelAction.setChecked(false);
			}
			super.setChecked(checked);
		}
	}

	private final class FilterByModelAction extends Action {
		public FilterByModelAction() {
			setText(ActionsMessages.filterByModelActionText);
			setToolTipText(ActionsMessages.filterByModelActionText);
			setImageDescriptor(filterModelImage);
			// filterProblemsAction is initialized one line earlier, so the overridden setChecked
			// can read it here. This call also writes the same preference value back.
			setChecked(MireMexPreferences.getPreferenceStore().getBoolean("FilterProblemsByModel"));
		}

		@Override
		public void run() {
			((ProblemViewContentProvider) viewer.getContentProvider())
					.setFilterProblems(this.isChecked() ? ProblemsFilterTypeEnum.byModel
							: ProblemsFilterTypeEnum.all);
			contentProvider.filtersChanged();
		}

		@Override
		public void setChecked(boolean checked) {
			// Mutual exclusion mirrors FilterProblemsAction: checking this clears the other,
			// without running it.
			if (checked && filterProblemsAction.isChecked()) {
				filterProblemsAction.setChecked(false);
			}
			// The "FilterProblemsByModel" preference is written on every setChecked call,
			// including the one made when the other filter clears this one.
			MireMexPreferences.getPreferenceStore().setValue("FilterProblemsByModel", checked);
			super.setChecked(checked);
		}
	}

	/**
	 * Rows are compared by the label text of one column, using the sorter's comparator, and the
	 * result is then adjusted for the direction.
	 */
	private class ColumnSorter extends ViewerSorter {
		private int direction;
		private int column;

		public ColumnSorter(int direction, int column) {
			this.direction = direction;
			this.column = column;
		}

		/**
		 * {@inheritDoc}
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int rc = 0;
			// With no label provider, every pair compares equal and the order is left as it is.
			if (labelProvider == null)
				return rc;
			String s1 = labelProvider.getColumnText(e1, column);
			String s2 = labelProvider.getColumnText(e2, column);

			rc = getComparator().compare(s1, s2);
			return adjustForDirection(direction, rc);
		}

		/**
		 * For SWT.UP the result is inverted: 1 becomes -1 and any other nonzero value becomes 1.
		 * Any other direction passes rc through unchanged. For example, "a" against "b" gives -1,
		 * which becomes 1 under UP, so "b" sorts first.
		 */
		private int adjustForDirection(int direction2, int rc) {
			if (rc == 0)
				return rc;
			if (direction2 != SWT.UP) {
				return rc;
			}
			return rc == 1 ? -1 : 1;
		}
	}

	/**
	 * Autoopen action: stores whether the problem view is opened automatically.
	 */
	private final class AutoOpenAction extends Action {
		public AutoOpenAction() {
			setText(ActionsMessages.autoOpenActionText);
			setToolTipText(ActionsMessages.autoOpenActionText);
			setImageDescriptor(autoOpenImage);
			setChecked(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ProblemViewAutoOpen"));
		}

		@Override
		public void run() {
			// Only the preference is written; within this class it is read only to set the initial
			// check state.
			MireMexPreferences.getPreferenceStore().setValue("MireMex.ProblemViewAutoOpen", this.isChecked());
		}
	}
	
	//
	// Static Fields
	//

	/* The filter by active page action image. */
	private static final ImageDescriptor filterProblemsImage = ImageManager.getInstance(
	MireMexUIPlugin.getDefault().getBundle()).findImage("filterProblems", ImageManager.ImageType.TOOLBAR);

	/* The filter by model action image. */
	private static final ImageDescriptor filterModelImage = ImageManager.getInstance(
	MireMexUIPlugin.getDefault().getBundle()).findImage("filterModel", ImageManager.ImageType.TOOLBAR);

	/* The show warnings action image. */
	private static final ImageDescriptor showWarningsImage = ImageManager.getInstance(
	MireMexUIPlugin.getDefault().getBundle()).findImage("ShowWarnings", ImageManager.ImageType.TOOLBAR);

	/* The auto open action image. */
	private static final ImageDescriptor autoOpenImage = ImageManager.getInstance(
	MireMexUIPlugin.getDefault().getBundle()).findImage("ProblemsViewAutoOpen", ImageManager.ImageType.TOOLBAR);
}
