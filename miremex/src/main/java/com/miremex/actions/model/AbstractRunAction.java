/*
 * Provides the shared base for experiment-launch actions that run a chosen experiment through
 * perform and offer a drop-down of experiments. The static listLastLaunchedExperiments keeps
 * recently launched experiments from oldest to newest and is shared by all subclasses. It is saved
 * to the preference store as numbered ids and reloaded when empty. Each time a menu is shown it is
 * rebuilt: recent experiments newest first, then a separator and the remaining buildable
 * experiments of open models. A workspace listener drops deleted or build-excluded experiments
 * from the recent list and their menu items.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Super class for run experiment actions
 */
public abstract class AbstractRunAction extends AbstractSimpleAction implements IMenuCreator
{

	private Menu menu;
	private Menu controlMenu;
	/**
	 * Static and ordered oldest to newest: the last element is the most recently launched
	 * experiment, which runWithEvent runs by default.
	 */
	protected static List<IExperiment> listLastLaunchedExperiments = new LinkedList<IExperiment>();

	/**
	 * Per-instance cache of menu items so that an item can be disposed when its experiment is
	 * removed or a new item is made for it.
	 */
	private final Map<IExperiment, ActionContributionItem> itemsByExperiment = new HashMap<IExperiment, ActionContributionItem>();

	/**
	 * Default constructor
	 */
	public AbstractRunAction()
	{
		init();
	}

	/**
	 * Constructs an action for given workbench window
	 *
	 * @param window The IWorkbeanchWindow gives us access to the Shell and the Selection
	 */
	public AbstractRunAction(IWorkbenchWindow window)
	{
		super(window, 4);
		init();
	}


	private PropertyChangeListener listener;
	protected void init()
	{
		init(this);
	}

	protected void init(IAction action)
	{
		// Makes the given action show this object's menus, so init(IAction) can attach the same
		// drop-down to another action.
		action.setMenuCreator(this);
		synchronized (this)
		{
			// The null check under the lock registers the workspace listener once per instance
			// even if init runs again for another action.
			if (listener == null)
			{
				listener = e -> {
					// A removed experiment is dropped directly; a removed model drops each of its
					// experiments, refreshing titles for each.
					if (e.getPropertyName().equals("Child removed"))
					{
						Object o = e.getOldValue();
						if (o instanceof IExperiment)
						{
							listLastLaunchedExperiments.remove(o);
							refreshTitles();
							disposeItem((IExperiment)o);
						}
						else if (o instanceof OMModel)
						{
							((OMModel)o).getAllExperiments().forEach(exp -> {
								listLastLaunchedExperiments.remove(exp);
								refreshTitles();
								disposeItem(exp);
							});
						}
					}
					else if (e.getPropertyName().equals("Exclude From Build") &&
							e.getSource() instanceof IExperiment && Boolean.TRUE.equals(e.getNewValue()))
					{
						// Only a change to true is handled, so an experiment leaves the recent
						// list when it is newly excluded from the build.
						IExperiment exp = (IExperiment)e.getSource();
						listLastLaunchedExperiments.remove(exp);
						refreshTitles();
						disposeItem(exp);
					}
				};
				MireMexWorkspace.getGlobalContext().addPropertyChangeListener(listener);
			}
		}

		// Drops recent entries whose model is not open.
		pruneRemovedExperiments();
	}

	@Override
	public Menu getMenu(Menu parent)
	{
		if (menu != null)
		{
			// Disposes the menu from the previous call before building a new one for the parent.
			menu.dispose();
		}
		menu = new Menu(parent);
		attachMenuListener(menu);
		fillMenu(menu);
		return menu;
	}


	private void fillMenu(Menu menu)
	{
		List<IExperiment> listLast = listLastLaunchedExperiments;
		if (listLast.isEmpty())
		{
			// An empty list is refilled from the preferences; only ids that match an experiment in
			// an open model come back.
			listLast.addAll(loadLastLaunched());
		}
		pruneRemovedExperiments();
		listLast = listLastLaunchedExperiments;
		if (!listLast.isEmpty())
		{
			List<IExperiment> experiments = listLast;
			// Walks from the end, so the most recently launched experiment is at the top of the
			// menu.
			ListIterator<IExperiment> it = experiments.listIterator(experiments.size());
			while (it.hasPrevious())
			{
				IExperiment experiment = it.previous();
				ActionContributionItem item = createItem(experiment);
				item.fill(menu, -1);
			}
		}
		else
		{
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(ActionsMessages.noRecentExperimentsText);
			item.setEnabled(false);
		}

		boolean separatorAdded = false;
		WorkspaceContext ctx = MireMexWorkspace.getGlobalContext();
		if (ctx != null)
		{
			for (OMModel mdl : ctx.getModels())
			{
				@SuppressWarnings("unchecked")
				JointCollection<IExperiment> experiments = new JointCollection<IExperiment>(
						mdl.getSimulationExperiments(),
						mdl.getOptimizationExperiments(),
						mdl.getParamVariationExperiments(),
						mdl.getCompareRunsExperiments(),
						mdl.getCustomExperiments(),
						getTestExperiments(mdl));
				for (IExperiment experiment : experiments)
				{
					// Skips experiments excluded from the build and those already listed in the
					// recent section, so none appears twice.
					if (((OMAbstractModelElement)experiment).isExcludeFromBuild() || listLastLaunchedExperiments.contains(experiment))
					{
						continue;
					}

					ActionContributionItem item = createItem(experiment);
					// The separator is added just before the first non-recent item, so there is
					// none when every experiment is recent or excluded.
					if (!separatorAdded)
					{
						new Separator().fill(menu, -1);
						separatorAdded = true;
					}
					item.fill(menu, -1);
				}
			}
		}

	}

	private ActionContributionItem createItem(final IExperiment experiment)
	{
		Action action = new Action()
		{
			@Override
			public void run()
			{
				perform(experiment);
			}
		};
		// The label is "model / experiment"; String.valueOf prints a null model name as "null".
		action.setText(new StringBuilder(String.valueOf(experiment.getModel().getName())).append(" / ").append(experiment.getName()).toString());
		// Icons exist for the optimization, parameter variation and compare-runs types; every
		// other type, including custom and test experiments, uses the simulation icon.
		action.setImageDescriptor(
				im.findImage(
						experiment instanceof OMOptimizationExperiment ? "icons/obj16/OptimizationExperiment_obj.gif" :
								experiment instanceof OMParamVariationExperiment? "icons/obj16/ParamVariationExperiment_obj.gif":
									experiment instanceof OMCompareRunsExperiment? "icons/obj16/CompareRunsExperiment_obj.gif":
										"icons/obj16/SimulationExperiment_obj.gif"
						)
				);
		ActionContributionItem item = new ActionContributionItem(action);
		// Disposes any earlier item for this experiment before the new one replaces it in the
		// cache.
		disposeItem(experiment);
		itemsByExperiment.put(experiment, item);
		return item;
	}

	private void disposeItem(IExperiment experiment)
	{
		if (itemsByExperiment.containsKey(experiment))
		{
			itemsByExperiment.get(experiment).dispose();
			itemsByExperiment.remove(experiment);
		}
	}

	private void attachMenuListener(final Menu menu)
	{
		menu.addMenuListener(new MenuAdapter()
		{
			@Override
			public void menuShown(MenuEvent e)
			{
				// Every item is disposed and the menu refilled each time it opens, so it reflects
				// the current recent list and open models.
				MenuItem[] items = ((Menu)e.widget).getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].dispose();
				}
				fillMenu(menu);
			}
		});
	}

	@Override
	public Menu getMenu(Control parent)
	{
		if (controlMenu != null)
		{
			controlMenu.dispose();
		}
		controlMenu = new Menu(parent);
		attachMenuListener(controlMenu);
		fillMenu(controlMenu);
		return controlMenu;
	}

	private static void pruneRemovedExperiments()
	{
		// drop experiments of models that are no longer open
		Set<OMModel> ctx = MireMexWorkspace.getGlobalContext().getModels().stream().collect(Collectors.toSet());

		// Built as a set so each check of an experiment's model is a hash lookup.
		listLastLaunchedExperiments.removeIf(exp -> !ctx.contains(exp.getModel()));
	}

	/**
	 * Moves experiment to the end of list (the most recently launched one)
	 *
	 * @param experiment a IExperiment
	 */
	public final static void addLastLaunchedExperiment(IExperiment experiment)
	{
		// Moves an existing entry to the end instead of adding a duplicate: [A, B, C] with A
		// launched becomes [B, C, A]. The list is then saved.
		List<IExperiment> list = listLastLaunchedExperiments;
		if (list.contains(experiment))
		{
			list.remove(experiment);
			list.add(experiment);
		}
		else
		{
			list.add(experiment);
		}

		refreshTitles();
		saveLastLaunched();

	}

	private final static void saveLastLaunched()
	{
		List<IExperiment> list = listLastLaunchedExperiments;
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		Integer count = 0;
		for (IExperiment experiment : list)
		{
			// Writes ids under keys com.miremex.experiment0 upward in list order, then zeroes the
			// following keys until one already reads 0; for example going from 5 saved ids to 3
			// clears keys 3 and 4 and stops at 5.
			store.setValue("com.miremex.experiment" + count.toString(), experiment.getId());
			count++;
		}
		while (store.getLong("com.miremex.experiment" + count.toString()) != 0)
		{
			store.setValue("com.miremex.experiment" + count.toString(), 0L);
			count++;
		}
	}

	private static List<IExperiment> loadLastLaunched()
	{
		List<IExperiment> list = new LinkedList<IExperiment>();
		List<IExperiment> list_all = collectAllExperiments();
		// A null from collectAllExperiments means no open model has any experiment, and the result
		// is an empty list.
		if (list_all != null)
		{
			Map<Long, IExperiment> list_all_map = new HashMap<Long, IExperiment>();
			for (IExperiment experiment : list_all)
			{
				list_all_map.put(((OMAbstractModelElement)experiment).getId(), experiment);
			}
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			Integer count = 0;
			Boolean flag = true;
			// stored ids are read until the first missing (zero) entry
			while (flag)
			{
				Long id = store.getLong("com.miremex.experiment" + count.toString());
				if (id != 0)
				{
					// Ids without a match among open experiments are skipped, but the key counter
					// still advances past them.
					if (list_all_map.containsKey(id))
					{
						list.add(list_all_map.get(id));
					}
					count++;
				}
				else
				{
					flag = false;
				}
			}
		}
		return list;
	}

	private static List<IExperiment> collectAllExperiments()
	{
		List<IExperiment> allExperiments = new LinkedList<IExperiment>();
		WorkspaceContext ctx = MireMexWorkspace.getGlobalContext();
		for (OMModel mdl : ctx.getModels())
		{
			@SuppressWarnings("unchecked")
			JointCollection<IExperiment> experiments = new JointCollection<IExperiment>(
					mdl.getSimulationExperiments(),
					mdl.getOptimizationExperiments(),
					mdl.getParamVariationExperiments(),
					mdl.getCompareRunsExperiments(),
					mdl.getCustomExperiments(),
					getTestExperiments(mdl));
			allExperiments.addAll(experiments);
		}
		if (allExperiments.isEmpty())
		{
			// Returns null instead of an empty list when nothing was found; loadLastLaunched
			// checks for this.
			allExperiments = null;
		}

		return allExperiments;
	}

	private static void refreshTitles()
	{
		// Resets the titles of the run, debug and profile actions after the recent list changes.
		RunExperimentAction.resetTitle();
		DebugExperimentAction.resetTitle();
		ProfileExperimentAction.resetTitle();
	}

	@Override
	public void dispose()
	{
		// Called whenever a menu item or tool item showing this action is disposed, while the
		// action lives on, so the model listener stays registered.
		for (ActionContributionItem item : itemsByExperiment.values())
		{
			item.dispose();
		}
		itemsByExperiment.clear();
		if (menu != null && !menu.isDisposed())
		{
			menu.dispose();
		}
		menu = null;
		if (controlMenu != null && !controlMenu.isDisposed())
		{
			controlMenu.dispose();
		}
		controlMenu = null;
	}


	/**
	 * Runs the most recently launched experiment, or the first runnable one if there is none
	 */
	public final void runWithEvent(Event event)
	{
		// Applies pending changes before choosing what to run.
		ActionUtilities.applyChanges();
		List<IExperiment> listLast = listLastLaunchedExperiments;
		if (!listLast.isEmpty())
		{
			int ind = listLast.size() - 1;
			perform(listLastLaunchedExperiments.get(ind));
		}
		else
		{
			WorkspaceContext ctx = MireMexWorkspace.getGlobalContext();
			IExperiment runnable = ctx == null ? null : firstRunnable(ctx.getModels());
			if (runnable != null)
			{
				perform(runnable);
			}
			else if (event.widget instanceof ToolItem)
			{
				// With nothing runnable and a toolbar trigger, pops the drop-down just below the
				// tool item by converting its bottom-left corner to display coordinates.
				controlMenu = getMenu(((ToolItem)event.widget).getParent());
				ToolItem item = (ToolItem)event.widget;
				Rectangle rect = item.getBounds();
				Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y + rect.height));
				controlMenu.setLocation(pt.x, pt.y);
				controlMenu.setVisible(true);
			}
			else
			{
				// Outside a toolbar, and with nothing runnable, only an information dialog is
				// shown.
				MessageDialog.openInformation(null, ErrorMessages2.noExperimentsTitle, ErrorMessages2.noExperimentsMessage);
			}
		}
	}

	protected abstract void perform(IExperiment experiment);
	
	private static IExperiment firstRunnable(Collection<OMModel> models)
	{
		List<IExperiment> list = models.stream().flatMap(mdl->mdl.getAllExperiments().stream()).collect(Collectors.toList());
		return pickRunnable(list);
	}

	private static IExperiment pickRunnable(List<IExperiment> list)
	{
		// Returns the first non-excluded experiment, or null if there is none: for [X excluded, A,
		// B] X is skipped, A is stored, and B's turn returns A.
		IExperiment found = null;
		for (IExperiment e : list)
		{
			if (((OMAbstractModelElement)e).isExcludeFromBuild())
			{
				continue;
			}
			if (found != null)
			{
				return found;
			}
			found = e;
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public static IExperiment getExperimentToRun(OMModel model) {
		// Checks the model's experiments, then custom experiments, then test experiments when
		// enabled, and returns the first one not excluded from the build.
		List<IExperiment> lst = new LinkedList<IExperiment>(model.getExperiments());
		lst.addAll(model.getCustomExperiments());
		lst.addAll(getTestExperiments(model));
		return pickRunnable(lst);
	}
	
	private static Collection<OMTestExperiment> getTestExperiments(OMModel model)
	{
		// Test experiments count only when FileUtils2 reports them enabled; otherwise an empty
		// collection keeps them out of menus and run choices.
		return FileUtils2.isTestExperimentsEnabled() ? model.getTestExperiments() : Collections.emptyList();
	}
}
