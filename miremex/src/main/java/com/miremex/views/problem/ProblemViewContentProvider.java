/*
 * Supplies problem indicators to a table viewer, chosen by a filter: all indicators under the
 * input element, those under the indicatables in the current workbench selection, or those under
 * the model resolved from that selection. Model property events, workbench selection events,
 * preference changes and the end of an execution never refresh the viewer directly; each goes
 * through scheduleRefresh. That method merges bursts of requests into one delayed UI job. The job
 * refreshes the viewer, which makes it call getElements again to rebuild the indicator list, then
 * updates the status line and may hide the view. Warnings are dropped unless the show-warnings
 * preference is on.
 */
package com.miremex.views.problem;

import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.preferences.MireMexPreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * A content provider which collect 'indicatable' objects grouping them into the
 * container
 */
public class ProblemViewContentProvider implements ICommandStackListener, 
	PropertyChangeListener, IStructuredContentProvider, ISelectionListener
{
	private OMAbstractModelElement modelElement;
	private Viewer viewer;
	private boolean filtering = false;
	private boolean showWarnings = false; 
	private OMModel model;
	private ProblemView problemView;

	private IWorkbenchPage workbenchPage;
	private ProblemsFilterTypeEnum filterType = ProblemsFilterTypeEnum.all;
	private ISelection selection;
	private List<IIndicatable> selectedIndicatables = new ArrayList<IIndicatable>();
	/**
	 * Removal events that, like child added or removed, mark a refresh as required rather than
	 * scheduling one at once.
	 */
	private static final List<String> refreshEvents = Arrays.asList(new String[]{
    		"Statistics Removed",
    		"Histogram Data Expression Removed",
    		"Abstract Plot Data Item Removed",
    		"Custom Expression Removed",
    		"Ordinary Chart Data Item Removed",
    		"Colored Condition Expression Removed",
    		"Histogram 2d Data Expression Removed",
    		"Dataset Expression Removed"
	});
	
	/** Determines if refresh is required during model execution */
	protected boolean refreshRequired = false;
	
	/** Whether a refresh job is currently scheduled */
	private Boolean refreshScheduled = false;
	
	/** Guards refreshScheduled */
	private final Object refreshLock = new Object();
	
	/** Collection of indicators */
	private List<Indicator> indicators; 

	/**
	 * Constructor
	 */
	public ProblemViewContentProvider(ProblemView problemView, TableViewer viewer,
			IWorkbenchPage workbenchPage, OMAbstractModelElement modelElement)
	{
		this.problemView = problemView;
		this.modelElement = modelElement;
		this.workbenchPage = workbenchPage;
		
		// Add a selection listener
		if (workbenchPage != null)
		{
			this.workbenchPage.addSelectionListener(this);
			// Reads the selection already present, so the bySelection list has content before the
			// first selection event arrives.
			ISelection selection = workbenchPage.getSelection();
			if (selection instanceof IStructuredSelection)
			{
				collectSelectedIndicatables((IStructuredSelection) selection);
			}
		}
	
		this.viewer = viewer;
		// These registrations, together with the page selection listener, are undone in dispose.
		MireMexWorkspace.getCommandStack().addCommandStackListener(this);
		ModelUtilities.addPropertyChangeListener(modelElement, this);
		this.showWarnings = MireMexPreferences.getPreferenceStore().getBoolean(
			"MireMex.ShowWarnings");
	}
		
	/**
	 * Implementation of interface PropertyChangeListener
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		// Test for ADDED/REMOVED
		if (propertyName.equals("Indicators changed") 
			|| propertyName.equals("Indicator added")
			|| propertyName.equals("Indicator removed"))
		{
			// Indicator changes always schedule a refresh, whatever the source of the event.
			scheduleRefresh();
		}
		// Refresh the data structure in case when child is added or removed
	   	else if (propertyName.equals("Child added") 
	   		|| propertyName.equals("Child removed")
	    		|| refreshEvents.contains(propertyName)) 
	    {
	    	// Clean up the selected indicatables when disposing a model
	    	if (propertyName.equals("Child removed")
	    		&& evt.getOldValue() instanceof OMModel)
	    	{
	   			// Dropping the selected indicatables keeps bySelection from still reading
	   			// indicators of the removed model's elements.
	   			selectedIndicatables.clear();
	    	}
	    	
			// Only WorkspaceContext events refresh at once; others merely set refreshRequired, so
			// their refresh waits for endExecution.
			if (evt.getSource() instanceof WorkspaceContext)
				scheduleRefresh();
			
	    	refreshRequired = true;
	    }
	}
	
	/**
	 * Workbench page selection event handler. The selection 
	 * variable is accessed from filtersChanged
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Stored even when the filter ignores it, so filtersChanged can replay it later; under the
		// all filter nothing else happens.
		this.selection = selection;
		// Parse the selection for the problem reference		
		if (filterType == ProblemsFilterTypeEnum.bySelection 
			&& selection instanceof IStructuredSelection)
		{
			collectSelectedIndicatables((IStructuredSelection) selection);
			scheduleRefresh();
		}
		if (filterType == ProblemsFilterTypeEnum.byModel 
				&& selection instanceof IStructuredSelection) 
		{
			resolveModelFromSelection((IStructuredSelection) selection);
			scheduleRefresh();
		}
	}
		
	/**
	 * Handles change of filters by feeding active workbench
	 * selection to {@link #selectionChanged(IWorkbenchPart, ISelection)} with activated filters.
	 */
    public void filtersChanged() {
        // With no recorded selection, a filter change has no effect here.
        if (selection != null) {
            this.filtering = true;
            selectionChanged(null, selection);
            this.filtering = false;
        }
    }

	private void collectSelectedIndicatables(IStructuredSelection selection) 
	{
		// The list is replaced, not extended; a selection with no indicatables leaves it empty, so
		// bySelection shows no rows.
		selectedIndicatables.clear();
		//Get the list of selected elements
		for (Object elem : selection)
		{
			if (elem instanceof IIndicatable)
				selectedIndicatables.add((IIndicatable)elem);
		}
	}

	private void resolveModelFromSelection(IStructuredSelection selection)
	{
		// For example, a selection of a group inside an element of model A, followed by an element
		// of model B, resolves to A; a selection of plain non-model objects keeps the earlier
		// model.
		OMModel previous = model;
		model = null;
		for (Object element: selection)
		{
			resolveModel(element);
			// The first element that resolves to a model wins, and a selection with no model
			// element keeps the previous model.
			if (model != null)
				break;
		}
		if (model == null)
			model = previous;
	}
	
	private void resolveModel(Object object)
	{
		// Groups are climbed through their parents until a model element is reached; other object
		// types leave the model unchanged, and a null getModel result lets the loop try the next
		// element.
		if (object instanceof OMAbstractModelElement)
			model = ((OMAbstractModelElement)object).getModel();
		else if (object instanceof AbstractGroup)
			resolveModel(((AbstractGroup)object).getParent());
	}
		
	public void setFilterProblems(ProblemsFilterTypeEnum problemsToFilter)
	{
		// Only stores the type; the selected indicatables and model are brought up to date by the
		// next selectionChanged or filtersChanged call.
		this.filterType = problemsToFilter;
	}
	
	public void setShowWarnings(boolean showWarnings)
	{
		this.showWarnings = showWarnings;
		// Persisted under the same key the constructor reads, so the choice holds for later
		// instances.
		MireMexPreferences.getPreferenceStore().setValue(
			"MireMex.ShowWarnings", showWarnings);
		scheduleRefresh();
	}
	/**
	 * Returns the collected indicators
	 */
	public List<Indicator> getIndicators() {
		return indicators;
	}

	/**
	 * Implementation of interface IStructuredContentProvider
	 */
	public Object[] getElements(Object inputElement)
	{
		// Reusing the list means getIndicators always returns the result of the latest getElements
		// call.
		if(indicators == null)
			indicators = new LinkedList<Indicator>();
		else
			indicators.clear();
				
		switch (filterType)
		{
			case all:
			{
				addIndicators(ModelUtilities.getIndicators(modelElement , true));
				break;
			}
			case bySelection:
			{
				for(IIndicatable indicatable : selectedIndicatables) 
					addIndicators(ModelUtilities.getIndicators(indicatable, true));
			    break;
			}
			case byModel:
			{
			  	// With no resolved model the byModel filter yields an empty table.
			  	if (model != null)
					addIndicators(ModelUtilities.getIndicators(model, true));
				break;
			}
		}
		return indicators.toArray();
	}
		
	/**
	 * Handle dispose
	 */
	public void dispose()
	{
		if (modelElement != null)
			ModelUtilities.removePropertyChangeListener(modelElement, this);
		if (workbenchPage != null)
			workbenchPage.removeSelectionListener(this);
		
		// Remove object from observing the command stack
		MireMexWorkspace.getCommandStack().removeCommandStackListener(this);
	}
	
	/**
	 * Handle changes in the viewers input
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		this.viewer = viewer;
		if (this.modelElement != null)
			ModelUtilities.removePropertyChangeListener(this.modelElement, this);
		// The new input must be an OMAbstractModelElement or null, or the cast fails.
		this.modelElement = (OMAbstractModelElement) newInput;
		if (this.modelElement != null)
			ModelUtilities.addPropertyChangeListener(this.modelElement, this);
	}
		
	/**
	 * Conditional to refresh the viewer, only if it has not been disposed
	 */
	void scheduleRefresh()
	{		
		// Under the lock at most one job is pending; requests made before it runs are absorbed by
		// it.
		synchronized (refreshLock)
		{
			if (! refreshScheduled)
			{
				UIJob refreshJob = new UIJob("Problem View Refresh")
				{

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						synchronized (refreshLock)
						{
							try
							{
								// The control may be disposed during the scheduling delay, in
								// which case the job does nothing.
								if (viewer != null && !viewer.getControl().isDisposed())
								{
									viewer.refresh();
									if(indicators != null)
										problemView.refreshStatusLine(indicators);
									hideViewIfEmpty();
								}
								
							} finally
							{
								// Cleared in finally so a failing refresh does not block every
								// later refresh.
								refreshScheduled = false;
							}
							return Status.OK_STATUS;
						}
					}
				};
				// The 500 ms delay lets a burst of events collapse into a single refresh.
				refreshJob.schedule(500);
				refreshScheduled = true;
			}
		}
	}

	/**
	 * Called when the execution starts
	 */
	public void startExecution()
	{
		// Reset so that only changes made during this execution trigger the refresh at its end.
		refreshRequired = false;
	}
	
	/**
	 * Called when the execution ends
	 */
	public void endExecution()
	{
		if (refreshRequired)
			scheduleRefresh();
	}

	/**
	 * StackChanged() handler
	 */
	public void stackChanged()
	{
		// intentionally left empty
	}
	
	private void hideViewIfEmpty() {
		boolean hideOnNoProblems = MireMexPreferences.getPreferenceStore().getBoolean(
			"HideProblemView");
		
		// The view hides only when the list is empty, the HideProblemView preference is on, the
		// filter is all and no filter replay is in progress; an empty bySelection result keeps it
		// open.
		if ((indicators == null || indicators.isEmpty()) && hideOnNoProblems && filterType == ProblemsFilterTypeEnum.all && !filtering) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.hideView(page.findView("com.miremex.views.problem.ProblemView"));
		}
	}
	
	private void addIndicators(Collection<Indicator> toAdd) {
		// For example, with warnings hidden, an input of two errors and one warning adds only the
		// two errors.
		if (!showWarnings) {
				for (Indicator ind : toAdd) {
					if (ind.getType() != IndicatorTypeEnum.WARNING) {
						this.indicators.add(ind);
					}
				}
			} else {
				this.indicators.addAll(toAdd);
			}
	}
}
