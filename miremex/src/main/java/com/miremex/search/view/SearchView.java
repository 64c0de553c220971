package com.miremex.search.view;

import com.miremex.help.HelpManager;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.search.SearchResultEntry;
import com.miremex.search.TextSearchVisitor;
import com.miremex.ui.ActionLabels;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;
import com.miremex.views.SelectModelElementObserver;
import com.miremex.views.search.ISearchLocationListener;
import com.miremex.views.search.ISearchLocationProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The Search view: finds a text in the names and code of the elements of the models open in the
 * workspace and lists each property it stands in. Choosing a result tells the listeners of the
 * view (the agent type editors select the element) and the search location listeners (the Java
 * editor selects a match in the Java file it shows).
 */
public class SearchView extends ViewPart implements IModelElementsView, ISearchLocationProvider {

	private final SelectModelElementObserver selectModelElementObserver = new SelectModelElementObserver();

	private final List<ISearchLocationListener> locationListeners = new CopyOnWriteArrayList<>();

	private Text searchText;

	private TableViewer viewer;

	private Label statusLabel;

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		searchText = new Text(container, SWT.SEARCH | SWT.ICON_SEARCH);
		searchText.setMessage(ActionLabels.SEARCH_PLACEHOLDER);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button searchButton = new Button(container, SWT.PUSH);
		searchButton.setText(ActionLabels.SEARCH_PLACEHOLDER);
		SelectionAdapter search = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search(searchText.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				search(searchText.getText());
			}
		};
		searchText.addSelectionListener(search);
		searchButton.addSelectionListener(search);

		statusLabel = new Label(container, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		viewer = new TableViewer(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				SearchResultEntry entry = (SearchResultEntry) element;
				return entry.getElement().getName() + " - " + entry.getPropertyNameMessage() + " (" + entry.getMatchCount() + ")";
			}
		});
		viewer.addSelectionChangedListener(event -> choose((IStructuredSelection) event.getSelection()));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), HelpManager.SEARCH_VIEW_HELP_CONTEXT_ID);
	}

	/**
	 * Lists the properties of the open models' elements that the text stands in.
	 */
	public void search(String text) {
		searchText.setText(text);
		TextSearchVisitor visitor = new TextSearchVisitor(text.trim());
		MireMexWorkspace.getGlobalContext().accept(visitor, true);
		List<SearchResultEntry> results = visitor.getResults();
		viewer.setInput(results);
		int matches = results.stream().mapToInt(SearchResultEntry::getMatchCount).sum();
		statusLabel.setText("'" + text.trim() + "': " + matches + " / " + results.size());
	}

	/**
	 * @return the results listed
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	private void choose(IStructuredSelection selection) {
		if (!(selection.getFirstElement() instanceof SearchResultEntry entry)) {
			return;
		}
		selectModelElementObserver.notifyListeners(selection);
		for (ISearchLocationListener listener : locationListeners) {
			listener.locate(entry.getElement());
			SearchIndicator match = entry.getMatchIndicators().get(0);
			if (match.getOffsetAbsolute() >= 0) {
				listener.locate(match, entry.getMatchCount());
			}
		}
	}

	@Override
	public void setFocus() {
		searchText.setFocus();
	}

	@Override
	public void addSelectModelElementListener(ISelectModelElementListener listener) {
		selectModelElementObserver.addSelectModelElementListener(listener);
	}

	@Override
	public void removeSelectModelElementListener(ISelectModelElementListener listener) {
		selectModelElementObserver.removeSelectModelElementListener(listener);
	}

	@Override
	public void addLocationListener(ISearchLocationListener listener) {
		locationListeners.add(listener);
	}

	@Override
	public void removeLocationListener(ISearchLocationListener listener) {
		locationListeners.remove(listener);
	}
}
