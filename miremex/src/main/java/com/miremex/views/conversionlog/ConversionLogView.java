/*
 * Shows the shared conversion log in a table, with a label above it listing the models involved.
 * createPartControl builds the widgets, wires in the content and label providers, loads the
 * entries from ConversionLog and listens for its change events. Each event reloads the input,
 * recomputes whether more than one model is present, and refreshes. Double-clicking a single entry
 * that has an element passes it to the registered location listeners. The static
 * showConversionResults methods store new entries in the log and then find or open the view, or
 * hand off to the window advisor when no page is active.
 */
package com.miremex.views.conversionlog;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ModelLogEntry;
import com.miremex.util.ErrorHandlingUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings(
{ "restriction" })
public class ConversionLogView extends ViewPart implements ILogEntryLocationProvider
{
	private Table table;
	protected TableViewer tableViewer; // util class, supports OO Table
	private final List<ILogEntryLocationListener> locationListeners = new ArrayList<ILogEntryLocationListener>();
	private Label messageLabel;
	// True when the entries span more than one distinct model; the label provider reads it to
	// prefix element names.
	private boolean showModelNames;

	private IDoubleClickListener doubleClickListener = new IDoubleClickListener()
	{
		public void doubleClick(DoubleClickEvent p_event)
		{
			IStructuredSelection oeselection = (IStructuredSelection) p_event.getSelection();
			// Multi-selections and empty selections are ignored.
			if (oeselection.size() == 1)
			{
				// The cast relies on the viewer holding only ModelLogEntry rows.
				ModelLogEntry oeLogEntry = (ModelLogEntry) oeselection.getFirstElement();
				if (oeLogEntry.getElement() != null)
				{
					for (ILogEntryLocationListener listener : locationListeners)
					{
						listener.locale(oeLogEntry);
					}
				}
			}
		}
	};

	private PropertyChangeListener logChangeListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The viewer's input is set before showModelNames is recomputed, so the explicit
			// refresh is what makes the labels pick up the new flag.
			tableViewer.setInput(ConversionLog.getInstance().getLogEntries());
			Set<OMModel> models = collectModels(currentEntries());
			showModelNames = models.size() > 1;
			tableViewer.refresh();
			updateModelNamesLabel(models);
		}
	};
	private ScrolledComposite scrolledComposite;

	@Override
	public void createPartControl(Composite parent)
	{
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		Composite panel = new Composite(scrolledComposite, SWT.NONE);
		panel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		panel.setLayout(gl);

		scrolledComposite.setContent(panel);
		scrolledComposite.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		messageLabel = new Label(panel, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		messageLabel.setLayoutData(gd);

		table = new Table(panel, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// FILL_BOTH lets the table take all the space below the message label.
		Object dataL = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(dataL);

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ConversionLogContentProvider());
		tableViewer.setLabelProvider(new ConversionLogLabelProvider(this));
		tableViewer.addDoubleClickListener(doubleClickListener);
		createColumns();

		// The table is filled before the listener is registered, so the first display does not
		// wait for a log event.
		setInput(ConversionLog.getInstance().getLogEntries());
		// Removed in dispose, because the handler uses tableViewer.
		ConversionLog.getInstance().addPropertyChangeListener(logChangeListener);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(scrolledComposite, "com.miremex.core.LogView");
	}

	/**
	 * Create the columns
	 */
	private void createColumns()
	{
		String[] titles =
		{ "", DialogMessages.objectColumnTitle, DialogMessages.messageColumnTitle };
		// Widths follow the column order that the label provider indexes: icon, object, message.
		int[] widthes =
		{ 30, 200, 500 };
		for (int i = 0, n = titles.length; i < n; i++)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(widthes[i]);
			column.setMoveable(true);
			column.setResizable(true);
		}
	}

	@Override
	public void setFocus()
	{
		if (scrolledComposite != null)
		{
			scrolledComposite.setFocus();
		}
	}

	public void setInput(Object p_input)
	{
		// The input must be a List of ModelLogEntry. showModelNames is set before setInput, because
		// setting the input makes the viewer ask for labels.
		Set<OMModel> models = collectModels((List<? extends ModelLogEntry>) p_input);
		showModelNames = models.size() > 1;
		tableViewer.setInput(p_input);
		updateModelNamesLabel(models);
	}

	public void addLogEntryLocationListener(ILogEntryLocationListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("listener is null");
		// A listener already present is not added a second time.
		synchronized (locationListeners)
		{
			if (!locationListeners.contains(listener))
			{
				locationListeners.add(listener);
			}
		}
	}

	public void removeLogEntryLocationListener(ILogEntryLocationListener listener)
	{
		synchronized (locationListeners)
		{
			locationListeners.remove(listener);
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// After disposal no log events reach the handler.
		ConversionLog.getInstance().removePropertyChangeListener(logChangeListener);
	}

	private void updateModelNamesLabel(Set<OMModel> models)
	{
		StringBuffer sb = new StringBuffer();
		// The limit is checked before appending, so 11 names are shown before " ...". With 12 named
		// models, the label lists 11 names and then " ...". HashSet order decides which names
		// appear.
		int maxNamesCount = 10;
		int count = 0;
		for (OMModel m : models)
		{
			// Models with no name or an empty name are skipped and do not count toward the limit.
			if (m == null || m.getName() == null || m.getName().length() == 0) continue;
			if (count > maxNamesCount)
			{
				sb.append(" ...");
				break;
			}
			// "; " separates names and is never put before the first one.
			if (sb.length() != 0) sb.append("; ");
			sb.append(m.getName());
			++count;
		}
		messageLabel.setText(sb.toString());
		// The label is laid out again because a wrapped label's height can change with its text.
		messageLabel.getParent().layout();
	}

	private Set<OMModel> collectModels(List<? extends ModelLogEntry> input)
	{
		// A HashSet removes duplicate models, so two entries from the same model count once toward
		// showModelNames.
		Set<OMModel> models = new HashSet<OMModel>();
		for (ModelLogEntry le : input)
		{
			if (le.getModel() != null)
			{
				models.add(le.getModel());
			}
		}
		return models;
	}

	private List<? extends ModelLogEntry> currentEntries()
	{
		// An empty list when there is no input keeps collectModels from looping over null.
		if (tableViewer.getInput() != null)
		{
			return (List<? extends ModelLogEntry>) tableViewer.getInput();
		}
		return new ArrayList<ModelLogEntry>();
	}

	public static void showConversionResults(IWorkbenchPage wp)
	{
		// An open instance of the view is reused; the view is opened only when none is found.
		IViewPart pl = wp.findView("com.miremex.views.conversionlog.ConversionLogView");
		if (pl == null)
		{
			try
			{
				pl = wp.showView("com.miremex.views.conversionlog.ConversionLogView");
			}
			catch (PartInitException e)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				return;
			}
		}
		((ConversionLogView) pl).setInput(ConversionLog.getInstance().getLogEntries());
	}

	public static void showConversionResults(List<? extends ModelLogEntry> p_logEntries)
	{
		// Storing the entries first keeps them in the log even when no page is open. The log's
		// event also refreshes an already open view through its listener.
		ConversionLog.getInstance().setLogEntries(p_logEntries);

		IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage wp = ww.getActivePage();
		if (wp != null)
		{
			showConversionResults(wp);
		}
		else
		{
			// With no active page, showing the view is handed to the window advisor.
			MireMexWorkbenchWindowAdvisor.postponeLogView();
		}
	}

	// Read by the label provider for each name cell.
	public boolean isShowModelNames()
	{
		return showModelNames;
	}
}
