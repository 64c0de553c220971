/*
 * Keeps a database-table editor in step with its model element and the workbench. loadTable
 * registers three listeners: one on the table's properties, one on experiment stops and one on the
 * workspace command stack. Each either rebuilds the grid at once or sets needsRefresh. A pending
 * refresh is applied by update() when a command finishes or when the editor is brought to top.
 * onInit registers the part listener, and dispose removes all four listeners. When the table has
 * no columns, a label and an add-column button stand in for the grid.
 */
package com.miremex.views.database.editor;

import com.miremex.components.ImageConstants;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.Labels;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.ElementCreator;
import com.miremex.views.database.editor.configuration.SpecificTableModificationConfiguration;
import com.miremex.views.database.editor.configuration.TableModificationConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DatabaseTableEditor extends SQLTableEditor {

  /**
   * The three listeners are held in fields so dispose can detach the exact instances that
   * loadTable registered.
   */
  private PropertyChangeListener propertyListener;

  private ExperimentListener experimentListener;

  private ICommandStackListener commandStackListener;

  /**
   * Property names that mark the grid stale. When the table or one of its columns fires any of
   * them, needsRefresh is set instead of rebuilding. Field initializers run before this body, so
   * the set already exists here.
   */
  public DatabaseTableEditor() {
    refreshTriggers.add("database table columns");
    refreshTriggers.add("DATABASE_COLUMN_TYPE");
    refreshTriggers.add("Unique values");
    refreshTriggers.add("Auto increment");
    refreshTriggers.add("Reference to other table");
    refreshTriggers.add("OptionsList Reference");
  }

  /**
   * True while the grid is out of date but not yet rebuilt; only update() clears it.
   */
  private boolean needsRefresh = false;
  private Set<String> refreshTriggers = new HashSet<>();

  private Button addColumnButton;
  private Label emptyLabel;

  @Override
  public void onInit() {
    // Registered at init so activation and bring-to-top events reach partListener until dispose
    // removes it.
    getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
  }

  @Override
  public void onCreatePartControl() {
    loadTable();
  }

  private void loadTable() {
    OMAbstractDatabaseTable<?> databaseTable = getTableEditorInput().getElement();

    // The order of checks matters. Data changes rebuild first. The options-list reference is
    // flagged whatever object fired it. Only after that are events from sources other than the
    // table or a column dropped.
    propertyListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (isTableDataChanged(evt)) {
          buildGrid();

          return;
        }

        if ("OptionsList Reference".equals(evt.getPropertyName())) {
          // refresh on the next update instead of right away
          needsRefresh = true;

          return;
        }

        if (!(evt.getSource() instanceof OMAbstractDatabaseTable) && !(evt.getSource() instanceof DatabaseColumn)) {
          return;
        }

        if (refreshTriggers.contains(evt.getPropertyName())) {
          needsRefresh = true;
        } else if ("Name".equals(evt.getPropertyName())) {
          // Column rename: if the old name is one of the grid's column names, only that entry is
          // swapped for the new name and the NatTable repaints without a full rebuild. For
          // example, [id, name] with name renamed to title becomes [id, title]. An old name that
          // is not in the grid is ignored.
          if (evt.getSource() instanceof DatabaseColumn) {
            SQLTableStructure structure = getStructure();

            Object oldName = evt.getOldValue();

            if (structure.getColumnNames().stream().anyMatch(oldName::equals)) {
              List<String> newList = structure.getColumnNames().stream()
                  .map(s -> s.equals(oldName) ? evt.getNewValue().toString() : s)
                  .toList();

              setStructure(SQLTableStructure.withNewColumnNames(structure, newList));
              getNatTable().refresh();

              return;
            }

            return;
          }

          // Reached only for table renames.
          setPartName(evt.getNewValue().toString());
        }
      }

      // True only when the edited element is the concrete OMDatabaseTable, so other table kinds
      // never rebuild on a data-changed event.
      private boolean isTableDataChanged(PropertyChangeEvent event) {
        return (databaseTable instanceof OMDatabaseTable) &&
            "DATABASE_TABLE_DATA_CHANGED".equals(event.getPropertyName());
      }
    };

    ModelUtilities.addPropertyChangeListener(databaseTable, propertyListener);

    experimentListener = new ExperimentListener() {
      public void stop(IExperiment experiment) {
        // Rebuilds only when the stopped experiment ran the same model that owns this table.
        if (databaseTable.getModel() == experiment.getModel()) {
          buildGrid();
        }
      }
    };

    MireMexWorkspace.getGlobalContext().getModelExecutor().addListener(experimentListener);

    // Only endExecution reacts, so flagged changes are applied once per finished command rather
    // than once per property event.
    commandStackListener = new ICommandStackListener() {
      @Override
      public void startExecution() {
      }

      @Override
      public void stackChanged() {
      }

      @Override
      public void endExecution() {
        // update grid after a model command execution if a refresh is pending
        if (needsRefresh) {
          update();
        }
      }
    };

    MireMexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
  }

  private void buildGrid() {
    // asyncExec runs the body later on the SWT UI thread, after the current event has finished.
    // The active-editor check and any rebuild happen there.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (window != null && window.getActivePage().getActiveEditor() == DatabaseTableEditor.this) {
          // the editor is in the front, update right away
          update();
        } else {
          // mark editor as needing refresh, do not rebuild grid if is not in the front
          needsRefresh = true;
        }
      }
    });
  }

  @Override
  public void dispose() {
    // Undoes every registration made in onInit and loadTable before the parent class disposes.
    ModelUtilities.removePropertyChangeListener(getTableEditorInput().getElement(), propertyListener);
    MireMexWorkspace.getGlobalContext().getModelExecutor().removeListener(experimentListener);
    getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
    MireMexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);

    super.dispose();
  }

  @Override
  public TableModificationConfiguration createTableModificationConfiguration(SQLTableStructure structure) {
    // The modification rules get both the current column structure and the edited table element.
    return new SpecificTableModificationConfiguration(structure, getTableEditorInput().getElement());
  }

  @Override
  public void update() {
    // The flag is cleared before the rebuild, so a property event fired during super.update() can
    // still set it again and is not lost.
    needsRefresh = false;
    super.update();
    // After the rebuild, the editor's own command stack is cleared with a predicate that matches
    // every command.
    getCommandStack().clearStack(cmd -> true);
  }

  /**
   * Created by a field initializer, so it exists before onInit registers it.
   */
  private IPartListener2 partListener = new PartAdapter2() {
    public void partActivated(IWorkbenchPartReference part) {
      if (isEditorPart(part)) {
        // select the edited table when the editor is activated
        EditorUtils.selectElement((OMAbstractModelElement) getTableEditorInput().getElement());
      }
    }

    public void partBroughtToTop(IWorkbenchPartReference part) {
      if (isEditorPart(part)) {
        // A refresh deferred while the editor was hidden is applied here, before the table is
        // selected.
        if (needsRefresh) {
          update();
        }
        // select the edited table when the editor is brought to top
        EditorUtils.selectElement((OMAbstractModelElement) getTableEditorInput().getElement());
      }
    }

    private boolean isEditorPart(IWorkbenchPartReference partRef) {
      // getPart(false) does not restore a part that is not instantiated; it returns null, and such
      // a reference is treated as some other part.
      IWorkbenchPart part = partRef.getPart(false);

      if (part != null && part.equals(DatabaseTableEditor.this)) {
        return true;
      }

      return false;
    }
  };

  @Override
  public void createNoColumnsControl(Composite grid) {
    emptyLabel = new Label(grid, SWT.NONE);
    // The table's name is inserted into the no-columns message through String.format.
    emptyLabel.setText(String.format(Labels.noColumnsMessage, getTableEditorInput().getElement().getName()));

    addColumnButton = new Button(grid, SWT.PUSH);
    addColumnButton.setText(Labels.addColumn);
    addColumnButton.setImage(ImageConstants.ADD);
    // Shows the hover icon while the pointer is over the button and the normal icon once it
    // leaves.
    addColumnButton.addMouseTrackListener(new MouseTrackAdapter() {
      @Override
      public void mouseExit(MouseEvent e) {
        addColumnButton.setImage(ImageConstants.ADD);
      }

      @Override
      public void mouseEnter(MouseEvent e) {
        addColumnButton.setImage(ImageConstants.ADD_OVER);
      }
    });
    addColumnButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Creates a new DatabaseColumn under the table and runs the create command on the
        // workspace command stack. When the command ends, commandStackListener applies any pending
        // refresh.
        ICommand command = PropertyChangeCommandFactory.createCreateCommand(getTableEditorInput().getElement(),
            ElementCreator.create(DatabaseColumn.class, getTableEditorInput().getElement()));
        MireMexWorkspace.getCommandStack().execute(command);
      }
    });

    FormData empty = new FormData();
    // The label sits 10 pixels from the composite's top and left edges (0 percent plus an offset).
    // The button goes 2 pixels below the label with its left edge aligned to the label's.
    empty.left = new FormAttachment(0, 10);
    empty.top = new FormAttachment(0, 10);
    emptyLabel.setLayoutData(empty);

    FormData add = new FormData();
    add.top = new FormAttachment(emptyLabel, 2);
    add.left = new FormAttachment(emptyLabel, 0, SWT.LEFT);
    addColumnButton.setLayoutData(add);
  }

  @Override
  public void disposeNoColumnsControl() {
    // The null and disposed checks let this run before createNoColumnsControl or more than once
    // without touching a disposed widget.
    if (emptyLabel != null && !emptyLabel.isDisposed()) {
      emptyLabel.dispose();
    }
    if (addColumnButton != null && !addColumnButton.isDisposed()) {
      addColumnButton.dispose();
    }
  }
}
