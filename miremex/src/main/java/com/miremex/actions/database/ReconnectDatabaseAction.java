/*
 * Forces the model of the selected element to reconnect to its database and then refreshes the
 * Properties view on that database. The action listens to selection changes: selectionChanged
 * stores the first selected model element and enables the action only when that model's database
 * has no script error indicator. run acts on that stored element.
 */
package com.miremex.actions.database;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.Labels;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action which forces reconnect of the model to its database
 */
public class ReconnectDatabaseAction extends Action implements ISelectionChangedListener{
    /**
     * Set only by selectionChanged; stays null until a model element has been selected.
     */
    private OMAbstractModelElement selectedElement;

    public ReconnectDatabaseAction() {
        super();
        setText(Labels.kcm);
    }

    @Override
    public void run() {
        if (selectedElement == null) {
            return;
        }

        OMModel model = selectedElement.getModel();
        // The reconnect works on the whole model, so any selected element of a model reconnects
        // the same database.
        DatabaseGUIUtils.reconnect(model);

        refreshPropertySheet(model);
    }

    // selects the model's database and refreshes the Properties view
    private void refreshPropertySheet(OMModel model) {
        // Selecting the database makes it the subject of the Properties view before the view is
        // refreshed.
        EditorUtils.selectElement(model.getDatabase());

        IViewPart viewPart = EditorUtils.showView(IPageLayout.ID_PROP_SHEET, IWorkbenchPage.VIEW_VISIBLE);
        // showView can return null, for example when the view cannot be shown; in that case there
        // is nothing to refresh.
        if (viewPart == null) {
            return;
        }

        PropertySheetPage propertySheet = viewPart.getAdapter(PropertySheetPage.class);
        // The sections are refreshed and the page laid out again, so values that change after the
        // reconnect are redrawn.
        propertySheet.getSections().refresh();
        propertySheet.relayout();
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof OMAbstractModelElement) {
                selectedElement = (OMAbstractModelElement) firstElement;
                // The action is disabled while the database carries an error indicator from its
                // script.
                boolean hasError = DatabaseUtils.hasErrorInDatabaseScriptIndicator(selectedElement.getModel().getDatabase());
                setEnabled(!hasError);
                return;
            }
        }

        // Any other selection, including an empty or non-structured one, disables the action;
        // selectedElement keeps its previous value.
        setEnabled(false);
    }
}
