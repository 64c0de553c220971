/*
 * Provides the new-model workbench action which, when built with subMenu true, also carries a
 * drop-down of create-new actions whose enabled state follows the model tree selection.
 * createNewActions builds that list, a nested NewModelAction without submenu followed by creators
 * for other element kinds. The menu creator rebuilds the menu items each time a menu is shown, and
 * a page listener added in the constructor forwards the active part's selection to those actions
 * and, when the model tree activates, calls setListening to subscribe them to the tree viewer.
 * createNewModel asks for confirmation when a model is already open, then runs a ModelWizard2 with
 * a free "Model" name.
 */
package com.miremex.actions.createnew;

import com.miremex.actions.ModelProviderAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.ui.ModelWizard2;
import com.miremex.ui.NewModelSettings;
import com.miremex.ui.UiStrings;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.UIPlugin;

/**
 * Implements Create New Model command
 *
 */
public class NewModelAction extends ModelProviderAction implements IWorkbenchWindowActionDelegate {

    /**
     * Stays null for an instance built with subMenu false until getMenuManager fills it;
     * partActivated and setListening check for null before using it.
     */
    AbstractNewAction[] newActions;
    /**
     * Set only by setListening once the actions are subscribed and never reset, so subscription
     * happens at most once per instance.
     */
    boolean listening = false; //do we already listen to model tree selection?
    /**
     * Set by the constructor and used both for the nested action and for the page listener; init
     * ignores its own window argument.
     */
    IWorkbenchWindow window;

    private AbstractNewAction[] createNewActions() {

        List<Action> list = new ArrayList<Action>();
        // The nested action has no menu creator and no action array, but its constructor still
        // adds its own page listener to the same window.
        NewModelAction action_ = new NewModelAction(false, window);
        action_.setText(UiStrings.NEW_MODEL_ITEM);
        list.add(action_);
        list.add(new NewAOCAction());
        list.add(new NewOptionsListAction());
        list.add(new NewDimensionAction());
        list.add(new NewExperimentAction());
        list.add(new NewJavaClassAction());
        list.add(new NewJavaInterfaceAction());
        list.add(new NewLibraryAction());
        list.add(new NewDatabaseTableAction());
        
        // The suffix keeps these ids apart from the same actions used elsewhere, e.g.
        // "com.miremex.actions.createnew.NewModelAction" becomes
        // "com.miremex.actions.createnew.NewModelActionsub".
        for (Action a : list) {
            a.setId(a.getId() + "sub");
        }
        // Index 0 always holds the nested New Model action; setListening and getMenuManager rely
        // on this order.
        return list.toArray(new AbstractNewAction[list.size()]);
    }

    public NewModelAction(boolean subMenu, IWorkbenchWindow window) {
    	super();
        this.window = window;
        this.setId("com.miremex.actions.createnew.NewModelAction");
        setText(UiStrings.NEW_MODEL);
        setImageDescriptor(im.findImage("icons/etool16/NewMireMexProject_edit.gif"));
        setActionDefinitionId("com.miremex.commands.NewCommand");
        setEnabled(true);
        // Cleared first so an instance built without submenu has no drop-down.
        setMenuCreator(null);
        if (subMenu) {
            newActions = createNewActions();
            setMenuCreator(new IMenuCreator() {
                // controlMenu serves getMenu(Control) and parentMenu serves getMenu(Menu); items
                // is shared by both and rebuilt on each fill.
                private Menu controlMenu = null;
                private Menu parentMenu = null;
                private ActionContributionItem[] items;

                @Override
                public void dispose() {
                    // Disposes both menus that this creator may have built.
                    if (controlMenu != null) {
                        controlMenu.dispose();
                    }

                    if (parentMenu != null) {
                        parentMenu.dispose();
                    }
                }

                private void attachMenuListener(final Menu menu) {
                    menu.addMenuListener(new MenuAdapter() {
                        public void menuShown(MenuEvent e) {
                            // Every shown menu drops its existing items and is refilled, so the
                            // entries are rebuilt from newActions each time it opens.
                            MenuItem[] items = ((Menu) e.widget).getItems();
                            for (int i = 0; i < items.length; i++) {
                                items[i].dispose();
                            }
                            fillMenu(menu);
                        }
                    });
                }

                final void fillMenu(final Menu menu) {
                    // Filling a menu also starts selection listening if it has not started yet.
                    if (!listening) {
                        setListening();
                    }
                    // The first fill wraps each action in a new contribution item; later fills
                    // dispose the old items and wrap the actions again, since their menu items
                    // were disposed in menuShown.
                    if (items == null) {
                        items = new ActionContributionItem[newActions.length];
                        for (int i = 0; i < newActions.length; i++) {
                            items[i] = new ActionContributionItem(newActions[i]);
                        }
                    } else {
                        for (int i = 0; i < newActions.length; i++) {
                            items[i].dispose();
                            items[i] = new ActionContributionItem(newActions[i]);
                        }
                    }
                    // Item i is inserted at menu index i, keeping the order of newActions.
                    for (int i = 0; i < items.length; i++) {
                        items[i].fill(menu, i);
                    }
                    Separator sep = new Separator();
                    // Inserting the separator at index 1 places it right after the New Model
                    // entry; with 9 actions the menu holds 10 entries.
                    sep.fill(menu, 1);
                }

                public Menu getMenu(Control parent) {
                    // Built once; later calls return the same menu whatever parent control is
                    // passed.
                    if (controlMenu == null) {
                        controlMenu = new Menu(parent);
                        attachMenuListener(controlMenu);
                        fillMenu(controlMenu);
                    }
                    return controlMenu;
                }

                // A menu's parent is fixed when it is built, so parentMenu is reused only under
                // the same parent. Under any other parent the old menu is disposed and a fresh one
                // takes its place.
                public Menu getMenu(Menu parent) {
                    if (parentMenu == null) {
                        parentMenu = new Menu(parent);
                        attachMenuListener(parentMenu);
                        fillMenu(parentMenu);
                        return parentMenu;
                    }
                    if (parentMenu.getParentMenu() != parent) {
                        parentMenu.dispose();
                        parentMenu = new Menu(parent);
                        attachMenuListener(parentMenu);
                        fillMenu(parentMenu);
                        return parentMenu;
                    }
                    return parentMenu;
                }
            });
        }
        // Adds listener for ModelTree activation
        window.addPageListener(new IPageListener() {
            public void pageActivated(IWorkbenchPage page) {
                page.addPartListener(new IPartListener2() {
                	
                	public void partVisible(IWorkbenchPartReference partRef) {
					}
                    
                	public void partOpened(IWorkbenchPartReference partRef) {
					}
                    
                	public void partInputChanged(IWorkbenchPartReference partRef) {
					}

					@Override
                    public void partHidden(IWorkbenchPartReference partRef) {
                    }

                    @Override
                    public void partDeactivated(IWorkbenchPartReference partRef) {
                    }

                    @Override
                    public void partClosed(IWorkbenchPartReference partRef) {
                    }

                    @Override
                    public void partBroughtToTop(IWorkbenchPartReference partRef) {
                    }

                    @Override
                    public void partActivated(IWorkbenchPartReference partRef) {
                        // Check if active part is not null and works with selection
                        // provider!
                        IWorkbenchPart part = partRef.getPart(false);
                        // A selection event is built from the part's current selection so the
                        // actions update their enabled state as soon as the part activates,
                        // without waiting for a selection change.
                        if (newActions != null && part != null && part instanceof ISelectionProvider) {
                            ISelectionProvider provider = (ISelectionProvider) part;
                            SelectionChangedEvent event = new SelectionChangedEvent(provider, provider.getSelection());
                            for (AbstractNewAction newAction : newActions) {
                                newAction.selectionChanged(event);
                            }
                        }
                        // If ModelTree is active since now than add listener to
                        // it, if not already.
                        if ("com.miremex.views.modeltree.ModelTreeView".equals(partRef.getId()))
                            setListening();
                    }
                });
            }

            public void pageClosed(IWorkbenchPage page) {
            }

            public void pageOpened(IWorkbenchPage page) {
            }
        });
    }

    /**
     * @return {@code true} if we can proceed with creating new element
     */
    static boolean confirmReplaceModel() {
        NewModelSettings settings = NewModelSettings.getInstance();
        // The dialog appears only when settings ask for confirmation; confirming applies the
        // settings, while cancelling returns false and leaves them untouched.
        if (settings.needsConfirmation()) {
            boolean result = MessageDialog.openConfirm(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), UiStrings.REPLACE_MODEL_TITLE, UiStrings.REPLACE_MODEL_MESSAGE);
            if (result) {
                settings.apply();
            }
            return result;
        } else {
            return true;
        }
    }

    public void run() {
        createNewModel();
    }

    /**
     * Creates new model
     *
     * @return true if model was successfully created
     */
    public static boolean createNewModel() {
        // The open-model check short-circuits, so with no open model the wizard starts without a
        // dialog.
        if (NewModelSettings.getInstance().hasOpenModel() && !confirmReplaceModel()) {
            return false;
        }
        WorkspaceContext workspace = MireMexWorkspace.getGlobalContext();
        // Asks the workspace for an element name based on "Model" to hand to the wizard.
        String name = workspace.getFreeElementName("Model");
        perform(new ModelWizard2(workspace, name), true);
        return true;
    }

    public void dispose() {
    }

    /**
     * The window passed here is ignored; the one given to the constructor is used.
     */
    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void selectionChanged(SelectionChangedEvent e) {
    }

    /**
     * Return array of actions for New Model submenu
     */
    public IAction[] getActions() {
        return newActions;
    }

    /**
     * Add listener for selection in ModelTree to newActions
     */
    public void setListening() {
        // Every check must pass before subscription; if the actions, tree view or viewer are
        // missing, listening stays false and a later call retries.
        if (!listening && newActions != null) {
            ModelTreeView treeView = CommandUtil.getTreeView();
            if (treeView != null) {
                TreeViewer viewer = treeView.getViewer();
                if (viewer != null) {
                    boolean emptySelection = viewer.getSelection().isEmpty();
                    for (int i = 0; i < newActions.length; i++) {
                        // Index 0, the New Model entry, is skipped and keeps its enabled state;
                        // the others are enabled only with a non-empty tree selection, so with an
                        // empty selection only New Model stays usable.
                        if(i > 0)
                        {
                            newActions[i].setEnabled(!emptySelection);
                        }
                        // Every action, including New Model, becomes a listener of the tree
                        // selection.
                        viewer.addSelectionChangedListener(newActions[i]);
                    }

                    listening = true;
                }
            }
        }
    }

    /**
     * Return menu with actions for right menu
     */
    public MenuManager getMenuManager() {
        MenuManager menuManager = new MenuManager(UiStrings.NEW_MENU, "AL.File.New");
        // Builds the actions lazily for an instance created without submenu.
        if (newActions == null)
            newActions = createNewActions();
        // asyncExec defers setListening to a later turn of the UI event loop, after this method
        // has returned the menu.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                setListening();
            }
        });
        for (IAction action : newActions) {
            menuManager.add(action);
        }
        menuManager.insert(1, new Separator()); //separator after "Model.."
        return menuManager;
    }

}
