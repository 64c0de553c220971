/*
 * Turns property changes on a run configuration's model into dirty flags, and applies the matching
 * editor refreshes when a command on the workspace command stack finishes executing. The model
 * listener only sets flags, while the command-stack listener reads them and clears the input and
 * output flags. As a result, several changes made by one command cause one refresh of each editor
 * part. A part listener also selects the configuration in the model tree whenever its editor is
 * activated or brought to top. addListeners needs an active workbench window and has to run before
 * removeListeners.
 */
package com.miremex.views.runconfiguration;

import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PartAdapter2;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class RunConfigurationListenersAggregator {

  private final OMRunConfiguration configuration;
  private final RunConfigurationEditor editor;

  /**
   * These flags are set by the model listener and consumed in endExecution; a pending full refresh
   * takes the place of the narrower refreshes.
   */
  private boolean refreshEditorPending = false;
  private boolean inputsChanged = false;
  private boolean outputsChanged = false;
  private boolean treeChanged = false;

  private IPartListener2 partListener;
  private IPartService partService;
  private PropertyChangeListener modelListener;
  private ICommandStackListener commandStackListener;

  /**
   * The listeners are built once here, so removeListeners can unregister the same instances that
   * addListeners registered.
   */
  public RunConfigurationListenersAggregator(OMRunConfiguration configuration, RunConfigurationEditor editor) {
    this.configuration = configuration;
    this.editor = editor;
    partListener = createPartListener();
    modelListener = createModelListener();
    commandStackListener = createCommandStackListener();
  }

  public void addListeners() {
    MireMexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
    ModelUtilities.addPropertyChangeListener(configuration.getModel(), modelListener);
    // The part service is stored so that removeListeners unregisters from the same service it
    // registered with.
    partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService();
    partService.addPartListener(partListener);
  }

  public void removeListeners() {
    ModelUtilities.removePropertyChangeListener(configuration.getModel(), modelListener);
    // A null part service means the part listener was never added or is already removed, so it is
    // skipped; clearing it means a repeated call leaves the part service alone.
    if (partService != null) {
      partService.removePartListener(partListener);
      partService = null;
    }
    MireMexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);
  }

  private PartAdapter2 createPartListener() {
    return new PartAdapter2() {
       /**
         * Select run configuration in model tree when switching to run configuration editor
         */
        public void partActivated(IWorkbenchPartReference partRef) {
          if (isEditorReference(partRef)) {
            EditorUtils.selectElement((OMAbstractModelElement) configuration);
          }
        }
  
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
          if (isEditorReference(partRef)) {
            EditorUtils.selectElement((OMAbstractModelElement) configuration);
          }
        }
  
        private boolean isEditorReference(IWorkbenchPartReference partRef) {
          // getPart(false) does not restore a part that is not yet created, so such references are
          // not matched.
          IWorkbenchPart part = partRef.getPart(false);
          if (part != null && part.equals(editor)) {
            return true;
          }
          return false;
        }
      };
  }
  
  private PropertyChangeListener createModelListener() {
    return evt -> {
      String property = evt.getPropertyName();
      // Property names are compared as exact strings, and an event with an unmatched name leaves
      // every flag untouched.
      if ("Active Object Class".equals(property)) {
        // Editor should be refreshed if owner agent type has changed
        refreshEditorPending = true;
      } else if ("Params Order Changed".equals(property)) {
        inputsChanged = true;
      } else if ("Name".equals(property)) {
        if (evt.getSource() instanceof IInput) {
          inputsChanged = true;
        } else if (evt.getSource() instanceof IOutput) {
          outputsChanged = true;
        }
      } else if (evt.getSource() instanceof OMParameter
          && ("Type".equals(property) || "Modificator".equals(property) || "Editor Control".equals(property))) {
        inputsChanged = true;
      } else if ("INPUTS_REFERENCES".equals(property)) {
        inputsChanged = true;
        treeChanged = true;
      } else if ("OUTPUT_REFERENCES".equals(property)) {
        outputsChanged = true;
        treeChanged = true;
      } else if ("Child removed".equals(property)
          || "Child added".equals(property)) {
        // The affected child is the old value for a removal and the new value for an addition. An
        // element implementing both interfaces marks inputs first, and marks outputs only when
        // inputs are already flagged.
        Object el = "Child removed".equals(property) ? evt.getOldValue() : evt.getNewValue();
        if (!inputsChanged && el instanceof IInput) {
          inputsChanged = true;
        } else if (!outputsChanged && el instanceof IOutput) {
          outputsChanged = true;
        }
        treeChanged = true;
      } else if ("ReplicationCode".equals(property)) {
        // replication code changed
        if (evt.getSource() instanceof OMAbstractChart) {
          // only charts are of interest here
          treeChanged = true;
          outputsChanged = true;
        }
      } else if ("RESOURCE_REFERENCES".equals(property)) {
        // Resources changed in the model
        treeChanged = true;
        inputsChanged = true;
      } else if ("RESOURCE_EXISTS".equals(property)) {
        // Resource existence changed in the model
        treeChanged = true;
        inputsChanged = true;
      }
    };
  }

  private ICommandStackListener createCommandStackListener() {
    return new ICommandStackListener() {
      @Override
      public void startExecution() {
    
      }
    
      @Override
      public void stackChanged() {
    
      }
    
      @Override
      public void endExecution() {
        // A full refresh covers everything, so the method returns without the narrower refreshes;
        // inputsChanged and outputsChanged stay set and are handled after the next command.
        if (refreshEditorPending) {
          editor.refresh();
          refreshEditorPending = false;
          return;
        }
    
        if (treeChanged) {
          editor.refreshTree();
        }
        if (inputsChanged) {
          editor.refreshInputs();
          inputsChanged = false;
        }
        if (outputsChanged) {
          editor.refreshOutputs();
          outputsChanged = false;
        }
      }
    };
  }
}
